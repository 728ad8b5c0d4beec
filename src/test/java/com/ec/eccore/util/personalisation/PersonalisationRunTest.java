/*
 * Logs in one user for the class, then stores, reads, replaces and removes screen state through
 * the PersonalisationMgr singleton, keyed by a prefix and a name. Calls without a user id act on
 * the logged-in user. For that reason the login in start must come before the tests, and the
 * logout in stop after them.
 */
package com.ec.eccore.util.personalisation;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.frmw.scheduler.model.LoginHelper;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** Screen state stored, read and removed per user through PersonalisationMgr and Personalisation. */
public class PersonalisationRunTest {

    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values ('U2_USER', 1, 'Y')");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values ('U2_USER', 'U2_ROLE', 1)");
        // The three-argument calls below store for whoever is logged in here, so this login must
        // succeed before they run.
        assertTrue(login.login("U2_USER"));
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
        // Storing again under the same prefix and name replaces the value, so sort ends as B
        // rather than as a second row.
        mgr.storeState("u2.grid.", "sort", "B");
        // The four-argument form stores for the named user, which is why getAllState for U2_OTHER
        // sees only C.
        mgr.storeState("u2.grid.", "sort", "C", "U2_OTHER");

        assertEquals("<cols>A,B</cols>", mgr.getState("u2.grid.", "columns"));
        assertEquals("B", mgr.getState("u2.grid.", "sort"));
        assertEquals(Arrays.asList("C"), mgr.getAllState("u2.grid.", "U2_OTHER"));
        // getAllState returns the values in the order checked here: columns first, then sort.
        assertEquals(Arrays.asList("<cols>A,B</cols>", "B"), mgr.getAllState("u2.grid.", "U2_USER"));
        assertNull(mgr.getState("u2.grid.", "filter"));

        // Removing by prefix and user clears only the rows of U2_USER; the C stored for U2_OTHER
        // stays, as the check after the next one confirms.
        mgr.removeState("u2.grid.", "U2_USER");
        assertTrue(mgr.getAllState("u2.grid.").isEmpty());
        assertEquals(Arrays.asList("C"), mgr.getAllState("u2.grid.", "U2_OTHER"));
    }

    @Test
    public void keyIsMandatory() throws Exception {
        try {
            // A null key is refused with PersonalisationException carrying the message checked
            // below.
            PersonalisationMgr.getInstance().storeState(null, "sort", "A");
            fail();
        } catch (PersonalisationException expected) {
            assertEquals("Key is mandatory", expected.getMessage());
        }
    }
}
