/*
 * Reshapes the event document before it is saved: each modified object is split so that every
 * modified property whose name starts with the BREAK_ATTRIBUTE prefix becomes its own object,
 * carrying the object's other properties plus one prefix_VALUE property. init must run first,
 * because it captures in doc the event document that execute reads. execute resolves the prefix
 * from the screen args and, when it is non-empty, replaces the user event's document with the
 * rebuilt one.
 */
package com.ec.eccommon.genericmodel.model.ejb;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;

import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;

public class SimpleCrossTabSaveAction extends AbstractBusinessAction {

	private Document doc = null;
	private String breakAttribute = null;
	public static final XPath dataClassXPath = DocumentHelper.createXPath("/data/class");
	private static final String BREAK_ATTRIBUTE = "BREAK_ATTRIBUTE";

	/**
	 * Only objects marked modify are carried into the rebuilt document; all others are dropped
	 * from it.
	 */
	private static final XPath objectXPath =
		DocumentHelper.createXPath("/data/object[@status='modify']");


	public Object execute(Connection conn)
		throws BusinessActionExecuteException {

		UserEventResponse response = new UserEventResponse();
		response.setStatusCode(0);

		XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
		// Resolve argument values
		Iterator<Element> i = screenArgXML.elementIterator("arg");
		while (i.hasNext()) {
			Element param = i.next();
			String name = param.attributeValue("name");
			Object value = xmlResolveArgs.resolveArgumentValue(param, userEvent);
			if (name.equalsIgnoreCase(BREAK_ATTRIBUTE)) {
				// The resolved value must be non-null when this arg is present; a repeated arg
				// keeps the last value.
				breakAttribute = value.toString();
			}
		}


		if (log.isInfoEnabled()) {
			log.info("Arguments to the SimpleCrossTabSaveAction. BREAK_ATTRIBUTE = " + breakAttribute);
		}

		if (breakAttribute!=null && !breakAttribute.equals("")) {

			// The class name comes from the first class element of the original document and is
			// written to the new class element and to every new object.
			String className = ((Element)dataClassXPath.selectSingleNode(doc)).attributeValue("name");
			Document newDoc = DocumentHelper.createDocument();
			Element rootElement = newDoc.addElement("data");
			Element classElement = rootElement.addElement("class");
			classElement.addAttribute("name", className);

			Iterator<Element> objectIt = objectXPath.selectNodes(doc).iterator();
			while (objectIt.hasNext()) {
				Element objectElement = (Element)objectIt.next();
				Element newObjectElement = DocumentHelper.createElement("object");

				String revText = objectElement.attributeValue("datarevtext");
				String revEvent = objectElement.attributeValue("datarevevent");

				newObjectElement.addAttribute("name", className);
				newObjectElement.addAttribute("status", "modify");
				newObjectElement.addAttribute("datarevtext", revText);
				newObjectElement.addAttribute("datarevevent", revEvent);

				// Detaching moves every non-prefixed property into the new object, so the second
				// pass over objectElement sees only the prefixed ones.
				Iterator<Element> propIt = objectElement.selectNodes("property").iterator();
				while (propIt.hasNext()) {
					Element propertyElement = (Element)propIt.next();
					String name = propertyElement.attributeValue("name");
					if (!name.startsWith(breakAttribute)) {
						newObjectElement.add(propertyElement.detach());
					}
				}

				propIt = objectElement.selectNodes("property").iterator();
				boolean isUpdatingAttr = false;
				String elementId = null;
				String updatedDaytime = null;
				while (propIt.hasNext()) {
					Element propertyElement = (Element)propIt.next();
					String name = propertyElement.attributeValue("name");
					String status = propertyElement.attributeValue("status");
					updatedDaytime = propertyElement.attributeValue("datalastupdateddate");
					elementId = propertyElement.valueOf("@id");
					// Each remaining property needs a status attribute. Example: prefix QTY with
					// NAME, QTY_1 (modify, id 10) and QTY_2 (modify, id 11) yields two objects,
					// each a clone holding NAME, plus id 10 or 11 and a QTY_VALUE property with
					// that column's value.
					if (status.equals("modify") && name.startsWith(breakAttribute)) {
						isUpdatingAttr = true;
						Element currentObjectelement = (Element)newObjectElement.clone();
						currentObjectelement.addElement("id").setText(
							(String)propertyElement.valueOf("@id"));
						currentObjectelement.addAttribute(
								"datalastupdateddate", updatedDaytime);
						currentObjectelement.addAttribute("datarevtext", revText);
						currentObjectelement.addAttribute("datarevevent", revEvent);

						rootElement.add(currentObjectelement);

						Element newPropertyElement = currentObjectelement.addElement("property");
						newPropertyElement.addAttribute("name", breakAttribute+"_VALUE");
						newPropertyElement.addAttribute("status", (String)propertyElement.valueOf("@status"));
						newPropertyElement.addAttribute("datavalue", (String)propertyElement.valueOf("@datavalue"));
						newPropertyElement.addAttribute("datadaytime", (String)propertyElement.valueOf("@datadaytime"));
						newPropertyElement.addAttribute("datalastupdateddate", updatedDaytime);
						newPropertyElement.addAttribute("datarevtext", revText);
						newPropertyElement.addAttribute("datarevevent", revEvent);
					}
				}
				// With no modified prefixed property, the object is added once, taking its id and
				// last-updated date from the last prefixed property seen, or null values when
				// there was none.
				if (!isUpdatingAttr) {
					rootElement.add(newObjectElement);
					newObjectElement.addElement("id").setText(elementId);
					newObjectElement.addAttribute("datalastupdateddate",
								updatedDaytime);
				}
			}
			userEvent.setDocument(newDoc);
		} else {
			log.warn("Missing value for " + BREAK_ATTRIBUTE + ". Forwarding document data as received");
		}

		return response;
	}

	public void init(UserEvent userEvent) throws UnableToMakeBusinessAction {
		super.init(userEvent);
		doc = userEvent.getDocument();
		if (log.isDebugEnabled()) {
			try {
				log.debug("XML from screen = " + XMLFormatHelper.toXml(doc));
			} catch (IOException e) {
				throw new UnableToMakeBusinessAction("Error parsing document");
			}

		}
	}
}
