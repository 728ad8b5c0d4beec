/*
 * Handles a user's change-password event: init stores the event and its XML document, then execute
 * reads the current, new and retyped passwords from the USER object. It runs PasswordValidation
 * against them and passes the old and new passwords, as a small XML document, to
 * UserBean.changePassword, which it looks up through JNDI. The outcome comes back as a
 * UserEventResponse with status 0 on success or 2 on a validation or update failure, while naming,
 * remote and XML parse errors become BusinessActionExecuteException. init must run before execute,
 * because execute reads the document that init stores.
 */
package com.ec.security.user.model.ejb;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;
import com.ec.eccore.controller.event.BusinessAction;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Iterator;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Category;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ChangePasswordBusinessAction implements BusinessAction {

	private Category cat = Category.getInstance(ChangePasswordBusinessAction.class.getName());

	private UserEvent theUserEvent = null;

	/**
	 * Set by init; execute reads the password properties from it, so it must be populated before
	 * execute is called.
	 */
	private Document eventDoc = null;

        @Override
	public Object execute(Connection transConn) throws BusinessActionExecuteException {
                boolean ok = false;
                UserEventResponse response = null;
                String newPassword = null;
		try {          
			String oldPassword = null;
			String retypedPassword = null;

			// read the current, new and retyped password from the USER object
			Element objectelement = (Element) eventDoc.selectSingleNode("/data/object[@name='USER']");
			// Each property is matched by its name attribute; if a name appears twice the later
			// value wins, and a name that is absent leaves its variable null.
			for (Iterator it = objectelement.selectNodes("property").iterator(); it.hasNext();) {
				Element property = (Element) it.next();
				String name = property.attributeValue("name");
				if (name.equals("CURRENT")) {
					oldPassword = property.attributeValue("datavalue");
				}
				if (name.equals("NEW1")) {
					newPassword = property.attributeValue("datavalue");
				}
				if (name.equals("NEW2")) {
					retypedPassword = property.attributeValue("datavalue");
				}
			}
			
			cat.debug("Read current, new and retyped password from user event");
			try {
				PasswordValidation validation = new PasswordValidation();
				// The user id comes from the event's principal; the validator throws with a
				// user-facing message for the first rule the passwords break.
				ok = validation.isValid(oldPassword, newPassword, retypedPassword, ECSessionContext.getUserId(theUserEvent
							.getUserPrincipal()));
			}
			catch (PasswordValidationException pve) {
				cat.error("Password validation failed!: " + pve.getMessage());
				response = new UserEventResponse();
				// Status 2 marks a failure, and the validator's message is passed back to the
				// caller as the response text.
				response.setStatusCode(2);
				response.setText(pve.getMessage());
				
				return response;
			}
			

			// The values are set with setText so dom4j escapes characters such as < or & when
			// serializing, keeping the XML that changePassword parses well formed.
			Document xmlDoc = DocumentHelper.parseText("<password><old/><new/></password>");
			xmlDoc.selectSingleNode("/password/old").setText(oldPassword);
			xmlDoc.selectSingleNode("/password/new").setText(newPassword);

			String xml = xmlDoc.asXML();

			if (cat.isDebugEnabled()) {
				cat.debug("looking up " + UserBean.JNDI_APP_NAME);
			}
                        InitialContext init = new InitialContext();
                        UserBean user = (UserBean) init.lookup(UserBean.JNDI_APP_NAME);
			// changePassword gives false when the update touched other than one row or hit an
			// internal error; its Boolean is unboxed into the flag checked below.
			ok = user.changePassword(xml);
		}
		catch (NamingException ne) {
                        cat.fatal("Failed to look up " + UserBean.JNDI_APP_NAME, ne);
			throw new BusinessActionExecuteException("Failed to look up " + UserBean.JNDI_APP_NAME);
		}
		catch (RemoteException re) {
			
			cat.fatal("Failed to change password ", re);
			throw new BusinessActionExecuteException("Failed to change password ");
		}
		catch (DocumentException re) {
			
			cat.fatal("Failed to parse XML ", re);
			throw new BusinessActionExecuteException("Failed to change password ");
		}
		
		response = new UserEventResponse();
		if (!ok) {
            cat.debug("Update failed");
			response.setStatusCode(2);
			response.setText("Update failed");
			cat.debug("Sending status code " + response.getStatusCode());
		}
		else {
            // On success the new password travels back to the caller as the newPassword attribute
            // of the response.
            response.setAttribute( "newPassword", newPassword );
            response.setStatusCode(0);
		}
		return response;
	}

        @Override
	public void init(UserEvent userEvent) throws UnableToMakeBusinessAction {
		theUserEvent = userEvent;
		eventDoc = userEvent.getDocument();

		if (cat.isDebugEnabled()) {
			// Dump document
			try {
				// A clone is masked so the logged XML hides every USER property value, while the
				// stored eventDoc keeps the real passwords for execute.
				Document dump = (Document) eventDoc.clone();
				for (Iterator it = dump.selectNodes("/data/object[@name='USER']/property").iterator(); it.hasNext();) {
					((Element) it.next()).addAttribute("datavalue", "****");
				}
				cat.debug("UserEvent xml = " + XMLFormatHelper.toXml(dump));
			}
			catch (IOException e) {
				throw new UnableToMakeBusinessAction("Error parsing document");
			}
		}
	}

}
