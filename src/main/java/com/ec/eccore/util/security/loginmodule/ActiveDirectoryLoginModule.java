package com.ec.eccore.util.security.loginmodule;

import com.ec.eccore.util.session.ECSessionContext;

import java.security.NoSuchAlgorithmException;
import java.security.acl.Group;
import java.sql.SQLException;
import java.util.Map;

import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.jboss.security.auth.spi.LdapExtLoginModule;

/**
 * JAAS login module that validates the password against the directory through the LdapExtLoginModule class from jboss jaas,
 * and checks the user's state and failed login attempts in the database.
 * 
 */
public class ActiveDirectoryLoginModule extends LdapExtLoginModule {

	/** Reference to the applications logger instance. */

	private Logger				log					= Logger.getLogger(getClass());

	/**
	 * Only true when the "updateLoginAttempts" option is "true" or "yes" in any letter case;
	 * otherwise a failed directory check leaves the failed-attempt count unchanged.
	 */
	private boolean				updateLoginAttempts	= false;

	/**
	 * Stays 0 unless the "loginAttempts" option holds a positive number; the value is passed to
	 * isMaxLoginAttemptsExceeded as is.
	 */
	private int					maxLoginAttempts;

	/**
	 * Simple constructor: Logs the creation of the module.
	 */

	public ActiveDirectoryLoginModule() {
		log.info("ActiveDirectoryLoginModule created");
	}

	/**
	 * Overriding initialize in base class to be able to add this code to initialize the login attempt parameters.
	 * 
	 * @param subject
	 *            JAAS subject.
	 * @param callbackHandler
	 *            Callback handler to be used.
	 * @param sharedState
	 * @param options
	 */

	@Override
	public void initialize (Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {

		// Call super class implementation of the method:

		super.initialize(subject, callbackHandler, sharedState, options);

		//
		// Get parameters for the maximum number of allowed login attempts:
		//

		String maxLoginAttemptsString = (String) options.get("loginAttempts");

		if (maxLoginAttemptsString != null) {
			// A non-numeric option makes parseInt throw NumberFormatException out of initialize.
			int parsedAttempts = Integer.parseInt(maxLoginAttemptsString);
			// Zero or negative values are ignored, so the field keeps its earlier value, which is
			// 0 on a new instance.
			if (parsedAttempts > 0) {
				maxLoginAttempts = parsedAttempts;
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("maxLoginAttempts: " + maxLoginAttempts);
		}

		// Reads the options field filled in by super.initialize, so this must stay after that
		// call.
		this.updateLoginAttempts = "true".equalsIgnoreCase((String) this.options.get("updateLoginAttempts")) || "yes".equalsIgnoreCase((String) this.options.get("updateLoginAttempts"));

		if (log.isDebugEnabled()) {
			log.debug("updateLoginAttempts: " + updateLoginAttempts);
		}

	}

	/**
	 * Overriding the getUsername() method from base class in order to strip away any domain information and only use the actual short user
	 * name.
	 * 
	 * @return <code>String</code> The short user name.
	 */

	@Override
	protected String getUsername () {

		// The short name is used for the audit log, while validatePassword builds
		// LoginModuleHelper from the full name returned by super.getUsername().
		String username = ECSessionContext.getUserId(super.getUsername());

		log.debug("Full username : " + super.getUsername());
		log.debug("Short username: " + username);

		return username;

	}

	/**
	 * Returns an empty role set to indicate that no roles are set for the user.
	 * 
	 * @return <code>Group [] roles</code>
	 * @throws LoginException
	 *             In case of failure in execution.
	 */

	@Override
	protected Group[] getRoleSets () throws LoginException {

		log.debug("Returning empty role set for user...");

		// An empty array means this module adds no role groups to the subject.
		return new Group[0];

	}

	/**
	 * Validate password method.
	 * 
	 * @param pw
	 *            Password for the user trying to log in.
	 * @param expectedPassword
	 *            The password we expect for the user.
	 * @return <code>boolean</code> indicating whether or not the password is valid.
	 */

	@Override
	protected boolean validatePassword (final String pw, final String expectedPassword) {

		log.debug("validatePassword");

		boolean validPassord = false;

		// -------------------------------------
		// Load the user's information from the database:
		// -------------------------------------

		LoginModuleHelper loginModuleHelper = new LoginModuleHelper(super.getUsername());

		// Check if user do not exists in the DB

		if (!loginModuleHelper.isUserInDB()) {
			String msg = "ACCESS DENIED: No matching username found for [" + loginModuleHelper.getUsername() + "]";

			log.warn(msg);

			return false;
		}

		// Check if user is activated:

		if (!loginModuleHelper.isActive()) {

			String msg = "ACCESS DENIED: The user is not activated [" + loginModuleHelper.getUsername() + "]";

			log.warn(msg);

			return false;

		}

		// Check if the max number of failed login attempts is exceeded:

		if (!loginModuleHelper.isMaxLoginAttemptsExceeded(maxLoginAttempts)) {

			// The directory is only asked when the attempt limit is not exceeded, so a locked user
			// gets false without a directory call.
			validPassord = super.validatePassword(pw, expectedPassword);

		} else {
			log.warn("ACCESS DENIED: Maximum login attempts is exceeded for user: " + loginModuleHelper.getUsername());
		}

		log.debug("Password is " + (validPassord ? "" : "not ") + "valid");

		// These exceptions are logged and swallowed, so the outcome still depends only on the
		// directory result.
		try {

			if (validPassord) {

				// On success the entered password is stored in the database and the failed-attempt
				// count is reset.
				loginModuleHelper.updatePassword(pw);

				loginModuleHelper.clearFailedLoginAttempts();

			}

			else {

				// Should we update the login attempts in case of failed login?

				if (updateLoginAttempts) {
					loginModuleHelper.updateFailedLoginAttempts();
				}

			}

		} catch (NoSuchAlgorithmException e) {
			log.warn("Got an exception: " + e.getMessage(), e);
		} catch (NamingException e) {
			log.warn("Got an exception: " + e.getMessage(), e);
		} catch (SQLException e) {
			log.warn("Got an exception: " + e.getMessage(), e);
		}

		if (validPassord) {
			LoginAuditLogging.addLoggedInUserToAuditLog(getUsername());
			return true;
		}

		return false;
	}

}
