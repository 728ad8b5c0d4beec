/*
 * Supplies the user name and password for header-based single sign-on. getUserName takes the name
 * from the request header set by the "http_header_user" property and returns it only if the user
 * table shows the user as both active and enabled for auto login. getPassword serializes all
 * request headers into a Base64 string, which HttpHeaderLoginModule later decodes to check the
 * name. Each getUserName call also records the user's auto-login flag, which
 * isUserAutoLoginEnabled reports, so it should run first.
 */
package com.ec.eccore.util.security.loginmodule;

import com.ec.eccore.util.Base64;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class HttpHeaderLoginPageMgr extends DefaultLoginPageMgr {

	private static final Logger log = Logger.getLogger(HttpHeaderLoginPageMgr.class);

	/**
	 * The match ignores case, and Nvl makes a missing flag count as 'N'; for example, a user whose
	 * ACTIVE is null is treated as inactive.
	 */
	private static final String SSO_USER_SQL = 
			"SELECT USER_ID, Nvl(USER_AUTOLOGIN_IND,'N') USER_AUTOLOGIN_IND, Nvl(ACTIVE,'N') active "
			+ " FROM T_BASIS_USER WHERE UPPER(USER_ID) = UPPER(?)";

	/**
	 * Updated only when getUserName finds a row for the user.
	 */
	private boolean userAutoLogin = false;

	/**
	 * Constructor for HttpHeaderLoginPageMgr.
	 */
	public HttpHeaderLoginPageMgr() {
		// Sets the default header name; a later setProperty call can replace it.
		setProperty("http_header_user", "osuser"); //Default header holding the user name
	}

	/**
	 * {@inheritDoc}
	 *
	 * This implementation disregards the form parameters and takes the username from the
	 * HTTP header named by the "http_header_user" property.
	 * If there is no such header, or the user is not active or has no auto login, it returns the empty string.
	 */
	public String getUserName(final HttpServletRequest request) {

		final String userNameProperty = getProperty("http_header_user");
		log.debug("userNameProperty: " + userNameProperty);

		String username = request.getHeader(userNameProperty);

		if (username == null) {
			// A missing header becomes the empty string, which matches no user and so yields "".
			username = "";
		}

		//Check if this person is in the database.
		try (final Connection conn = ConnectionFactory.getSystemConnection();
				final PreparedStatement ps = conn.prepareStatement(SSO_USER_SQL)) {
			//Set the user name from username string.
			ps.setString(1, username);

			log.debug("Executing SQL: " + SSO_USER_SQL);
			log.debug("Parameter 1 : " + username);
	
			try (final ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
	
					// Besides being read here, the flag is kept in the field so that
					// isUserAutoLoginEnabled can report it after this call.
					userAutoLogin = "Y".equals(rs.getString("USER_AUTOLOGIN_IND"));
					boolean active = "Y".equals(rs.getString("active"));
	
					if (log.isDebugEnabled()) {
						log.debug("Found user in database: " + username);
						log.debug("User autologin Enabled : " + userAutoLogin);
						log.debug("User is active : " + active);
					}
	
					// Both conditions must hold; for example, an active user with
					// USER_AUTOLOGIN_IND 'N' gets "" and so cannot use header login.
					if (!active || !userAutoLogin) {
						username = "";
					}
	
				} else {
					if (log.isDebugEnabled()) {
						log.debug("Did not find user! ");
					}
					username = "";
				}
	
			}

		} catch (SQLException | NamingException e) {
			log.error("Got an exception:" + e.getMessage(), e);
			// A database or lookup failure is treated like an unknown user.
			username = "";
		}

		// Trimming happens only on return, so the query used the value exactly as it appeared in
		// the header.
		return username.trim();

	}

	public String getPassword(final HttpServletRequest request, final String username) {

		String pw = "";

		HeaderFieldMap headerMap = new HeaderFieldMap();

		log.debug("header: ==========================");

		Enumeration<String> enumeration = request.getHeaderNames();

		while (enumeration.hasMoreElements()) {
			String header = enumeration.nextElement();
			String value = request.getHeader(header);

			if(log.isDebugEnabled()) {
				log.debug("header: " + header + " - " + value);
			}

			headerMap.put(header, value);

		}

		// Records which header holds the user name; HttpHeaderLoginModule.validatePassword reads
		// this entry first and then compares that header's value with the login name.
		headerMap.put("http_header_user", getProperty("http_header_user"));

		log.debug("header: ==========================");

		// Calls getUserName again, which repeats the database check and updates userAutoLogin; if
		// the user is rejected, the password stays "".
		if (!"".equals(getUserName(request))) {

			if (headerMap.isEmpty()) {
				return pw;
			}

			Base64 b64 = new Base64();

			try {
				pw = b64.encode(headerMap);
			} catch (IOException e) {
				// If encoding fails, the empty password is returned.
				log.error("Could not encode password string.", e);
			}

		}

		return pw;

	}

	/* (non-Javadoc)
	 * @see com.ec.eccore.util.security.loginmodule.DefaultLoginPageMgr#isAutoLogin()
	 */
	@Override
	public boolean isAutoLogin() {
		// Read from the "autologin" property each time; any value other than "true" (in any letter
		// case), including null, gives false.
		return "true".equalsIgnoreCase(getProperty("autologin"));
	}

	/* (non-Javadoc)
	 * @see com.ec.eccore.util.security.loginmodule.DefaultLoginPageMgr#isUserAutoLoginEnabled()
	 */
	@Override
	public boolean isUserAutoLoginEnabled() {
		return userAutoLogin;
	}

}
