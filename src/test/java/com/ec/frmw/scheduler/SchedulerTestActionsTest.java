/*
 * Runs the test business actions through the shared SchedulerTestSupport helpers and checks what
 * they leave behind: t_temptext rows, response status and text, messages on a JMS queue, log lines
 * from a scheduled EcTestJob, and parameters set on the event. The class-level start logs the test
 * user in once, so every handle call in these tests runs as that user; stop logs out and stops the
 * server. The tests share the database and the scheduler, so each keeps to its own row numbers,
 * job name and property number.
 */
package com.ec.frmw.scheduler;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static com.ec.frmw.scheduler.SchedulerTestSupport.handle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.Base64;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.frmw.scheduler.job.EcTestJob;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ejb.EJBException;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.SimpleTrigger;

/** The test actions TestAction_1 and TestAction_JMS, the test job EcTestJob and SchedulerBusinessActionWrapper. */
public class SchedulerTestActionsTest {

    /**
     * Action configuration for TestAction_1 with no arguments; its inputs arrive as the event's
     * request parameters, which event() builds.
     */
    private static final String TEST_ACTION = "<action class=\"com.ec.frmw.scheduler.action.TestAction_1\"/>";

    @BeforeClass
    public static void start() throws Exception {
        SchedulerTestSupport.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        SchedulerTestSupport.stop();
    }

    /**
     * Builds a UserEvent on the test state from alternating name/value pairs, e.g. event("a", "1",
     * "b", "2") sets a=1 and b=2; the array must hold pairs, since an odd length fails when
     * reading the last value.
     */
    private static UserEvent event(String... parameters) {
        UserEvent event = new UserEvent();
        event.setStateID("/com.ec.frmw.scheduler/test");
        for (int i = 0; i < parameters.length; i += 2) {
            event.setParameter(parameters[i], parameters[i + 1]);
        }
        return event;
    }

    @Test
    public void testActionWritesThenReadsBack() throws Exception {
        // The first run writes 'first' into the t_temptext row SCHEDULER_UNIT_TEST / 81.
        handle(event("idNumber", "81", "writeExpression", "first", "responseCode", "OK"), TEST_ACTION);
        assertEquals("first", query("select text from t_temptext where id = 'SCHEDULER_UNIT_TEST' and line_number = 81"));
        // The second run reads row 81 back, asserts it equals 'first', then overwrites it;
        // responseCode WARNING comes back as status code 1 and responseTxt comes back with a
        // trailing newline.
        UserEventResponse res = handle(event("idNumber", "81", "readValue", "Y", "assertReadValue", "first",
                "writeExpression", "second", "responseCode", "WARNING", "responseTxt", "checked"), TEST_ACTION);
        assertEquals(1, res.getStatusCode());
        assertEquals("checked\n", res.getText());
        assertEquals("second", query("select text from t_temptext where id = 'SCHEDULER_UNIT_TEST' and line_number = 81"));
    }

    @Test
    public void testActionFailsOnWrongValueAndBadSleep() throws Exception {
        // Two failing cases share one loop: a read-back of row 82, which holds no 'expected', and
        // a non-numeric sleep value.
        for (String[] params : new String[][] { { "idNumber", "82", "readValue", "Y", "assertReadValue", "expected" },
                { "sleep", "soon" } }) {
            try {
                handle(event(params), TEST_ACTION);
                fail("no error for " + params[params.length - 1]);
            } catch (EJBException e) {
                // The array length tells the cases apart: the six-element case expects 'ASSERT
                // ERROR' in the EJBException message, the two-element case expects 'sleep'.
                assertTrue(e.getMessage(), e.getMessage().contains(params.length > 2 ? "ASSERT ERROR" : "sleep"));
            }
        }
    }

    @Test
    public void jmsActionSendsHundredMessages() throws Exception {
        // Status 0 means the action ran without error; the messages are then read back from
        // queue/ECISQueue.
        assertEquals(0, handle(event(), "<action class=\"com.ec.frmw.scheduler.action.TestAction_JMS\"/>").getStatusCode());
        ConnectionFactory cf = InitialContext.doLookup("ConnectionFactory");
        Queue queue = InitialContext.doLookup("queue/ECISQueue");
        try (Connection c = cf.createConnection()) {
            c.start();
            MessageConsumer consumer = c.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(queue);
            // The first message must arrive within 5 s, and its Base64 text decodes to 'Sending
            // message 0'.
            assertEquals("Sending message 0", new Base64().decode(((TextMessage) consumer.receive(5000)).getText()));
            int count = 1;
            // Drains the queue until a 1 s gap; counting the first message, exactly 100 are
            // expected.
            while (consumer.receive(1000) != null) {
                count++;
            }
            assertEquals(100, count);
        }
    }

    @Test
    public void testJobLogsInAndRuns() throws Exception {
        // The appender is called on the job's thread while this thread polls, so the list is a
        // CopyOnWriteArrayList.
        List<String> lines = new CopyOnWriteArrayList<>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                // Keeps only events from loggers whose name contains the job's group and name,
                // which drops all other log output.
                if (event.getLoggerName().contains("W4_TEST.W4_ECTEST")) {
                    lines.add(event.getRenderedMessage());
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        // The job is expected to log the applicationLabel property, so property 9491 and its meta
        // row are recreated with the value 'W4 label' and a daytime far in the past.
        String key = "/com/ec/pf/mainframe/applicationLabel";
        update("delete from ctrl_property where property_no = 9491");
        update("delete from ctrl_property_meta where key = ?", key);
        update("insert into ctrl_property_meta (key, version_type, datatype) values (?, 'SYSTEM', 'STRING')", key);
        update("insert into ctrl_property (property_no, key, daytime, value_string) values (9491, ?, ?, 'W4 label')", key,
                java.sql.Date.valueOf("2000-01-01"));
        // Added after setup and removed in finally, so a failed wait does not leave the appender
        // on the root logger for later tests.
        Logger.getRootLogger().addAppender(appender);
        try {
            JobDetail job = new JobDetail("W4_ECTEST", "W4_TEST", EcTestJob.class);
            job.getJobDataMap().put("SleepTime", "10");
            job.getJobDataMap().put("username", SchedulerTestSupport.USER);
            // A SimpleTrigger built from just a name and group fires once, straight away.
            SchedulerUtil.getScheduler().scheduleJob(job, new SimpleTrigger("W4_ECTEST", "W4_TEST"));
            long end = System.currentTimeMillis() + 30000;
            // Polls every 200 ms for the logout line and fails after 30 s; the label line is
            // checked only after logout has been seen.
            while (!lines.contains("    ####     - logout done.")) {
                assertTrue("no run of EcTestJob: " + lines, System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
            assertTrue(lines.toString(), lines.contains("    ####     - CustomizeProperty 'Application Label': W4 label"));
        } finally {
            Logger.getRootLogger().removeAppender(appender);
        }
    }

    @Test
    public void wrapperPutsCalculationParametersOnTheEvent() throws Exception {
        UserEvent event = event("calc", "excel");
        handle(event, "<action class=\"com.ec.frmw.scheduler.action.SchedulerBusinessActionWrapper\">"
                + "<arg name=\"which_calc\" valuetype=\"requestParam\" value=\"calc\"/></action>");
        // which_calc takes its value from the request parameter calc (here 'excel'); the wrapper
        // sets context on the same event object the test holds.
        assertEquals("EC_TRAN_TO", event.getParameter("context"));
        // Reuses the same event, so earlier parameters are still present; without arguments the
        // wrapper sets jobcode.
        handle(event, "<action class=\"com.ec.frmw.scheduler.action.SchedulerBusinessActionWrapper\"/>");
        assertEquals("EC_DAILY_VOLUME", event.getParameter("jobcode"));
    }
}
