/*
 * Declares the contract for objects that serialize themselves to an XML string.
 */
package com.ec.eccore.model;

import com.ec.eccore.view.web.ViewEventException;

public interface XMLable {
	public String toXml() throws ViewEventException;
}
