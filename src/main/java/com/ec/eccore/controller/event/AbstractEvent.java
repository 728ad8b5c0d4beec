/*
 * Base implementation of Event: a mutable parameter map is the main state, and from it an XML
 * document is built lazily on first request and then cached. Parameter names become nested
 * elements, split at dots, under a request root. The access level is also fetched lazily, once, by
 * the event id.
 */
package com.ec.eccore.controller.event;

import com.ec.eccore.util.security.ObjectAccessMgr;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.ejb.EJBException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public abstract class AbstractEvent implements Event {

	private static final Logger log = Logger.getLogger(AbstractEvent.class);
	private String id;
	/**
	 * getParameters returns this map itself, so callers' changes alter the event directly.
	 */
	private final Map<String, Object> params = new HashMap();
	private Document document;
	private Principal userPrincipal;
	/**
	 * -1 marks "not yet loaded"; any other value is cached and returned as is.
	 */
	private int accessLevel = -1;
	private EventResponse eventResponse;

	protected String getId() {
		return id;
	}

	protected void setId(String id) {
		this.id = id;
	}

	public void setEventResponse(EventResponse eventResponse) {
		this.eventResponse = eventResponse;
	}

	public EventResponse getEventResponse() {
		return eventResponse;
	}

	public Document getDocument() {
		// The document is built once; parameters set afterwards do not appear in it unless
		// setDocument replaces it.
		if (document == null) {
			document = generateDocument(params);
		}
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public Principal getUserPrincipal() {
		return userPrincipal;
	}

	public void setUserPrincipal(Principal principal) {
		this.userPrincipal = principal;
	}

	public String getParameter(String name) {
		Object value = params.get(name);
		return (value == null) ? null : value.toString();
	}

	public void setParameter(String name, String value) {
		params.put(name, value);
	}

	public Object getParameterObject(String name) {
		return params.get(name);
	}

	public void setParameterObject(String name, Object value) {
		params.put(name, value);
	}

	public void addParameters(Map<String, ? extends Object> params) {
		this.params.putAll(params);
	}

	public Map<String, Object> getParameters() {
		return params;
	}

	public int getAccessLevel() {
		if (accessLevel == -1) {
			try {
				// Fetched using the id from getId; naming or bean failures surface as an unchecked
				// RuntimeException.
				accessLevel = ObjectAccessMgr.getObjectAccessInfo()
						.getAccessLevel(getId());
			} catch (NamingException | EJBException e) {
				throw new RuntimeException("Could not get the access level:"
						+ e.toString(), e);
			}
		}
		return accessLevel;
	}

	private Document generateDocument(Map<String, ?> params) {

		Document doc = DocumentHelper.createDocument();
		doc.addElement("request");

		// Keys are sorted so element order is stable; entries with null values get no element.
		SortedSet<String> keys = new TreeSet(params.keySet());
		for (String key : keys) {
			Object val = params.get(key);
			if (val != null) {
				addProperty(key, val.toString(), doc);
			}
		}

		if (log.isDebugEnabled()) {
			try {
				log.debug("XML from request:\n" + XMLFormatHelper.toXml(doc));
			} catch (IOException ex) {
				log.error("Xml error", ex);
			}
		}
		return doc;
	}

	/**
	 * Walks the dotted name, reusing or adding one child element per segment, and sets the value
	 * as text on the last one. For example "a.b" gives request/a/b, and "a.c" reuses the same a;
	 * "a..b" gives a/null/b because an empty segment is named "null"; "x.1" gives x/_1 because a
	 * segment not starting with a letter is prefixed with an underscore. A trailing dot adds
	 * nothing, and an empty name puts the text on the root.
	 */
	private void addProperty(String prop, String propVal, Document doc) {
		int propLen = prop.length();
		Element elm = doc.getRootElement();

		int lastI = 0;
		int nextI;
		for (nextI = 0; lastI < propLen; lastI = nextI + 1) {
			nextI = prop.indexOf('.', lastI);
			if (nextI < 0) {
				nextI = propLen;
			}

			String token = prop.substring(lastI, nextI);

			if (lastI == nextI) {
				token = "null";
			} else if (!Character.isLetter(token.charAt(0))) {
				token = '_' + token;
			}
			Element tmpElm = elm.element(token);
			if (tmpElm == null) {
				tmpElm = elm.addElement(token);
			}
			elm = tmpElm;
		}
		elm.setText(propVal);
	}
}
