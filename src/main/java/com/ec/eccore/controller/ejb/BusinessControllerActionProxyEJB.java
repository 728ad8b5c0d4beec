package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.BusinessActionAdvancedConfig;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.EventResponse;
import com.ec.eccore.controller.event.UserEvent;

import java.sql.SQLException;

import javax.annotation.Resource;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBException;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * BusinessControllerActionProxy is put into a separate
 * EJB to run each action in its own new transaction (REQUIRES_NEW).
 **/
@Stateless
@LocalBean
@DeclareRoles({ "WEB" })
@RolesAllowed("WEB")
@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
public class BusinessControllerActionProxyEJB implements BusinessControllerActionProxy {

	/** Global JNDI name for looking up this ejb */
	public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + BusinessControllerActionProxyEJB.class.getSimpleName();
	/** Normal JNDI name for looking up this ejb in a short form */
	public static final String JNDI_APP_NAME = "java:app/frmw-core/" + BusinessControllerActionProxyEJB.class.getSimpleName();
	/** Normal JNDI name for looking up this ejb in a short form */
	public static final String JNDI_MODULE_NAME = "java:module/" + BusinessControllerActionProxyEJB.class.getSimpleName();

	private Logger log = Logger.getLogger(getClass());

	@Resource
	private SessionContext ctx;

	private BusinessControllerActionProxyImpl businessControllerActionProxyImpl = new BusinessControllerActionProxyImpl();

	// Runs in its own REQUIRES_NEW transaction, so a rollback here undoes only this action and not
	// the caller's transaction.
	@Override
	public Object doInitAndExecute(BusinessActionAdvancedConfig action) throws EJBException {

		// The implementation's result is cast to EventResponse; a null result fails on the status
		// check with NullPointerException.
		EventResponse response = (EventResponse) businessControllerActionProxyImpl.doInitAndExecute(action);
		if (response.getStatusCode() == 2) {
			ctx.setRollbackOnly(); // rollback transaction
		}
		return response;
	}

	@Override
	public Object doInitAndExecute(BusinessActionConfig actionConfig, UserEvent userEvent) throws UnableToMakeBusinessAction,
			BusinessActionExecuteException, NamingException, SQLException, EJBException {

		// Status code 2 rolls back only this action's new transaction; the response still goes
		// back to the caller, which can check the code itself.
		EventResponse response = (EventResponse) businessControllerActionProxyImpl.doInitAndExecute(actionConfig, userEvent);
		if (response.getStatusCode() == 2) {
			ctx.setRollbackOnly(); // rollback transaction
		}
		return response;
	}
}
