package com.ec.eccore.util.xml;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentToStringTransformer;
import com.ec.eccore.util.transform.TransformerException;

import java.util.Map;

import org.dom4j.Document;

/*
 * 
 * The RawTextTransformer is just a help class to extract only RawText from the XML-document.
 * 
 */
public class RawTextTransformer implements IDocumentToStringTransformer {

	@Override
	public String transformToString(Document data, Map args, ViewEvent viewEvent) 
			throws TransformerException {

		// Returns only the root element's own text; the args and view event are ignored.
		return data.getRootElement().getText();
	}
}
