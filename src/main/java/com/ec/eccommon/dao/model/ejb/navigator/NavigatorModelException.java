/*
 * Checked exception for navigator model failures, carrying an optional message and cause.
 */
package com.ec.eccommon.dao.model.ejb.navigator;

public class NavigatorModelException extends Exception {

	private static final long serialVersionUID = -8815830360436245610L;

	public NavigatorModelException() {
	}

	public NavigatorModelException(String message) {
		super(message);
	}

	public NavigatorModelException(String message, Throwable cause) {
		super(message, cause);
	}

}
