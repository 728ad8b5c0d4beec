/*
 * Document-to-document contract; TransformerHelper prefers it over IRequestTransformer when a
 * class implements both.
 */
package com.ec.eccore.util.transform;

import com.ec.eccore.controller.event.ViewEvent;

import java.util.Map;

import org.dom4j.Document;

public interface IDocumentTransformer {
	public Document transform(Document document, Map<String,String> parameterMap, ViewEvent viewEvent)
    	throws TransformerException;
}
