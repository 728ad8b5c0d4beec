/*
 * Tests the generic DAO screen layer against an in-VM server. setUp runs once, when user W2_DAO is
 * missing. It builds five classes, each a W2T_ table behind a writable view with an empty journal
 * copy and DAO_META rows, plus access rows, partitions, unit conversion, translation, validation
 * limits and presentation rules. Reads go through render, which wraps a query in a GenericDaoModel
 * renderer and runs it on QueryControllerBean with an event from viewEvent. Writes go through
 * save, which runs business action configs on BusinessController. Rows written by one test stay
 * for the others, since nothing is cleaned up between tests.
 */
package com.ec.eccommon.genericmodel.model.web;

import static com.ec.TestDatabase.update;
import static com.ec.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.controller.ejb.QueryControllerBean;
import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.view.web.ViewEventException;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.servlet.http.HttpSession;

import com.ec.eccore.controller.ejb.BusinessController;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.model.Action;
import com.ec.eccommon.dao.model.ejb.presentation.ClearConfigCacheAction;
import com.ec.eccommon.dao.model.ejb.validation.NotEditableTransformer;
import com.ec.eccommon.genericmodel.model.ejb.GenericDaoBusinessAction;
import com.ec.eccommon.genericmodel.model.ejb.SimpleCrossTabSaveAction;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/**
 * Class data read through GenericDaoModel (as QueryControllerBean runs it), saved through
 * GenericDaoBusinessAction (as BusinessController runs it), cross-tab, revision history, presentation syntax.
 */
public class DaoClassDataTest {

    /**
     * Used as the view ID of read events, the state ID of saves and the object name of access
     * rows. The /part and /all suffixes name two more screens with partitioned access.
     */
    static final String URL = "/com.ec.w2/dao";
    /**
     * Record columns appended to every class table. Views and journals are built with select *, so
     * they carry these columns too.
     */
    static final String REC = ", record_status VARCHAR2(1), created_by VARCHAR2(30), created_date DATE, last_updated_by VARCHAR2(30),"
            + " last_updated_date DATE, rev_no NUMBER, rev_text VARCHAR2(2000), approval_state VARCHAR2(1), approval_by VARCHAR2(30),"
            + " approval_date DATE, rec_id VARCHAR2(32)";
    /**
     * One helper shared by start and stop, so stop logs out the session that start opened.
     */
    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        // Seeds only when W2_DAO is absent, so a database that already holds the rows is not
        // seeded twice. The count is compared through toString, whatever number type value
        // returns.
        if (value("select count(*) from t_basis_user where user_id = 'W2_DAO'").toString().equals("0")) {
            setUp();
        }
        // A failed login fails the whole class before any test runs.
        assertTrue(login.login("W2_DAO@EC"));
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    /** User, access, and one class of each date handling with its source view, journal and DAO_META rows. */
    static void setUp() throws Exception {
        update("insert into t_basis_user (user_id, app_id, active) values ('W2_DAO', 1, 'Y')");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values ('W2_DAO', 'W2_ROLE', 1)");
        // Screen object 9201 is URL itself. W2_ROLE gets level 60 on it, with no partition rows.
        update("insert into t_basis_object (object_id, app_id, object_name) values (9201, 1, ?)", URL);
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (9201, 'W2_ROLE', 1, 60, 9201)");
        // Five classes: W2_NONE and W2_XTAB of type TABLE, W2_DAY and W2_PERIOD of type DATA (a
        // day key, and periods with END_DATE), and W2_OBJ of type OBJECT. Each props entry is
        // name:type:key for cls.
        cls("W2_NONE", "TABLE", "TV_", "CODE VARCHAR2(32) PRIMARY KEY, NAME VARCHAR2(240), QTY NUMBER, OBJECT_ID VARCHAR2(32)",
                "CODE:STRING:Y", "NAME:STRING:N", "QTY:NUMBER:N", "OBJECT_ID:STRING:N");
        cls("W2_DAY", "DATA", "DV_", "OBJECT_ID VARCHAR2(32), DAYTIME DATE, QTY NUMBER, PRIMARY KEY (OBJECT_ID, DAYTIME)",
                "OBJECT_ID:STRING:Y", "DAYTIME:DATE:Y", "QTY:NUMBER:N");
        cls("W2_PERIOD", "DATA", "DV_",
                "OBJECT_ID VARCHAR2(32), DAYTIME DATE, END_DATE DATE, QTY NUMBER, CLASS_NAME VARCHAR2(32) DEFAULT 'W2_PERIOD', PRIMARY KEY (OBJECT_ID, DAYTIME)",
                "OBJECT_ID:STRING:Y", "DAYTIME:DATE:Y", "END_DATE:DATE:N", "QTY:NUMBER:N");
        cls("W2_OBJ", "OBJECT", "OV_", "OBJECT_ID VARCHAR2(32) PRIMARY KEY, DAYTIME DATE, END_DATE DATE, OBJECT_START_DATE DATE,"
                + " OBJECT_END_DATE DATE, NAME VARCHAR2(240)", "OBJECT_ID:STRING:Y", "DAYTIME:DATE:N", "NAME:STRING:N");
        cls("W2_XTAB", "TABLE", "TV_", "CELL_ID VARCHAR2(32) PRIMARY KEY, ROW_NAME VARCHAR2(32), X_ID VARCHAR2(32), X_SORT_ORDER NUMBER,"
                + " X_LABEL VARCHAR2(32), X_VALUE NUMBER, OBJECT_ID VARCHAR2(32)", "CELL_ID:STRING:Y", "ROW_NAME:STRING:N", "X_ID:STRING:N", "X_SORT_ORDER:INTEGER:N",
                "X_LABEL:STRING:N", "X_VALUE:NUMBER:N");
        // viewcol=3 on X_VALUE, which the cross-tab read expects to find on its generated X_FEB
        // column.
        update("update dao_meta set attributes = 'viewcol=3' where class_name = 'W2_XTAB' and property_name = 'X_VALUE'");
        update("insert into t_basis_object (object_id, app_id, object_name) values (9202, 1, ?)", URL + "/part");
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (9202, 'W2_ROLE', 1, 60, 9202)");
        // A second, level-10 access row on /part. Its two partitions, OBJECT_ID = O1 and DAYTIME =
        // 2020-02-01, restrict W2_PERIOD on that screen.
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (9203, 'W2_ROLE', 1, 10, 9202)");
        update("insert into t_basis_object_partition (t_basis_access_id, attribute_name, attribute_text, operator) values (9203, 'OBJECT_ID', 'O1', '=')");
        update("insert into t_basis_object_partition (t_basis_access_id, attribute_name, attribute_text, operator) values (9203, 'DAYTIME', '2020-02-01', '=')");
        update("insert into t_basis_object (object_id, app_id, object_name) values (9203, 1, ?)", URL + "/all");
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (9204, 'W2_ROLE', 1, 60, 9203)");
        // On /all, one level-10 row grants OBJECT_ID with operator ALL and another restricts to
        // O1. The test expects ALL to win, giving as many rows as the unrestricted screen.
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (9205, 'W2_ROLE', 1, 10, 9203)");
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (9206, 'W2_ROLE', 1, 10, 9203)");
        update("insert into t_basis_object_partition (t_basis_access_id, attribute_name, attribute_text, operator) values (9205, 'OBJECT_ID', null, 'ALL')");
        update("insert into t_basis_object_partition (t_basis_access_id, attribute_name, attribute_text, operator) values (9206, 'OBJECT_ID', 'O1', '=')");
        // QTY of W2_PERIOD is stored in W2M3 and shown in W2L, with factor 1000 from 2000. So a
        // stored 7 reads as 7000, and an entered 2500 is saved as 2.5.
        update("update dao_meta set attributes = 'dataunit=W2M3;viewunit=W2L' where class_name = 'W2_PERIOD' and property_name = 'QTY'");
        update("insert into ctrl_unit_conversion (from_unit, to_unit, daytime, mult_fact) values ('W2M3', 'W2L', to_date('2000-01-01', 'yyyy-mm-dd'), 1000)");
        // NAME of W2_OBJ is translated. Source text 'Object one' maps to 'Object 1' under language
        // 9201.
        update("update dao_meta set attributes = 'viewtranslate=true' where class_name = 'W2_OBJ' and property_name = 'NAME'");
        update("insert into t_basis_language (language_id, language) values (9201, 'GB')");
        update("insert into t_basis_language_source (source_id, source_text) values (9201, 'Object one')");
        update("insert into t_basis_language_target (language_id, source_id, target_text) values (9201, 9201, 'Object 1')");
        // OBJECT_ID of W2_DAY is not editable from 2019. QTY warns above 5.5 and errors above 100,
        // so 6 gets a warning and 500 is refused.
        update("insert into class_attribute (class_name, attribute_name) values ('W2_DAY', 'QTY')");
        update("insert into class_attribute (class_name, attribute_name) values ('W2_DAY', 'OBJECT_ID')");
        update("insert into class_attr_editable (class_name, attribute_name, daytime, not_editable_ind) values"
                + " ('W2_DAY', 'OBJECT_ID', to_date('2019-01-01', 'yyyy-mm-dd'), 'Y')");
        update("insert into class_attr_validation (class_name, attribute_name, daytime, warn_max, err_max) values"
                + " ('W2_DAY', 'QTY', to_date('2019-01-01', 'yyyy-mm-dd'), 5.5, 100)");
        // Row A was last updated 2020-01-01 at rev 1, with a journal row named Alf at rev 0. The
        // save tests send that date for their concurrency check, and the revision read expects
        // both rows.
        update("insert into w2t_none (code, name, qty, record_status, last_updated_date, rev_no, object_id) values ('A', 'Alpha', 1, 'P', to_date('2020-01-01', 'yyyy-mm-dd'), 1, 'O1')");
        update("insert into tv_w2_none_jn (code, name, qty, record_status, created_by, created_date, rev_no) values ('A', 'Alf', 1, 'P', 'W2_DAO', to_date('2019-12-01', 'yyyy-mm-dd'), 0)");
        // Three cells, inserted out of order: R1 has JAN 10 and FEB 20, and R2 has JAN 30. JAN
        // sorts 1 and FEB sorts 2, and each label is the x_id plus ' label'.
        for (String[] x : new String[][] { { "3", "R2", "JAN", "1", "30" }, { "2", "R1", "FEB", "2", "20" }, { "1", "R1", "JAN", "1", "10" } }) {
            update("insert into w2t_xtab (cell_id, row_name, x_id, x_sort_order, x_label, x_value, record_status, last_updated_date)"
                    + " values (?, ?, ?, ?, ?, ?, 'P', to_date('2020-01-01', 'yyyy-mm-dd'))", x[0], x[1], x[2], x[3], x[2] + " label", x[4]);
        }
        // Cell 3 (row R2) shares object O1 with W2_NONE row A. That shared object is how the owner
        // join with ROW_NAME = R2 finds A.
        update("update w2t_xtab set object_id = 'O1' where cell_id = '3'");
        // The presentation code W2_LABEL maps to the viewlabel attribute. W2_NONE gets three
        // rules: NAME for this screen only, QTY for any screen, and CODE only when navigator
        // object A1 is chosen.
        update("insert into prosty_codes (code_type, code, alt_code) values ('CLASS_ATTRIBUTE_PRES_NAME', 'W2_LABEL', 'viewlabel')");
        update("insert into class_attr_pres_config (class_name, attribute_name, component_url, pres_attribute_name, pres_attribute_value)"
                + " values ('W2_NONE', 'NAME', ?, 'W2_LABEL', 'Name here')", URL);
        update("insert into class_attr_pres_config (class_name, attribute_name, pres_attribute_name, pres_attribute_value)"
                + " values ('W2_NONE', 'QTY', 'W2_LABEL', 'Quantity')");
        update("insert into class_attr_pres_config (class_name, attribute_name, object_ref_id, pres_attribute_name, pres_attribute_value)"
                + " values ('W2_NONE', 'CODE', 'A1', 'W2_LABEL', 'Code in area one')");
        // O1's class and its version both start 2019-01-01, so the OBJECTS query returns the id
        // O1$2019-01-01T00:00:00.
        update("insert into objects (object_id, class_name, start_date) values ('O1', 'W2_OBJ', to_date('2019-01-01', 'yyyy-mm-dd'))");
        update("insert into objects_version (object_id, daytime, name) values ('O1', to_date('2019-01-01', 'yyyy-mm-dd'), 'Object one')");
        update("insert into w2t_none (code, name, qty, record_status, last_updated_date) values ('C', 'Gamma', 3, 'P', to_date('2020-01-01', 'yyyy-mm-dd'))");
        // B is the only W2_NONE row with record status A. The others are P.
        update("insert into w2t_none (code, name, qty, record_status) values ('B', 'Beta', 2, 'A')");
        // Two days of O1 with QTY 5 and 6, one on each side of the 5.5 warning maximum.
        update("insert into w2t_day (object_id, daytime, qty, record_status) values ('O1', to_date('2020-01-01', 'yyyy-mm-dd'), 5, 'P')");
        update("insert into w2t_day (object_id, daytime, qty, record_status) values ('O1', to_date('2020-01-02', 'yyyy-mm-dd'), 6, 'P')");
        // O1's January period (QTY 7) ends 2020-02-01 and its next period (8) is open-ended. O2's
        // open period from January (9) also covers 2020-01-15.
        update("insert into w2t_period (object_id, daytime, end_date, qty, record_status) values"
                + " ('O1', to_date('2020-01-01', 'yyyy-mm-dd'), to_date('2020-02-01', 'yyyy-mm-dd'), 7, 'P')");
        update("insert into w2t_period (object_id, daytime, end_date, qty, record_status) values"
                + " ('O1', to_date('2020-02-01', 'yyyy-mm-dd'), null, 8, 'P')");
        update("insert into w2t_period (object_id, daytime, qty, record_status) values ('O2', to_date('2020-01-01', 'yyyy-mm-dd'), 9, 'P')");
        update("insert into w2t_obj (object_id, daytime, object_start_date, name, record_status) values"
                + " ('O1', to_date('2020-01-01', 'yyyy-mm-dd'), to_date('2019-01-01', 'yyyy-mm-dd'), 'Object one', 'P')");
    }

    /** A class: table W2T_name, source view prefix+name writable as Oracle's, journal prefix+name_JN, DAO_META rows name:type:key. */
    static void cls(String name, String type, String prefix, String columns, String... props) throws Exception {
        // substring(3) drops the W2_ prefix, so W2_NONE gets table W2T_NONE and view TV_W2_NONE.
        String view = prefix + name;
        update("create table W2T_" + name.substring(3) + " (" + columns + REC + ")");
        update("create view " + view + " as select * from W2T_" + name.substring(3));
        // The instead-of trigger hands each inserted, updated or deleted view row to the named
        // Java class, so DAO writes on the view reach the table.
        update("create trigger " + view + "_WRITE instead of insert, update, delete on " + view
                + " for each row call \"standin.db.ViewWriteTrigger\"");
        // The where 1 = 0 clause copies only the view's columns, leaving an empty journal that
        // setUp fills by hand.
        update("create table " + view + "_JN as select * from " + view + " where 1 = 0");
        update("insert into class (class_name, class_type, include_in_validation) values (?, ?, 'Y')", name, type);
        // sort_order runs 10, 20, 30 in props order, and the Y or N in f[2] becomes is_key.
        int order = 0;
        for (String p : props) {
            String[] f = p.split(":");
            update("insert into dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, is_key, sort_order)"
                    + " values (?, ?, ?, ?, 'COLUMN', ?, ?)", name, f[0], view, f[1], f[2], order += 10);
        }
    }

    /** A view event of the screen at URL in a web session, with the given request parameters. */
    static ViewEventImpl viewEvent(String... params) {
        // Session attributes live in this map for the life of the event. The proxy answers getId
        // with a fixed id, getAttribute and setAttribute through the map, and any other method
        // with null.
        Map<String, Object> attributes = new HashMap<>();
        HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
                (p, m, a) -> "getId".equals(m.getName()) ? "w2-session"
                        : "getAttribute".equals(m.getName()) ? attributes.get(a[0])
                        : "setAttribute".equals(m.getName()) ? attributes.put((String) a[0], a[1]) : null);
        ViewEventImpl event = new ViewEventImpl();
        event.setViewID(URL);
        event.setSession(session);
        // An empty data document. Tests replace it where navigator or RetrieveArgs content
        // matters.
        event.setDocument(DocumentHelper.createDocument(DocumentHelper.createElement("data")));
        for (int i = 0; i < params.length; i += 2) {
            event.setParameter(params[i], params[i + 1]);
        }
        return event;
    }

    /** Runs a renderer (its XML) the way the web tier does, through QueryControllerBean. */
    static Document render(String renderer, ViewEventImpl event) throws Exception {
        QueryControllerBean bean = InitialContext.doLookup(QueryControllerBean.JNDI_GLOBAL_NAME);
        // Runs the renderer element with a fresh, empty map and null as the last argument.
        return bean.executeRenderer(DocumentHelper.parseText(renderer).getRootElement(), new HashMap<>(), event, null);
    }

    /**
     * Tests add transformers or model arguments by string replacement on the closing tags of this
     * renderer.
     */
    static String daoModel(String query) {
        return "<renderer name='r'><model class='" + GenericDaoModel.class.getName() + "'>"
                + "<arg name='daoqueryxml' valuetype='subXml' value='data'>" + query + "</arg></model></renderer>";
    }

    @Test
    public void readsClassDataOfEachDateHandling() throws Exception {
        // Sorted by CODE. For a one-key class the object id is just the key value, such as B.
        Document none = render(daoModel("<data><class name='W2_NONE'/><query/><sort name='W2_NONE'><property name='CODE'/></sort></data>"), viewEvent());
        assertEquals("Beta", none.valueOf("/data/object[id='B']/property[@name='NAME']/@datavalue"));
        assertEquals("2020-01-01T00:00:00", none.valueOf("/data/object[id='A']/@datalastupdateddate"));
        // an approved row is not editable below manager access (60 is enough), a provisional one is
        assertEquals("", none.valueOf("/data/object[id='B']/property[@name='NAME']/@vieweditable"));

        // The same from and to date on a DATA class returns only that day's row. Its id joins the
        // key values with $, such as O1$2020-01-01T00:00:00.
        Document day = render(daoModel("<data><class name='W2_DAY'/><query><fromdate>2020-01-01T00:00:00</fromdate>"
                + "<todate>2020-01-01T00:00:00</todate></query></data>"), viewEvent());
        assertEquals(1, day.selectNodes("/data/object").size());
        assertEquals("O1$2020-01-01T00:00:00", day.valueOf("/data/object/id"));

        // 2020-01-15 falls in O1's January period, whose stored 7 is compared as a number so scale
        // does not matter.
        Document period = render(daoModel("<data><class name='W2_PERIOD'/><query><fromdate>2020-01-15T00:00:00</fromdate>"
                + "<todate>2020-01-15T00:00:00</todate></query></data>"), viewEvent());
        // 7 in the data unit (W2M3) shows as 7000 in the view unit (W2L)
        assertEquals(0, new BigDecimal(7000).compareTo(new BigDecimal(period.valueOf("/data/object[id='O1$2020-01-01T00:00:00']/property[@name='QTY']/@datavalue"))));

        // 2020-03-01 is after W2_OBJ row O1's daytime of 2020-01-01, so O1 is returned with its
        // translated name.
        Document obj = render(daoModel("<data><class name='W2_OBJ'/><query><fromdate>2020-03-01T00:00:00</fromdate>"
                + "<todate>2020-03-01T00:00:00</todate></query></data>"), viewEvent());
        // NAME is translated into the user's language
        assertEquals("Object 1", obj.valueOf("/data/object/property[@name='NAME']/@datavalue"));
    }

    @Test
    public void marksValidationJoinsOwnersFiltersClassesAndRefusesAMissingDate() throws Exception {
        // NotEditableTransformer is appended after the model and marks properties from
        // class_attr_editable.
        Document day = render(daoModel("<data><class name='W2_DAY'/><query><fromdate>2020-01-01T00:00:00</fromdate>"
                + "<todate>2020-01-03T00:00:00</todate></query></data>").replace("</renderer>",
                "<transformer class='" + NotEditableTransformer.class.getName() + "'/></renderer>"), viewEvent());
        // OBJECT_ID is configured not editable from 2019, QTY is editable
        assertEquals("false", day.valueOf("/data/object[1]/property[@name='OBJECT_ID']/@vieweditable"));
        assertEquals("", day.valueOf("/data/object[1]/property[@name='QTY']/@vieweditable"));
        // 6 is above the class's warning maximum 5.5, 5 is not
        assertEquals("warning", day.valueOf("/data/object[property[@name='QTY']/@datavalue='6']/property[@name='QTY']/@verificationStatus"));
        assertEquals("", day.valueOf("/data/object[property[@name='QTY']/@datavalue='5']/property[@name='QTY']/@verificationStatus"));

        // a class without date handling joined to an owner class without date handling
        Document joined = render(daoModel("<data><class name='W2_NONE'/><query/><object name='W2_NONE'>"
                + "<object name='W2_XTAB' relation='OWNER'><property name='ROW_NAME' operator='=' datavalue='R2'/></object></object></data>"), viewEvent());
        assertEquals("A", joined.valueOf("/data/object/id"));

        // a class filter with NOT IN and two class names
        Document objects = render(daoModel("<data><class name='OBJECTS'/><query><fromdate>2020-01-01T00:00:00</fromdate>"
                + "<todate>2020-01-01T00:00:00</todate></query><object name='OBJECTS'>"
                + "<property name='CLASS_NAME' operator='NOT IN' datavalue=\"('W2_X', 'W2_Y')\"/></object></data>"), viewEvent());
        assertEquals("Object one", objects.valueOf("/data/object[id='O1$2019-01-01T00:00:00']/property[@name='NAME']/@datavalue"));

        // the screen's access rows partition W2_PERIOD to object O1 or day 2020-02-01 (a date alone)
        ViewEventImpl partitioned = viewEvent();
        partitioned.setViewID(URL + "/part");
        Document period = render(daoModel("<data><class name='W2_PERIOD'/><query><fromdate>2020-01-15T00:00:00</fromdate>"
                + "<todate>2020-01-15T00:00:00</todate></query></data>"), partitioned);
        assertEquals(1, period.selectNodes("/data/object").size());
        assertEquals("O1", period.valueOf("/data/object/property[@name='OBJECT_ID']/@datavalue"));
        // a partition granting ALL leaves the class unrestricted, whatever partitions follow it
        String periodQuery = daoModel("<data><class name='W2_PERIOD'/><query><fromdate>2020-01-15T00:00:00</fromdate>"
                + "<todate>2020-01-15T00:00:00</todate></query></data>");
        partitioned.setViewID(URL + "/all");
        // Compares the row counts of the same query on the unpartitioned screen and on /all.
        assertEquals(render(periodQuery, viewEvent()).selectNodes("/data/object").size(),
                render(periodQuery, partitioned).selectNodes("/data/object").size());

        // the screen's navigator (NavModel=Y) restricts the query to the object chosen in it
        ViewEventImpl navigated = viewEvent();
        // The navigator arguments choose O2 of class W2_OBJ, and NavModel=Y is inserted inside the
        // daoqueryxml argument.
        navigated.setDocument(DocumentHelper.parseText("<data><RetrieveArgs><NAV_MODEL>W2_NAV</NAV_MODEL><TARGET>W2_OBJ</TARGET>"
                + "<NAV_CLASS_NAME>W2_OBJ</NAV_CLASS_NAME><NAV_OBJECT_ID>O2</NAV_OBJECT_ID></RetrieveArgs></data>"));
        Document chosen = render(daoModel("<data><class name='W2_PERIOD'/><query><fromdate>2020-01-15T00:00:00</fromdate>"
                + "<todate>2020-01-15T00:00:00</todate></query></data>").replace("</arg></model>", "<arg name='NavModel' value='Y'/></arg></model>"),
                navigated);
        assertEquals("O2", chosen.valueOf("/data/object/property[@name='OBJECT_ID']/@datavalue"));
        assertEquals(1, chosen.selectNodes("/data/object").size());

        // daoqueryxmlmeta gives class metadata with no query. The result holds one blank object
        // whose NAME has status create.
        Document empty = render("<renderer name='r'><model class='" + GenericDaoModel.class.getName() + "'><arg name='daoqueryxmlmeta' valuetype='subXml'"
                + " value='data'><data><class name='W2_NONE'><property name='NAME'/></class></data></arg></model></renderer>", viewEvent());
        assertEquals("create", empty.valueOf("/data/object/property[@name='NAME']/@status"));

        try {
            // A DATA class needs fromdate. With only todate, rendering throws ViewEventException.
            render(daoModel("<data><class name='W2_DAY'/><query><todate>2020-01-01T00:00:00</todate></query></data>"), viewEvent());
            fail();
        } catch (ViewEventException e) {
            assertEquals("Missing fromdate", e.getMessage());
        }
    }

    /** Runs a screen's business actions (elements) on the event document the way the web tier does, through BusinessController. */
    static UserEventResponse save(String document, String... actions) throws Exception {
        UserEvent event = new UserEvent();
        event.setStateID(URL);
        event.setDocument(DocumentHelper.parseText(document));
        List<BusinessActionConfig> configs = new ArrayList<>();
        // Configs are kept in argument order. The cross-tab save passes SimpleCrossTabSaveAction
        // before the DAO action.
        for (String action : actions) {
            configs.add(new BusinessActionConfig(DocumentHelper.parseText(action).getRootElement()));
        }
        event.setAction(new Action());
        event.getAction().setBusinessActionClassConfigs(configs);
        BusinessController controller = InitialContext.doLookup(BusinessController.JNDI_GLOBAL_NAME);
        return controller.handleEvent(event);
    }

    static final String DAO_ACTION = "<action class='" + GenericDaoBusinessAction.class.getName() + "'/>";

    @Test
    public void savesCreatedModifiedAndRemovedObjects() throws Exception {
        // A create has an empty id. A modify carries datalastupdateddate for the concurrency check
        // and marks each property's status. A remove needs only the id.
        UserEventResponse response = save("<data><class name='W2_NONE'/>"
                + "<object name='W2_NONE' status='create'><id/><property name='CODE' datavalue='D'/><property name='NAME' datavalue='Delta'/></object>"
                + "<object name='W2_NONE' status='modify' datalastupdateddate='2020-01-01T00:00:00'><id>A</id>"
                + "<property name='NAME' status='modify' datavalue='Alfa'/><property name='QTY' status='unchanged' datavalue='1'/></object>"
                + "<object name='W2_NONE' status='remove'><id>C</id></object></data>", DAO_ACTION);
        // The response text is the failure message if the status is not 0.
        assertEquals(response.getText(), 0, response.getStatusCode());
        assertEquals("Delta", value("select name from w2t_none where code = 'D'"));
        // created_by is filled with the logged-in user.
        assertEquals("W2_DAO", value("select created_by from w2t_none where code = 'D'"));
        assertEquals("Alfa", value("select name from w2t_none where code = 'A'"));
        // With row C removed, the query finds no row and returns null.
        assertNull(value("select name from w2t_none where code = 'C'"));

        // a value entered in the view unit (W2L) is stored in the data unit (W2M3)
        response = save("<data><class name='W2_PERIOD'><property name='QTY' viewunit='W2L' dataunit='W2M3'/></class>"
                + "<object name='W2_PERIOD' status='create'><id/><property name='OBJECT_ID' datavalue='O3'/>"
                + "<property name='DAYTIME' datavalue='2020-01-01T00:00:00'/><property name='QTY' datavalue='2500'/></object></data>", DAO_ACTION);
        assertEquals(response.getText(), 0, response.getStatusCode());
        assertEquals(0, new BigDecimal("2.5").compareTo((BigDecimal) value("select qty from w2t_period where object_id = 'O3'")));
    }

    @Test
    public void refusesStaleModifyAndInvalidValue() throws Exception {
        // another user changed the row after it was read: the concurrency check finds no row
        UserEventResponse stale = save("<data><class name='W2_NONE'/><object name='W2_NONE' status='modify' datalastupdateddate='2019-06-01T00:00:00'>"
                + "<id>A</id><property name='NAME' status='modify' datavalue='Stale'/></object></data>", DAO_ACTION);
        assertEquals(2, stale.getStatusCode());
        assertTrue(stale.getText().startsWith("No update performed"));
        // a quantity above the class's error maximum: an error object, nothing written
        UserEventResponse invalid = save("<data><class name='W2_DAY'/><object name='W2_DAY' status='create'><id/>"
                + "<property name='OBJECT_ID' datavalue='O2'/><property name='DAYTIME' datavalue='2020-01-05T00:00:00'/>"
                + "<property name='QTY' datavalue='500'/></object></data>", DAO_ACTION);
        assertEquals(2, invalid.getStatusCode());
        assertEquals("showstopper", invalid.getErrorObject().getErrorDoc().valueOf("//property[@name='QTY']/@verificationStatus"));
        assertNull(value("select qty from w2t_day where object_id = 'O2'"));
        // a property the class does not have
        UserEventResponse unknown = save("<data><class name='W2_NONE'/><object name='W2_NONE' status='create'><id/>"
                + "<property name='CODE' datavalue='E'/><property name='COLOUR' datavalue='red'/></object></data>", DAO_ACTION);
        assertEquals(2, unknown.getStatusCode());
        assertEquals("Not a valid property: COLOUR", unknown.getText());
    }

    @Test
    public void pivotsCellsIntoColumnsAndSavesACell() throws Exception {
        // Sorted by ROW_NAME then X_SORT_ORDER. BREAK_ATTRIBUTE X turns each cell's X_ID into a
        // column named X_ plus that id, such as X_JAN.
        String renderer = daoModel("<data><class name='W2_XTAB'/><query/><sort name='W2_XTAB'><property name='ROW_NAME'/><property name='X_SORT_ORDER'/></sort></data>")
                .replace("</renderer>", "<transformer class='" + SimpleCrossTabTransformer.class.getName() + "'><arg name='BREAK_ATTRIBUTE' value='X'/>"
                        + "</transformer></renderer>");
        Document tab = render(renderer, viewEvent());
        // The generated column takes viewcol from X_VALUE's attributes and its label from X_LABEL.
        assertEquals("3", tab.valueOf("/data/class/property[@name='X_FEB']/@viewcol"));
        assertEquals("FEB label", tab.valueOf("/data/class/property[@name='X_FEB']/@viewlabel"));
        // one row per ROW_NAME only when the cells come sorted by it
        assertEquals(2, tab.selectNodes("/data/object").size());
        assertEquals("10 20", tab.valueOf("concat(/data/object[property[@name='ROW_NAME']/@datavalue='R1']/property[@name='X_JAN']/@datavalue, ' ',"
                + " /data/object[property[@name='ROW_NAME']/@datavalue='R1']/property[@name='X_FEB']/@datavalue)"));
        assertEquals("30", tab.valueOf("/data/object[property[@name='ROW_NAME']/@datavalue='R2']/property[@name='X_JAN']/@datavalue"));

        // The row id 1$2$ joins cell ids 1 and 2. Each cell property carries its own id and date,
        // and only X_JAN, now 11, is marked modify.
        UserEventResponse response = save("<data><class name='W2_XTAB'/><object name='W2_XTAB' status='modify'><id>1$2$</id>"
                + "<property name='ROW_NAME' status='unchanged' datavalue='R1'/>"
                + "<property name='X_JAN' id='1' status='modify' datavalue='11' datalastupdateddate='2020-01-01T00:00:00'/>"
                + "<property name='X_FEB' id='2' status='unchanged' datavalue='20' datalastupdateddate='2020-01-01T00:00:00'/></object></data>",
                "<action class='" + SimpleCrossTabSaveAction.class.getName() + "'><arg name='BREAK_ATTRIBUTE' value='X'/></action>", DAO_ACTION);
        assertEquals(response.getText(), 0, response.getStatusCode());
        assertEquals(11, ((Number) value("select x_value from w2t_xtab where cell_id = '1'")).intValue());

        // ReadOnlyTransformer runs after the cross tab, so the generated columns are marked not
        // editable too.
        Document readOnly = render(renderer.replace("</renderer>", "<transformer class='" + ReadOnlyTransformer.class.getName() + "'/></renderer>"),
                viewEvent());
        assertEquals("false", readOnly.valueOf("/data/class/property[@name='X_JAN']/@vieweditable"));
    }

    @Test
    public void appliesPresentationSyntaxUntilTheCacheIsCleared() throws Exception {
        String renderer = daoModel("<data><class name='W2_NONE'/><query/></data>");
        Document doc = render(renderer, viewEvent());
        assertEquals("Name here", doc.valueOf("/data/class/property[@name='NAME']/@viewlabel"));
        assertEquals("Quantity", doc.valueOf("/data/class/property[@name='QTY']/@viewlabel"));
        // CODE's only rule needs navigator object A1, so without a navigator it has no label.
        assertEquals("", doc.valueOf("/data/class/property[@name='CODE']/@viewlabel"));
        // a rule for an object applies when the screen's navigator has that object chosen
        ViewEventImpl navigated = viewEvent();
        navigated.setDocument(DocumentHelper.parseText("<data><nav><NAV_MODEL>W2_NAV</NAV_MODEL><OBJECT_ID1>A1</OBJECT_ID1></nav></data>"));
        assertEquals("Code in area one", render(renderer, navigated).valueOf("/data/class/property[@name='CODE']/@viewlabel"));
        // Changes the rule in the database, but the next read still shows the cached 'Name here'.
        update("update class_attr_pres_config set pres_attribute_value = 'Name' where class_name = 'W2_NONE' and attribute_name = 'NAME'");
        assertEquals("Name here", render(renderer, viewEvent()).valueOf("/data/class/property[@name='NAME']/@viewlabel"));
        // ClearConfigCacheAction empties the configuration cache, so the following read picks up
        // 'Name'.
        assertEquals(0, save("<data/>", "<action class='" + ClearConfigCacheAction.class.getName() + "'/>").getStatusCode());
        assertEquals("Name", render(renderer, viewEvent()).valueOf("/data/class/property[@name='NAME']/@viewlabel"));
    }

    @Test
    public void readsRevisionHistoryFromTheJournal() throws Exception {
        // daorevisioninfo takes the class and object from the RetrieveArgs parameters instead of a
        // query.
        Document revisions = render("<renderer name='r'><model class='" + GenericDaoModel.class.getName() + "'><arg name='daorevisioninfo'/></model></renderer>",
                viewEvent("RetrieveArgs.className", "W2_NONE", "RetrieveArgs.objectId", "A"));
        assertEquals("REVISION_INFO", revisions.valueOf("/data/class/@name"));
        // Two revisions of A: the current row and the journal row at rev 0 named Alf.
        assertEquals(2, revisions.selectNodes("/data/object").size());
        assertEquals("Alf", revisions.valueOf("/data/object[property[@name='REV_NO']/@datavalue='0']/property[@name='NAME']/@datavalue"));
        assertEquals("information", revisions.valueOf("/data/object[1]/property[@name='NAME']/@verificationStatus"));
    }
}
