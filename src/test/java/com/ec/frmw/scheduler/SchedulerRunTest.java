/*
 * Checks scheduler behaviour end to end through SchedulerTestSupport. Creating a schedule stores
 * its action instances, values and macros, along with a Quartz cron trigger and a
 * BusinessControllerInvokerJob. The runs that follow write schedule and action history, the
 * detailed log, notifications to a role, and pruned history. Most tests create a schedule, wait
 * through waitFor for its schedule_history row, then check the rows around it. One test calls the
 * invoker job directly, and the last holds the scheduler in standby to cause misfires.
 */
package com.ec.frmw.scheduler;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static com.ec.frmw.scheduler.SchedulerTestSupport.createSchedule;
import static com.ec.frmw.scheduler.SchedulerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.frmw.scheduler.job.BusinessControllerInvokerJob;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;

/** Creating a schedule, and its scheduled runs: history, detailed log, macros, pruning, notification, misfires. */
public class SchedulerRunTest {

    @BeforeClass
    public static void start() throws Exception {
        SchedulerTestSupport.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        SchedulerTestSupport.stop();
    }

    @Test
    public void createsScheduleWithTriggerAndJob() throws Exception {
        // Two args give two action_instance_value rows, and the macro on MacroTest is stored as an
        // action_instance_macro row.
        UserEventResponse res = createSchedule("<schedule name=\"W4_NIGHTLY\" group=\"W4\" runas=\"W4_USER\" cron=\"0 0 3 * * ?\" retaincount=\"5\"/>"
                + "<action name=\"W4_TEST_1\"><arg name=\"idNumber\" value=\"1\"/>"
                + "<arg name=\"MacroTest\" value=\"SCHEDULE_TIME\"><macro name=\"START_OF_DAY\" execorder=\"1\"/></arg></action>");
        assertEquals(0, res.getStatusCode());
        // The query matches name, run_as_user and retain_count together, so it finds the schedule
        // only if all three attributes were stored.
        String no = query("select schedule_no from schedule where name = 'W4_NIGHTLY' and run_as_user = ? and retain_count = '5'", "W4_USER");
        assertEquals("2", query("select count(*) from action_instance_value v, action_instance a"
                + " where v.action_instance_no = a.action_instance_no and a.schedule_no = ?", no));
        assertEquals("START_OF_DAY", query("select m.macro_code from action_instance_macro m, action_instance a"
                + " where m.action_instance_no = a.action_instance_no and a.schedule_no = ?", no));
        Scheduler sch = SchedulerUtil.getScheduler();
        // Trigger and job both take the schedule name and group.
        assertEquals("0 0 3 * * ?", ((CronTrigger) sch.getTrigger("W4_NIGHTLY", "W4")).getCronExpression());
        assertEquals(BusinessControllerInvokerJob.class, sch.getJobDetail("W4_NIGHTLY", "W4").getJobClass());
    }

    @Test
    public void actionWithoutExecOrderFollowsTheNumberedOne() throws Exception {
        // The first action has exec order 1 and the second has none, so the second is expected to
        // get 2 and the values list as 1:6 2:7.
        createSchedule("<schedule name=\"W4_ORDER\" group=\"W4\" runas=\"W4_USER\" cron=\"0 0 3 * * ?\"/>"
                + "<action name=\"W4_TEST_1\" execorder=\"1\"><arg name=\"idNumber\" value=\"6\"/></action>"
                + "<action name=\"W4_TEST_1\"><arg name=\"idNumber\" value=\"7\"/></action>");
        assertEquals("1:6 2:7", query("select listagg(a.exec_order || ':' || v.parameter_value, ' ') within group (order by a.exec_order)"
                + " from action_instance a, action_instance_value v, schedule s where v.action_instance_no = a.action_instance_no"
                + " and a.schedule_no = s.schedule_no and s.name = 'W4_ORDER'"));
    }

    @Test
    public void failedActionFailsTheWholeRun() throws Exception {
        // Calls the invoker job's controller directly, with no schedule. One OK action and one
        // ERROR action give status 2 for the whole document.
        UserEventResponse res = new BusinessControllerInvokerJob().executeBusinessController("<data>"
                + "<action action_instance_no=\"1\" class=\"com.ec.frmw.scheduler.action.TestAction_1\"><arg name=\"responseCode\" value=\"OK\"/></action>"
                + "<action action_instance_no=\"2\" class=\"com.ec.frmw.scheduler.action.TestAction_1\"><arg name=\"responseCode\" value=\"ERROR\"/></action></data>");
        assertEquals(2, res.getStatusCode());
    }

    @Test
    public void runsScheduleWithHistoryLogMacroAndNotification() throws Exception {
        // Without a cron attribute the schedule is expected to run soon after creation, as the
        // wait below needs. INFO logging and notifylevel ALL feed the log and message checks.
        UserEventResponse res = createSchedule("<schedule name=\"W4_NOW\" group=\"W4\" runas=\"W4_USER\" loglevel=\"INFO\""
                + " notifylevel=\"ALL\" notify_role=\"W4_ROLE\" retaincount=\"3\"/>"
                + "<action name=\"W4_TEST_1\"><arg name=\"idNumber\" value=\"2\"/><arg name=\"writeExpression\" value=\"ran\"/>"
                + "<arg name=\"responseCode\" value=\"OK\"/>"
                + "<arg name=\"MacroTest\" value=\"SCHEDULE_TIME\"><macro name=\"START_OF_DAY\" execorder=\"1\"/></arg></action>");
        assertEquals(0, res.getStatusCode());
        String no = query("select schedule_no from schedule where name = 'W4_NOW'");
        assertEquals("OK", waitFor("select run_status from schedule_history where schedule_no = ?", no));
        assertEquals("ran", query("select text from t_temptext where id = 'SCHEDULER_UNIT_TEST' and line_number = 2"));
        assertEquals("W4_USER", query("select created_by from schedule_history where schedule_no = ?", no));
        String day = query("select to_char(daytime, 'yyyy-mm-dd') from schedule_history where schedule_no = ?", no);
        // START_OF_DAY applied to SCHEDULE_TIME gives midnight of the run day, so the action
        // history message is the run day followed by T00:00:00.
        assertEquals("OK " + day + "T00:00:00", query("select h.run_status || ' ' || h.message_detail from action_instance_history h,"
                + " action_instance a where h.action_instance_no = a.action_instance_no and a.schedule_no = ?", no));
        assertTrue(query("select detailed_log from schedule_history where schedule_no = ?", no).contains("Macro Test : " + day));
        // With notifylevel ALL, even an OK run sends a system message to W4_ROLE.
        assertEquals("W4_ROLE", waitFor("select r.role_id from system_message m, syst_mess_role r where r.message_no = m.message_no"
                + " and m.message = 'Schedule W4_NOW Has completed with a status of OK'"));
    }

    @Test
    public void failedActionEndsRunAsFailAndNotifiesOnError() throws Exception {
        // throwException makes the action throw a BusinessActionExecuteException with the given
        // message. The history detail is expected to start with that message and a colon, and
        // notifylevel ERROR sends the FAIL message.
        createSchedule("<schedule name=\"W4_FAIL\" group=\"W4\" runas=\"W4_USER\" notifylevel=\"ERROR\" notify_role=\"W4_ROLE\"/>"
                + "<action name=\"W4_TEST_1\"><arg name=\"throwException\" value=\"BusinessActionExecuteException\"/>"
                + "<arg name=\"throwExceptionMsg\" value=\"planned failure\"/></action>");
        String no = query("select schedule_no from schedule where name = 'W4_FAIL'");
        assertEquals("FAIL", waitFor("select run_status from schedule_history where schedule_no = ?", no));
        assertTrue(query("select h.message_detail from action_instance_history h, action_instance a"
                + " where h.action_instance_no = a.action_instance_no and a.schedule_no = ?", no).startsWith("planned failure:"));
        assertEquals("W4_ROLE", waitFor("select r.role_id from system_message m, syst_mess_role r where r.message_no = m.message_no"
                + " and m.message = 'Schedule W4_FAIL Has completed with a status of FAIL'"));
    }

    @Test
    public void badMacroDateVetoesRunAsInitFailed() throws Exception {
        // yesterday is not a date the macro can read, so the run is vetoed before any action runs:
        // the status is INIT_FAILED and there are no action history rows.
        createSchedule("<schedule name=\"W4_BADMACRO\" group=\"W4\" runas=\"W4_USER\"/><action name=\"W4_TEST_1\">"
                + "<arg name=\"MacroTest\" value=\"yesterday\"><macro name=\"START_OF_DAY\" execorder=\"1\"/></arg></action>");
        String no = query("select schedule_no from schedule where name = 'W4_BADMACRO'");
        assertEquals("INIT_FAILED", waitFor("select run_status from schedule_history where schedule_no = ?", no));
        assertEquals("0", query("select count(*) from action_instance_history h, action_instance a"
                + " where h.action_instance_no = a.action_instance_no and a.schedule_no = ?", no));
    }

    @Test
    public void retainCountZeroPrunesEarlierHistory() throws Exception {
        // A start date three seconds ahead leaves time to insert the old history rows before the
        // first run.
        String start = DateHelper.toIsoDate(new Date(System.currentTimeMillis() + 3000));
        createSchedule("<schedule name=\"W4_PRUNE\" group=\"W4\" runas=\"W4_USER\" retaincount=\"0\" startdate=\"" + start + "\"/>"
                + "<action name=\"W4_TEST_1\"><arg name=\"responseCode\" value=\"OK\"/></action>");
        String no = query("select schedule_no from schedule where name = 'W4_PRUNE'");
        String old = "insert into schedule_history (schedule_no, daytime, run_status) values (?, ?, ?)";
        // Two older runs, two and three days back, which the test expects retain count 0 to
        // remove.
        update(old, no, new Timestamp(System.currentTimeMillis() - 2 * 86400000L), "OK");
        update(old, no, new Timestamp(System.currentTimeMillis() - 3 * 86400000L), "UNKNOWN");
        // Waits for the new run's row, the only one within the last day. Afterwards that row is
        // expected to be the only one left.
        assertEquals("OK", waitFor("select run_status from schedule_history where schedule_no = ? and daytime > ?", no,
                new Timestamp(System.currentTimeMillis() - 86400000L)));
        assertEquals("1", query("select count(*) from schedule_history where schedule_no = ?", no));
    }

    @Test
    public void misfiresWhileInStandbyAreRecorded() throws Exception {
        Scheduler sch = SchedulerUtil.getScheduler();
        // Standby stops firing. The start date is ten minutes back and the cron fires every five
        // seconds, so every fire time since then is missed.
        sch.standby();
        try {
            long created = System.currentTimeMillis();
            String start = DateHelper.toIsoDate(new Date(created - 600000));
            createSchedule("<schedule name=\"W4_MISFIRE\" group=\"W4\" runas=\"W4_USER\" cron=\"0/5 * * * * ?\" startdate=\"" + start
                    + "\"/><action name=\"W4_TEST_1\"/>");
            String no = query("select schedule_no from schedule where name = 'W4_MISFIRE'");
            // Quartz's misfire handler (threshold 60 s) records the fire times missed since the start date and
            // moves the trigger's next fire time past the creation time.
            long end = System.currentTimeMillis() + 150000;
            // Polls once a second, for up to 150 s, until a MISFIRE row exists and the trigger's
            // next fire time, stored in milliseconds, lies after the creation time.
            while ("0".equals(query("select count(*) from schedule_history where schedule_no = ? and run_status = 'MISFIRE'", no))
                    || "0".equals(query("select count(*) from qrtz_triggers where trigger_name = 'W4_MISFIRE' and next_fire_time > ?",
                            created))) {
                assertTrue("no MISFIRE row", System.currentTimeMillis() < end);
                Thread.sleep(1000);
            }
        } finally {
            // Deleting the job and restarting the scheduler in finally keeps the shared scheduler
            // firing for later tests, even when the wait fails.
            sch.deleteJob("W4_MISFIRE", "W4");
            sch.start();
        }
    }
}
