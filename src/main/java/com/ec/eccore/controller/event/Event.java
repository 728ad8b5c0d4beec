/*
 * Contract for a serializable request event: it carries a parameter map, an XML document, the user
 * principal, an access level, and the response set for it. Parameters can be stored as strings or
 * as any object under the same name, and getParameters exposes the map as a whole.
 */
package com.ec.eccore.controller.event;

import java.io.Serializable;
import java.security.Principal;
import java.util.Map;

import org.dom4j.Document;

public interface Event extends Serializable {

	@Deprecated
	static final String REQUEST_PROPERTIES = "REQUEST_PROPERTIES";
	@Deprecated
	static final String REQUEST_COOKIES = "REQUEST_COOKIES";

	public abstract void setEventResponse(
			EventResponse paramEventResponse);

	public abstract EventResponse getEventResponse();

	public abstract Document getDocument();

	public abstract void setDocument(Document paramDocument);

	public abstract int getAccessLevel();

	public abstract Principal getUserPrincipal();

	public abstract void setUserPrincipal(Principal paramPrincipal);

	public abstract String getParameter(String name);

	public abstract void setParameter(String name, String value);
	
	public abstract Object getParameterObject(String name);

	public abstract void setParameterObject(String name, Object value);

	public abstract void addParameters(Map<String, ? extends Object> paramMap);

	public abstract Map<String, ? extends Object> getParameters();
}
