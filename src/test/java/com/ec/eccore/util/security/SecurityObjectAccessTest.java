/*
 * Logs in one user whose role has level 20 on a function object and level 40 on a class object
 * below it with an OBJECT_ID partition. It then reads that access through the ObjectAccess bean
 * and the static ObjectAccessMgr helpers. An ObjectAccessInfo taken from the bean keeps its loaded
 * levels until setAccessConfigDirty for the user, or flushRoleCache for one of the user's roles,
 * makes it reload. Tests that change access rows restore level 20 and mark the user dirty again,
 * because all the tests share the one login and its cached access.
 */
package com.ec.eccore.util.security;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.frmw.scheduler.model.LoginHelper;

import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** The object access of a logged-in user, through the ObjectAccess bean and ObjectAccessMgr. */
public class SecurityObjectAccessTest {

    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values (?, 1, 'Y')", "A1_USER");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "A1_USER", "A1_ROLE");
        update("insert into t_basis_object (object_id, app_id, object_name) values (?, 1, ?)", 9301, "/frmw/A1/func");
        // func_object_id links the class object 9302 to the function object 9301.
        update("insert into t_basis_object (object_id, app_id, object_name, func_object_id) values (?, 1, ?, ?)", 9302, "A1.Class", 9301);
        // Access 9301 gives A1_ROLE level 20 on the function path, and access 9302 gives level 40
        // on the class, which is named again in class_name.
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (?, ?, 1, ?, ?)", 9301, "A1_ROLE", 20, 9301);
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id, class_name) values (?, ?, 1, ?, ?, ?)",
                9302, "A1_ROLE", 40, 9302, "A1.Class");
        // The partition restricts the class access to OBJECT_ID = X1, which the first test reads
        // back.
        update("insert into t_basis_object_partition (t_basis_access_id, attribute_name, attribute_text, operator) values (?, ?, ?, ?)",
                9302, "OBJECT_ID", "X1", "=");
        assertTrue(login.login("A1_USER"));
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    private static ObjectAccess bean() throws Exception {
        return InitialContext.doLookup(ObjectAccess.JNDI_GLOBAL_NAME);
    }

    @Test
    public void levelsAndPartitionsOfTheUsersRoles() throws Exception {
        ObjectAccessInfo info = bean().getObjectAccess();
        // A deeper path with a query string still gets the level of the /frmw/A1/func object above
        // it, 20.
        assertEquals(20, info.getAccessLevel("/frmw/A1/func/screen/sub?x=1"));
        // A path followed by ;A1.Class resolves to the class access, 40, instead of the function's
        // 20.
        assertEquals(40, info.getAccessLevel("/frmw/A1/func/screen;A1.Class"));
        // The partition is found by function path and class name; the first property of its first
        // class partition holds the seeded attribute, operator and value.
        PartitionProperty p = info.getPartition("/frmw/A1/func", "A1.Class").getClassPartitionList().get(0).getPartionProperties().get(0);
        assertEquals("OBJECT_ID = X1", p.getAttribute() + " " + p.getOperator() + " " + p.getValue());
        // A path with no object and a null path both give 0, the same as the default level here.
        assertEquals(0, info.getAccessLevel("/frmw/other"));
        assertEquals(0, info.getAccessLevel(null));
        assertEquals(0, info.getDefaultAccessLevel());
    }

    @Test
    public void thresholdPicksByLevel() throws Exception {
        // With the user at level 20, threshold 20 gives the second value and threshold 30 the
        // first, so the first value is chosen when the level is below the threshold.
        assertEquals("ge", ObjectAccessMgr.caseAccessLevelThreshold("/frmw/A1/func", "20", "less", "ge"));
        assertEquals("less", ObjectAccessMgr.caseAccessLevelThreshold("/frmw/A1/func", "30", "less", "ge"));
        // not a number: the default threshold 10
        assertEquals("ge", ObjectAccessMgr.caseAccessLevelThreshold("/frmw/A1/func", "abc", "less", "ge"));
    }

    @Test
    public void flushesReloadChangedAccess() throws Exception {
        ObjectAccessInfo info = bean().getObjectAccess();
        // This loads and caches the level; the direct update below changes only the database.
        assertEquals(20, info.getAccessLevel("/frmw/A1/func"));
        update("update t_basis_access set level_id = 60 where t_basis_access_id = ?", 9301);
        // Still 20, because info holds the levels it loaded.
        assertEquals(20, info.getAccessLevel("/frmw/A1/func"));
        // Marking the user dirty makes the same info object return the new level 60.
        bean().setAccessConfigDirty("A1_USER");
        assertEquals(60, info.getAccessLevel("/frmw/A1/func"));

        update("update t_basis_access set level_id = 10 where t_basis_access_id = ?", 9301);
        // Flushing a role the user lacks leaves the cached 60; flushing A1_ROLE reloads and gives
        // 10.
        ObjectAccessMgr.flushRoleCache("OTHER_ROLE");
        assertEquals(60, info.getAccessLevel("/frmw/A1/func"));
        ObjectAccessMgr.flushRoleCache("A1_ROLE");
        assertEquals(10, info.getAccessLevel("/frmw/A1/func"));
        // Restores level 20 and reloads, so the other tests see the seeded level.
        update("update t_basis_access set level_id = 20 where t_basis_access_id = ?", 9301);
        bean().setAccessConfigDirty("A1_USER");
    }

    @Test
    public void positiveAccessGivesUnknownObjects999() throws Exception {
        String key = "/com/ec/eccore/util/security/positiveAccess";
        update("insert into ctrl_property_meta (key, version_type, datatype) values (?, 'USER', 'STRING')", key);
        // The property is USER-versioned and set to Y for A1_USER only, under property number
        // 9301.
        update("insert into ctrl_property (property_no, key, user_id, value_string) values (?, ?, ?, 'Y')", 9301, key, "A1_USER");
        try {
            // The dirty mark makes the bean reload with the new property before getObjectAccess is
            // called.
            bean().setAccessConfigDirty("A1_USER");
            ObjectAccessInfo info = bean().getObjectAccess();
            // With the property on, an object that is not configured gives NO_ACCESS_FOUND instead
            // of 0, while the configured object keeps its level 20.
            assertEquals(ObjectAccessInfo.NO_ACCESS_FOUND, info.getAccessLevel("/frmw/other"));
            assertEquals(20, info.getAccessLevel("/frmw/A1/func"));
        } finally {
            // The property rows are removed and the user marked dirty even when an assertion
            // fails, so the other tests see the default 0 again.
            update("delete from ctrl_property where property_no = ?", 9301);
            update("delete from ctrl_property_meta where key = ?", key);
            bean().setAccessConfigDirty("A1_USER");
        }
    }
}
