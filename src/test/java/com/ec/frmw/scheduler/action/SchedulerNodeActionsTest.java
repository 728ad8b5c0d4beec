/*
 * Checks InterruptJobAction and SetClusterNodeStateAction the way the screens call them. Each test
 * builds an event document for one selected row (a cluster node and possibly a job's hash code),
 * runs a single action through BusinessController as Q4_USER, then inspects the scheduler and
 * schedule_history. Setup adds the user, its role and business action 9401 (Q4_SLEEP, backed by
 * TestAction_1); the interrupt test creates a schedule that runs Q4_SLEEP, finds its hash code
 * among the locally running jobs and interrupts it.
 */
package com.ec.frmw.scheduler.action;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.ejb.BusinessController;
import com.ec.eccore.controller.ejb.UserEventHandler;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.model.Action;
import com.ec.eccore.util.cluster.ClusterHelper;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.util.Collections;
import java.util.Map;

import javax.naming.InitialContext;

import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** Interrupt a running job and set the scheduler's state, through the screens' business actions. */
public class SchedulerNodeActionsTest {

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values (?, 1, 'Y')", "Q4_USER");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "Q4_USER", "Q4_ROLE");
        update("insert into business_action (business_action_no, name, action_class_name) values (?, ?, ?)", 9401,
                "Q4_SLEEP", TestAction_1.class.getName());
        // 'sleep' is the only parameter registered for Q4_SLEEP, and it is the one the schedule
        // below sets.
        update("insert into action_parameter (action_parameter_no, business_action_no, name) values (?, ?, ?)", 9401, 9401, "sleep");
    }

    @AfterClass
    public static void stop() throws Exception {
        Server.stop();
    }

    /** Runs one business action (its configuration XML) on the event document DOC through BusinessController as Q4_USER. */
    private static UserEventResponse run(String config, String doc, String... params) throws Exception {
        UserEvent event = new UserEvent();
        event.setStateID("/q4/scheduler");
        event.setDocument(DocumentHelper.parseText(doc));
        // Request parameters are name/value pairs, read two at a time.
        for (int i = 0; i < params.length; i += 2) {
            event.setParameter(params[i], params[i + 1]);
        }
        Action action = new Action();
        // Exactly one business action configuration per call.
        action.setBusinessActionClassConfigs(Collections.singletonList(new BusinessActionConfig(DocumentHelper.parseText(config).getRootElement())));
        event.setAction(action);
        UserEventHandler controller = InitialContext.doLookup(BusinessController.JNDI_GLOBAL_NAME);
        LoginHelper login = new LoginHelper();
        // The login is asserted, so a failed login fails the test before the event is handled.
        assertTrue(login.login("Q4_USER"));
        try {
            return controller.handleEvent(event);
        } finally {
            // Logout runs in finally, so no login outlives a call even when handleEvent throws.
            login.logout();
        }
    }

    /**
     * Builds the document of one selected row with HASH_CODE and NODE_NAME properties; the values
     * go into the single-quoted attributes unescaped, so they must not contain a quote or an XML
     * special character.
     */
    private static String node(String nodeName, String hashCode) {
        return "<data><object><property name='HASH_CODE' datavalue='" + hashCode + "'/><property name='NODE_NAME' datavalue='"
                + nodeName + "'/></object></data>";
    }

    @Test
    public void interruptsTheRunningJob() throws Exception {
        // A schedule that fires at once and sleeps a minute.
        assertEquals(0, run("<action class='" + CreateScheduleAction.class.getName() + "'/>",
                "<data><schedule name='Q4_SLEEPER' group='Q4' runas='Q4_USER' enabled='Y'/>"
                        + "<action name='Q4_SLEEP' execorder='1'><arg name='sleep' value='60000'/></action></data>").getStatusCode());
        // Polls up to 20 s for Q4_SLEEPER among the local running jobs, keeping the last hash code
        // seen; if the job never appears, hashCode stays null and reaches the document as the text
        // 'null'.
        String hashCode = null;
        long end = System.currentTimeMillis() + 20000;
        while (hashCode == null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            for (Map<String, String> job : SchedulerUtil.getLocalRunningJobs(ConnectionFactory.SYSTEM_NAME)) {
                hashCode = "Q4_SLEEPER".equals(job.get("name")) ? job.get("hashCode") : hashCode;
            }
        }
        // Taken before the interrupt, so the 30 s bound below measures the time from interrupt to
        // trigger removal, far less than the one-minute sleep.
        long interruptedAt = System.currentTimeMillis();

        UserEventResponse response = run("<action class='" + InterruptJobAction.class.getName() + "'/>",
                node(ClusterHelper.getLocalNodeId(), hashCode));
        // The response text is used as the assert message, so a failure shows the action's own
        // explanation.
        assertEquals(response.getText(), 0, response.getStatusCode());
        end = System.currentTimeMillis() + 20000;
        // The one-shot trigger leaving the scheduler marks the end of the run; the loop waits up
        // to 20 s for it.
        while (SchedulerUtil.getScheduler().getTrigger("Q4_SLEEPER", "Q4") != null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertNull(SchedulerUtil.getScheduler().getTrigger("Q4_SLEEPER", "Q4"));
        assertTrue(System.currentTimeMillis() - interruptedAt < 30000);
        // The interrupted run is recorded in schedule_history with run_status FAIL.
        assertEquals("FAIL", query("select h.run_status from schedule_history h, schedule s where h.schedule_no = s.schedule_no"
                + " and s.name = ? and s.schedule_group = 'Q4'", "Q4_SLEEPER"));
    }

    @Test
    public void jobThatIsNotRunningIsReported() throws Exception {
        // No running job has hash code 12345, so the action answers status 2 with the message
        // checked below.
        UserEventResponse response = run("<action class='" + InterruptJobAction.class.getName() + "'/>",
                node(ClusterHelper.getLocalNodeId(), "12345"));
        assertEquals(2, response.getStatusCode());
        assertEquals("Could not find selected job (12345) - it may already have completed.", response.getText());
    }

    @Test
    public void setsTheSchedulerToStandbyAndRunning() throws Exception {
        // SET_STATE is the constant STANDBY, and CLUSTER_NODE is taken from the NODE_NAME property
        // of the document's object; the hash code is left empty.
        String standby = "<action class='" + SetClusterNodeStateAction.class.getName() + "'><arg name='SET_STATE' value='STANDBY'"
                + " valuetype='constant'/><arg name='CLUSTER_NODE' value='NODE_NAME' valuetype='requestObjectValue'/></action>";
        UserEventResponse response = run(standby, node(ClusterHelper.getLocalNodeId(), ""));
        assertEquals("OK", response.getText());
        assertTrue(SchedulerUtil.getScheduler().isInStandbyMode());

        // The second form has no CLUSTER_NODE argument and takes SET_STATE from the request
        // parameter STATE, here RUNNING, which ends standby with the scheduler started.
        String fromRequest = "<action class='" + SetClusterNodeStateAction.class.getName() + "'><arg name='SET_STATE' value='STATE'"
                + " valuetype='requestParam'/></action>";
        response = run(fromRequest, "<data/>", "STATE", "RUNNING");
        assertEquals("OK", response.getText());
        assertFalse(SchedulerUtil.getScheduler().isInStandbyMode());
        assertTrue(SchedulerUtil.getScheduler().isStarted());
    }

    @Test
    public void noStateGivenChangesNothing() throws Exception {
        // The same request-parameter configuration, but with no STATE parameter sent.
        String noState = "<action class='" + SetClusterNodeStateAction.class.getName() + "'><arg name='SET_STATE' value='STATE'"
                + " valuetype='requestParam'/></action>";
        UserEventResponse response = run(noState, "<data/>");
        // With no state, the action answers status 2 with a generic text, and the scheduler's
        // standby flag is unchanged.
        assertEquals(2, response.getStatusCode());
        assertEquals("An error occured", response.getText());
        assertFalse(SchedulerUtil.getScheduler().isInStandbyMode());
    }
}
