/*
 * Checked exception with an optional message; callers must catch it or declare it.
 */
package com.ec.eccore.util.customise.model.ejb;

public class PropertyIsNotAUserTypeException extends Exception {

    public PropertyIsNotAUserTypeException() {
    }

    public PropertyIsNotAUserTypeException(String message) {
        super(message);
    }
}
