/*
 * Stateless EJB, open only to callers in role WEB, that handles user and scheduler events by
 * passing them to a UserEventHandlerImpl built around the injected action proxy. When the response
 * has status code 2, the current container transaction is marked rollback-only, so the caller's
 * work is undone.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.SchedulerUserEvent;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
@RolesAllowed("WEB")
public class BusinessController implements UserEventHandler {
    /** Global JNDI name for looking up this ejb */
    public static final String JNDI_GLOBAL_NAME="java:global/ec-app/frmw-core/"+BusinessController.class.getSimpleName();
    /** Normal JNDI name for looking up this ejb in a short form */
    public static final String JNDI_APP_NAME="java:app/frmw-core/"+BusinessController.class.getSimpleName();
    /** Normal JNDI name for looking up this ejb in a short form */
    public static final String JNDI_MODULE_NAME="java:module/"+BusinessController.class.getSimpleName();

    private Logger log = Logger.getLogger(getClass());
    
    @Resource
    private SessionContext ctx;

    @EJB
    private BusinessControllerActionProxyEJB actionProxy;
    
    private UserEventHandler userEventHandler;

    public static final String TRACK_KEY = "EC_BUSINESS_CONTROLLER_TRACKING";

    @Override
    public  UserEventResponse handleEvent(UserEvent userEvent) {

        log = Logger.getLogger(getClass());
        
        // A new handler is built on each call; a stateless bean instance serves one call at a
        // time, so the field is not shared between concurrent requests.
        userEventHandler = new UserEventHandlerImpl(actionProxy);
        
        UserEventResponse response=userEventHandler.handleEvent(userEvent);
        // A null response is returned as is, without marking a rollback.
        if(response!=null && response.getStatusCode()==2)
        {        	
        	ctx.setRollbackOnly();
        }
        return response;        
    }

	@Override
	public UserEventResponse handleEvent(SchedulerUserEvent userEvent) {

		log = Logger.getLogger(getClass());
		
		userEventHandler = new UserEventHandlerImpl(actionProxy);
		
		UserEventResponse response=userEventHandler.handleEvent(userEvent);
		// Same rule as for user events: status code 2 means roll back.
		if(response!=null && response.getStatusCode()==2)
		{			
			ctx.setRollbackOnly();
		}
		return response;
	}
}
