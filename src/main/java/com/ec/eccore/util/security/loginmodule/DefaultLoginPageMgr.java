package com.ec.eccore.util.security.loginmodule;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Login page manager for the plain login form: the user name and password are the form fields
 * j_username and j_password. It offers no automatic login. Subclasses take the user from
 * elsewhere (e.g. an HTTP header) and keep their settings in the properties.
 */
public class DefaultLoginPageMgr implements ILoginPageMgr {

	/**
	 * A plain HashMap, so null names and values are accepted and concurrent setProperty calls are
	 * not synchronized.
	 */
	private final Map<String, String> properties = new HashMap<String, String>();

	public DefaultLoginPageMgr() {
	}

	public String getUserName(final HttpServletRequest request) {
		return request.getParameter("j_username");
	}

	/**
	 * The user name is not used here. Subclasses can use it to look up the password another way.
	 */
	public String getPassword(final HttpServletRequest request, final String username) {
		return request.getParameter("j_password");
	}

	/**
	 * Both auto-login flags are always false, so the form fields are always used.
	 */
	public boolean isUserAutoLoginEnabled() {
		return false;
	}

	public boolean isAutoLogin() {
		return false;
	}

	public void setProperty(final String name, final String val) {
		properties.put(name, val);
	}

	/**
	 * This returns null for a property that was never set.
	 */
	public String getProperty(final String key) {
		return properties.get(key);
	}
}
