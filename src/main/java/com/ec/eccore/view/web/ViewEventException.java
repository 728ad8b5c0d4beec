/*
 * Checked exception whose four constructors pass an optional message and cause unchanged to
 * Exception.
 */
package com.ec.eccore.view.web;

public class ViewEventException extends Exception{

	public ViewEventException() {
		super();
	}

	public ViewEventException(String message) {
		super(message);
	}

	public ViewEventException(String message, Throwable cause) {
		super(message, cause);
	}

	public ViewEventException(Throwable cause) {
		super(cause);
	}
		
}
