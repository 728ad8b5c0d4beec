package com.ec.eccore.controller.web.pki;

/**
 * <p>
 * 
 * PKIException is thrown when signing or verifying a signature fails.
 * </p>
 */
public class PKIException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Pass the underlying signing or verifying failure as the cause so its stack trace is kept.
	 */
	public PKIException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message becomes cause.toString(), or null when the cause is null.
	 */
	public PKIException(Throwable cause) {
		super(cause);
	}

	public PKIException() {
		super();
	}

	public PKIException(String message) {
		super(message);
	}

}
