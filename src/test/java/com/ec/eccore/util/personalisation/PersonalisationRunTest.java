package com.ec.eccore.util.personalisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.util.security.loginmodule.InVMLoginModule;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;

import javax.naming.InitialContext;
import javax.security.auth.login.LoginContext;
import javax.sql.DataSource;

import org.jboss.security.auth.callback.UsernamePasswordHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** Job U2: screen state stored, read and removed per user through PersonalisationMgr and Personalisation. */
public class PersonalisationRunTest {

    private static LoginContext login;

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        DataSource ds = InitialContext.doLookup(ConnectionFactory.JNDI_ECDS);
        try (Connection c = ds.getConnection(); PreparedStatement ps = c.prepareStatement("insert into t_basis_user (user_id, app_id, active) values ('U2_USER', 1, 'Y')");
                PreparedStatement role = c.prepareStatement("insert into t_basis_userrole (user_id, role_id, app_id) values ('U2_USER', 'U2_ROLE', 1)")) {
            ps.executeUpdate();
            role.executeUpdate();
        }
        login = new LoginContext("client-login", new UsernamePasswordHandler("U2_USER", InVMLoginModule.getExternalUserPassword("U2_USER")));
        login.login();
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    @Test
    public void stateIsStoredReadReplacedAndRemovedPerUser() throws Exception {
        PersonalisationMgr mgr = PersonalisationMgr.getInstance();
        mgr.storeState("u2.grid.", "columns", "<cols>A,B</cols>");
        mgr.storeState("u2.grid.", "sort", "A");
        mgr.storeState("u2.grid.", "sort", "B");
        mgr.storeState("u2.grid.", "sort", "C", "U2_OTHER");

        assertEquals("<cols>A,B</cols>", mgr.getState("u2.grid.", "columns"));
        assertEquals("B", mgr.getState("u2.grid.", "sort"));
        assertEquals(Arrays.asList("C"), mgr.getAllState("u2.grid.", "U2_OTHER"));
        assertEquals(Arrays.asList("<cols>A,B</cols>", "B"), mgr.getAllState("u2.grid.", "U2_USER"));
        assertNull(mgr.getState("u2.grid.", "filter"));

        mgr.removeState("u2.grid.", "U2_USER");
        assertTrue(mgr.getAllState("u2.grid.").isEmpty());
        assertEquals(Arrays.asList("C"), mgr.getAllState("u2.grid.", "U2_OTHER"));
    }

    @Test
    public void keyIsMandatory() throws Exception {
        try {
            PersonalisationMgr.getInstance().storeState(null, "sort", "A");
            fail();
        } catch (PersonalisationException expected) {
            assertEquals("Key is mandatory", expected.getMessage());
        }
    }
}
