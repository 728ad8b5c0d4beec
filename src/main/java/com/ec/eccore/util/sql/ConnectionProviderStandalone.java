package com.ec.eccore.util.sql;

import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Simple ConnectionProvider for use in a standalone Java GUI
 * 
 */
public class ConnectionProviderStandalone implements ConnectionProvider
{
	/**
	 * Provider for a standalone client using DriverManager directly; every call opens a new
	 * physical connection.
	 */
	private Logger log = Logger.getLogger(getClass().getName());

	private final String connectionString;
	private final String dbName;
	private final String dbDescription;
	private final Properties connectionProperties;

    /** 
     * Create a Connection Provider with custom Connection String and no
     * connect/read timeouts.
     * 
     * @param connectionString
     * @param dbName
     * @deprecated use the constructor with timeouts
     */
    @Deprecated
    public ConnectionProviderStandalone(String connectionString, String dbName, String dbDescription) {
        this(connectionString, dbName, dbDescription, 0);
    }
    
	/**
	 * A timeout of zero or less leaves the driver's defaults in place.
	 */
	public ConnectionProviderStandalone(String connectionString, String dbName, String dbDescription, long timeouts) {
		this(connectionString, dbName, dbDescription, timeouts, new Properties());
	}

	/**
	 * The given Properties object is used and modified in place, not copied.
	 */
	public ConnectionProviderStandalone(String connectionString, String dbName, String dbDescription, long timeouts, Properties props) {
        this.connectionString = connectionString;
        this.dbName = dbName;
		this.dbDescription = dbDescription;
        connectionProperties = props;
        // The same value is used for both the connect and the read timeout.
        if (timeouts > 0) {
            connectionProperties.setProperty("oracle.net.CONNECT_TIMEOUT", String.valueOf(timeouts));
            connectionProperties.setProperty("oracle.jdbc.ReadTimeout", String.valueOf(timeouts));
        }
	}

	/** {@inheritDoc} */
	@Override
    @Deprecated
	public void cleanUp(Connection conn, Statement s, ResultSet rs)
	{
		try
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
			}
			finally
			{
				try
				{
					if (s != null)
					{
						s.close();
					}
				}
				finally
				{
					// Unlike the JBoss provider this commits before closing, so pending work is
					// saved even when the caller did not commit.
					if ((conn != null) && (!conn.isClosed()))
					{
						// If commit throws, the connection is still closed and the caller is told
						// that its work was not saved.
						try
						{
							conn.commit();
						}
						catch (SQLException ex)
						{
							throw new IllegalStateException("Commit failed during cleanup: " + ex.getMessage(), ex);
						}
						finally
						{
							conn.close();
						}
					}
				}
			}
		}
		catch (SQLException ex)
		{
			log.warn("Got an exception during cleanup: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Get System name used in datasource.
	 * <p>
	 * No standalone lookup is implemented.
	 * <p>
	 * 
	 * @param systemName
	 * @return always null
	 */
	public String getDataSourceJNDIName(String systemName)
	{
        return null;
	}

	/**
	 * Returns the connection for the system of the currently logged in user.
	 * 
	 * @throws SQLException
	 */
	@Override
    public Connection getConnection() throws SQLException, NamingException
	{
        Connection conn = DriverManager.getConnection(connectionString, connectionProperties);
        Statement stmt = conn.createStatement();
        // Sets '.' as decimal and ' ' as grouping separator, so numbers formatted in the session
        // do not depend on the client locale.
        stmt.execute("alter session set NLS_NUMERIC_CHARACTERS = '. '");
        // Closes only the statement; with autocommit still on, this commits the session change
        // before manual commit is enabled.
        cleanUp(null, stmt, null);
        conn.setAutoCommit(false);
		return conn;
	}

	/** {@inheritDoc} 
	 * @throws NamingException */
	@Override
    public Connection getConnection(Principal currentUser) throws SQLException, NamingException {
	    // do not use secure id, so this is is *always* the same as getConnection()
	    return getConnection();
    }

	/**
	 * Broker and system connections go to the same database as user connections.
	 */
	@Override
	public Connection getMessageBrokerConnection() throws SQLException, NamingException
	{
		return getConnection();
	}

    /** {@inheritDoc} 
     * @throws NamingException */
	@Override
	public Connection getSystemConnection() throws SQLException, NamingException
	{
		return getConnection();
	}
}
