/*
 * Stateless session bean that reads and updates the caller's row in tv_t_basis_user: it changes
 * the password, reports the password expiry date, the days left and a status XML, and increments
 * or clears the failed-login count. Each method that touches the database opens its own connection
 * for the caller principal and releases it in a finally block. Two private helpers read customise
 * properties that decide whether passwords expire and for how many days; changePassword and
 * getPasswordExpiresDays consult them.
 */
package com.ec.security.user.model.ejb;

import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.customise.model.ejb.CustomiseProperty;
import com.ec.eccore.util.customise.model.ejb.CustomiseView;
import com.ec.eccore.util.security.loginmodule.ECDatabaseServerLoginModule;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.Resource;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.FinderException;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Only callers in the WEB role may invoke the bean, and REQUIRES_NEW gives every business method
 * its own transaction, so a rollback marked here affects only that call.
 */
@Stateless
@LocalBean
@DeclareRoles("WEB")
@RolesAllowed("WEB")
@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
public class UserBean implements IUser
{
    /**
     * JNDI names at global, application and module scope; ChangePasswordBusinessAction looks the
     * bean up by JNDI_APP_NAME.
     */
    public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + UserBean.class.getSimpleName();
    public static final String JNDI_APP_NAME = "java:app/frmw-core/" + UserBean.class.getSimpleName();
    public static final String JNDI_MODULE_NAME = "java:module/" + UserBean.class.getSimpleName();

    private Logger log = Logger.getLogger(getClass());

    /**
     * Injected by the container; supplies the caller principal used for connections and user
     * lookup, and marks the transaction for rollback when an update hits other than one row.
     */
    @Resource
    private SessionContext ctx;

    /**
     * Validates the user and changes the users password
     *
     * Expect the change input xml
     *
     * <password>
     * <old></old>
     * <new></new>
     * </password>
     *
     */
    @Override
    public Boolean changePassword(String theRequest) throws RemoteException
    {
        Connection con = null;
        PreparedStatement ps = null;

        try
        {
            SAXReader reader = new SAXReader();
            // Refusing DOCTYPE declarations keeps the parser from processing DTDs or external
            // entities in the request XML.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = reader.read(new StringReader(theRequest));
            Element root = doc.getRootElement();
            // Expects the root to hold old and new children, as in the XML described above; their
            // text is used as is, so empty elements give empty passwords.
            String oldPassword = root.selectSingleNode("old").getText();
            String newPassword = root.selectSingleNode("new").getText();

            con = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
            String theStatement = "";
            // When passwords expire, the update also moves password_expiry_date forward from the
            // current date. The period is concatenated into the SQL text, and
            // getPasswordExpiryPeriod only returns text that parses as an unsigned integer; with
            // 30, the new expiry is the current date plus 30 days.
            if (doesPasswordExpire())
            {
                theStatement = "update tv_t_basis_user set failed_login_attempts = null, password_expiry_date = EcDp_Date_Time.getCurrentSysdate + " + getPasswordExpiryPeriod() + ", password_login = ?, last_updated_by = ?, last_updated_date = EcDp_Date_Time.getCurrentSysdate where user_id = ? and (password_login = ? or password_login = ?)";
            } else
            {
                theStatement = "update tv_t_basis_user set failed_login_attempts = null, password_login = ?, last_updated_by = ?, last_updated_date = EcDp_Date_Time.getCurrentSysdate where user_id = ? and  (password_login = ? or password_login = ?)";
            }
            ps = con.prepareStatement(theStatement);
            // The old password is matched against the stored value both as given and in encrypted
            // form, so a row holding either form is accepted; the new password is always stored
            // encrypted with the caller's user id.
            String oldEncryptedPassword = ECDatabaseServerLoginModule.encryptPassword(ECSessionContext.getUserId(ctx.getCallerPrincipal()), oldPassword);

            // Set the password
            ps.setString(1, ECDatabaseServerLoginModule.encryptPassword(ECSessionContext.getUserId(ctx.getCallerPrincipal()), newPassword));
            // Parameter 2 records who made the change and parameter 3 selects the row; both use
            // the session's user id.
            ps.setString(2, ECSessionContext.getUserId());
            ps.setString(3, ECSessionContext.getUserId());
            ps.setString(4, oldPassword);
            ps.setString(5, oldEncryptedPassword);
            log.debug("Using this preparestatement [" + theStatement + "]");
            log.debug("Setting new password for userId [" + ECSessionContext.getUserId() + "]");
            // The same statement clears failed_login_attempts, so a successful change also resets
            // the failed-login count.
            int result = ps.executeUpdate();
            log.debug("Updated " + result + " rows");
            // Exactly one row must match: zero means the user id or old password did not match,
            // and more than one is logged as fatal. In both cases the transaction is marked for
            // rollback, so no row keeps the new password.
            if (result != 1)
            {
                if (result > 1)
                {
                    log.fatal("There are more than 1 user with the same name and password");
                }
                ctx.setRollbackOnly();
                return new Boolean(false);
            } else
            {
                return new Boolean(true);
            }

        } catch (NoSuchAlgorithmException e)
        {
            log.fatal("Failed to encrypt password, " + e.getMessage(), e);
        } catch (SQLException se)
        {
            log.fatal("Sql error occured " + se.getMessage(), se);
        } catch (NamingException ne)
        {
            log.fatal("Could not find the dataSource.", ne);
        } catch (DocumentException | SAXException e)
        {
            log.fatal("Could not parse xml.", e);
        } finally
        {
            ConnectionFactory.cleanUp(con, ps, null);
        }
        // Reached only after an encryption, SQL, naming or parse error, each already logged; the
        // caller then sees false, just as for a mismatched old password.
        return new Boolean(false);
    }

    /**
     *
     * Returns the password expiry date of the user, formatted as YYYYMMDD.
     *
     * @return the password expiry date
     * @exception UserException
     *
     */
    @SuppressWarnings("nls")
    @Override
    public String getPasswordChangeDate() throws UserException
    {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            con = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
            // Although the method is named for the change date, the value read is
            // password_expiry_date, formatted as an eight-digit year-month-day string.
            ps = con.prepareStatement("select to_char(password_expiry_date,'YYYYMMDD') from tv_t_basis_user where user_id = ? ");
            log.debug("Statement is prepared");
            ps.setString(1, ECSessionContext.getUserId(ctx.getCallerPrincipal().getName()));
            rs = ps.executeQuery();
            log.debug("Got resultset");
            if (!rs.next())
            {
                throw new UserException("Not user found");
            }
            // Returns null when the user row has no expiry date set.
            return rs.getString(1);
        } catch (SQLException se)
        {
            log.fatal("Sql error occured " + se.getMessage(), se);
            throw new UserException(se.getMessage());
        } catch (NamingException ne)
        {
            log.fatal("Could not find the dataSource.", ne);
            throw new UserException(ne.getMessage());
        } finally
        {
            ConnectionFactory.cleanUp(con, ps, rs);
        }

    }

    /**
     *
     * Find out how many days the password still is valid
     *
     * @return the number of days
     * @exception UserException
     *
     */
    @SuppressWarnings("nls")
    @Override
    public int getPasswordExpiresDays() throws UserException
    {
        // When passwords do not expire, the fixed value 200 is returned without any database
        // access.
        boolean doesPassExp = doesPasswordExpire();

        if (!doesPassExp)
        {
            return 200;
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            con = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
            // DAYS is the expiry date minus the current date; a null expiry date counts as ten
            // days from now, giving 10. A date three days ahead gives 3, and one already past
            // gives zero or less.
            ps = con
                    .prepareStatement("select  Nvl(PASSWORD_EXPIRY_DATE, EcDp_Date_Time.getCurrentSysdate + 10) - EcDp_Date_Time.getCurrentSysdate DAYS, USER_AUTOLOGIN_IND from tv_t_basis_user where user_id = ? ");
            log.debug("Statement is prepared");
            ps.setString(1, ECSessionContext.getUserId(ctx.getCallerPrincipal().getName()));
            rs = ps.executeQuery();
            log.debug("Got resultset");
            boolean userAutoLogin = false;
            if (!rs.next())
            {
                throw new UserException("No user found");
            }
            int result = rs.getInt("DAYS");
            // Only the exact value Y enables autologin; null or any other value counts as no
            // autologin.
            userAutoLogin = "Y".equals(rs.getString("USER_AUTOLOGIN_IND"));
            if (!userAutoLogin)
                return result; // Return 200 always if user has autologin
            // Autologin users get the same fixed 200 as when passwords do not expire.
            return 200;

        } catch (SQLException se)
        {
            log.fatal("Sql error occured " + se.getMessage(), se);
            throw new UserException(se.getMessage());
        } catch (NamingException ne)
        {
            log.fatal("Could not find the dataSource.", ne);
            throw new UserException(ne.getMessage());
        } finally
        {
            ConnectionFactory.cleanUp(con, ps, rs);
        }
    }

    /**
     *
     * Increase the failure login count.
     *
     * @exception UserException
     *
     */
    @SuppressWarnings("nls")
    @Override
    public void addLoginFailure() throws UserException
    {
        Connection con = null;
        PreparedStatement ps = null;
        try
        {
            con = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
            // nvl makes a null count start from zero, so null becomes 1 and 2 becomes 3;
            // last_updated_by is set to itself, so the previous updater is kept.
            ps = con.prepareStatement("update tv_t_basis_user set failed_login_attempts = nvl(failed_login_attempts,0) + 1, last_updated_by = last_updated_by, last_updated_date = EcDp_Date_Time.getCurrentSysdate  where user_id = ? ");
            log.debug("Statement is prepared");
            ps.setString(1, ECSessionContext.getUserId(ctx.getCallerPrincipal().getName()));
            int result = ps.executeUpdate();
            log.debug("Updated " + result + " rows");
            // Zero or several matching rows roll the increment back; SQL and naming errors are
            // only logged, so the method returns normally in those cases.
            if (result != 1)
            {
                if (result > 1)
                {
                    log.fatal("There are more than 1 user with the same name");
                }
                ctx.setRollbackOnly();
            }
        } catch (SQLException se)
        {
            log.fatal("Sql error occured " + se.getMessage(), se);
        } catch (NamingException ne)
        {
            log.fatal("Could not find the dataSource.", ne);
        } finally
        {
            ConnectionFactory.cleanUp(con, ps, null);
        }
    }

    /**
     *
     * Clear the count of login failures
     *
     */
    @SuppressWarnings("nls")
    @Override
    public void resetLoginFailure()
    {
        Connection con = null;
        PreparedStatement ps = null;
        try
        {
            con = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
            // Sets the count to 0, whereas changePassword sets it to null; addLoginFailure's nvl
            // treats both as zero.
            ps = con.prepareStatement("update tv_t_basis_user set failed_login_attempts = 0, last_updated_by = last_updated_by, last_updated_date = EcDp_Date_Time.getCurrentSysdate where user_id = ? ");
            log.debug("Statement is prepared");
            ps.setString(1, ECSessionContext.getUserId(ctx.getCallerPrincipal().getName()));
            int result = ps.executeUpdate();
            log.debug("Updated " + result + " rows");
            // As in addLoginFailure, anything but one updated row rolls the change back.
            if (result != 1)
            {
                if (result > 1)
                {
                    log.fatal("There are more than 1 user with the same name");
                }
                ctx.setRollbackOnly();
            }
        } catch (SQLException se)
        {
            log.fatal("Sql error occured " + se.getMessage(), se);
        } catch (NamingException ne)
        {
            log.fatal("Could not find the dataSource.", ne);
        } finally
        {
            ConnectionFactory.cleanUp(con, ps, null);
        }
    }

    /**
     *
     * Returns the user's name, password expiry date and login failure count.
     *
     * @return the XML
     * @exception UserException
     *
     *          <user> <name></name> <passwordexpiredate></passwordexpiredate> <loginfailures></loginfailures> </user>
     *
     */
    @SuppressWarnings("nls")
    @Override
    public String getUserStatus() throws UserException
    {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            con = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
            ps = con.prepareStatement("select user_id, to_char(password_expiry_date, 'YYYYMMDD'), failed_login_attempts  from tv_t_basis_user where user_id = ? ");
            log.debug("Statement is prepared");
            ps.setString(1, ECSessionContext.getUserId(ctx.getCallerPrincipal().getName()));
            rs = ps.executeQuery();
            log.debug("Got resultset");
            // Values are put into the XML text exactly as read from the row.
            String result = "<user>\n";
            if (!rs.next())
            {
                throw new UserException("Not user found");
            }
            result += "\t<name>" + rs.getString(1) + "</name>\n";
            // A null expiry date appears as the text null, because string concatenation renders it
            // that way.
            result += "\t<passwordexpiredate>" + rs.getString(2) + "</passwordexpiredate>\n";
            // getInt returns 0 for a null failed_login_attempts, so a user with no recorded
            // failures shows 0.
            result += "\t<loginfailures>" + rs.getInt(3) + "</loginfailures>\n";
            result += "</user>\n";
            return result;
        } catch (SQLException se)
        {
            log.fatal("Sql error occured " + se.getMessage(), se);
            throw new UserException(se.getMessage());
        } catch (NamingException ne)
        {
            log.fatal("Could not find the dataSource.", ne);
            throw new UserException(ne.getMessage());
        } finally
        {
            ConnectionFactory.cleanUp(con, ps, rs);
        }
    }

    /**
     * Reads the doespasswordexpire customise property for the current date; only a value equal to
     * true ignoring case, e.g. TRUE, enables expiry, while yes, null or a lookup failure gives
     * false.
     */
    private boolean doesPasswordExpire()
    {
        try
        {
            String key = "/com/ec/security/user/doespasswordexpire";
            CustomiseView view = CustomiseMgr.getCustomiseView();
            CustomiseProperty property = view.getProperty(key);
            String expire = property.getValueString(new Date(new java.util.Date().getTime()));
            log.debug("Password expire: [" + expire + "]");
            if (!"true".equalsIgnoreCase(expire))
            {
                return false;
            }
            return true;
        } catch (FinderException | NamingException e)
        {
            log.error("Failed to read customise property", e);
            return false;
        }

    }

    /**
     * Returns the expiry period in days as a string for direct use in SQL. Text that does not
     * parse as an unsigned integer, such as -5, abc, an empty string or null, and any lookup
     * failure fall back to 30; a value of 45 is returned as 45.
     */
    private String getPasswordExpiryPeriod()
    {
        String defaultExpiryPeriod = "30";
        String key = "/com/ec/security/user/passwordexpirydays";
        try
        {
            CustomiseView view = CustomiseMgr.getCustomiseView();
            CustomiseProperty property = view.getProperty(key);
            String expire = property.getValueString(new Date(new java.util.Date().getTime()));
            log.debug("Password expire days: [" + expire + "]");
            try
            {
                // The parsed number is discarded, because parsing serves only as a check and the
                // original string is returned.
                Integer.parseUnsignedInt(expire);
                return expire;
            } catch (NumberFormatException e)
            { /* ignore */
            }
            return defaultExpiryPeriod;
        } catch (FinderException | NamingException e)
        {
            log.warn("Failed to read customise property for [" + key + "]. Returning default [" + defaultExpiryPeriod + "] days.");
            return defaultExpiryPeriod;
        }
    }
}
