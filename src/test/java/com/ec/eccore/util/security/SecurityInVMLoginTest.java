/*
 * Seeds an active user with a role, an inactive user with the same role and an active user without
 * a role. It then logs in through the client-login configuration and calls the
 * ECSessionContextHelper bean to see which caller the container passes on. The first test logs in
 * with LoginHelper and checks the principal, user id and roles. refused logs in with a given user
 * and password and expects the bean call, not the login, to fail.
 */
package com.ec.eccore.util.security;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.util.security.loginmodule.InVMLoginModule;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.session.ejb.ECSessionContextHelper;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.util.Arrays;
import java.util.HashSet;

import javax.ejb.EJBAccessException;
import javax.naming.InitialContext;
import javax.security.auth.login.LoginContext;

import org.jboss.security.auth.callback.UsernamePasswordHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** The scheduler's in-VM login (client-login, checked by InVMLoginModule in energyx) and the caller beans see. */
public class SecurityInVMLoginTest {

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values (?, 1, 'Y')", "A3_USER");
        update("insert into t_basis_user (user_id, app_id, active) values (?, 1, 'N')", "A3_INACTIVE");
        update("insert into t_basis_user (user_id, app_id, active) values (?, 1, 'Y')", "A3_NOROLE");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "A3_USER", "A3_ROLE");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "A3_INACTIVE", "A3_ROLE");
    }

    @AfterClass
    public static void stop() throws Exception {
        Server.stop();
    }

    private static ECSessionContextHelper caller() throws Exception {
        return InitialContext.doLookup(ECSessionContextHelper.JNDI_GLOBAL_NAME);
    }

    @Test
    public void scheduleUserIsTheBeansCaller() throws Exception {
        LoginHelper login = new LoginHelper();
        // The login name carries an @EC suffix; the principal keeps it, while
        // ECSessionContext.getUserId gives the id without it.
        assertTrue(login.login("A3_USER@EC"));
        try {
            assertEquals("A3_USER@EC", caller().getPrincipal().getName());
            assertEquals("A3_USER", ECSessionContext.getUserId());
            // Besides the database role A3_ROLE, the caller also holds WEB and ROOT.
            assertEquals(new HashSet<>(Arrays.asList("A3_ROLE", "WEB", "ROOT")), ECSessionContext.getUserRoles());
        } finally {
            login.logout();
        }
    }

    @Test
    public void inactiveRolelessAndWrongPasswordAreRefused() throws Exception {
        for (String user : new String[] { "A3_INACTIVE", "A3_NOROLE", "A3_NOBODY" }) {
            // Each user is tried with the external password InVMLoginModule computes for that same
            // user, so only the user's state (inactive, roleless or unknown) can cause the
            // refusal.
            refused(user, InVMLoginModule.getExternalUserPassword(user));
        }
        // Neither a password computed for another user nor an empty one may be accepted for
        // A3_USER.
        refused("A3_USER", InVMLoginModule.getExternalUserPassword("A3_OTHER"));
        refused("A3_USER", "");
    }

    private static void refused(String user, String password) throws Exception {
        LoginContext lc = new LoginContext("client-login", new UsernamePasswordHandler(user, password));
        // The client-side login is expected to succeed; the identity is only checked once the bean
        // is called, which is where the failure is looked for.
        lc.login();
        try {
            caller().getPrincipal();
            fail(user + " was let in");
        } catch (EJBAccessException expected) {
            // energyx refused the identity at the bean call
        } finally {
            // Logging out in finally keeps a refused identity from carrying over to the next user
            // in the loop.
            lc.logout();
        }
    }
}
