package com.ec.eccore.model;

/**
 * Exception thrown by an error in the method init
 * 
 */
public class WebModelInitException extends Exception {

	/**
	 * Checked exception declared by IWebModel.init, so callers must handle it.
	 */
	public WebModelInitException() {
		super();
	}

	public WebModelInitException(String message) {
		super(message);
	}

	public WebModelInitException(String message, Throwable t) {
		super(message, t);
	}
}
