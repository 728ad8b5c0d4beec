package com.ec.eccore.controller.web.pki;

/**
 * <p>
 * 
 * PKISaveWOSigningException is thrown when the data is to be saved without
 *         signing when the user has confirmed saving when PKI is disabled
 * </p>
 */
public class PKISaveWOSigningException extends PKIException {
	private static final long serialVersionUID = 1L;

	/**
	 * This is a PKIException, so a generic PKIException handler also catches it unless it is
	 * caught first.
	 */
	public PKISaveWOSigningException(String message, Throwable cause) {
		super(message, cause);
	}

	public PKISaveWOSigningException(Throwable cause) {
		super(cause);
	}

	public PKISaveWOSigningException() {
		super();
	}

	public PKISaveWOSigningException(String message) {
		super(message);
	}

}
