/*
 * Calls IsMasterEJB.changeObjects against a running server and checks the stored rows with direct
 * SQL. Setup adds user W3_IS with a role, a tv_w3_tag table described in dao_meta as class W3_TAG
 * with TAG_ID as its only key, a row T1 and a transfer-time row for tag 301, then logs W3_IS in.
 * All tests share this data, so each uses its own tag ids.
 */
package com.ec.eccommon.dao.model.ejb.is;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ec.eccore.controller.event.ErrorObject;
import com.ec.frmw.scheduler.model.LoginHelper;

import javax.naming.InitialContext;

import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** Integration upsert through IsMasterEJB.changeObjects, with the tag's TRANS_TARGET_TIME. */
public class IsMasterTest {

    /**
     * One instance for the class, so stop logs out the session that start opened.
     */
    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        // Must come first, since TestDatabase looks up its data source in the server's naming
        // context.
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values (?, 1, 'Y')", "W3_IS");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, 'W3_ROLE', 1)", "W3_IS");
        update("create table tv_w3_tag (tag_id varchar2(32) primary key, val number, daytime date,"
                + " created_by varchar2(30), last_updated_by varchar2(30))");
        update("insert into class (class_name, class_type) values ('W3_TAG', 'TABLE')");
        // Each row is property name, data type and is_key flag; only TAG_ID is a key.
        String[][] props = { { "TAG_ID", "STRING", "Y" }, { "VAL", "NUMBER", "N" }, { "DAYTIME", "DATE", "N" } };
        for (String[] p : props) {
            update("insert into dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, is_key)"
                    + " values ('W3_TAG', ?, 'TV_W3_TAG', ?, 'COLUMN', ?)", p[0], p[1], p[2]);
        }
        update("insert into tv_w3_tag (tag_id, val) values ('T1', 1)");
        // Only target_tagid is set here; the first test expects last_transfer to be filled in.
        update("insert into trans_target_time (target_tagid) values (301)");
        login.login("W3_IS"); // the module's in-VM login, as the scheduler logs its users in
    }

    @AfterClass
    public static void stop() throws Exception {
        // Logs out while the server is still running.
        login.logout();
        Server.stop();
    }

    /**
     * Declares all three W3_TAG properties in the class element and wraps the given objects after
     * it; the second argument is null in every call here.
     */
    private static ErrorObject change(String objects) throws Exception {
        IsMasterEJB bean = InitialContext.doLookup(IsMasterEJB.JNDI_GLOBAL_NAME);
        return bean.changeObjects(DocumentHelper.parseText("<data><class name='W3_TAG'><property name='TAG_ID'/>"
                + "<property name='VAL'/><property name='DAYTIME'/></class>" + objects + "</data>"), null);
    }

    @Test
    public void upsertsObjectsAndWritesTheTagsTransferTime() throws Exception {
        // T1 already exists and is updated, T2 is new and inserted; a null result means no errors.
        assertNull(change("<object name='W3_TAG'><property name='TAG_ID' datavalue='T1'/>"
                + "<property name='VAL' datavalue='2.5' tagid='301' time='2021-03-04T05:06:07'/>"
                + "<property name='DAYTIME' datavalue='2021-03-04T00:00:00'/></object>"
                + "<object name='W3_TAG'><property name='TAG_ID' datavalue='T2'/><property name='VAL' datavalue='7'/>"
                + "<property name='DAYTIME' datavalue='2021-03-05T00:00:00'/></object>"));
        // Update path: last_updated_by is W3_IS while created_by stays null; for the inserted T2,
        // created_by is W3_IS.
        assertEquals("2.5 W3_IS null", query("select val || ' ' || last_updated_by || ' ' || nvl(created_by, 'null') from tv_w3_tag where tag_id = 'T1'"));
        assertEquals("7 W3_IS 2021-03-05", query("select val || ' ' || created_by || ' ' || to_char(daytime, 'yyyy-mm-dd') from tv_w3_tag where tag_id = 'T2'"));
        // The tagid 301 and time attributes on T1's VAL end up in trans_target_time.
        assertEquals("2021-03-04 05:06:07", query("select to_char(last_transfer, 'yyyy-mm-dd hh24:mi:ss') from trans_target_time where target_tagid = 301"));
    }

    @Test
    public void reportsUnknownAttributeAndMissingKey() throws Exception {
        IsMasterEJB bean = InitialContext.doLookup(IsMasterEJB.JNDI_GLOBAL_NAME);
        ErrorObject unknown = bean.changeObjects(DocumentHelper.parseText("<data><class name='W3_TAG'><property name='NOPE'/></class>"
                + "<object name='W3_TAG'><property name='NOPE' datavalue='1'/></object></data>"), null);
        assertEquals("[The attribute [NOPE] was not found in class [W3_TAG]]", String.valueOf(unknown.getErrors()));

        // The first object lacks TAG_ID, yet the second is still written: one error, no row with
        // VAL 3, T3 holding 4.
        ErrorObject noKey = change("<object name='W3_TAG'><property name='VAL' datavalue='3'/></object>"
                + "<object name='W3_TAG'><property name='TAG_ID' datavalue='T3'/><property name='VAL' datavalue='4'/></object>");
        assertEquals("[Missing value for primary key [TAG_ID] on object]", String.valueOf(noKey.getErrors()));
        assertEquals("0", query("select count(*) from tv_w3_tag where val = 3"));
        assertEquals("4", query("select val from tv_w3_tag where tag_id = 'T3'"));
    }

    @Test
    public void updatesAClassGivenOnlyByItsKey() throws Exception {
        IsMasterEJB bean = InitialContext.doLookup(IsMasterEJB.JNDI_GLOBAL_NAME);
        update("insert into tv_w3_tag (tag_id, val) values ('T4', 5)");
        // Only the key is declared and given, yet the row counts as updated: VAL stays 5 and
        // last_updated_by becomes W3_IS.
        assertNull(bean.changeObjects(DocumentHelper.parseText("<data><class name='W3_TAG'><property name='TAG_ID'/></class>"
                + "<object name='W3_TAG'><property name='TAG_ID' datavalue='T4'/></object></data>"), null));
        assertEquals("5 W3_IS", query("select val || ' ' || last_updated_by from tv_w3_tag where tag_id = 'T4'"));
    }
}
