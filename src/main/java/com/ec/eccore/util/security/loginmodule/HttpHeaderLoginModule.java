package com.ec.eccore.util.security.loginmodule;

import com.ec.eccore.util.Base64;
import com.ec.eccore.util.session.ECSessionContext;

import java.io.IOException;
import java.security.acl.Group;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.jboss.security.auth.spi.UsernamePasswordLoginModule;

/**
 * Login module that authenticates a user by the HTTP headers passed as the encoded password.
 */
public class HttpHeaderLoginModule extends UsernamePasswordLoginModule {

	private static final Logger log = Logger.getLogger(HttpHeaderLoginModule.class);

	private LoginModuleHelper 		loginModuleHelper;

	@Deprecated
	public static final String HTTP_HEADER_USERNAME = "http_header_user";

	/**
	 * Decodes the input password into the map of HTTP headers and checks that the header holding the
	 * user name matches the current user.
	 *
	 * @param inputPassword a {@link java.lang.String} object.
	 * @param expectedPassword a {@link java.lang.String} object.
	 * @return a boolean.
	 */
	protected boolean validatePassword(final String inputPassword, final String expectedPassword) {
		boolean passwordIsValid = false;

		if (inputPassword == null)
			return false;

		Base64 b64;

		try {
			// Only the header map that HttpHeaderLoginPageMgr encodes is read from the password.
			b64 = new Base64(HeaderFieldMap.class, HashMap.class);
			Object o = b64.decode(inputPassword);
			HeaderFieldMap headerFieldMap = (HeaderFieldMap) o;

			// For debugging.

			Iterator<String> it = headerFieldMap.keySet().iterator();

			while (it.hasNext()) {
				String key = it.next();
				String value = headerFieldMap.get(key);

				log.debug("Header: " + key + ": " + value);
			}

			String userPropertyName = headerFieldMap.get(HTTP_HEADER_USERNAME);
			String userPropertyValue = headerFieldMap.get(userPropertyName);

			if (userPropertyValue != null && userPropertyValue.equals(getUsername())) {
				passwordIsValid = true;
			}
			log.debug("passwordIsValid: " + passwordIsValid);

		} catch (ClassNotFoundException e) {
			// Not able to handle the incoming password.
			// Returning false.
		} catch (IOException e) {
			// Not able to handle the incoming password.
			// Returning false.
		}

		if (passwordIsValid) {
			LoginAuditLogging.addLoggedInUserToAuditLog(getUsername());
			return true;
		}
		return false;
	}

	/**
	 * No stored password is used by this module; always returns null.
	 *
	 * @return a {@link java.lang.String} object.
	 * @throws javax.security.auth.login.LoginException if any.
	 */
	protected String getUsersPassword() throws LoginException {
		return null;
	}

	@Override
	protected String getUsername() {

		String username = ECSessionContext.getUserId(super.getUsername());

		log.debug("Full username : " + super.getUsername());
		log.debug("Short username: " + username);

		return username;

	}

	/** {@inheritDoc} */
	protected Group[] getRoleSets() throws LoginException {

		if (loginModuleHelper == null) {
			loginModuleHelper = new LoginModuleHelper(getUsername());
		}

		return loginModuleHelper.getRoleSets();

	}

	/**
	 * <p>initialize.</p>
	 *
	 * @param subject a {@link javax.security.auth.Subject} object.
	 * @param callbackHandler a {@link javax.security.auth.callback.CallbackHandler} object.
	 * @param sharedState a {@link java.util.Map} object.
	 * @param options a {@link java.util.Map} object.
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
		super.initialize(subject, callbackHandler, sharedState, options);
	}

}
