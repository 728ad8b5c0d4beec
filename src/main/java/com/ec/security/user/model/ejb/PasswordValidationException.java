package com.ec.security.user.model.ejb;

/**
 * Thrown when a new password is refused; the message says why.
 */
public class PasswordValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * m is the reason for the refusal and becomes the exception's message.
     */
    public PasswordValidationException(java.lang.String m) {
	super(m);
    }
}
