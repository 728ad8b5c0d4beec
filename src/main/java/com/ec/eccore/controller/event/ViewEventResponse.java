/*
 * Carries a status code, optional text and named attributes, kept in a HashMap, back to the caller
 * of a view event.
 */
package com.ec.eccore.controller.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The response attached to a view event. A new response is OK (status 0) with no text.
 */
public class ViewEventResponse implements EventResponse {

	private static final long serialVersionUID = 1L;
	private int statusCode = OK;
	private String text;
	/**
	 * Created once per response; setting a name that already exists replaces its value.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public ViewEventResponse() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public Set getAttributeNames() {
		// Returns the map's live key set, not a copy, so removing a name through it removes that
		// attribute.
		return attributes.keySet();
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
