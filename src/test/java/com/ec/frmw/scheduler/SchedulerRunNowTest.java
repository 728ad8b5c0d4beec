/*
 * Checks the run-now, re-run and trigger-with-overrides actions through SchedulerTestSupport,
 * which starts and stops the scheduler and creates the schedules. Each schedule's W4_TEST_1 action
 * writes its writeExpression to t_temptext line idNumber, which is how the tests see a run.
 * runFromRow sends an action whose args are read from a one-row data document, as the schedule
 * screens do. The first test re-runs the firing its own run-now recorded, so those two steps must
 * stay in that order.
 */
package com.ec.frmw.scheduler;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static com.ec.frmw.scheduler.SchedulerTestSupport.createSchedule;
import static com.ec.frmw.scheduler.SchedulerTestSupport.handle;
import static com.ec.frmw.scheduler.SchedulerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.quartz.SchedulerConstants;

import javax.ejb.EJBException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Run a schedule now, re-run a past firing, run with overridden args. */
public class SchedulerRunNowTest {

    /**
     * Opening action tags only; runFromRow appends the args and the closing tag.
     */
    private static final String RUN_NOW = "<action class=\"com.ec.frmw.scheduler.action.RunNowScheduleBusinessAction\">";
    private static final String RE_RUN = "<action class=\"com.ec.frmw.scheduler.action.ReRunScheduleBusinessAction\">";

    @BeforeClass
    public static void start() throws Exception {
        SchedulerTestSupport.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        SchedulerTestSupport.stop();
    }

    /** A cron schedule (next fire far away) whose action writes text to t_temptext line idNumber. */
    private static String schedule(String name, String enabled, String idNumber) throws Exception {
        // The cron fires once a year at 03:00, so during the tests only run-now or a trigger
        // action runs it.
        createSchedule("<schedule name=\"" + name + "\" group=\"W4\" runas=\"W4_USER\" cron=\"0 0 3 1 1 ?\" enabled=\"" + enabled + "\"/>"
                + "<action name=\"W4_TEST_1\"><arg name=\"idNumber\" value=\"" + idNumber + "\"/>"
                + "<arg name=\"writeExpression\" value=\"stored\"/><arg name=\"responseCode\" value=\"OK\"/></action>");
        // The schedule number is read back by name, so each test must use names that no other test
        // creates.
        return query("select schedule_no from schedule where name = ?", name);
    }

    /** Screen args read from the selected row (/data/object), as the schedule screens send them. */
    private static UserEventResponse runFromRow(String action, String... properties) throws Exception {
        // Each pair adds an arg of valuetype requestObjectValue whose value is the property name,
        // plus a row property holding the datavalue. For example, NAME, W4_RUNNOW gives arg NAME
        // read from row property NAME = W4_RUNNOW. An odd count throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder args = new StringBuilder(action);
        StringBuilder row = new StringBuilder("<data><object>");
        for (int i = 0; i < properties.length; i += 2) {
            args.append("<arg name=\"").append(properties[i]).append("\" valuetype=\"requestObjectValue\" value=\"")
                    .append(properties[i]).append("\"/>");
            row.append("<property name=\"").append(properties[i]).append("\" datavalue=\"").append(properties[i + 1]).append("\"/>");
        }
        return handle(args.append("</action>").toString(), row.append("</object></data>").toString());
    }

    @Test
    public void runsNowThenReRunsTheSameFiring() throws Exception {
        String no = schedule("W4_RUNNOW", "Y", "31");
        UserEventResponse res = runFromRow(RUN_NOW, "NAME", "W4_RUNNOW", "GROUP", "W4", "RUN_STATUS", "OK", "CLUSTER_NODE", "node",
                "ENABLED", "Y");
        assertEquals(0, res.getStatusCode());
        assertEquals("OK", waitFor("select run_status from schedule_history where schedule_no = ?", no));
        assertEquals("stored", query("select text from t_temptext where id = 'SCHEDULER_UNIT_TEST' and line_number = 31"));

        // The firing's daytime, in the ISO form the re-run takes, so its DAYTIME arg picks this
        // firing.
        String daytime = query("select to_char(daytime, 'yyyy-mm-dd\"T\"hh24:mi:ss') from schedule_history where schedule_no = ?", no);
        // Overwriting the text lets the wait below see the re-run write stored again.
        update("update t_temptext set text = 'changed' where id = 'SCHEDULER_UNIT_TEST' and line_number = 31");
        res = runFromRow(RE_RUN, "NAME", "W4_RUNNOW", "GROUP", "W4", "DAYTIME", daytime, "RUN_STATUS", "OK", "CLUSTER_NODE", "node");
        assertEquals(0, res.getStatusCode());
        waitFor("select text from t_temptext where id = 'SCHEDULER_UNIT_TEST' and line_number = 31 and text = 'stored'");
        assertEquals("OK", waitFor("select run_status from schedule_history where schedule_no = ?", no));
        // After the run and the re-run, exactly one action history row for the firing's daytime,
        // with status OK, is expected.
        assertEquals("1 OK", waitFor("select count(*) || ' ' || max(h.run_status) from action_instance_history h, action_instance a"
                + " where h.action_instance_no = a.action_instance_no and a.schedule_no = ? and h.daytime = to_date(?, 'yyyy-mm-dd\"T\"hh24:mi:ss')",
                no, daytime));
    }

    @Test
    public void refusesDisabledScheduleAndUninitialisedHistory() throws Exception {
        schedule("W4_OFF", "N", "32");
        UserEventResponse res = runFromRow(RUN_NOW, "NAME", "W4_OFF", "GROUP", "W4", "RUN_STATUS", "OK", "CLUSTER_NODE", "node",
                "ENABLED", "N");
        // A disabled schedule is refused with status 1.
        assertEquals(1, res.getStatusCode());
        // A firing whose run status is INIT_FAILED is refused for a re-run with status 2.
        res = runFromRow(RE_RUN, "NAME", "W4_OFF", "GROUP", "W4", "DAYTIME", "2026-01-01T03:00:00", "RUN_STATUS", "INIT_FAILED",
                "CLUSTER_NODE", "node");
        assertEquals(2, res.getStatusCode());
        try {
            // Without a DAYTIME arg the re-run does not return a status but throws EJBException.
            runFromRow(RE_RUN, "NAME", "W4_OFF", "GROUP", "W4", "RUN_STATUS", "OK", "CLUSTER_NODE", "node");
            fail("re-run without daytime");
        } catch (EJBException e) {
            assertTrue(e.getMessage().contains("daytime required"));
        }
    }

    @Test
    public void runsWithOverriddenArgsAsTheCaller() throws Exception {
        String no = schedule("W4_OVERRIDE", "Y", "33");
        // the schedule screens set the type when the job is configured
        update("update schedule set run_as_user = 'SOMEONE', schedule_type = ? where schedule_no = ?", SchedulerConstants.SCHED_CRON, no);
        String trigger = "<action class=\"com.ec.frmw.scheduler.ejb.TriggerActionBusinessAction\"><arg name=\"job\" value=\"W4_OVERRIDE\"/>"
                + "<arg name=\"group\" value=\"W4\"/><action><arg name=\"writeExpression\" value=\"overridden\"/></action></action>";
        // handleAll sends both actions with an empty data document, the trigger action followed by
        // CreateTriggerAction.
        UserEventResponse res = SchedulerTestSupport.handleAll("<data/>", trigger,
                "<action class=\"com.ec.frmw.scheduler.action.CreateTriggerAction\"/>");
        assertEquals(0, res.getStatusCode());
        assertEquals("OK", waitFor("select run_status from schedule_history where schedule_no = ?", no));
        assertEquals("overridden", query("select text from t_temptext where id = 'SCHEDULER_UNIT_TEST' and line_number = 33"));
        assertEquals("W4_USER", query("select run_as_user from schedule where schedule_no = ?", no));
        // schedule returns the new schedule_no, which the update uses, so W4_OVERRIDE_OFF is typed
        // cron but disabled. W4_OVERRIDE_UNTYPED on the next line is enabled but has no type.
        update("update schedule set schedule_type = ? where schedule_no = ?", SchedulerConstants.SCHED_CRON, schedule("W4_OVERRIDE_OFF", "N", "34"));
        schedule("W4_OVERRIDE_UNTYPED", "Y", "35");
        for (String refused : new String[] { "W4_OVERRIDE_OFF", "W4_OVERRIDE_UNTYPED" }) {
            // replace changes only the job arg, the one place W4_OVERRIDE appears in trigger. Both
            // schedules are expected to be refused with status 2 and the not-configured text.
            res = SchedulerTestSupport.handleAll("<data/>", trigger.replace("W4_OVERRIDE", refused),
                    "<action class=\"com.ec.frmw.scheduler.action.CreateTriggerAction\"/>");
            assertEquals(refused, 2, res.getStatusCode());
            assertTrue(res.getText().contains("has not been configured"));
        }
    }
}
