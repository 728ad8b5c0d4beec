/*
 * Sets vieweditable to false in place on the given document and returns that same document.
 */
package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentTransformer;
import com.ec.eccore.util.transform.TransformerException;

import java.util.Iterator;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Marks all class properties that are not hidden, and all object properties,
 * as not editable.
 */
public class ReadOnlyTransformer implements IDocumentTransformer {

	@Override
	public Document transform(Document data, Map<String, String> args, ViewEvent viewEvent)
			throws TransformerException {
		Iterator it = data.selectNodes("/data/class/property").iterator();
		Element propertyElement;
		while (it.hasNext()) {
			propertyElement = (Element) it.next();
			// The viewhidden check ignores case; a hidden class property keeps its vieweditable
			// value.
			if (!"true".equalsIgnoreCase(propertyElement.attributeValue("viewhidden"))) {
				propertyElement.addAttribute("vieweditable", "false");
			}
		}
		// Only object properties that already carry vieweditable are changed; the check ignores
		// case, so FALSE is left as written.
		it = data.selectNodes("/data/object/property/@vieweditable").iterator();
		Attribute editableAttribute;
		while (it.hasNext()) {
			editableAttribute = (Attribute) it.next();
			if (!"false".equalsIgnoreCase(editableAttribute.getValue())) {
				editableAttribute.setValue("false");
			}
		}
		return data;
	}
}
