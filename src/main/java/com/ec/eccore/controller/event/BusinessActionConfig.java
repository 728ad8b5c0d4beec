/*
 * Keeps a business action's class name and its own deep copy of the screen action element, and
 * resolves that element's arg children into parameter values for a given user event. resolveArgs
 * first resolves each argument against the event alone, then again for each object element in the
 * event's document. getArgValue resolves a single argument by name.
 */
package com.ec.eccore.controller.event;

import com.ec.eccore.util.Cloner;
import com.ec.eccore.util.xml.XMLResolveArgs;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class BusinessActionConfig implements Serializable {

	private static final long serialVersionUID = 2144869409452750534L;
	private static final Logger log = Logger
			.getLogger(BusinessActionConfig.class);
	private String businessActionClassName;
	private Element screenArgXml;

	public BusinessActionConfig(Element screenArgXml) {
		this.businessActionClassName = screenArgXml.attributeValue("class");
		Cloner cloner = new Cloner();
		// The element is copied on the way in so later changes to the caller's element do not
		// reach this configuration.
		this.screenArgXml = (Element) cloner.clone(screenArgXml.clone());
	}

	public String getBusinessActionClassName() {
		return this.businessActionClassName;
	}

	public Element getScreenArgXml() {
		Cloner cloner = new Cloner();
		// Every call returns a new copy, so callers may detach or edit the result freely.
		return (Element) cloner.clone(this.screenArgXml.clone());
	}

	public Map<String, String> resolveArgs(UserEvent event) {
		log.debug("Resolving args for " + this.businessActionClassName);
		// A LinkedHashMap keeps arguments in their XML order.
		Map<String, String> argMap = new LinkedHashMap();
		XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
		Iterator i = this.screenArgXml.elementIterator("arg");
		while (i.hasNext()) {
			Element param = (Element) i.next();
			String argName = param.attributeValue("name");
			String argValue = (String) xmlResolveArgs.resolveArgumentValue(
					param, event);
			// Unnamed args are dropped; in this first pass a null value is still stored.
			if (argName != null) {
				argMap.put(argName, argValue);
			}
		}
		// For each object element every arg is resolved again, and only non-null results
		// overwrite; with several objects the last non-null value wins.
		Iterator objectIter = event.getDocument().getRootElement()
				.selectNodes("/data/object").iterator();
		while (objectIter.hasNext()) {
			Element objectElm = (Element) objectIter.next();

			Iterator argIter = this.screenArgXml.elementIterator("arg");
			while (argIter.hasNext()) {
				Element argElm = (Element) argIter.next();
				String name = argElm.attributeValue("name");
				Object value = xmlResolveArgs.resolveArgumentValue(argElm,
						event, objectElm);
				if ((name != null) && (value != null)) {
					argMap.put(name, value.toString());
				}
			}
		}
		log.debug("Resolved Args : " + argMap);
		return argMap;
	}

	public String getArgValue(String argName, UserEvent event) {
		log.debug("Resolving " + this.businessActionClassName + " " + argName);
		XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
		String argValue = null;
		// Selects the first arg child whose name attribute equals argName; null is returned when
		// none matches.
		Element e = (Element) this.screenArgXml.selectSingleNode("arg[@name='"
				+ argName + "']");
		if (e != null) {
			argValue = (String) xmlResolveArgs.resolveArgumentValue(e, event);
		}
		return argValue;
	}
}
