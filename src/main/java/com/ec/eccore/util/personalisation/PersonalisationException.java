/*
 * Checked exception for personalisation calls, thrown for a null key and used to wrap JNDI lookup
 * failures in PersonalisationMgr.
 */
package com.ec.eccore.util.personalisation;

public class PersonalisationException extends Exception {
    public PersonalisationException() {
    }

    public PersonalisationException(String message) {
        super(message);
    }

    public PersonalisationException(String message, Exception cause) {
        super(message, cause);
    }
}
