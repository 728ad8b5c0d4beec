package com.ec.eccore.controller.web.pki;

/**
 * <p>
 * 
 * PKICancelledException is triggered when the signing process is cancelled
 *         by the user.
 * </p>
 */
public class PKICancelledException extends PKIException {
	private static final long serialVersionUID = 1L;

	/**
	 * Callers can catch this separately from other PKIException failures, since sign() declares it
	 * for a user cancellation.
	 */
	public PKICancelledException(String message, Throwable cause) {
		super(message, cause);
	}

	public PKICancelledException(Throwable cause) {
		super(cause);
	}

	public PKICancelledException() {
		super();
	}

	public PKICancelledException(String message) {
		super(message);
	}

}
