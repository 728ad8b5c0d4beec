package com.ec.eccore.util.security.loginmodule;

import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.security.NoSuchAlgorithmException;
import java.security.acl.Group;
import java.sql.SQLException;
import java.util.Map;

import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.jboss.security.auth.spi.UsernamePasswordLoginModule;

/**
 * Login module that authenticates users against the database.
 * 
 * This class is a sub class of the JBossSX UsernamePasswordLoginModule.
 * 
 */
public class ECDatabaseServerLoginModule extends UsernamePasswordLoginModule {

	/** Reference to the applications logger instance. */

	private final Logger				log					= Logger.getLogger(ECDatabaseServerLoginModule.class);

	/**
	 * Option key; when it is missing or empty, no role check is made.
	 */
	private static final String			VALID_FOR_ROLE_PARAM= "valid-for-role";

	/** The max number of failed logins that's allowed before a user is locked: */

	private int					maxLoginAttempts;

	/** Whether passwords expire; false by default: */

	private static boolean				passwordExpires		= false;

	/**
	 * Created lazily by whichever of getUsersPassword, getRoleSets or validatePassword runs first,
	 * then shared by the others.
	 */
	private LoginModuleHelper			loginModuleHelper;

	/** Role the user must have to be allowed to log in; not checked when empty: */

	private String				valid_for_role;

	/**
	 * Overriding initialize in base class to be able to add this code to initialize the password expiration parameters.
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

		super.initialize(subject, callbackHandler, sharedState, options);

		// Get parameters for password expiration:
		passwordExpires = "yes".equals(options.get("passwordExpires"));
		// The "loginAttempts" option must be present and numeric; null or text makes parseInt
		// throw NumberFormatException.
		maxLoginAttempts = Integer.parseInt((String) options.get("loginAttempts"));
		valid_for_role = (String) options.get(VALID_FOR_ROLE_PARAM);

		// Cleared so a reused instance does not keep the helper of an earlier user.
		loginModuleHelper = null;

		// Negative limits are clamped to 0.
		if (maxLoginAttempts < 0)
			maxLoginAttempts = 0; // set to 0 in case of invalid number of max attempts

		if (log.isDebugEnabled()) {
			log.debug("Initializing the ECDatabaseServerLoginModule: passwordExpires=[" + passwordExpires + "], maxLoginAttempts=[" + maxLoginAttempts + "]");
		}

	}

	/**
	 * Gets the password for the username from the database.
	 * 
	 * @return <code>String</code>
	 * @throws LoginException
	 *             In case of login errors.
	 */

	@Override
	protected String getUsersPassword () throws LoginException {

		// Checked before the helper is built, since the helper is keyed by this name.
		if (getUsername() == null) {

			throw new LoginException("ERROR: User name is null.");

		}

		if (loginModuleHelper == null) {
			loginModuleHelper = new LoginModuleHelper(getUsername());
		}

		if (log.isDebugEnabled()) {
			log.debug("getUsersPassword() called for user: [" + getUsername() + "]");
		}

		try {

			// The application name only appears in the denial messages.
			String applicationName = ConnectionFactory.getConfigAttribute(ECSessionContext.getSystemName(loginModuleHelper.getUsername()), "application");

			// The checks run in this order: existence, active flag, role, attempt limit. Each
			// failure throws FailedLoginException, and later checks are skipped.
			if (!loginModuleHelper.isUserInDB()) {
				String msg = "ACCESS DENIED: No matching username found for [" + loginModuleHelper.getUsername() + "], app_name [" + applicationName
						+ "]";
				log.warn(msg);
				throw new FailedLoginException(msg);
			}

			if (!loginModuleHelper.isActive()) {
				String msg = "ACCESS DENIED: The user is not activated [" + loginModuleHelper.getUsername() + "], app_name [" + applicationName + "]";
				log.warn(msg);
				throw new FailedLoginException(msg);
			}

			// Check if user has a role.

			if (valid_for_role != null && valid_for_role.length() > 0 && !loginModuleHelper.hasUserValidRole(valid_for_role)) {

				String msg = "ACCESS DENIED: User doesnt have role [" + valid_for_role + "] : [" + loginModuleHelper.getUsername() + "], app_name ["
						+ applicationName + "]";

				log.warn(msg);
				throw new FailedLoginException(msg);

			}

			if (loginModuleHelper.isMaxLoginAttemptsExceeded(maxLoginAttempts)) {

				String msg = "ACCESS DENIED: Number of failed login attemps exceeds limit for user [" + loginModuleHelper.getUsername() + "], ["
						+ loginModuleHelper.getFailedLoginAttempts() + ">" + maxLoginAttempts + "].";

				log.warn(msg);

				// The count is raised even when the limit is already passed, so it keeps growing
				// while the user is locked.
				loginModuleHelper.updateFailedLoginAttempts();

				throw new FailedLoginException(msg);
			}

			// Hook for subclasses; here the stored value is returned unchanged.
			String password = convertRawPassword(loginModuleHelper.getPassword());

			return password;

		} catch (NamingException ex) {

			log.warn("Got an exception: " + ex.getMessage(), ex);

			// toString(true) also includes the resolved object details of the NamingException.
			throw new LoginException(ex.toString(true));
		} catch (SQLException ex) {

			log.error("Query failed", ex);

			throw new LoginException(ex.toString());

		}

	}

	/**
	 * Computes the password digest for the given user and password.
	 * 
	 * @param userName
	 *            The user name
	 * @param password
	 *            The clear text password as a string
	 * @return <code>String</code> The password digest.
	 * @throws NoSuchAlgorithmException
	 *             In case of unsupported digest algorithm.
	 */

	public static String encryptPassword (String userName, final String password) throws NoSuchAlgorithmException {
		// Static, so it can be used without a login module instance; the user name is passed along
		// to the digest.
		return PasswordHelper.getPasswordDigest(userName, password);
	}

	/**
	 * Returns the role sets of the current user.
	 * 
	 * @return <code>Group [] roles</code>
	 * @throws LoginException
	 *             In case of failure in execution.
	 */

	@Override
	protected Group[] getRoleSets () throws LoginException {

		if (loginModuleHelper == null) {
			loginModuleHelper = new LoginModuleHelper(getUsername());
		}

		return loginModuleHelper.getRoleSets();
	}

	/**
	 * Returns the raw password value retrieved from the database. This method is called prior to the use of the password in comparisons
	 * against the input supplied password string. Default implementation returns the rawPassword value. Subclasses may override the method to
	 * convert the raw password into a form suitable for comparison.
	 * 
	 * @param rawPassword
	 *            - the raw password value as returned from getUsersPassword
	 * @return the password value to compare with the password input from the callbackHandler.
	 */

	protected String convertRawPassword (String rawPassword) {
		return rawPassword;
	}

	/**
	 * Validates the entered password against the password stored in the database.
	 * 
	 * @param inputPassword
	 *            String containing the entered password (clear text).
	 * @param expectedPassword
	 *            String containing the expected password (not used).
	 * @return <code>boolean</code> Indicating whether or not the validation was successful.
	 */

	@Override
	protected boolean validatePassword (String inputPassword, String expectedPassword) {

		log.debug("Called validatePassword");

		String userName = getUsername();

		if (loginModuleHelper == null) {
			loginModuleHelper = new LoginModuleHelper(userName);
		}

		// expectedPassword is not used; the check is done against the database by the helper.
		if (loginModuleHelper.validatePasswordInDB(inputPassword)) {
			LoginAuditLogging.addLoggedInUserToAuditLog(userName);
			return true;
		}

		return false;
	}

	/**
	 * Static field: it reflects the last initialized instance, for every caller.
	 */
	public static boolean doesPasswordExpire () {
		return passwordExpires;
	}
}
