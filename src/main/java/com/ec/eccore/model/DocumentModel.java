/*
 * Declares the contract for models that build a dom4j Document, failing with ViewEventException.
 */
package com.ec.eccore.model;

import com.ec.eccore.view.web.ViewEventException;

import org.dom4j.Document;

public interface DocumentModel {
	public Document toDocument() throws ViewEventException;
}
