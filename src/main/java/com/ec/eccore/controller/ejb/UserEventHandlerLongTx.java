/*
 * A stateless EJB that only the WEB role may call and that hands both event kinds to a
 * UserEventHandlerImpl built around a BusinessControllerActionProxyEJB found by JNDI lookup. When
 * the returned status is 2, it marks the container transaction rollback-only. The JNDI constants
 * give this bean's name in the global, app and module namespaces.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.SchedulerUserEvent;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

@Stateless
@RolesAllowed("WEB")
public class UserEventHandlerLongTx implements UserEventHandler {
	public static final String JNDI_GLOBAL_NAME = new StringBuilder(128)
			.append("java:global/ec-app/frmw-core/").append(
					UserEventHandlerLongTx.class.getSimpleName()).toString();
	public static final String JNDI_APP_NAME = new StringBuilder(128).append(
			"java:app/frmw-core/").append(
			UserEventHandlerLongTx.class.getSimpleName()).toString();
	public static final String JNDI_MODULE_NAME = new StringBuilder(128)
			.append("java:module/").append(
					UserEventHandlerLongTx.class.getSimpleName()).toString();

	private Logger log = Logger.getLogger(this.getClass());
	@Resource
	private SessionContext ctx;
	private BusinessControllerActionProxyEJB actionProxy;
	private UserEventHandler userEventHandler;
	public static final String TRACK_KEY = "EC_BUSINESS_CONTROLLER_TRACKING";

	/**
	 * The proxy and the delegate are set up once per bean instance. A NamingException is only
	 * logged, and both fields stay null.
	 */
	public UserEventHandlerLongTx() {
		try {
			InitialContext initialCtx = new InitialContext();
			actionProxy = (BusinessControllerActionProxyEJB) initialCtx
					.lookup(BusinessControllerActionProxyEJB.JNDI_APP_NAME);
			userEventHandler = new UserEventHandlerImpl(actionProxy);
		} catch (NamingException ex) {
			log.fatal("Could not get "
					+ BusinessControllerActionProxyEJB.JNDI_APP_NAME, ex);
		}
	}

	public UserEventResponse handleEvent(UserEvent userEvent) {
		log = Logger.getLogger(this.getClass());
		UserEventResponse response = userEventHandler.handleEvent(userEvent);
		if (response != null
				&& response.getStatusCode() == 2) {
			// Only the returned status decides the rollback. Isolated actions commit on their own.
			ctx.setRollbackOnly();
		}
		return response;
	}

	/**
	 * The delegate returns status 2 here when any non-isolated action failed, so that work is
	 * rolled back; the per-action results stay on the response under TRACK_KEY.
	 */
	public UserEventResponse handleEvent(SchedulerUserEvent userEvent) {
		log = Logger.getLogger(this.getClass());
		UserEventResponse response = userEventHandler.handleEvent(userEvent);
		if (response != null
				&& response.getStatusCode() == 2) {
			ctx.setRollbackOnly();
		}
		return response;
	}

}
