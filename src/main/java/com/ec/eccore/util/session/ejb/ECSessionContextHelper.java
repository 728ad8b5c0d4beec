/*
 * Stateless session bean, callable only by callers in the WEB role, that returns the caller
 * principal the container records in its injected SessionContext and logs the user name at debug
 * level.
 */
package com.ec.eccore.util.session.ejb;

import java.security.Principal;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
@RolesAllowed("WEB")
public class ECSessionContextHelper
{
	/**
	 * These lookup names for global, application and module scope each end in the simple class
	 * name, e.g. java:module/ECSessionContextHelper.
	 */
	public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + ECSessionContextHelper.class.getSimpleName();
	public static final String JNDI_APP_NAME = "java:app/frmw-core/" + ECSessionContextHelper.class.getSimpleName();
	public static final String JNDI_MODULE_NAME = "java:module/" + ECSessionContextHelper.class.getSimpleName();
	
	static final Logger log = Logger.getLogger(ECSessionContextHelper.class);
	
	@Resource
	private SessionContext ctx;
	
	

	public Principal getPrincipal() 
	{
		Principal userPrincipal = ctx.getCallerPrincipal();
		if (log.isDebugEnabled()) {
			log.debug("Returning the Principal for the current user [" + userPrincipal.getName() + "]");
		}
		
		return userPrincipal;
	}
}
