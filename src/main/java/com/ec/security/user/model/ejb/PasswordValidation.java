package com.ec.security.user.model.ejb;

import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.security.loginmodule.ECDatabaseServerLoginModule;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Checks a password change against fixed rules first, then against the optional database function
 * z_PasswordValidation.is_valid.
 */
public class PasswordValidation {

	static final Logger log = Logger.getLogger(PasswordValidation.class);

	/**
	 * Returns true or throws PasswordValidationException; it never returns false. A null old
	 * password, retyped password or user id is treated as "".
	 */
	boolean isValid(String oldPassword, String newPassword, String retypedPassword, String userId) throws PasswordValidationException {

		boolean result = false;

		oldPassword = (oldPassword == null) ? "" : oldPassword;
		retypedPassword = (retypedPassword == null) ? "" : retypedPassword;
		userId = (userId == null) ? "" : userId;

		TextResourceHelper trh = new TextResourceHelper();

		// The current password is checked first, so a wrong one is reported before any rule on the
		// new password.
		if (!validateCurrentPassword(userId, oldPassword)) {
			 throw new PasswordValidationException(trh.doTranslation("Current password is incorrect."));
		}

		// New password must not be null.
		if (newPassword == null) {
			
			throw new PasswordValidationException(trh.doTranslation("New password cannot be NULL."));
		}

		// New - and retyped new should match
		if (!newPassword.equals(retypedPassword)) {
			
			throw new PasswordValidationException(trh.doTranslation("New password and retyped new password differ."));
		}

		// Old - and new password should not be the same
		if (oldPassword.equals(newPassword)) {
			
			throw new PasswordValidationException(trh.doTranslation("New password must differ from old password."));
		}

		// User name and password should not be the same
		if (newPassword.equals(userId)) {
			
			throw new PasswordValidationException(trh.doTranslation("Password cannot match the user name."));
		}

		// New pass word have at least 6 characters
		if (newPassword.length() < 6) {
			
			throw new PasswordValidationException(trh.doTranslation("New password must be at least 6 characters."));
		}

		// New password must contain at least one letter and one non-letter character
		boolean containsNonAlpha = false;
		boolean containsAlpha = false;
		// Any char that is not a letter counts, so "abcde1" and "abc!de" both pass while "abcdef"
		// and "123456" fail.
		for (int i = 0; i < newPassword.length(); i++) {
			if (Character.isLetter(newPassword.charAt(i))) {
				containsAlpha = true;
			}
			else {
				containsNonAlpha = true;
			}
		}

		if (!containsNonAlpha || !containsAlpha) {
			throw new PasswordValidationException(trh.doTranslation("Password needs to contain at least one number and one letter character."));
		}

		/*
		 * Customer-specific password rules are checked by the stored function z_PasswordValidation.is_valid, which
		 * returns 0 when the password is approved.
		 * 
		 * function is_valid(userName in varchar2, oldPassword in varchar2, newPassword in varchar2) return number; 
		 * 
		 * The older two-argument form is also supported:
		 * function is_valid(oldPassword in varchar2, newPassword in varchar2) return number;
		 */

		// Variable for result from oracle stored procedure
		boolean passValidated = false;
		boolean isRun2ndTime = false;

		// SQL objects.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			log.info("Trying to call customer password validation extention (z_PasswordValidation.is_valid())...");
			conn = ConnectionFactory.getConnection();
			pstmt = conn.prepareStatement("select z_PasswordValidation.is_valid(?,?,?) from dual");
			pstmt.setString(1, userId);
			pstmt.setString(2, oldPassword);
			pstmt.setString(3, newPassword);

			rs = pstmt.executeQuery();

			// If the query returns no row, passValidated stays false and the password is rejected.
			while (rs.next()) {

				// Collect the result
				passValidated = (rs.getInt(1) == 0);
				log.info("Customer password validation (z_PasswordValidation.is_valid()) returned: [" + passValidated + "]");
			}

			// If result is not a valid password - throw exeption.
			if (!passValidated) {

				// Rejection is raised as an SQLException with code -20001 so that it reaches the
				// generic branch of the catch below and surfaces as PasswordValidationException.
				throw new SQLException("Validation of password failed: z_PasswordValidation.is_valid() did not approve password.",
						null, -20001);

			}

		}
		// SQL Error
		catch (SQLException sqle) {

			// Looks like the customer validation procedure is not present.
			if (sqle.getErrorCode() == 904) {
				// The function is absent, so the fixed rules alone decide and the change is
				// accepted.
				log.info("No customer password validation extention found (z_PasswordValidation.is_valid()), only standard password validation performed.");

			}
			// Wrong number of arguments: retry with the two-argument form.
			else if (sqle.getErrorCode() == 6553) {

				// The finally block reruns the check with the two-argument form. The return below
				// takes effect only after that; an exception thrown there replaces it.
				isRun2ndTime = true;
				// Run 2nd time does the rest!

				return true;
			}
			else {
				throw new PasswordValidationException("Validation of password failed: " + sqle.getMessage());
			}
		}
		// Naming error
		catch (NamingException ne) {

			log.error("Could not get db connection to call z_PasswordValidation.is_valid():" + ne.getMessage());
			throw new PasswordValidationException("Validation of password failed: " + ne.getMessage());
		}
		// Finally - make sure connection are closed.
		finally {

			// Must try to Run 2nd time?
			if (isRun2ndTime) {
				try {
					// Closes only the statement and result set; conn stays open for the second
					// call.
					ConnectionFactory.cleanUp(pstmt, rs);
					pstmt = null;
					rs = null;

					pstmt = conn.prepareStatement("select z_PasswordValidation.is_valid(?,?) from dual");
					pstmt.setString(1, oldPassword);
					pstmt.setString(2, newPassword);

					rs = pstmt.executeQuery();

					while (rs.next()) {

						// Collect the result
						passValidated = (rs.getInt(1) == 0);
						log.info("Customer password validation (z_PasswordValidation.is_valid()) returned: [" + passValidated + "]");
					}

					// If result is not a valid password - throw exeption.
					if (!passValidated) {

						throw new SQLException("Validation of password failed: z_PasswordValidation.is_valid() did not approve password.",
								null, -20001);

					}
				}
				// SQL Error
				catch (SQLException sqle) {

					// Looks like the customer validation
					// procedure is not present.
					if (sqle.getErrorCode() == 904) {
						log.info("No customer password validation extention found (z_PasswordValidation.is_valid()), only standard password validation performed.");

					}
					else {
						// Closed here because throwing skips the final cleanup at the end of this
						// finally block.
						ConnectionFactory.cleanUp(conn, pstmt, rs);
						throw new PasswordValidationException("Validation of password failed: " + sqle.getMessage());
					}
				}
			}

			// Always close the SQL connections.
			ConnectionFactory.cleanUp(conn, pstmt, rs);
		}

		/* Permission is granted to progress */
		result = true;
		return result;
	}

	/**
	 * Validates the users current password with what is stored in the database
	 * 
	 */
	private boolean validateCurrentPassword(String userId, String currentPassword) {

		// Matches the stored value either as plain text or as encrypted. Any exception is logged
		// and counts as no match, so the caller reports an incorrect current password.
		Logger userBeanLog = Logger.getLogger(UserBean.class);
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		boolean result = false;

		try {
			String theStatement = "select password_login from tv_t_basis_user where user_id = ? and (password_login = ? or password_login = ?)";
			con = ConnectionFactory.getConnection();
			ps = con.prepareStatement(theStatement);
			String oldEncryptedPassword = null;

			oldEncryptedPassword = ECDatabaseServerLoginModule.encryptPassword(userId, currentPassword);

			// The row is selected by the session's user id, while the encrypted value above uses
			// the userId argument.
			ps.setString(1, ECSessionContext.getUserId());
			ps.setString(2, currentPassword);
			ps.setString(3, oldEncryptedPassword);
			if (userBeanLog.isDebugEnabled()) {
				userBeanLog.debug("Using this preparestatement [" + theStatement + "]");
			}

			rs = ps.executeQuery();
			if (rs.next()) {
				result = true;
			}

			userBeanLog.debug("Retrieved rows, result = " + result);

		}
		catch (NoSuchAlgorithmException e) {
			userBeanLog.fatal("Failed to encrypt password, " + e.getMessage(), e);
		}
		catch (SQLException se) {
			userBeanLog.fatal("Sql error occured " + se.getMessage(), se);
		}
		catch (NamingException ne) {
			userBeanLog.fatal("Could not find the dataSource.", ne);
		}
		finally {
			ConnectionFactory.cleanUp(con, ps, rs);
		}

		return result;
	}
}
