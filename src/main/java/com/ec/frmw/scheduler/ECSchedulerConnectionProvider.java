/*
 * Hands Quartz JDBC connections taken from a JNDI DataSource whose name is the JNDI root followed
 * by the system name, with "_UNMANAGED" appended when the managed flag is false; for example root
 * "java:/" and system "EC" give "java:/EC" or "java:/EC_UNMANAGED". The setters must run before
 * getConnection, because unset fields are concatenated as the text "null". Each new connection
 * first gets the EC_SCHEDULE_PIN_TO session parameter set through a stored procedure, and only
 * managed connections are switched to manual commit. No connection or pool is held here, so
 * shutdown only logs.
 */
package com.ec.frmw.scheduler;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.quartz.utils.ConnectionProvider;

/**
 * ECSchedulerConnectionProvider implements a Quartz connection-provider that is able to connect to and use
 * DataSources.
 */
public class ECSchedulerConnectionProvider implements ConnectionProvider {

	/** Logger class */
	private static final Logger log = Logger.getLogger(ECSchedulerConnectionProvider.class);

	/**
	 * Chooses the lookup in getConnection; it is true by default, so the managed DataSource is
	 * used unless configured otherwise.
	 */
	private boolean isManagedConnection = true;
	private String jndiroot = null;
	private String systemName = null;
	/**
	 * Sent as the EC_SCHEDULE_PIN_TO value on each new connection.
	 */
	private String ecSchedulePinToValue = null;
	private static final String EC_SCHEDULE_PIN_TO = "EC_SCHEDULE_PIN_TO";

	
	public ECSchedulerConnectionProvider() {
		log.debug("ECConnectionProvider() constructor called");
	}

	public void setJNDIRoot(String root) {
		this.jndiroot = root;
		log.debug("Setting JNDIRoot = " + this.jndiroot);
	}

	public String getJNDIRoot() {
		return this.jndiroot;
	}

	public void setSystemName(String name) {
		this.systemName = name;
		log.debug("Setting SystemName = " + this.systemName);
	}

	public String getSystemName() {
		return this.systemName;
	}

	public void setECSchedulePinTo(String name) {
		this.ecSchedulePinToValue = name;
		log.debug("Setting EC_SCHEDULE_PIN_TO = " + this.ecSchedulePinToValue);
	}

	public String getECSchedulePinTo() {
		return this.ecSchedulePinToValue;
	}

	public void setManagedConnection(boolean isManaged) {
		this.isManagedConnection = isManaged;
		log.debug("Setting ManagedConnection = " + this.isManagedConnection);
	}

	public boolean isManagedConnection() {
		return this.isManagedConnection;
	}
	
	protected Connection getManagedConnection() throws SQLException {
        try {
			DataSource ds = (DataSource) InitialContext.doLookup(this.jndiroot + this.systemName);
			Connection c = ds.getConnection();
			// Statements on a managed connection then stay uncommitted until the caller commits;
			// the unmanaged path leaves auto-commit as the DataSource set it.
			if (c.getAutoCommit()) {
				c.setAutoCommit(false);
			}
			setDBSessionParam(c);
			return c;
        } 
        catch (NamingException ne) {
            log.error("Problem looking up Datasource:" + ne.getMessage());
            // A lookup failure is rethrown as SQLException, the only checked exception
            // ConnectionProvider lets getConnection throw.
            throw new SQLException("Problem looking up Datasource:" + ne.getMessage());
        }		
	}

	protected Connection getUnManagedConnection() throws SQLException {
        try {
			DataSource ds = (DataSource) InitialContext.doLookup(this.jndiroot + this.systemName + "_UNMANAGED");
			Connection c = ds.getConnection();
			setDBSessionParam(c);
			return c;
        } 
        catch (NamingException ne) {
            log.error("Problem looking up Datasource:" + ne.getMessage());
            throw new SQLException("Problem looking up Datasource:" + ne.getMessage());
        }		
	}

	private void setDBSessionParam(Connection conn) {
        // A failed call is only logged, so the connection is still returned to Quartz, just
        // without the session parameter.
        try (CallableStatement ps = conn.prepareCall("{call EcDp_User_Session.SetUserSessionParameter(?, ?)}");) {
            ps.setString(1, EC_SCHEDULE_PIN_TO);
            ps.setString(2, this.getECSchedulePinTo());
            ps.addBatch();
            ps.executeBatch();
        }
        catch (SQLException e) {
        	log.warn("Unable to initialize Connection with 'EcDp_User_Session.setUserSessionParameter()', does package exist?", e);
        }
	}
	
	
	@Override
	public Connection getConnection() throws SQLException {
		Connection c = null;
		if (this.isManagedConnection) {
			c = getManagedConnection();
			if (log.isDebugEnabled()) {
				log.debug("--> QUARTZ getConnection() = MANAGED [" + c.hashCode() + "]");
			}
		}
		else {
			c = getUnManagedConnection();
		}
		return c;
	}

	@Override
	public void shutdown() throws SQLException {
		log.debug("--> QUARTZ called shutdown()");
	}

}
