/*
 * Checked exception, built with or without a message, that callers must handle.
 */
package com.ec.eccore.util.customise.model.ejb;

public class PropertyNotFoundException extends Exception {

    public PropertyNotFoundException() {
    }

    public PropertyNotFoundException(String message) {
        super(message);
    }
}
