/*
 * Sends screen saves through an empty AbstractController subclass to BusinessController and checks
 * the URL control points seeded for each screen URL. The checks cover before and after control
 * points running around the screen's actions, an error or a blocking control point stopping later
 * work, warnings being collected, and a user-exit control point calling the H2 alias checkSave,
 * which records its input in UE_RECEIVED. The screen's control points run GenericRunSqlAction with
 * EcDp_System_Key.assignNextNumber on the counters W1_BEFORE and W1_AFTER, so each run is seen as
 * a counter step in assign_id. Other tests store tasks taken from a control point response and
 * render views through static models, transformers and an XSLT stylesheet. The database and
 * counters are seeded once and shared, so counter checks read the value before the run and compare
 * with next(before) instead of fixed numbers.
 */
package com.ec.eccore.controller.ejb;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccommon.genericmodel.model.ejb.GenericRunSqlAction;
import com.ec.eccommon.genericmodel.model.web.GenericStaticModel;
import com.ec.eccommon.genericmodel.model.web.ReadOnlyTransformer;
import com.ec.eccore.controller.event.BusinessActionTxIsolated;
import com.ec.eccore.controller.event.TaskDetailRecord;
import com.ec.eccore.controller.event.TaskRecord;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.ResourceHelper;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.transform.DocumentTransformerData;
import com.ec.eccore.util.xml.RawTextTransformer;
import com.ec.eccore.util.xml.XSLTHelper;
import com.ec.frmw.scheduler.action.TestAction_1;
import com.ec.frmw.scheduler.model.LoginHelper;
import com.ec.frmw.scheduler.model.web.ScheduleStatusTransformer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/**
 * A screen's business actions with URL control points (BusinessController, as the web tier's
 * AbstractController calls it), tasks a control point returns (TaskListEJB), the PL/SQL user-exit control
 * point (a procedure of the test's own), and a view rendered by QueryControllerBean.
 */
public class ControllerRunTest {

    /** TestAction_1 run in its own transaction: the module has no isolated action of its own. */
    public static class IsolatedTestAction extends TestAction_1 implements BusinessActionTxIsolated {
    }

    /**
     * Opened in start for USER and closed in stop; the tests read the principal from the session
     * context.
     */
    private static final LoginHelper LOGIN = new LoginHelper();
    /**
     * The seeded user id 'W1_C' joined by '@' to the system name.
     */
    private static final String USER = "W1_C@" + ConnectionFactory.SYSTEM_NAME;
    /**
     * The empty body leaves every method used here (createUserEvent, executeBusinessAction,
     * createViewEvent, executeRenderer) as AbstractController defines it.
     */
    private static final AbstractController WEB = new AbstractController() {
    };

    @BeforeClass
    public static void start() throws Exception {
        // Server first, since all seeding, the cache flush and the login need it.
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values ('W1_C', 1, 'Y')");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values ('W1_C', 'W1_C_ROLE', 1)");
        // Action 9301 runs assignNextNumber as a function; its arg1 parameter 9303 has no static
        // value, so each control point link supplies the counter name through
        // action_parameter_value.
        update("insert into business_action (business_action_no, name, action_class_name) values (9301, 'W1_NEXT_NUMBER', ?)",
                GenericRunSqlAction.class.getName());
        update("insert into action_parameter (action_parameter_no, business_action_no, name, parameter_static_value) values"
                + " (9301, 9301, 'procedure.name', 'EcDp_System_Key.assignNextNumber'), (9302, 9301, 'procedure.type', 'function'),"
                + " (9303, 9301, 'procedure.arg1', null)");
        // Same action class with no parameters at all, so running it fails with 'Missing
        // procedure.name or procedure.type'.
        update("insert into business_action (business_action_no, name, action_class_name) values (9302, 'W1_NO_PROCEDURE', ?)",
                GenericRunSqlAction.class.getName());
        // Each run of /com.ec.w1/screen steps W1_BEFORE before its actions and W1_AFTER after
        // them.
        controlPoint(9301, "/com.ec.w1/screen", "BEFORE", 9301, null, "W1_BEFORE");
        controlPoint(9302, "/com.ec.w1/screen", "AFTER", 9301, null, "W1_AFTER");
        // A before control point whose action cannot run, so every event on /com.ec.w1/blocked
        // stops.
        controlPoint(9303, "/com.ec.w1/blocked", "BEFORE", 9302, null, null);
        // A user-exit control point: no business action, only the PL/SQL name; the procedure
        // receives the name without the leading '*', as plSQLProcedure in the user-exit test
        // shows.
        controlPoint(9304, "/com.ec.w1/ue", "BEFORE", null, "*w1_ue.check_save", null);
        // The schema and the alias give the qualified name w1_ue.check_save a Java method behind
        // it in H2.
        update("create schema w1_ue");
        update("create alias w1_ue.check_save for \"" + ControllerRunTest.class.getName() + ".checkSave\"");
        // A name holding ';' and another word, which the user-exit test expects to be refused as
        // invalid.
        controlPoint(9305, "/com.ec.w1/ue-bad", "BEFORE", null, "w1_ue.check;delete", null);
        // The cache is flushed after the control point rows are in, so lookups read the rows
        // inserted above.
        CacheMgr.flush("ControlPointDAO::ctrlPtCache");
        // Task process W1TP for type W1_REVIEW and business function 9301 'W1_BF' are what the
        // task test expects its stored task to point to.
        update("insert into task_process (object_id, object_code) values ('W1TP', 'W1_REVIEW')");
        update("insert into business_function (business_function_no, bf_code) values (9301, 'W1_BF')");
        LOGIN.login(USER);
    }

    @AfterClass
    public static void stop() throws Exception {
        LOGIN.logout();
        Server.stop();
    }

    /** A URL control point (link no) running business action baNo or the PL/SQL user exit dbSql, its procedure.arg1. */
    private static void controlPoint(int no, String url, String trigger, Integer baNo, String dbSql, String arg1) throws Exception {
        // The link number also serves as the component action number and the control point link
        // number, and 'W1CP' plus that number is the control point's object id.
        update("insert into bf_component_action (bf_component_action_no, full_url) values (?, ?)", no, url);
        // Dated 2000-01-01, before any test run.
        update("insert into control_point (object_id, daytime, trigger_type, at_type, business_action_no, db_sql_syntax)"
                + " values (?, to_date('2000-01-01', 'yyyy-mm-dd'), ?, 'W1', ?, ?)", "W1CP" + no, trigger, baNo, dbSql);
        update("insert into control_point_link (control_point_link_no, object_id, bf_component_action_no, active) values (?, ?, ?, 'Y')",
                no, "W1CP" + no, no);
        // Only links given an arg1 get a value, always for parameter 9303, which belongs to action
        // 9301; the blocked and user-exit links pass null.
        if (arg1 != null) {
            update("insert into action_parameter_value (control_point_link_no, action_parameter_no, parameter_value) values (?, 9303, ?)", no, arg1);
        }
    }

    /**
     * Current max_id of a counter, or null for a counter never assigned, which the assertNull
     * checks rely on.
     */
    private static String number(String table) throws Exception {
        return query("select max_id from assign_id where tablename = ?", table);
    }

    /**
     * The value after one more assignment: null gives "1" and "7" gives "8".
     */
    private static String next(String number) {
        return String.valueOf(number == null ? 1 : Integer.parseInt(number) + 1);
    }

    /** A screen action as the web tier runs it: the actions' XML, the request parameters, through BusinessController. */
    private static UserEventResponse handle(String url, String actions, String... params) throws Exception {
        // Parameters come as name, value pairs; an odd count fails on params[i + 1].
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        // The action XML is wrapped in a <config> root, and the event gets an empty <data/>
        // document and the current principal.
        return WEB.executeBusinessAction(WEB.createUserEvent(url, DocumentHelper.parseText("<config>" + actions + "</config>").getRootElement(),
                map, DocumentHelper.parseText("<data/>"), ECSessionContext.getCurrentPrincipal()));
    }

    /**
     * Every action gets the arg screen 'w1'.
     */
    private static String action(Class<?> cls) {
        return "<action class='" + cls.getName() + "'><arg name='screen' value='w1'/></action>";
    }

    @Test
    public void runsScreenActionsBetweenUrlControlPoints() throws Exception {
        // Counters are read first because earlier tests may already have stepped them.
        String before = number("W1_BEFORE");
        String after = number("W1_AFTER");
        UserEventResponse response = handle("/com.ec.w1/screen", action(TestAction_1.class) + action(IsolatedTestAction.class),
                "idNumber", "1", "writeExpression", "saved", "responseCode", "OK", "responseTxt", "done");
        assertEquals(0, response.getStatusCode());
        assertEquals("done", response.getText());
        assertEquals("saved", query("select text from t_temptext where id = 'SCHEDULER_UNIT_TEST' and line_number = 1"));
        // Each control point ran exactly once: one step per counter.
        assertEquals(next(before), number("W1_BEFORE"));
        assertEquals(next(after), number("W1_AFTER"));
    }

    @Test
    public void errorStopsLaterActionsAndAfterControlPointsWarningsAreCollected() throws Exception {
        String after = number("W1_AFTER");
        // The ERROR from TestAction_1 stops the event, so GenericRunSqlAction never assigns
        // W1_SKIPPED and the after control point leaves W1_AFTER unchanged.
        UserEventResponse response = handle("/com.ec.w1/screen", action(TestAction_1.class) + action(GenericRunSqlAction.class),
                "responseCode", "ERROR", "responseTxt", "failed", "procedure.name", "EcDp_System_Key.assignNextNumber",
                "procedure.type", "function", "procedure.arg1", "W1_SKIPPED");
        assertEquals(2, response.getStatusCode());
        assertEquals("failed", response.getText());
        assertNull(number("W1_SKIPPED"));
        assertEquals(after, number("W1_AFTER"));

        // /com.ec.w1/other has no control points; two WARNING answers give status 1 with each text
        // followed by a newline.
        response = handle("/com.ec.w1/other", action(TestAction_1.class) + action(TestAction_1.class), "responseCode", "WARNING",
                "responseTxt", "careful");
        assertEquals(1, response.getStatusCode());
        assertEquals("careful\ncareful\n", response.getText());
    }

    @Test
    public void beforeControlPointWithoutProcedureStopsTheEvent() throws Exception {
        UserEventResponse response = handle("/com.ec.w1/blocked", action(TestAction_1.class), "idNumber", "3", "writeExpression", "x");
        assertEquals(2, response.getStatusCode());
        assertEquals("Missing procedure.name or procedure.type", response.getText());
        assertNull(query("select text from t_temptext where id = 'SCHEDULER_UNIT_TEST' and line_number = 3"));
    }

    /** The names and values the user-exit procedure last received, paired by index. */
    private static final Map<String, String> UE_RECEIVED = new LinkedHashMap<>();

    /**
     * The customer's user-exit procedure w1_ue.check_save (an H2 alias): status 2 and a text naming the first
     * parameter whose value is negative, else status 0; the OUT status and text are its answer, as text.
     */
    public static String[] checkSave(String[] names, String[] values, Integer status, String text) {
        // Cleared on each call, so the map holds only the latest call; the LinkedHashMap keeps the
        // names in the order received.
        UE_RECEIVED.clear();
        for (int i = 0; i < names.length; i++) {
            UE_RECEIVED.put(names[i], values[i]);
        }
        // The first negative value in parameter order decides; for idNumber '-6' the answer is
        // {"2", "idNumber must not be negative"}.
        for (int i = 0; i < names.length; i++) {
            if (values[i].startsWith("-")) {
                return new String[] { "2", names[i] + " must not be negative" };
            }
        }
        // Status "0" with no text lets the event go on.
        return new String[] { "0", null };
    }

    @Test
    public void userExitControlPointRunsTheNamedProcedure() throws Exception {
        // The OBJECTS id 'W1OBJ$2020-01-01T00:00:00' is split at '$' by init into OBJECT_ID and
        // DAYTIME; no principal is needed for that.
        UserEvent event = WEB.createUserEvent("/com.ec.w1/ue", DocumentHelper.createElement("config"), new HashMap<String, String>(),
                DocumentHelper.parseText("<data><object name='OBJECTS'><id>W1OBJ$2020-01-01T00:00:00</id></object></data>"), null);
        new UeControlPointAction().init(event);
        assertEquals("W1OBJ", event.getParameter("OBJECT_ID"));
        assertEquals("2020-01-01T00:00:00", event.getParameter("DAYTIME"));

        // The invalid name is refused before TestAction_1 runs, with status 2 and the fixed
        // message.
        UserEventResponse response = handle("/com.ec.w1/ue-bad", action(TestAction_1.class));
        assertEquals(2, response.getStatusCode());
        assertEquals("Unable to execute user exit control point - provided PL/SQL Procedure is invalid.", response.getText());

        response = handle("/com.ec.w1/ue", action(TestAction_1.class), "idNumber", "5", "writeExpression", "ue-saved");
        assertEquals(0, response.getStatusCode());
        assertEquals("ue-saved", query("select text from t_temptext where id = 'SCHEDULER_UNIT_TEST' and line_number = 5"));
        assertEquals("5", UE_RECEIVED.get("idNumber"));
        assertEquals("ue-saved", UE_RECEIVED.get("writeExpression"));
        assertEquals("w1_ue.check_save", UE_RECEIVED.get("plSQLProcedure"));

        // A negative idNumber is refused with the procedure's own text; the procedure still saw
        // writeExpression, but TestAction_1 wrote nothing.
        response = handle("/com.ec.w1/ue", action(TestAction_1.class), "idNumber", "-6", "writeExpression", "ue-refused");
        assertEquals(2, response.getStatusCode());
        assertEquals("idNumber must not be negative", response.getText());
        assertEquals("ue-refused", UE_RECEIVED.get("writeExpression"));
        assertNull(query("select text from t_temptext where text = 'ue-refused'"));
    }

    @Test
    public void storesTasksAControlPointReturns() throws Exception {
        // One task with two details: R1 has no status and is stored as 'O', while R2 keeps its
        // 'C'.
        TaskRecord task = new TaskRecord();
        task.setTaskType("W1_REVIEW");
        task.setTaskDescription("Review the save");
        task.setBfCode("W1_BF");
        task.setTaskDueDate("2030-01-31");
        for (String id : new String[] { "R1", "R2" }) {
            TaskDetailRecord detail = new TaskDetailRecord();
            detail.setRecordID(id);
            detail.setClassName("W1_CLASS");
            detail.setStatus("R1".equals(id) ? null : "C");
            task.getTaskDetailRecords().add(detail);
        }
        UserEventResponse response = new UserEventResponse();
        response.setAttribute("TASK_LIST", Arrays.asList(task));
        // Tasks are taken from the response attribute TASK_LIST and stored OPEN, pointing to the
        // process of their type (W1TP) and the number of their business function code (9301).
        new UeControlPointAction().handleControlPointResponse(response);

        String taskNo = query("select task_no from task where task_description = 'Review the save'");
        assertEquals("W1TP 9301 OPEN 2030-01-31", query("select task_process_id || ' ' || business_function_no || ' ' || task_status || ' '"
                + " || to_char(task_due_date, 'yyyy-mm-dd') from task where task_no = ?", taskNo));
        assertEquals("O", query("select status from task_detail where task_no = ? and record_ref_id = 'R1'", taskNo));
        assertEquals("C", query("select status from task_detail where task_no = ? and record_ref_id = 'R2'", taskNo));

        // An empty list stores nothing, so the count of W1_REVIEW tasks stays 1.
        response.setAttribute("TASK_LIST", Collections.emptyList());
        new UeControlPointAction().handleControlPointResponse(response);
        assertEquals("1", query("select count(*) from task where task_type = 'W1_REVIEW'"));
    }

    /**
     * A view event for /com.ec.w1/view built from name, value pairs, with null for the third
     * argument.
     */
    private static ViewEvent viewEvent(String... params) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return WEB.createViewEvent("/com.ec.w1/view", map, null, ECSessionContext.getCurrentPrincipal());
    }

    /**
     * A GenericStaticModel under the given name with the given args inside.
     */
    private static String model(String name, String arg) {
        return "<model class='" + GenericStaticModel.class.getName() + "' name='" + name + "'>" + arg + "</model>";
    }

    /**
     * One class and one object, each with a QTY property; the object's value is 5 and it is
     * editable.
     */
    private static final String DATA = "<data><class name='W1'><property name='QTY'/></class>"
            + "<object><property name='QTY' datavalue='5' vieweditable='true'/></object></data>";

    @Test
    public void rendersModelsThroughTransformers() throws Exception {
        // The model reads its XML from the request parameter 'xml', which viewEvent sets to DATA.
        String xml = "<arg name='xmlvalue' valuetype='requestParam' value='xml'/>";
        // ReadOnlyTransformer sets vieweditable to 'false' on both the class and the object
        // property.
        Document view = WEB.executeRenderer(DocumentHelper.parseText("<renderer name='r'>" + model("data", xml)
                + "<transformer class='" + ReadOnlyTransformer.class.getName() + "'/></renderer>").getRootElement(),
                new HashMap<>(), viewEvent("xml", DATA));
        assertEquals("false", view.valueOf("/data/class/property/@vieweditable"));
        assertEquals("false", view.valueOf("/data/object/property/@vieweditable"));

        // Two models and no transformer under tag 'view': the output has a <view> root holding a
        // data element named 'data' and a text element named 'note'.
        Document merged = WEB.executeRenderer(DocumentHelper.parseText("<renderer name='r' tag='view'>" + model("data", xml)
                + model("note", "<arg name='value' value='hello'/>") + "</renderer>").getRootElement(), new HashMap<>(), viewEvent("xml", DATA));
        assertEquals("5", merged.valueOf("/view/data[@name='data']/object/property/@datavalue"));
        assertEquals("hello", merged.valueOf("/view/text[@name='note']"));

        // A transformer that does not implement IDocumentTransformer cannot be the last step and
        // raises a TransformerException.
        try {
            WEB.executeRenderer(DocumentHelper.parseText("<renderer name='r'>" + model("data", xml) + "<transformer class='"
                    + RawTextTransformer.class.getName() + "'/></renderer>").getRootElement(), new HashMap<>(), viewEvent("xml", DATA));
            fail("a string transformer can't end a view");
        } catch (javax.xml.transform.TransformerException e) {
            assertTrue(e.getMessage().contains("does not implement IDocumentTransformer"));
        }
    }

    @Test
    public void rendersModelThroughXsltStylesheetWithItsParameters() throws Exception {
        // a stylesheet in the EAR's root (that of the module's classes), where ResourceHelper reads the EAR's files
        File web = new File(new File(ResourceHelper.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(), "c4web");
        web.mkdirs();
        // The stylesheet takes 'unit' and 'viewevent' and calls getViewID on the view event
        // through a xalan extension namespace.
        Files.write(new File(web, "view.xsl").toPath(), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
                + " xmlns:ve='xalan://com.ec.eccore.controller.event.ViewEvent'><xsl:param name='unit'/><xsl:param name='viewevent'/>"
                + "<xsl:template match='/data'><view unit='{$unit}' id='{ve:getViewID($viewevent)}'>"
                + "<xsl:value-of select='object/property/@datavalue'/></view></xsl:template></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
        try {
            // The nested arg under xslt passes the request parameter 'unit' to the stylesheet; the
            // renderer fills 'viewevent' itself, as the id in the result shows.
            Document view = WEB.executeRenderer(DocumentHelper.parseText("<renderer name='r'>" + model("data",
                    "<arg name='xmlvalue' valuetype='requestParam' value='xml'/><arg name='xslt' value='/c4web/view.xsl'>"
                    + "<arg name='unit' valuetype='requestParam' value='unit'/></arg>") + "</renderer>").getRootElement(),
                    new HashMap<>(), viewEvent("xml", DATA, "unit", "kg"));
            // Unit 'kg', view id '/com.ec.w1/view' and the datavalue 5, joined by spaces.
            assertEquals("kg /com.ec.w1/view 5", view.valueOf("concat(/view/@unit, ' ', /view/@id, ' ', /view)"));
        } finally {
            FileUtils.deleteDirectory(web);
        }
    }

    @Test
    public void xsltHelperGivesJavaTransformersTheViewEvent() throws Exception {
        // ScheduleStatusTransformer gets the property names for name, group and status and the
        // status 'UNKNOWN' to keep.
        DocumentTransformerData data = new DocumentTransformerData();
        data.setJavaClassName(ScheduleStatusTransformer.class.getName());
        data.setViewEvent(viewEvent());
        for (String[] p : new String[][] { { "name_property", "NAME" }, { "group_property", "GRP" }, { "status_property", "STATUS" },
                { "status_query", "UNKNOWN" } }) {
            data.setParameter(p[0], p[1]);
        }
        Document schedules = DocumentHelper.parseText("<data>"
                + "<object><property name='NAME' datavalue='a'/><property name='GRP' datavalue='W1'/><property name='STATUS' datavalue='UNKNOWN'/></object>"
                + "<object><property name='NAME' datavalue='b'/><property name='GRP' datavalue='W1'/><property name='STATUS' datavalue='OK'/></object>"
                + "</data>");
        // Of the two schedules only 'a', whose status is UNKNOWN, is left.
        Document result = new XSLTHelper().transformAsDocument(Arrays.asList(data), schedules);
        assertEquals("a", result.valueOf("/data/object/property[@name='NAME']/@datavalue"));
        assertEquals(1, result.selectNodes("/data/object").size());
    }
}
