/*
 * Document transform that receives only the document and parameters, no view event.
 */
package com.ec.eccore.util.transform;

import java.util.Map;

import org.dom4j.Document;

public interface IRequestTransformer {
	public Document transform(Document document, Map parameterMap)
    	throws TransformerException;
}
