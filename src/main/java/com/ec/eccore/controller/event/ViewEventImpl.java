package com.ec.eccore.controller.event;

import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * The ViewEvent Implementation.
 */
public class ViewEventImpl extends AbstractEvent implements ViewEvent {
	private static final Logger log = Logger.getLogger(ViewEventImpl.class);

	/**
	 * Attached session from which this event originates
	 */
	private transient HttpSession session;
	private ErrorObject errorObject = null;

	/**
	 * COntains DAO's which contains data about what kind of information was seen on the view.
	 */
	private Map dataValueObjects;

	/**
	 * The ViewID
	 */
	public String getViewID() {
		return getId();
	}

	/**
	 * Set the ViewID
	 */
	public void setViewID(String viewID) {
		setId(viewID);
	}

	/**
	 * Session related to this event
	 */
	public HttpSession getSession() {
		return session;
	}

	/**
	 * Set the session related to this event
	 */
	public void setSession(HttpSession session) {
		this.session = session;
	}

	/**
	 * An Extendable list of Data Value Objects associated with this Event
	 */
	public Map getDataValueObjects() {
		// REQUEST_PROPERTIES is a snapshot taken on the first call. Parameters added afterwards do
		// not appear in it.
		if (dataValueObjects == null) {
			dataValueObjects = new HashMap(1);		  		  
			Properties parmProps = new Properties();
			Map<String, Object> params = new HashMap<String, Object>(getParameters());
			// Null values are removed because Properties, as a Hashtable, rejects null values in
			// putAll.
			params.values().removeIf(Objects::isNull);
			parmProps.putAll(params);
			dataValueObjects.put("REQUEST_PROPERTIES", parmProps);
		}      
		return dataValueObjects;
	}

	/**
	 * Set the list of DataObjects which are related to this event
	 */
	public void setDataValueObjects(Map dataValueObjects) {
		this.dataValueObjects = dataValueObjects;
	}

	/**
	 * Attributes share storage with the event parameters, so an attribute and a parameter with the
	 * same key overwrite each other.
	 */
	public void setAttribute(String key, Object object) {
		this.setParameterObject(key, object);
	}

	public Object getAttribute(String key) {
		return getParameterObject(key);
	}

	/**
	 * Utility method used to redirect the currently bound value to the
	 * REQUEST storage.
	 * 
	 * When the value differs from the stored one, it is stored and a line of
	 * custom javascript recording the modified retrieve argument is appended
	 * to the "customJs" attribute of the event.
	 * 
	 * @deprecated override in ViewEventRendererExtensions
	 */
	@Deprecated
	public static void setParameterOnViewEvent(ViewEvent event, String key, String value) {      	
		Properties parmProps = (Properties) event.getDataValueObjects().get("REQUEST_PROPERTIES");

		if (parmProps == null) {      
			log.error("No REQUEST_PROPERTIES");
		}  else {
			String oldValue = parmProps.getProperty(key);
			// When value is null this throws a NullPointerException. An unchanged value produces
			// no JavaScript.
			if (!value.equals(oldValue)) {
				// so if the new value if different than the old one..
				parmProps.setProperty(key, value);

				String customJs = (String) event.getAttribute("customJs");
				if (customJs == null) customJs = "";				
				// The modifiedRetrieveArgs object is declared only once per event, however many
				// keys are later changed.
				if (customJs.indexOf("modifiedRetrieveArgs") < 0 ) {
					customJs = customJs + "myObject.modifiedRetrieveArgs=new Object();\n";
				}
				// The key is inserted without encoding. Only the value passes through
				// javascriptEncode and then unescape.
				customJs = customJs +  "myObject.modifiedRetrieveArgs['" + key + "']=unescape('" + TextResourceHelper.javascriptEncode(value) + "')\n";    			  
				event.setAttribute("customJs", customJs );
			}

		}			  
	}

	public ErrorObject getErrorObject() {
		return errorObject;
	}

	public void setErrorObject(ErrorObject errorObject) {
		this.errorObject = errorObject;
	}

}
