/*
 * Checked exception carrying an optional message but no cause.
 */
package com.ec.eccore.controller.ejb;

public class UnableToMakeBusinessEvent extends Exception {
    public UnableToMakeBusinessEvent() {
    }

    public UnableToMakeBusinessEvent(String s) {
        super(s);
    }
}
