/*
 * Unchecked exception declared by the session-context methods, so callers need neither a catch nor
 * a throws clause.
 */
package com.ec.eccore.util.session;

public class ECSessionContextException extends RuntimeException {

    public ECSessionContextException() {
        super();
    }

    public ECSessionContextException(String arg0) {
        super(arg0);
    }

    public ECSessionContextException(String message, Throwable cause) {
        super(message, cause);
    }

}
