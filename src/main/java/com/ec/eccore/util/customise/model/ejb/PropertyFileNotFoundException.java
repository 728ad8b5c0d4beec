/*
 * Checked exception with an optional message and no extra state.
 */
package com.ec.eccore.util.customise.model.ejb;

public class PropertyFileNotFoundException extends Exception {
    public PropertyFileNotFoundException() {
    }

    public PropertyFileNotFoundException(String s) {
        super(s);
    }
}
