/*
 * Contract for a serializable event response holding text, an integer status code and named
 * attributes; the constants give status values 0 for OK, 1 for WARNING and 2 for ERROR.
 */
package com.ec.eccore.controller.event;

import java.io.Serializable;
import java.util.Set;

public interface EventResponse extends Serializable {

	public static final int OK = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;

	public abstract String getText();

	public abstract void setText(String paramString);

	public abstract int getStatusCode();

	public abstract void setStatusCode(int paramInt);

	public abstract Set getAttributeNames();

	public abstract Object getAttribute(String name);

	public abstract void setAttribute(String name, Object value);
}
