/*
 * Hands out JDBC connections from pooled data sources found by JNDI under names that
 * ConnectionFactory builds from the configured system name, and gives them back through cleanUp.
 * getConnection() reads the principal from ECSessionContext and passes it to
 * getConnection(Principal). That method takes a system connection and tags it with the user name
 * as client info.
 */
package com.ec.eccore.util.sql;

import com.ec.eccore.util.session.ECSessionContext;
import com.ec.frmw.scheduler.Logger;

import java.security.Principal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ConnectionProviderECJBoss implements ConnectionProvider {

	/** Logger */
	private static final Logger log = Logger.getLogger(ConnectionProviderECJBoss.class);

	/** {@inheritDoc} */
	@Override
	public void cleanUp(Connection conn, Statement s, ResultSet rs) {

		String msg = "";
		// Nested try/finally blocks close the result set, then the statement, then the connection,
		// and each close runs even when an earlier one throws; an SQLException from any step ends
		// in the outer catch and is only logged.
		try {
			try {
				if (rs != null) {
					rs.close();
					if (log.isDebugEnabled()) {
						// Each step puts its note in front of the message, so the log reads
						// connection, then statement, then result set.
						msg = " ResultSet=[closed]." + msg;
					}
				}
			} finally {
				try {
					if (s != null) {
						s.close();
						if (log.isDebugEnabled()) {
							msg = " Statement=[closed]." + msg;
						}
					}
				} finally {
					// A connection that is already closed is skipped, so a second cleanUp on it
					// does nothing.
					if ((conn != null) && !conn.isClosed()) {
						conn.close();
						if (log.isDebugEnabled()) {
							msg = "<-- Connection [#" + conn.hashCode() + "] returned to DB pool." + msg;
						}
					}
				}
			}
			if (log.isDebugEnabled()) {
				log.debug(msg);
			}
		} catch (SQLException ex) {
			log.warn("Got an exception during cleanup. " + ex.getMessage(), ex);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Connection getConnection(Principal currentUser) throws SQLException, NamingException {
		Connection conn = getSystemConnection();
		try {
			// A null principal throws NullPointerException here, and the catch below handles it
			// like an SQLException.
			conn.setClientInfo("OCSID.CLIENTID", currentUser.getName());
		} catch (SQLException | RuntimeException e) {
			// A connection that cannot be tagged goes back to the pool before the error is passed on.
			cleanUp(conn, null, null);
			throw e;
		}
		return conn;
	}
	
	/** {@inheritDoc} */
	@Override
	public Connection getConnection() throws SQLException, NamingException {
		final Principal currentPrincipal = ECSessionContext.getCurrentPrincipal();
		return getConnection(currentPrincipal);
	}

	/** {@inheritDoc} */
	@Override
	public Connection getSystemConnection() throws SQLException, NamingException {
		/**
		 * EC-Server JNDI lookup
		 */
		DataSource ds = (DataSource) InitialContext.doLookup(ConnectionFactory.JNDI_ECDS);
		Connection conn = ds.getConnection();

		// The connection is handed out with auto-commit off, so its statements stay in one
		// transaction until the caller commits.
		if (conn.getAutoCommit()) {
			conn.setAutoCommit(false);
		}
		if (log.isDebugEnabled()) {
			log.debug("--> Using DB connection from pool " + ConnectionFactory.JNDI_ECDS + ": [#" + conn.hashCode() + "]");
		}

		return conn;
	}

	/** {@inheritDoc} */
	@Override
	public Connection getMessageBrokerConnection() throws SQLException, NamingException {
		InitialContext ic = new InitialContext();
		DataSource ds = (DataSource) ic.lookup(ConnectionFactory.JNDI_EC_MHM);

		final Connection conn = ds.getConnection();

		if (conn.getAutoCommit()) {
			conn.setAutoCommit(false);
		}
		if (log.isDebugEnabled()) {
			log.debug("--> Using DB connection from pool " + ConnectionFactory.JNDI_EC_MHM + ": [#" + conn.hashCode() + "]");
		}

		return conn;
	}

}
