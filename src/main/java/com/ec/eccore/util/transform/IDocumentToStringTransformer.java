/*
 * Contract for rendering a document as text; TransformerHelper rejects loaded classes lacking it.
 */
package com.ec.eccore.util.transform;

import com.ec.eccore.controller.event.ViewEvent;

import java.util.Map;

import org.dom4j.Document;

public interface IDocumentToStringTransformer {
    public String transformToString(Document doc, Map map, ViewEvent viewEvent) throws TransformerException;
}
