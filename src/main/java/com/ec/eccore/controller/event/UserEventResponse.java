package com.ec.eccore.controller.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The response of a business action or of a whole user event. A new response is OK (status 0)
 * with no text; attributes carry extra results back to the caller.
 */
public class UserEventResponse implements EventResponse {

	private static final long serialVersionUID = 1L;
	private int statusCode = OK;
	private String text;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private ErrorObject errorObject;

	public UserEventResponse() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Adds to the text as given; with no text yet the argument becomes the text.
	 */
	public void appendText(String text) {
		this.text = (this.text == null) ? text : this.text + text;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public Set getAttributeNames() {
		return attributes.keySet();
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public ErrorObject getErrorObject() {
		return errorObject;
	}

	public void setErrorObject(ErrorObject errorObject) {
		this.errorObject = errorObject;
	}
}
