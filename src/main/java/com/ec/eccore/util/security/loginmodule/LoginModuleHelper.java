/*
 * Loads one user's login state from T_BASIS_USER for the fixed application "EC" and applies the
 * login-time rules built on it. The constructor reads password, expiry, auto-login flag,
 * failed-attempt count and active flag into fields in one query, and rewrites the stored password
 * through updatePassword when its length is not 32. validatePasswordInDB checks a password against
 * the loaded value and then resets or raises the failed-attempt counter, which
 * clearFailedLoginAttempts and updateFailedLoginAttempts change in the database and, for the
 * raise, in memory too. getRoleSets and hasUserValidRole read roles from T_BASIS_USERROLE, and
 * fromCertificateId builds a helper from a certificate id. Each database method opens its own
 * system connection, commits on its own and releases the connection in finally.
 */
package com.ec.eccore.util.security.loginmodule;

import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.security.NoSuchAlgorithmException;
import java.security.acl.Group;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.naming.NamingException;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.jboss.security.SimpleGroup;
import org.jboss.security.SimplePrincipal;

/**
 * This class contains the validation methods from the login modules. At the moment, this class only encapsulates
 * database table T_BASIS_USER.
 *
 */
public class LoginModuleHelper {

    private static Logger log = Logger.getLogger(LoginModuleHelper.class);

    /**
     * The trailing "PASSWORD_LOGIN <> ?" makes the update a no-op when the stored value already
     * equals the new digest (a stored null is replaced), so the row count tells "synchronized" apart
     * from "up to date". Rows with a null APP_ID are updated as well as those of the named application.
     */
    private static final String PRINCIPAL_ENCRYPT_SQL = "update T_BASIS_USER set PASSWORD_LOGIN = ?"
            + " where USER_ID = ?"
            + " and (APP_ID IN ( select APP_ID from T_BASIS_APPLICATION where APP_NAME = ?) or APP_ID is null) and (PASSWORD_LOGIN <> ? or PASSWORD_LOGIN is null)";

    /**
     * Reads one user's login state. EXPIRED is the number of days left, and a null expiry counts
     * as one day ahead. The (+) outer join puts the application name into the join, so the user's
     * row is still returned when no application of that name matches.
     */
    private static final String PRINCIPALS_SQL = "select BU.PASSWORD_LOGIN password, "
            + "Nvl(BU.USER_AUTOLOGIN_IND,'N') userAutoLogin "
            + ",Nvl(PASSWORD_EXPIRY_DATE, EcDp_Date_Time.getCurrentSysdate + 1) - EcDp_Date_Time.getCurrentSysdate expired "
            + ",Nvl(FAILED_LOGIN_ATTEMPTS, 0) attempts "
            + ",Nvl(BU.ACTIVE,'N') active " + " from T_BASIS_USER BU, T_BASIS_APPLICATION BA" + " where BU.USER_ID = ? "
            + " and BU.APP_ID = BA.APP_ID (+) and BA.APP_NAME (+) = ?";

    /**
     * Lists role ids for an active user in the named application whose validity window contains
     * now. VALID_FROM is inclusive and VALID_TO is exclusive. A null bound leaves that side open:
     * a null VALID_TO becomes now+1, which is always later than now.
     */
    private static final String USER_ROLES_SQL = "select BUR.ROLE_ID Role, 'Roles' RoleGroup "
            + "from   T_BASIS_USER BU, T_BASIS_USERROLE BUR, T_BASIS_APPLICATION BA "
            + "where BU.ACTIVE = 'Y' AND BU.USER_ID = BUR.USER_ID AND BU.APP_ID = BUR.APP_ID AND  BUR.USER_ID = ? "
            + "and  BUR.APP_ID = BA.APP_ID and  BA.APP_NAME = ? "
            + "AND ecdp_date_time.getCurrentSysdate() >= NVL(BUR.VALID_FROM, ecdp_date_time.getCurrentSysdate()) "
            + "AND ecdp_date_time.getCurrentSysdate() < NVL(BUR.VALID_TO, ecdp_date_time.getCurrentSysdate()+1)";


    /**
     * Uses the same filters as USER_ROLES_SQL but narrows the result to one role, compared
     * case-insensitively, so "web" matches a stored "WEB". Any returned row means the user holds
     * the role.
     */
    private static final String ROLES_SQL = "SELECT BUR.ROLE_ID Role "
            + "FROM   T_BASIS_USER BU, T_BASIS_USERROLE BUR, T_BASIS_APPLICATION BA "
            + "WHERE BU.ACTIVE = 'Y' AND BU.USER_ID = BUR.USER_ID AND BU.APP_ID = BUR.APP_ID AND  BUR.USER_ID = ? "
            + "AND  BUR.APP_ID = BA.APP_ID AND  BA.APP_NAME = ? AND  LOWER(BUR.ROLE_ID) = LOWER(?) "
            + "AND ecdp_date_time.getCurrentSysdate() >= NVL(BUR.VALID_FROM, ecdp_date_time.getCurrentSysdate()) "
            + "AND ecdp_date_time.getCurrentSysdate() < NVL(BUR.VALID_TO, ecdp_date_time.getCurrentSysdate()+1)";


    /**
     * These fields are a snapshot taken by the constructor. Afterwards only password and
     * failedLoginAttempts are changed, by updatePassword and updateFailedLoginAttempts.
     */
    private String username;
    private String applicationName;
    private String password;
    private boolean passwordExpired;
    private boolean userAutoLogin;
    private int failedLoginAttempts;
    private boolean active;

    /**
     * Set only when the lookup returned a row. It stays false when the user is unknown or the
     * query threw.
     */
    private boolean userInDB;

    final static String ROLE_WEB = "WEB";
    /**
     * An alias of ROLE_WEB, so adding both to a set yields a single "WEB" entry.
     */
    final static String ROLE_CHANGE_PASSWORD = ROLE_WEB;
    final static String ROLE_AUTHENTICATED = "ROOT";

    /**
     * Create instance of this class. Auto-magically reads all configuration params from T_BASIS_USER. Stores all
     * fetched values for later access.
     *
     * @param username user
     */
    public LoginModuleHelper(String username) {
        this.username = username;

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            conn = ConnectionFactory.getSystemConnection();
            ps = conn.prepareStatement(PRINCIPALS_SQL);
            // The second parameter binds the application name, so the field is set to "EC" just
            // before it.
            ps.setString(1, ECSessionContext.getUserId(username));

            applicationName = "EC";
            ps.setString(2, applicationName);

            rs = ps.executeQuery();

            // Only the first row is read. With no row, every field keeps its default (null, false
            // or 0).
            if (rs.next()) {
                if (log.isDebugEnabled()) {
                    log.debug("Found user in database: " + username);
                }
                password = rs.getString("PASSWORD");

                // EXPIRED is expiry minus now in days. An expiry of yesterday gives about -1, so
                // the password is expired. A null expiry gives 1 and a value of exactly 0 gives
                // not expired.
                passwordExpired = (rs.getDouble("EXPIRED") < 0.0);
                userAutoLogin = "Y".equalsIgnoreCase(rs.getString("userAutoLogin")); //$NON-NLS-1$
                failedLoginAttempts = rs.getInt("ATTEMPTS");
                active = "Y".equalsIgnoreCase(rs.getString("ACTIVE"));

                userInDB = true;
                // A stored value whose length is not 32 is passed to updatePassword, which
                // replaces the field with the encryptPassword result and writes it back. A null
                // password is skipped.
                if (password != null && password.length() != 32) {
                    updatePassword(password);
                }
            }

        } catch (SQLException | NoSuchAlgorithmException | NamingException e) {
            log.error("Got an exception:" + e.getMessage(), e);
        } finally {
            ConnectionFactory.cleanUp(conn, ps, rs);
        }
        if (log.isDebugEnabled()) {
            log.debug("username ...........: " + username);
            log.debug("password ...........: " + (this.password != null ? "********" : null));
            log.debug("passwordExpired ....: " + this.passwordExpired);
            log.debug("failedLoginAttempts : " + this.failedLoginAttempts);
            log.debug("active .............: " + this.active);
        }
    }

    /**
     * Checks if number of failed login attempts has exceeded configured number of attempts.
     *
     * @param maxLoginAttempts number of attempts
     * @return Is max login attempts exceeded?
     */
    public boolean isMaxLoginAttemptsExceeded(int maxLoginAttempts) {

        boolean rc = false;

        // A limit of zero or less disables the check. Otherwise the comparison is strictly
        // greater: with a limit of 3, three failures give false and four give true.
        if (maxLoginAttempts > 0) {
            rc = this.failedLoginAttempts > maxLoginAttempts;
        }

        return rc;
    }

    /**
     * Reset count for failed password attempts.
     *
     * @throws SQLException   ...
     * @throws NamingException ...
     */
    public void clearFailedLoginAttempts() throws SQLException, NamingException {

        log.debug("Password accepted, clearing failed_login_attempts...");

        Connection conn = null;
        PreparedStatement ps = null;

        String userId = ECSessionContext.getUserId(username);

        try {
            conn = ConnectionFactory.getSystemConnection();
            // The "> 0" condition skips rows already at zero or null, so a count of 0 is normal.
            // Assigning last_updated_by to itself leaves it unchanged while the date is refreshed.
            ps = conn.prepareStatement("update t_basis_user set failed_login_attempts = 0, "
                    + "last_updated_by = last_updated_by, last_updated_date = EcDp_Date_Time.getCurrentSysdate "
                    + " where user_id = ?"
                    + " and failed_login_attempts > 0");
            ps.setString(1, userId);

            int count = ps.executeUpdate();
            if (count > 0) {
                log.debug("Reset 'failed_login_attempts'.");
            }
            // A failed commit is logged at debug and not rethrown, so the caller cannot see it.
            // Connection, prepare and update errors do propagate.
            try {
                conn.commit();
                log.debug("TX Commited manually: " + conn.hashCode());
            } catch (SQLException e) {
                log.debug("TX Commit Failed on conn [" + conn.hashCode() + "], msg: " + e.getMessage());
            }
        } finally {
            ConnectionFactory.cleanUp(conn, ps, null);
        }
    }

    /**
     * Increase count for failed password attempts.
     *
     * @throws SQLException   ...
     * @throws NamingException ...
     */
    public void updateFailedLoginAttempts() throws SQLException, NamingException {

        log.warn("Updating failed_login_attempts.");

        // The in-memory counter is raised before the write, so it stays raised even if the
        // database update fails or throws.
        this.failedLoginAttempts++;
        Connection conn = null;
        PreparedStatement ps = null;

        String userId = ECSessionContext.getUserId(username);

        try {
            conn = ConnectionFactory.getSystemConnection();
            // nvl treats a null count as 0, so the first failure stores 1. The update has no
            // application filter, so every row with this user id is incremented.
            ps = conn.prepareStatement("update t_basis_user set failed_login_attempts = nvl(failed_login_attempts,0) + 1 , "
                    + "last_updated_by = last_updated_by, last_updated_date = EcDp_Date_Time.getCurrentSysdate "
                    + " where user_id = ? ");
            ps.setString(1, userId);

            int count = ps.executeUpdate();

            // Exactly one row is expected. Zero rows (an unknown id) or several rows are logged as
            // fatal but not thrown.
            if (count != 1) {
                log.fatal("Unable to update 'failed_login_attempts' count.");
            }
            try {
                conn.commit();
                log.debug("TX Commited manually: " + conn.hashCode());
            } catch (SQLException e) {
                log.debug("TX Commit Failed on conn [" + conn.hashCode() + "], msg: " + e.getMessage());
            }
        } finally {
            ConnectionFactory.cleanUp(conn, ps, null);
        }
    }

    /**
     * Encrypts given password.
     *
     * @param pw password
     * @throws NoSuchAlgorithmException digest algorithm not supported exception
     */
    public void updatePassword(String pw) throws NoSuchAlgorithmException, NamingException {
        // The field is replaced before the database write, so it holds the new digest even when
        // the update below fails. The user id, not the username, is passed to encryptPassword.
        this.password = ECDatabaseServerLoginModule.encryptPassword(
                ECSessionContext.getUserId(this.getUsername()), pw);
        String applicationName = "EC";
        log.debug("Encrypting password for user [" + this.username + "]....");
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ConnectionFactory.getSystemConnection();
            ps = conn.prepareStatement(PRINCIPAL_ENCRYPT_SQL);
            ps.setString(1, this.password);
            ps.setString(2, ECSessionContext.getUserId(this.username));
            ps.setString(3, applicationName);
            // The digest is bound twice, as the new value and in "<> ?". An equal stored value
            // therefore updates zero rows, which is logged as "up to date".
            ps.setString(4, this.password);

            int rowsUpdated = ps.executeUpdate();
            if (rowsUpdated > 0) {
                log.debug("Encrypted password for user [" + this.username + "] has been synchronized.");
            } else {
                log.debug("Encrypted password for user [" + this.username + "] is up to date.");
            }
            try {
                conn.commit();
                log.debug("TX Committed manually: " + conn.hashCode());
            } catch (SQLException e) {
                log.debug("TX Commit Failed on conn [" + conn.hashCode() + "], msg: " + e.getMessage());
            }
        } catch (SQLException e) {
            log.warn("Updating Password", e);
        } finally {
            ConnectionFactory.cleanUp(conn, ps, null);
        }
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return this.username;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * @return has password expired?
     */
    public boolean isPasswordExpired() {
        return this.passwordExpired;
    }

    /**
     * @return is autologin enabled?
     */
    public boolean isUserAutoLoginEnabled() {
        return this.userAutoLogin;
    }

    /**
     * @return failed login attempts
     */
    public int getFailedLoginAttempts() {
        return this.failedLoginAttempts;
    }

    /**
     * @return is account active
     */
    public boolean isActive() {
        return this.active;
    }

    /**
     * @return true if the user was found in the DB
     */
    public boolean isUserInDB() {
        return this.userInDB;
    }

    /**
     * This function assumes username property has been initialized.
     *
     * @return true if password is ok
     */
    public boolean validatePasswordInDB(String password) {
        boolean passwordValid;
        try {
            // The user id from getUserId, not the raw username, is the value passed to both
            // PasswordHelper checks.
            String userID = ECSessionContext.getUserId(this.getUsername());
            // The plain text password is being used for new password validation check
            passwordValid = PasswordHelper.validatePassword(userID, password, this.getPassword());

            if (!passwordValid) {
                // A password that fails the normal check but matches under isWeakPasswordDigest is
                // accepted. updatePassword then rewrites the stored value from the plain text, and
                // the failed-attempt count is reset.
                if (PasswordHelper.isWeakPasswordDigest(userID, password, this.getPassword())) {
                    log.debug("Password digest is weak.");
                    passwordValid = true;
                    updatePassword(password);
                    log.debug("Password digest updated.");
                    clearFailedLoginAttempts();

                } else {
                    // A wrong password raises the failed-attempt count both in memory and in the
                    // table.
                    updateFailedLoginAttempts();
                }
            } else {
                clearFailedLoginAttempts();
            }
        } catch (NamingException | SQLException | NoSuchAlgorithmException ex) {
            log.fatal("Login denied: Could not update the DB", ex);
            passwordValid = false;
        }

        if (passwordValid) {
            log.info("User [" + this.getUsername() + "] authenticated. Welcome!");
        } else {
            log.info("Authenticatation of user [" + this.getUsername() + "] failed. Invalid  password.");
        }

        return passwordValid;
    }

    /**
     * Is user password expired.
     *
     * @return is user password expired?
     */
    private boolean isUserPasswordExpired() {
        Boolean userPasswordExpired = this.isPasswordExpired();
        // The user's expiry flag counts only when doesPasswordExpire also returns true. For
        // example, an expired user under a non-expiring setting is treated as not expired.
        boolean passwordExpires = ECDatabaseServerLoginModule.doesPasswordExpire();
        log.debug("isUserPasswordExpired() returning: " + passwordExpires + " && " + userPasswordExpired);
        return passwordExpires && userPasswordExpired;
    }

    /**
     * Gets role sets from this user.
     *
     * @return Role sets.
     * @throws LoginException if a error occurred.
     */
    protected Group[] getRoleSets() throws LoginException {

        log.debug("About to get roles for user...");

        log.debug(LoginModuleHelper.USER_ROLES_SQL);

        String username = this.getUsername();

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The TreeSet sorts the roles and drops duplicates, so a database role equal to a fixed
        // role appears once.
        SortedSet<String> roleSet = new TreeSet<>();
        try {
            String applicationName = "EC";
            conn = ConnectionFactory.getSystemConnection();

            // Auto-login users skip the expiry check. Because ROLE_CHANGE_PASSWORD equals
            // ROLE_WEB, both inner branches produce {"ROOT", "WEB"}, and the database roles are
            // added after that.
            if (isUserAutoLoginEnabled() || !isUserPasswordExpired()) {
                if (!isUserAutoLoginEnabled()) {
                    roleSet.add(ROLE_WEB);
                    roleSet.add(ROLE_CHANGE_PASSWORD);
                    roleSet.add(ROLE_AUTHENTICATED);
                } else {
                    roleSet.add(ROLE_WEB);
                    roleSet.add(ROLE_AUTHENTICATED);
                }

                ps = conn.prepareStatement(USER_ROLES_SQL);
                ps.setString(1, ECSessionContext.getUserId(username));
                ps.setString(2, applicationName);
                rs = ps.executeQuery();
                while (rs.next()) {
                    roleSet.add(rs.getString(1));
                }
            } else {
                // With an expired password the role query is never run, so the set is just
                // {"WEB"}.
                log.debug("Password has expired only granting access to changing password.");
                roleSet.add(ROLE_WEB);
                roleSet.add(ROLE_CHANGE_PASSWORD);
            }
        } catch (NamingException ex) {
            log.warn("Got an exception: " + ex.getMessage(), ex);
            // Both failure types become a LoginException, so the caller gets no roles rather than
            // a partial set.
            throw new LoginException(ex.toString(true));
        } catch (SQLException ex) {
            log.error("SQL failure", ex);
            throw new LoginException(ex.toString());
        } finally {
            ConnectionFactory.cleanUp(conn, ps, rs);
        }

        if (log.isInfoEnabled()) {
            log.info("User: [" + username + "], Roles: " + roleSet);
        }

        // Every role goes into a single group named "Roles", returned as a one-element array. An
        // expired user, for example, gets one member, "WEB".
        Group roles = new SimpleGroup("Roles");
        Group[] roleSets = {roles};

        for (String role : roleSet) {
            roles.addMember(new SimplePrincipal(role));
        }

        return roleSets;
    }

    /**
     * Checks if the user has a valid role or not.
     *
     * @param valid_role valid role
     * @return has user valid role
     */
    public boolean hasUserValidRole(String valid_role) {
        boolean validRole = false;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String username = this.getUsername();

            String userId = ECSessionContext.getUserId(username);
            String applicationName = "EC";
            conn = ConnectionFactory.getSystemConnection();

            if (log.isDebugEnabled()) {
                log.debug("About to check if user have valid role : ");
                log.debug("Role SQL : " + ROLES_SQL);
                log.debug(userId + "," + applicationName + "," + valid_role);
            }

            ps = conn.prepareStatement(ROLES_SQL);

            ps.setString(1, userId);
            ps.setString(2, applicationName);
            ps.setString(3, valid_role);

            rs = ps.executeQuery();
            // One matching row is enough to grant the role, since only existence is checked.
            if (rs.next()) {
                validRole = true;
            }

        } catch (NamingException ex) {
            log.warn("Got an exception: " + ex.getMessage(), ex);
        } catch (SQLException ex) {
            log.error("SQL failure", ex);
        } finally {
            ConnectionFactory.cleanUp(conn, ps, rs);
        }

        log.debug("Valid Role : " + validRole);

        return validRole;

    }

    /**
     * Obtains helper for a certificcate.
     *
     * @param certificateId ID of certificate.
     * @return Corresponding LoginModuleHelper
     * @throws LoginException if a database related || different error occurs.
     */
    public static LoginModuleHelper fromCertificateId(String certificateId) throws LoginException {

        // Try-with-resources closes the statement and the connection. The constructor called below
        // opens a second connection while this one is still open.
        try (Connection conn = ConnectionFactory.getSystemConnection();
             PreparedStatement pst = conn.prepareStatement("select user_id from t_basis_user where PKI_USER_ID = ?")) {

            pst.setString(1, certificateId);

            try (ResultSet rs = pst.executeQuery()) {
                // If several users share the certificate id, the first row wins. With no match the
                // method returns null, so callers must check for it.
                if (rs.next()) {
                    String userId = rs.getString(1);
                    // The user_id read from the table becomes the helper's username and is passed
                    // through getUserId again by the constructor.
                    return new LoginModuleHelper(userId);
                } else {
                    return null;
                }
            }
        } catch ( SQLException | NamingException e) {
            log.error("Cannot create object from certificcate " + certificateId, e);
            throw new LoginException(e.toString());
        }

    }
}
