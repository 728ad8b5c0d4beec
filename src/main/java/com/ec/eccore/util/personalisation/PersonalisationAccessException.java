/*
 * Subtype of PersonalisationException listed on the default-user operations, so handlers that
 * catch the base type also receive it.
 */
package com.ec.eccore.util.personalisation;

public class PersonalisationAccessException extends PersonalisationException {

    public PersonalisationAccessException(String message) {
        super(message);
    }

    public PersonalisationAccessException(String message, Exception cause) {
        super(message, cause);
    }
}
