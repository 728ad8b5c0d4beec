/*
 * Serializes the event's screen arguments, parses the text into a fresh dom4j Document and stores
 * it on the user event under TRIGGER_ACTION_OBJECT. The response carries status 0 on success,
 * including when the text is empty and nothing is stored. It carries status 2 with the parser
 * message when the text cannot be parsed. The connection argument is not used.
 */
package com.ec.frmw.scheduler.ejb;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEventResponse;

import java.sql.Connection;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

public class TriggerActionBusinessAction extends AbstractBusinessAction {

	private static final Logger log = Logger.getLogger(TriggerActionBusinessAction.class.getName());

	private String xml;

	@Override
	public Object execute(Connection con) throws BusinessActionExecuteException {
		UserEventResponse response = new UserEventResponse();
		try {
            // The serialized text is kept in the xml field after the call returns.
            xml = screenArgXML.asXML();

            if(xml != null && !"".equals(xml)) {
            	userEvent.setParameterObject("TRIGGER_ACTION_OBJECT", DocumentHelper.parseText(xml));
            }

			response.setStatusCode(0);
		} catch (DocumentException e) {
			log.fatal("Got an exception: " + e.getMessage(), e);
			response.setStatusCode(2);
			response.setText(e.getMessage());
		}

		return response;
	}


}
