package com.ec.frmw.systemmessage;

import static com.ec.TestDatabase.count;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.security.loginmodule.PasswordHelper;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.EJBException;
import javax.ejb.ObjectNotFoundException;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** System messages through SystemMessageEJB's local home, stored by the helper and found by the finder. */
public class SystemMessageRunTest {

    /**
     * One login serves the whole class. start() logs in, stop() logs out, and every EJB call runs
     * as M1_USER.
     */
    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active, password_login) values (?, 1, 'Y', ?)",
                "M1_USER", PasswordHelper.getPasswordDigest("M1_USER", "m1pass"));
        update("insert into t_basis_role (role_id, app_id, role_name) values (?, 1, ?)", "M1_ROLE", "Operators");
        update("insert into t_basis_role (role_id, app_id, role_name) values (?, 1, ?)", "M1_OTHER", "Others");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "M1_USER", "M1_ROLE");
        assertTrue(login.login("M1_USER"));
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    /**
     * Arguments are message, expiry and post date; null leaves that end of the period open.
     */
    private static SystemMessageLocal create(String msg, String expire, String post) throws Exception {
        SystemMessageEJBHome home = InitialContext.doLookup(SystemMessageEJB.JNDI_LOCAL_HOME_NAME);
        return home.create(msg, "Subject", expire, post);
    }

    private static SystemMessageFinderEJB finder() throws Exception {
        return InitialContext.doLookup(SystemMessageFinderEJB.JNDI_GLOBAL_NAME);
    }

    private static List<Integer> numbers(Collection<SystemMessagePK> keys) {
        return keys.stream().map(SystemMessagePK::getMessageNo).collect(Collectors.toList());
    }

    private static boolean unacknowledged(String messageNo) throws Exception {
        return numbers(finder().ejbFindUnAckMessages()).contains(Integer.valueOf(messageNo));
    }

    @Test
    public void messageIsCreatedShownToItsRoleAcknowledgedEditedAndDeleted() throws Exception {
        SystemMessageLocal m = create("Nightly run failed", DateHelper.getTomorrow(), DateHelper.getYesterday());
        String no = m.getMessageNo();
        // The role is passed as "M1_ROLE@appl1" but stored with role_id M1_ROLE.
        m.addRole("M1_ROLE@appl1", "Operators");
        assertEquals(1, count("select count(*) from syst_mess_role where message_no = ? and role_id = 'M1_ROLE'", no));
        assertTrue(unacknowledged(no));

        // The acknowledge row is checked only after updateSystemMessage().
        m.acknowledge();
        m.updateSystemMessage();
        assertEquals(1, count("select count(*) from syst_mess_acknowledge where message_no = ? and user_id = 'M1_USER'", no));
        assertFalse(unacknowledged(no));

        m.setMessage("Nightly run failed twice");
        assertEquals("Nightly run failed twice", m.getMessage());
        m.removeRole("M1_ROLE@appl1");
        assertEquals(0, count("select count(*) from syst_mess_role where message_no = ?", no));
        m.deleteSystemMessage();
        assertEquals(0, count("select count(*) from system_message where message_no = ?", no));
    }

    @Test
    public void findersKeepToTheUsersRolesAndTheMessagesPeriod() throws Exception {
        String now = DateHelper.SystemNow();
        // Of these four, only "Current" is unacknowledged for M1_USER. It was posted yesterday,
        // has no expiry and is sent to the user's role. The others are expired, not yet posted, or
        // sent to another role.
        SystemMessageLocal current = create("Current", null, DateHelper.getYesterday());
        SystemMessageLocal expired = create("Expired", DateHelper.getYesterday(), null);
        SystemMessageLocal future = create("Future", null, DateHelper.getTomorrow());
        SystemMessageLocal other = create("Other role", null, null);
        current.addRole("M1_ROLE@appl1", "Operators");
        expired.addRole("M1_ROLE@appl1", "Operators");
        future.addRole("M1_ROLE@appl1", "Operators");
        other.addRole("M1_OTHER@appl1", "Others");
        assertTrue(unacknowledged(current.getMessageNo()));
        assertFalse(unacknowledged(expired.getMessageNo()));
        assertFalse(unacknowledged(future.getMessageNo()));
        assertFalse(unacknowledged(other.getMessageNo()));

        SystemMessagePK pk = new SystemMessagePK(Integer.valueOf(other.getMessageNo()), ConnectionFactory.SYSTEM_NAME);
        // ejbFindMessages() also lists a message sent only to a role the user lacks.
        assertTrue(numbers(finder().ejbFindMessages()).contains(pk.getMessageNo()));
        assertTrue(finder().ejbFindMessages(DateHelper.getYesterday(now), DateHelper.getTomorrow(now)).contains(pk));
        // A period in 2000 holds none of the messages created here.
        assertTrue(finder().ejbFindMessages("2000-01-01T00:00:00", "2000-01-02T00:00:00").isEmpty());
        assertEquals(pk, finder().ejbFindByPrimaryKey(pk));
        try {
            // An unknown number such as -1 throws ObjectNotFoundException.
            finder().ejbFindByPrimaryKey(new SystemMessagePK(-1, ConnectionFactory.SYSTEM_NAME));
            fail();
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void messageWithRolesIsNotDeleted() throws Exception {
        SystemMessageLocal m = create("Kept", null, null);
        m.addRole("M1_ROLE@appl1", "Operators");
        // Deleting is refused while a role row still exists, and the message row stays.
        try {
            m.deleteSystemMessage();
            fail();
        } catch (EJBException expected) {
            assertEquals("Child record found.", expected.getMessage());
        }
        assertEquals(1, count("select count(*) from system_message where message_no = ?", m.getMessageNo()));
    }
}
