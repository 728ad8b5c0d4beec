/*
 * Authenticates a user by treating the supplied password as a certificate identifier and checking
 * it against the user's database row. validatePassword() looks up the row by username and accepts
 * only when the row is flagged for autologin, is active, and has an upper-cased PKI identifier
 * equal to the input. Each success is audit-logged. No stored password is ever supplied, and roles
 * come from a LoginModuleHelper that is created lazily and keyed by the username.
 */
package com.ec.eccore.util.security.loginmodule;

import com.ec.eccore.util.sql.ConnectionFactory;

import java.security.acl.Group;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.jboss.security.auth.spi.UsernamePasswordLoginModule;

/**
 * Login module used when authentication using WebSeal. Validates that username matches the user
 * certificate (the certificate is supplied by WebSeal).
 * <p>
 * Only users flagged for autologin will be accepted.
 * </p>
 */
public class WebSealLoginModule extends UsernamePasswordLoginModule
{
    private final static Logger log = Logger.getLogger(WebSealLoginModule.class);

    private LoginModuleHelper loginModuleHelper;

    /**
     * NVL turns a missing flag into 'N', so a null autologin or active column counts as disabled;
     * the PKI identifier is upper-cased, so input in lower case never matches it.
     */
    private static final String SSO_USER_SQL =
            "SELECT USER_ID," +
            " UPPER(PKI_USER_ID) as PKI_USER_ID," +
            " Nvl(USER_AUTOLOGIN_IND,'N') USER_AUTOLOGIN_IND," +
            " Nvl(ACTIVE,'N') active " +
            " FROM T_BASIS_USER WHERE USER_ID = ?";

    @Override
    protected boolean validatePassword(final String inputPassword,
                                       final String expectedPassword)
    {
        if (inputPassword == null)
        {
            return false;
        }
        String username = getUsername();
        boolean userAutologin = false, active = false, validCertificate = false;
        try
        {
            try (Connection conn = ConnectionFactory.getSystemConnection())
            {
                try (PreparedStatement ps = conn.prepareStatement(SSO_USER_SQL))
                {
                    ps.setString(1, username);

                    //
                    // Native SQL debug information log.
                    //
                    if (log.isDebugEnabled())
                    {
                        log.debug("Executing SQL: " + SSO_USER_SQL);
                    }
                    try (ResultSet rs = ps.executeQuery())
                    {
                        // Only the first row is read; with no row all three flags stay false and
                        // the login is rejected.
                        if (rs.next())
                        {
                            userAutologin = "Y".equals(rs.getString("USER_AUTOLOGIN_IND"));
                            active = "Y".equals(rs.getString("active"));
                            validCertificate = inputPassword.equals(rs.getString("PKI_USER_ID"));
                        }
                    }
                }
            }
        }
        catch (SQLException | NamingException e)
        {
            // A database or lookup failure is logged and not rethrown, so the flags keep their
            // false defaults and the user is rejected.
            log.error("Got an exception:" + e.getMessage(), e);
        }
        if (log.isDebugEnabled())
        {
            log.debug("ValidatePassword");
            log.debug("Found user in database : " + username);
            log.debug("User autoLogin is Enabled : " + userAutologin);
            log.debug("User is active         : " + active);
            log.debug("Certificate is valid   : " + validCertificate);
            log.debug("ValidatePassword       : " + (userAutologin && active && validCertificate));
        }
        if (userAutologin && active && validCertificate)
        {
            LoginAuditLogging.addLoggedInUserToAuditLog(getUsername());
            return true;
        }
        return false;
    }

    @Override
    protected String getUsersPassword() throws LoginException
    {
        // No stored password exists, and validatePassword does not use the expected-password
        // argument it receives.
        return null;
    }

    @Override
    protected Group[] getRoleSets() throws LoginException
    {
        if (null == loginModuleHelper)
        {
            // Created on the first call and then reused, keyed by the username of the current
            // login.
            loginModuleHelper = new LoginModuleHelper(getUsername());
        }
        return loginModuleHelper.getRoleSets();
    }
}
