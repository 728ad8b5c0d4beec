package com.ec.eccore.util.sql;

import java.security.Principal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.NamingException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ConnectionFactory
{
	private static final Logger log = Logger.getLogger(ConnectionFactory.class);

	private static ConnectionProvider implementation = null;

	private static final String COM_EC_DATASOURCE = "com.ec.datasource";

	/**
	 * Read once at class load from the system property; changing the property later has no effect
	 * on this or the JNDI names below.
	 */
	public static final String SYSTEM_NAME = readSystemName();
	public static final String JNDI_DS_ROOT = "java:jboss/datasources/";
	/**
	 * With no property set, this is "java:jboss/datasources/ECDS".
	 */
	public static final String JNDI_ECDS = JNDI_DS_ROOT + SYSTEM_NAME;
	/**
	 * Message broker pool name, e.g. "java:jboss/datasources/ECDS_MHM_BROKER" by default.
	 */
	public static final String JNDI_EC_MHM = JNDI_DS_ROOT + SYSTEM_NAME + "_MHM_BROKER";
	
	public static final String EC_APP_NAME = "EC";
	public static final String DEFAULT_ECDB_NAME = "ECDS";
	

	private ConnectionFactory()
	{}
	
	/**
	 * Replaces the provider for all static calls; null is rejected so getImplementation never has
	 * to handle a cleared provider.
	 */
	public static void setImplementation(ConnectionProvider impl) {
		if (impl == null) {
			throw new IllegalArgumentException("ConnectionFactory can not have a <null> getImplementation().");
		}
		implementation = impl;
	}

	/**
	 * Lazily falls back to the JBoss provider when none was set. The double check avoids locking
	 * after the first call, but the field is not volatile and setImplementation does not take the
	 * same lock.
	 */
	public static ConnectionProvider getImplementation()
	{
		if (implementation == null)
		{
			synchronized (ConnectionProvider.class)
			{
				if (implementation == null)
				{
					implementation = new ConnectionProviderECJBoss();
				}
			}
		}
		return implementation;
	}

	/**
	 * @deprecated verwende statt dessen: getImplementation().cleanUp()
	 */
	@Deprecated
	public static void cleanUp(Connection conn)
	{
		getImplementation().cleanUp(conn, null, null);
	}

	/**
	 * @deprecated verwende statt dessen: getImplementation().cleanUp()
	 */
	@Deprecated
	public static void cleanUp(Statement s, ResultSet rs)
	{
		getImplementation().cleanUp(null, s, rs);
	}

	/**
	 * @deprecated verwende statt dessen: getImplementation().cleanUp()
	 */
	@Deprecated
	public static void cleanUp(Connection conn, Statement s, ResultSet rs)
	{
		getImplementation().cleanUp(conn, s, rs);
	}

	/**
	 * Returns the connection for the system of the currently logged in user.
	 * 
	 * @throws SQLException
	 * @throws NamingException 
	 */
	public static Connection getConnection() throws SQLException, NamingException {
		return getImplementation().getConnection();
	}

    public static Connection getConnection(Principal currentUser) throws SQLException, NamingException {
    	return getImplementation().getConnection(currentUser);
    }

	/**
	 * @deprecated use getConnection() or getConnection(Principal currentUser)
	 */
	@Deprecated
	public static Connection getConnection(String systemName) throws SQLException, NamingException {
		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("ConnectionFactory.getConnection(systemName) is deprecated, use getConnection() or getConnection(Principal currentUser)");
		}
		// The system name argument is ignored; the connection always comes from the single
		// configured data source.
		return getImplementation().getConnection();
	}

	/**
	 * Returns a STANDARD connection at any time, regardless of system the user
	 * is logged into. Use it for jobs or system operations. Use only when
	 * necessary.
	 * 
	 * @throws SQLException
	 */
	public static Connection getSystemConnection() throws SQLException, NamingException
	{
		return getImplementation().getSystemConnection();
	}

	/**
	 * @deprecated hint: JNDI lookup kann vernachlaessigt werden, dass sich nur
	 *             die Serverseitige Konfig geaendert hat
	 */
	@Deprecated
	public static void loadConfig(boolean bForceReload) throws NamingException
	{
		// Configuration is fixed at class load, so there is nothing to reload.
		return;
	}

	/**
	 * @return the configured system name
	 * 
	 * @deprecated use {@link #getConfigKey()} instead
	 */
	@Deprecated
	public static String getSystemName(Principal currentUser)
	{
		return SYSTEM_NAME;
	}

	/**
	 * @return the configured system name
	 * 
	 * @deprecated use {@link #getConfigKey()} instead
	 */
	@Deprecated
	public static String getDefaultSystemName()
	{
		return SYSTEM_NAME;
	}

	/**
	 * Reads the system name from the system property "com.ec.datasource",
	 * falling back to the default data source name.
	 */
	private static String readSystemName()
	{
		// Falls back to DEFAULT_ECDB_NAME when "com.ec.datasource" is unset.
		final String rv = System.getProperty(COM_EC_DATASOURCE, DEFAULT_ECDB_NAME);
		return rv;
	}

	/**
	 * Returns a named configuration attribute.
	 * 
	 * @param attributeName
	 * @throws NamingException
	 * @throws IllegalArgumentException
	 *             when an unknown attribute name is requested
	 * 
	 * @deprecated hint: JNDI lookup kann vernachlaessigt werden, dass sich nur
	 *             die Serverseitige Konfig geaendert hat
	 */
	@Deprecated
	public static String getConfigAttribute(String attributeName) throws NamingException
	{
		String cfg;
		// A null attribute name makes the string switch throw NullPointerException; unknown names
		// throw IllegalArgumentException.
		switch (attributeName)
		{
		case "application":
			cfg = EC_APP_NAME;
			break;
		case "jndiroot":
			cfg = JNDI_DS_ROOT;
			break;
		case "systemname":
			cfg = SYSTEM_NAME;
			break;
		default:
			throw new IllegalArgumentException(attributeName); 
		}
		
		return cfg;
	}

	/**
	 * See {@link #getConfigAttribute(String)}, deprecated
	 * @deprecated
	 */
	@Deprecated
	public static String getConfigAttribute(Principal currentUser, String attributeName) throws NamingException
	{
		return getConfigAttribute(attributeName);
	}

	/**
	 * See {@link #getConfigAttribute(String)}, deprecated
	 * @deprecated
	 */
	@Deprecated
	public static String getConfigAttribute(String systemName, String attributeName) throws NamingException
	{
		return getConfigAttribute(attributeName);
	}

	/**
	 * All getConfigKey variants return the same name regardless of user or system argument.
	 */
	public static String getConfigKey()
	{
		return SYSTEM_NAME;
	}

	public static String getConfigKey(Principal currentUser)
	{
		return SYSTEM_NAME;
	}

	private static String getConfigKey(String systemName)
	{
		return SYSTEM_NAME;
	}

	public static Connection getMessageBrokerConnection() throws SQLException, NamingException
	{
		return getImplementation().getMessageBrokerConnection();
	}
	
	/**
	 * @deprecated use {@link #getMessageBrokerConnection()}
	 * @throws NamingException 
	 */
	@Deprecated
	public static Connection getMessageBrokerConnection(Principal currentUser) throws SQLException, NamingException
	{
		return getImplementation().getMessageBrokerConnection();
	}

	/**
	 * @deprecated use {@link #getMessageBrokerConnection()}
	 * @throws NamingException 
	 */
	@Deprecated
	public static Connection getMessageBrokerConnection(String systemName) throws SQLException, NamingException
	{
		return getMessageBrokerConnection();
	}

}
