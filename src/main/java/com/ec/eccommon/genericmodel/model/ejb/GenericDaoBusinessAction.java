/*
 * Validates the event document for the current functional object and, if it passes or the user has
 * confirmed an error condition, writes the changes through the DAO. init must run first, because
 * it stores the event document and state ID that execute reads. A validation error gives a
 * status-2 response carrying the error object, and a DAO error gives a status-2 response with its
 * message. Lookup, EJB, I/O and finder failures are rethrown as BusinessActionExecuteException.
 */
package com.ec.eccommon.genericmodel.model.ejb;

import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;
import com.ec.eccommon.dao.model.ejb.util.DAO;
import com.ec.eccommon.dao.model.ejb.util.DAOUtil;
import com.ec.eccommon.dao.model.ejb.validation.ValidationHelper;
import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.ErrorObject;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.IOException;
import java.sql.Connection;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.dom4j.Document;

public class GenericDaoBusinessAction extends AbstractBusinessAction{
	
	/**
	 * An error condition has been confirmed. 
	 */
	private static final String COND_ERROR_STATUS_CODE = "603";

	/**
	 * @deprecated no code should be referencing the eventDoc directly.  Use
	 * getEventDoc() instead. 
	 */
	@Deprecated
	protected Document eventDoc = null;

	/**
	 * @deprecated no code should be referencing the <code>stateId</code> 
	 * directly.  Use getStateId() instead.
	 */
	@Deprecated
	protected String stateId;

	
	@Override
	public Object execute(Connection conn) throws BusinessActionExecuteException {

		UserEventResponse response = new UserEventResponse();

		
		try {
			
			XMLFormatHelper helper;
			helper = new XMLFormatHelper(eventDoc);
			// Adds the state ID as the functional object to the document before it is validated
			// and saved.
			helper.addFunctionalObject(stateId);
			
			//Create validation helper.
			ValidationHelper validationHelper = new ValidationHelper();			
			
			//Can retun ErrorObject.
			ErrorObject errorObject =
				validationHelper.validateXml(
					helper.getDocument(),
					conn,
					(COND_ERROR_STATUS_CODE.equalsIgnoreCase(getUserEvent().getParameter("EC_STATUS_CODE")))?"true":"false");
			// An error only blocks the save when EC_STATUS_CODE is not 603. With 603 the validator
			// is told "true", meaning the error is confirmed, and the changes are saved even if an
			// error object comes back.
			if(errorObject != null 							&&
			   !COND_ERROR_STATUS_CODE.equalsIgnoreCase(getUserEvent().getParameter("EC_STATUS_CODE")) ){
			     response.setErrorObject(errorObject);
			     response.setStatusCode(2);
			     response.setText(errorObject.getErrorMsg());
			}else{
				//Validation succeeded or the error condition was confirmed.
			   DAOUtil.getDAO().changeObjects(helper.getDocument(), conn);
			   response.setStatusCode(0);
			}		    
		} catch (NamingException ne) {
			getLogger().fatal("Failed to look up "+DAO.JNDI_GLOBAL_NAME, ne);
			throw new BusinessActionExecuteException("Failed to look up "+DAO.JNDI_GLOBAL_NAME);
		} catch (EJBException re) {
			getLogger().fatal("Failed update ", re);
			throw new BusinessActionExecuteException("Failed to update ");
		} catch (DAOException de) {
			// DAO failures are reported instead of thrown, so the caller sees status 2 with the
			// DAO message.
			getLogger().warn("Failed update "+de.getMessage(), de);
			response.setStatusCode(2);
			response.setText(de.getMessage());
		} catch (IOException e) {
			getLogger().fatal("Failed update ", e);
			throw new BusinessActionExecuteException("Failed to update ");
		} catch (FinderException e) {
			getLogger().fatal("Failed update "+e.getMessage(), e);
			throw new BusinessActionExecuteException("Failed to update ");
		}

		return response;
	}

	@Override
	public void init(UserEvent userEvent) throws UnableToMakeBusinessAction {
		super.init(userEvent);
		
		// Kept for execute. When debug logging is on, the document is also serialized for the log,
		// and a serialization failure aborts creation of the action.
		eventDoc = userEvent.getDocument();
		if (getLogger().isDebugEnabled()) {
			try {
				getLogger().debug("UserEvent xml = "
								+ XMLFormatHelper.toXml(eventDoc));
			} catch (IOException e) {
				throw new UnableToMakeBusinessAction("Error parsing document");
			}
		}

		stateId = userEvent.getStateID();
	}

	/**
	 * @return Returns the eventDoc.
	 */
	protected Document getEventDoc() {
		return eventDoc;
	}

	/**
	 * @return Returns the stateId.
	 */
	protected String getStateId() {
		return stateId;
	}

}
