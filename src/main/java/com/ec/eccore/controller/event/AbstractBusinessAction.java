/*
 * Base for business actions: it stores the user event given to init and the screen argument
 * element given to setScreenArgXML, then offers subclasses helpers to check parameters and log
 * messages. init must run before the validate helpers, because they read the stored event's
 * parameter map.
 */
package com.ec.eccore.controller.event;

import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.dom4j.Element;

public abstract class AbstractBusinessAction implements BusinessAction {

	@Deprecated
	protected final Logger log = Logger.getLogger(getClass());
	/** @deprecated */
	@Deprecated
	protected final Logger cat = log;
	@Deprecated
	protected Element screenArgXML;
	@Deprecated
	protected UserEvent userEvent;

	public void init(UserEvent userEvent) throws UnableToMakeBusinessAction {
		this.userEvent = userEvent;
	}

	public void setScreenArgXML(Element screenArgXML) {
		this.screenArgXML = screenArgXML;
	}

	protected boolean validateRequiredParameter(String key) {
		if (log.isDebugEnabled()) {
			log.debug("Validating required parameter: ["
					+ key
					+ "] => "
					+ ((userEvent.getParmeters().containsKey(key)) ? "FOUND"
							: "MISSING"));
		}
		return userEvent.getParmeters().containsKey(key);
	}

	/**
	 * Every key is checked, even after one fails, so each missing parameter gets its own debug
	 * line; returns true for an empty array.
	 */
	protected boolean validateRequiredParameters(String[] keySet) {
		boolean valid = true;
		for (String key : keySet) {
			if (!validateRequiredParameter(key)) {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Sends the message to the response text, with a newline added, and to the log at the given
	 * level.
	 */
	protected void logAndRetMsg(Level level, UserEventResponse responsObject,
			String msg) {
		responsObject.appendText(msg + "\n");
		log.log(level, msg);
	}

	protected Logger getLogger() {
		return log;
	}

	protected Element getScreenArgXML() {
		return screenArgXML;
	}

	protected UserEvent getUserEvent() {
		return userEvent;
	}
}
