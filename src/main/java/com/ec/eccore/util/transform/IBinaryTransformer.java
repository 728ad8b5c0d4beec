/*
 * Contract for transformers that yield bytes; TransformerHelper copies the returned stream into a
 * given output stream, then closes it.
 */
package com.ec.eccore.util.transform;

import com.ec.eccore.controller.event.ViewEvent;

import java.io.InputStream;
import java.util.Map;

import org.dom4j.Document;

public interface IBinaryTransformer {
    public InputStream transformBinary(Document doc, Map map, ViewEvent viewEvent) throws TransformerException;
    
    public String getContentType();
    
    public String getContentDisposition();
}
