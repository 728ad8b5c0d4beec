/*
 * Records logins: addLoggedInUserToAuditLog reads the current HTTP request from the JACC
 * PolicyContext on the login thread, copies the values it needs and submits them to one background
 * thread. There doAuditLogging links the user to the session id in SessionsMonitor and, only when
 * com.ec.eccore.loginAudit is true, inserts one AUDIT_LOGIN row. With a single worker, audit tasks
 * run one at a time in submission order.
 */
package com.ec.eccore.util.security.loginmodule;

import com.ec.eccore.util.session.SessionsMonitor;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.naming.NamingException;
import javax.security.jacc.PolicyContext;
import javax.security.jacc.PolicyContextException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

class LoginAuditLogging {

	private static final Logger log = Logger
			.getLogger(LoginAuditLogging.class);

	/**
	 * DAYTIME comes from the database function, not the application server clock.
	 */
	private static final String AUDIT_LOG_INSERT_SQL = "insert into AUDIT_LOGIN (DAYTIME, REMOTE_ADDRESS, REMOTE_HOST, REMOTE_USER, SERVER_NAME, SERVER_PORT, AUTHENTICATED_IND) VALUES (ecdp_date_time.getCurrentSysdate(), ?, ?, ?, ?, ?, ?)";

	/**
	 * Read once at class load; true only if the system property equals "true", ignoring case.
	 */
	private static final Boolean loginAudit = Boolean
			.getBoolean("com.ec.eccore.loginAudit");
	
	private static ExecutorService executor;
  static {
      // One worker thread keeps the database insert off the login path.
      executor = Executors.newSingleThreadExecutor();
   }

 /**
  * The request is read here because PolicyContext returns the request of the calling thread; only
  * plain values go to the worker.
  */
 static void addLoggedInUserToAuditLog(final String userName) {

		try {

			HttpServletRequest httpRequest = (HttpServletRequest) PolicyContext
					.getContext(HttpServletRequest.class.getName());
			final String requestHost = httpRequest.getRemoteHost();
			final String requestAddr = httpRequest.getRemoteAddr();
			final int serverPort = httpRequest.getServerPort();
			final String serverName = httpRequest.getServerName();
			// getSession() creates a session if the request has none yet.
			final String sessionId = httpRequest.getSession().getId();

			 executor.submit( () -> doAuditLogging(requestHost, requestAddr, serverPort, serverName, userName, sessionId));
			

		} catch (PolicyContextException e) {
			// Without a request nothing is audited, and the login itself continues.
			log.error("Failed to get HttpServletRequest from PolicyContext");
		}

	}

private static void doAuditLogging(String requestHost, String requestAddr,
		int serverPort, String serverName, final String userName, final String sessionId) {
	
	// Runs even when auditing is off, so the session link is always made.
	SessionsMonitor.getInstance().associate(userName,sessionId	);
	
	if (loginAudit) {
		// Equal host and address mean the container returned no name, so a reverse lookup is
		// tried; on failure the address is kept as host.
		if (requestAddr.equals(requestHost)) {
			try {
				InetAddress addr = InetAddress.getByName(requestAddr);
				requestHost = addr.getHostName();
				log.debug("Resolved host: " + requestHost);
			} catch (UnknownHostException e) {
				// ignore
			}
		}

		try (Connection localConnection = ConnectionFactory.getSystemConnection();
				PreparedStatement localPreparedStatement = localConnection
						.prepareStatement(AUDIT_LOG_INSERT_SQL);) {
			localPreparedStatement.setString(1, requestAddr);
			localPreparedStatement.setString(2, requestHost);
			localPreparedStatement.setString(3, userName);
			localPreparedStatement.setString(4, serverName);
			localPreparedStatement.setInt(5, serverPort);
			// Every row written here is marked authenticated.
			localPreparedStatement.setString(6, "Y");
			localPreparedStatement.execute();
			localConnection.commit();
			log.debug("New login logged in audit table for user: "
					+ userName);

		}

		catch (SQLException | NamingException ex) {
			// Failures are only logged, so a failed insert never affects the login.
			log.error("Could not log to database", ex);
		}

	}

	}

}
