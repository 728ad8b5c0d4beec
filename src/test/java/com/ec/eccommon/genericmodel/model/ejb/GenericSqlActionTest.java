/*
 * Runs SQL business actions end to end inside a started in-VM server. Setup inserts a user, a role
 * and an object with two name versions. It registers the static method note as the database
 * procedure w3_note and writes two statement files under a w3 directory. Each test builds an
 * action element and sends it in a user event through run or runScheduled to the
 * BusinessController found by JNDI. It then checks the response status (the tests expect 0 for
 * success and 2 for failure) and the rows left in t_temptext. The class login must come before any
 * event; teardown logs out, stops the server and deletes the files.
 */
package com.ec.eccommon.genericmodel.model.ejb;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.ejb.BusinessController;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.SchedulerUserEvent;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventCollector;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.model.Action;
import com.ec.eccore.util.ResourceHelper;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;

import javax.naming.InitialContext;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/**
 * SQL actions as BusinessController runs them: GenericRunSqlAction / GenericRunSqlEvent calling a
 * database function and a procedure, GenericSqlAction with its sqlXml file, GenericScheduledSqlAction with SQL_XML.
 */
public class GenericSqlActionTest {

    /**
     * One helper shared by start and stop, so the logout in stop ends the same login that start
     * made.
     */
    private static final LoginHelper login = new LoginHelper();
    /** The screen files the test deploys: in the EAR's root (that of the module's classes), where ResourceHelper reads. */
    private static File files;

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        // The user and its role are inserted before login runs at the end of start, so W3_SQL
        // exists when it logs in.
        update("insert into t_basis_user (user_id, app_id, active) values (?, 1, 'Y')", "W3_SQL");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, 'W3_ROLE', 1)", "W3_SQL");
        update("insert into objects (object_id, class_name, code) values ('W3O1', 'WELL', 'W-1')");
        // Two versions of W3O1, from 2020-01-01 and 2021-01-01. A lookup on 2020-06-01 falls in
        // the first one and gives 'Old name' in runSqlCallsFunctionAndProcedure.
        update("insert into objects_version (object_id, daytime, name) values ('W3O1', to_date('2020-01-01', 'yyyy-mm-dd'), 'Old name')");
        update("insert into objects_version (object_id, daytime, name) values ('W3O1', to_date('2021-01-01', 'yyyy-mm-dd'), 'New name')");
        // test data: a procedure of the test's own, writing its arguments to t_temptext
        update("create alias w3_note for \"" + GenericSqlActionTest.class.getName() + ".note\"");
        // Starts from the code source location of ResourceHelper, converted from URI to File,
        // takes its parent directory and adds w3. A path such as /w3/sqlaction.xml then resolves
        // against that parent.
        files = new File(new File(ResourceHelper.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(), "w3");
        files.mkdirs();
        // Three statements in order: an update, a function call and a procedure call. $ID$, $LINE$
        // and $TEXT$ are placeholders filled from the action's arguments. The same file serves
        // both GenericSqlAction and GenericScheduledSqlAction.
        Files.write(new File(files, "sqlaction.xml").toPath(), ("<data><sql type='update'>update t_temptext set text = $TEXT$"
                + " where id = $ID$</sql><sql type='function'>ecdp_objects.GetObjCode($ID$)</sql>"
                + "<sql type='procedure'>w3_note($ID$, $LINE$, $TEXT$)</sql></data>").getBytes(StandardCharsets.UTF_8));
        // Its only statement has type select, which scheduledSqlActionBindsItsParameters expects
        // to be refused.
        Files.write(new File(files, "badtype.xml").toPath(), "<data><sql type='select'>select 1 from dual</sql></data>".getBytes(StandardCharsets.UTF_8));
        login.login("W3_SQL"); // the module's in-VM login, as the scheduler logs its users in
    }

    @AfterClass
    public static void stop() throws Exception {
        // Undoes start in reverse: logout, server stop, then removal of the deployed files.
        login.logout();
        Server.stop();
        FileUtils.deleteDirectory(files);
    }

    /** The test's procedure w3_note(id, line, text). */
    public static void note(Connection c, String id, Integer line, String text) throws Exception {
        // Inserts one row per call. The tests expect a second call with the same id and line to
        // fail with a message naming T_TEMPTEXT.
        try (PreparedStatement ps = c.prepareStatement("insert into t_temptext (id, line_number, text) values (?, ?, ?)")) {
            ps.setString(1, id);
            // setInt unboxes line, so a null line throws NullPointerException instead of binding
            // SQL NULL. A null text is still bound through setString.
            ps.setInt(2, line);
            ps.setString(3, text);
            ps.executeUpdate();
        }
    }

    /** Runs one action (its screen args) on a user event (its document, parameters), as the web tier does. */
    static UserEventResponse run(String action, String document, String... params) throws Exception {
        // State /com.ec.w3/sql identifies the screen. The action reads its request objects from
        // the document and its procedure.* values from the parameters.
        UserEvent event = new UserEvent();
        event.setStateID("/com.ec.w3/sql");
        event.setDocument(DocumentHelper.parseText(document));
        // params are read as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < params.length; i += 2) {
            event.setParameter(params[i], params[i + 1]);
        }
        // The Action holds exactly one business action config, parsed from the action XML, so each
        // call runs a single action.
        Action a = new Action();
        a.setBusinessActionClassConfigs(Collections.singletonList(new BusinessActionConfig(DocumentHelper.parseText(action).getRootElement())));
        event.setAction(a);
        // Looked up on every call, so the server started in start must still be running.
        BusinessController controller = InitialContext.doLookup(BusinessController.JNDI_GLOBAL_NAME);
        return controller.handleEvent(event);
    }

    @Test
    public void runSqlCallsFunctionAndProcedure() throws Exception {
        // A function call. arg2 is typed DATE, so 2020-06-01 is bound as a date and selects the
        // 2020 version of W3O1's name.
        UserEventResponse f = run("<action class='" + GenericRunSqlEvent.class.getName() + "'/>", "<data/>", "procedure.name", "ecdp_objects.GetObjName",
                "procedure.type", "function", "procedure.arg1", "W3O1", "procedure.arg2", "2020-06-01T00:00:00", "procedure.arg2.type", "DATE");
        assertEquals(0, f.getStatusCode());
        assertEquals("Old name", f.getAttribute("returnValue"));

        // typed arguments: STRING and NUMBER are bound to their own '?', NULL binds SQL NULL
        UserEventResponse p = run("<action class='" + GenericRunSqlAction.class.getName() + "'/>", "<data/>", "procedure.name", "w3_note",
                "procedure.type", "procedure", "procedure.arg1", "W3P", "procedure.arg1.type", "STRING",
                "procedure.arg2", "2", "procedure.arg2.type", "NUMBER", "procedure.arg3", "ignored", "procedure.arg3.type", "NULL");
        // The NUMBER argument is stored as 2. The NULL-typed argument's value 'ignored' never
        // reaches the row, so nvl turns its text into 'null'.
        assertEquals(0, p.getStatusCode());
        assertEquals("2:null", query("select line_number || ':' || nvl(text, 'null') from t_temptext where id = 'W3P'"));
    }

    @Test
    public void runSqlRefusesMissingTypeAndBadName() throws Exception {
        String action = "<action class='" + GenericRunSqlAction.class.getName() + "'/>";
        // Without procedure.type the action refuses the call with status 2 and one message naming
        // both parameters.
        UserEventResponse noType = run(action, "<data/>", "procedure.name", "w3_note");
        assertEquals(2, noType.getStatusCode());
        assertEquals("Missing procedure.name or procedure.type", noType.getText());
        // A name containing parentheses and a semicolon is refused by its text alone.
        UserEventResponse badName = run(action, "<data/>", "procedure.name", "w3_note(1);drop", "procedure.type", "procedure");
        assertEquals("Invalid procedure name: w3_note(1);drop", badName.getText());
        // A valid name and type with only one of w3_note's three arguments fails when run and
        // gives status 2.
        UserEventResponse failing = run(action, "<data/>", "procedure.name", "w3_note", "procedure.type", "procedure", "procedure.arg1", "W3X");
        assertEquals(2, failing.getStatusCode());
    }

    @Test
    public void sqlActionRunsItsSqlXmlPerObject() throws Exception {
        // sqlXml names the file relative to the deployment root. $ID$ and $TEXT$ take each request
        // object's ID and TEXT properties; $LINE$ is the constant 2.
        String action = "<action class='" + GenericSqlAction.class.getName() + "'><arg name='sqlXml' value='/w3/sqlaction.xml'>"
                + "<arg name='$ID$' valuetype='requestObjectValue' value='ID'/><arg name='$TEXT$' valuetype='requestObjectValue' value='TEXT'/>"
                + "<arg name='$LINE$' value='2'/></arg></action>";
        // Two request objects, so the statements run once for each, and the procedure inserts the
        // rows W3A/2 and W3B/2.
        UserEventResponse r = run(action, "<data><object><property name='ID' datavalue='W3A'/><property name='TEXT' datavalue='a'/></object>"
                + "<object><property name='ID' datavalue='W3B'/><property name='TEXT' datavalue='b'/></object></data>");
        assertEquals(0, r.getStatusCode());
        assertEquals("a", query("select text from t_temptext where id = 'W3A' and line_number = 2"));
        assertEquals("b", query("select text from t_temptext where id = 'W3B' and line_number = 2"));
        // the same row again: the procedure's insert fails, the response says why
        UserEventResponse again = run(action, "<data><object><property name='ID' datavalue='W3A'/></object></data>");
        assertEquals(2, again.getStatusCode());
        assertTrue(again.getText(), again.getText().contains("T_TEMPTEXT"));
    }

    /** Runs the action elements of a scheduled run (/data/action) as the scheduler's invoker job does. */
    static UserEventResponse runScheduled(String actions) throws Exception {
        // A scheduler event built with a null argument. Its document holds the action elements
        // directly under data.
        SchedulerUserEvent event = new SchedulerUserEvent(null);
        event.setDocument(DocumentHelper.parseText("<data>" + actions + "</data>"));
        BusinessController controller = InitialContext.doLookup(BusinessController.JNDI_GLOBAL_NAME);
        // The action's own response is not the one handleEvent returns. It is in the collector
        // stored under TRACK_KEY, and tracker 0 holds the first action's response.
        UserEventCollector collector = (UserEventCollector) controller.handleEvent(event).getAttribute(BusinessController.TRACK_KEY);
        return collector.getTrackers()[0].getReponse();
    }

    @Test
    public void scheduledSqlActionBindsItsParameters() throws Exception {
        UserEventResponse r = runScheduled("<action class='" + GenericScheduledSqlAction.class.getName() + "' name='W3_SCHED' action_instance_no='1'>"
                + "<arg name='SQL_XML' value='/w3/sqlaction.xml'/><arg name='ID' value='W3S'/><arg name='TEXT' value='s'/>"
                + "<arg name='LINE' value='4'/></action>");
        assertEquals(0, r.getStatusCode());
        assertEquals("s", query("select text from t_temptext where id = 'W3S' and line_number = 4"));

        // badtype.xml holds only a select statement, which this action does not accept, so it
        // reports an unknown statement type.
        UserEventResponse unknown = runScheduled("<action class='" + GenericScheduledSqlAction.class.getName() + "' name='W3_SCHED' action_instance_no='1'>"
                + "<arg name='SQL_XML' value='/w3/badtype.xml'/></action>");
        assertEquals(2, unknown.getStatusCode());
        assertTrue(unknown.getText(), unknown.getText().startsWith("Unknown statement type: select"));

        // a file outside the EAR is not read, even as a path that climbs out of it
        File outside = Files.createTempFile("w3", ".xml").toFile();
        outside.deleteOnExit();
        Files.write(outside.toPath(), "<data><sql type='update'>update t_temptext set text = 'x' where id = 'W3S'</sql></data>".getBytes(StandardCharsets.UTF_8));
        UserEventResponse climbing = runScheduled("<action class='" + GenericScheduledSqlAction.class.getName() + "' name='W3_SCHED' action_instance_no='1'>"
                + "<arg name='SQL_XML' value='/" + files.getParentFile().toPath().relativize(outside.toPath()) + "'/></action>");
        assertEquals(2, climbing.getStatusCode());
        // W3S still holds s, which shows the update in the outside file never ran.
        assertEquals("s", query("select text from t_temptext where id = 'W3S' and line_number = 4"));
    }
}
