/*
 * Checked exception with an optional message; callers must catch or declare it.
 */
package com.ec.eccore.util.customise.model.ejb;

public class PropertyIsNotASystemTypeException extends Exception {

    public PropertyIsNotASystemTypeException() {
    }

    public PropertyIsNotASystemTypeException(String message) {
        super(message);
    }
}
