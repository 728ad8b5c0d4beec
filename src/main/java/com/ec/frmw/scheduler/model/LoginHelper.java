/*
 * Performs a JAAS login under the client-login configuration for a given user name, fetching that
 * user's password from the in-VM login module. It keeps the resulting LoginContext so a later
 * logout ends the same session.
 */
package com.ec.frmw.scheduler.model;

import com.ec.eccore.util.security.loginmodule.InVMLoginModule;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.jboss.security.auth.callback.UsernamePasswordHandler;

public class LoginHelper { 
	private static final Logger log = Logger.getLogger(LoginHelper.class);
	private LoginContext lc;
	private UsernamePasswordHandler handler = null;
	
	public boolean login(String username) {
		/*
		 * need to get the runas user password from the login module
		 */
		String passwd = InVMLoginModule.getExternalUserPassword(username);
		handler = new UsernamePasswordHandler(username, passwd);
		lc = null;
		try {
			lc = new LoginContext("client-login", handler);
			lc.login();
			log.debug("Scheduler successfully logged in user [" + username + "].");
		} catch (LoginException ex) {
			log.error("Error when trying to login user [" + username + "] : " + ex.getMessage(), ex);
			// Clearing the context on failure makes a later logout() a no-op.
			lc = null;
			return false;
		}
		return true;
	}

	public void logout() {
		if (null == lc)
			return;
		try {
			log.info("Scheduler logging out user: " + lc.getSubject().getPrincipals());
			lc.logout();
		} catch (LoginException e) {
			// Logout failures are logged and swallowed, so callers never see them.
			log.info("Problem logging out...:" + e.getMessage());
		}
	}
}
