package com.ec.eccore.util.sql;

import java.security.Principal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.NamingException;

/**
 * Provider for getting database connections.
 **/
public interface ConnectionProvider {

	/**
	 * Closes the result set, statement and connection in that order; any argument may be null.
	 */
	public void cleanUp(Connection conn, Statement s, ResultSet rs);

	/**
	 * Returns the connection for the system of the currently logged in user.
	 * 
	 * @throws SQLException
	 * @throws NamingException
	 */
	public Connection getConnection() throws SQLException, NamingException;

	/**
	 * Connection for the given user; implementations may use the principal to tag the session.
	 */
	public Connection getConnection(Principal currentUser) throws SQLException, NamingException;

	/**
	 * Returns a STANDARD connection at any time, regardless of system the user
	 * is logged into. Use it for jobs or system operations. Use only when
	 * necessary.
	 * 
	 * @throws SQLException
	 */
	public Connection getSystemConnection() throws SQLException, NamingException;

	/**
	 * Returns a connection for the message broker.
	 */
	public Connection getMessageBrokerConnection() throws SQLException, NamingException;

}
