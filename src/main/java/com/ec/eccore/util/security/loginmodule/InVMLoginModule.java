/*
 * Authenticates callers inside the same VM whose password is derived, not stored.
 * getExternalUserPassword turns the user name plus a random per-VM seed into a string, and
 * getUsersPassword MD5-hashes that string as the expected password. validatePassword MD5-hashes
 * the supplied password the same way, compares via the JBoss base class, and also requires
 * LoginModuleHelper to report the user active. getRoleSets reads the user's currently valid EC
 * roles from the database and adds fixed roles. The seed is held only in a private static field,
 * so in-VM callers must get their password from getExternalUserPassword.
 */
package com.ec.eccore.util.security.loginmodule;

import com.ec.eccore.util.Hash;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.acl.Group;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.naming.NamingException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.jboss.security.SimpleGroup;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.auth.spi.UsernamePasswordLoginModule;

/**
 * Login module for callers inside the same VM. The expected password of a user is
 * derived from the user name and a seed that is generated once per VM; the roles are
 * read from T_BASIS_USERROLE for the "EC" application.
 */
public class InVMLoginModule 	extends UsernamePasswordLoginModule 
{
	/** Our logger */
	private static final Logger log = Logger.getLogger(InVMLoginModule.class);
	/** Our Role Query. */
	private static final String ROLES_SQL = 
			  		    "select BUR.ROLE_ID Role, 'Roles' RoleGroup "
			  							+"from   T_BASIS_USERROLE BUR, T_BASIS_APPLICATION BA "
                                                        +"where  BUR.USER_ID = ? "
                                                        +"and  BUR.APP_ID = BA.APP_ID "
                                                        +"and  BA.APP_NAME = ? "
                                                        +"AND ecdp_date_time.getCurrentSysdate()  >= NVL(BUR.VALID_FROM, ecdp_date_time.getCurrentSysdate()) "
                                                        +"AND ecdp_date_time.getCurrentSysdate() < NVL(BUR.VALID_TO, ecdp_date_time.getCurrentSysdate()+1)";

	
	static{
		// Runs at class initialisation, so each load of the class gets a new seed and earlier
		// derived passwords stop matching.
		seed = InVMLoginModule.seed();
	}

	/**
	 * Decimal text of a random long, so it may carry a leading '-'.
	 */
	private static String seed;
	
	
	/** Creates the random secret that is mixed into the passwords of in-VM users. */
	private static String seed()
	{
		SecureRandom random;
		long appSeed;
		
		random = new SecureRandom();
		// nextLong can return any of the 2^64 long values.
		appSeed = (random.nextLong());
		
		return String.valueOf(appSeed);
	}
	
	/**
	 * In-VM callers pass this value as their password, and getUsersPassword hashes the same value,
	 * so the two sides agree within one VM.
	 */
	public static String getExternalUserPassword(String userid){

		Hash hashobj;
		
		hashobj = new Hash();
		
		// getBytes uses the VM's default charset, which is the same on both sides because they
		// share the VM.
		return (hashobj.toHex((userid + InVMLoginModule.seed).getBytes()));
	}
	
	protected String getUsersPassword() throws LoginException {

		String passwdHash;
		
		passwdHash = null;
     
		try {
			// Uses the same algorithm, output form and encoding as validatePassword, so the two
			// hashes compare like with like.
			passwdHash = new Hash().getHash(getExternalUserPassword(getUsername()),"MD5","HEX","UTF-8");
		} catch (NoSuchAlgorithmException e) {
			log.error("Error: "+e.getMessage(),e);
		} catch (UnsupportedEncodingException e) {
			log.error("Error: "+e.getMessage(),e);
		}

		// If hashing fails, the error is only logged and null is returned as the expected
		// password.
		return passwdHash;
	}
	
	/**
	 * Text before the first '@', e.g. "user1@SYS" gives "user1"; a name without '@' throws
	 * LoginException.
	 */
	protected String getEcUserName() throws LoginException{

		String       rawUserName;

		rawUserName = getUsername();

		if(rawUserName.indexOf("@") < 0)
			throw new LoginException("Split marker '@' not found in userName: ["+rawUserName+"].");
		
		return(rawUserName.substring(0, rawUserName.indexOf("@")));
	}
	
	/**
	 * Text after the first '@', e.g. "user1@SYS" gives "SYS" and "a@b@c" gives "b@c".
	 */
	protected String getEcSystem() throws LoginException{
		
		String rawUserName;

		rawUserName = getUsername();
	
		if(rawUserName.indexOf("@") < 0)
			throw new LoginException("Split marker '@' not found in userName: ["+rawUserName+"].");
		
		return(rawUserName.substring(rawUserName.indexOf("@")+1));
	}

	/**
	 * Roles come from rows whose validity window holds now: a null VALID_FROM counts as now and a
	 * null VALID_TO as one day later, so open-ended rows stay valid.
	 */
	protected Group[] getRoleSets() throws LoginException
	{
		Group[] roleSets;
		String errorMsg;
		Group roles;
		String applicationName;
		String username;
		/** The query used to retrieve the roles for a user. */
		String rolesQueryToUse;

		log.debug("About to get roles for user...");
		rolesQueryToUse = ROLES_SQL;
		log.debug(rolesQueryToUse);
		
		username = getUsername();
		SortedSet<String> roleSet;

		roleSet = new TreeSet<String>();
		try
		{	
			try (Connection conn = ConnectionFactory.getSystemConnection();
					PreparedStatement query_ps = conn.prepareStatement(rolesQueryToUse);){
			
				// Parameter 1 is the user id that ECSessionContext derives from the login name;
				// parameter 2 is matched against BA.APP_NAME.
				applicationName = "EC";
				/*
				 * Bind the user id and the application name
				 */

				query_ps.setString(1, ECSessionContext.getUserId(username));
				query_ps.setString(2, applicationName);
				
				try(ResultSet rs1 = query_ps.executeQuery();){
					while( rs1.next() )
					{ // Iterate and collect roles
						// The TreeSet drops duplicate role ids and keeps them sorted.
						roleSet.add(rs1.getString(1));
					}
					
				}
				// Checked before the fixed roles are added, so a user with no database roles fails
				// login instead of getting only WEB and ROOT.
				if (roleSet.isEmpty())
				{
					errorMsg = "No Roles found for user "+username;
					log.warn(errorMsg);
					throw new FailedLoginException(errorMsg);
				}
			
				// Every user with at least one database role also gets WEB and ROOT; the set keeps
				// one WEB.
				roleSet.add("WEB");
				roleSet.add("WEB");
				roleSet.add("ROOT"); // EC Specific
			}
		}
		catch(NamingException ex)
		{
			log.warn("Got an exception",ex);
			// Naming errors from the connection lookup are rethrown as LoginException, so login
			// fails.
			throw new LoginException(ex.toString(true));
		}catch(SQLException ex)
		{
			log.error("SQL failure",ex);
			throw new LoginException(ex.toString());
		}
		
		if (log.isInfoEnabled()) {
			log.info("User: [" + username + "], Roles: " + roleSet);
		}
		
		// All roles go into one group named Roles, the only entry of the returned array.
		roles = new SimpleGroup("Roles");
		roleSets = new Group[] {roles};
		/*
		 * Add all roles to the Roles member group
		 */
		Iterator<String> itSet; 
		for(itSet=roleSet.iterator();itSet.hasNext();)
		{
			roles.addMember(new SimplePrincipal(itSet.next()));
		}

		return (roleSets);		
	}
	
	/**
	 * The result is true only if the MD5 of the input matches the expected hash and the user is
	 * active.
	 */
	@Override
	protected boolean validatePassword(String inputPassword, String expectedPassword)
	{
		String hash;
		LoginModuleHelper lmh;
		
		hash = null;

		lmh = new LoginModuleHelper(getUsername());
		
		try {

			// If hashing fails, hash stays null and the error is only logged.
			hash = new Hash().getHash(inputPassword,"MD5","HEX","UTF-8");
		} catch (NoSuchAlgorithmException|UnsupportedEncodingException e) {
			log.error("Error: "+e.getMessage(),e);
		} 
		
		// The active check runs only when the hashes match, because && short-circuits.
		boolean passwdValid = super.validatePassword(hash, expectedPassword)
				               && lmh.isActive();
		
		if (log.isDebugEnabled()) {
		   log.debug("Password valid: [" + passwdValid+ "]");
		}
		
		return passwdValid;
	}
	


}
