/*
 * Runs AsyncBusinessAction through the BusinessController bean as a logged-in user and checks that
 * its nested actions go to the Quartz scheduler as a one-shot job named by the JobName argument.
 * runAsync builds the event and the action XML, logs in, calls the controller and logs out.
 * awaitJobDone then polls the scheduler until that job has gone. One test checks that the nested
 * action later ran as the caller; the other checks that a second run of a job still running is
 * refused.
 */
package com.ec.eccore.util.quartz;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.ejb.BusinessController;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.ejb.UserEventHandler;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.model.Action;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.util.Collections;

import javax.naming.InitialContext;

import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** An asynchronous business action runs its nested actions later, in Quartz, as the caller. */
public class AsyncBusinessActionTest {

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values (?, 1, 'Y')", "Q6_USER");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "Q6_USER", "Q6_ROLE");
    }

    @AfterClass
    public static void stop() throws Exception {
        Server.stop();
    }

    /** Runs the async action (job JOBNAME, nested action NESTED) through BusinessController as Q6_USER. */
    private static UserEventResponse runAsync(String jobName, String nested, String sleep) throws Exception {
        UserEvent event = new UserEvent();
        event.setStateID("/q6/async");
        // The sleep parameter is null in the first test and 3000 in the second, where the nested
        // TestAction_1 serves as the sleeper.
        event.setParameter("sleep", sleep);
        Action action = new Action();
        // The nested XML is spliced in as child elements of the outer action, and JobName becomes
        // the job name that awaitJobDone and the running-jobs check look for.
        action.setBusinessActionClassConfigs(Collections.singletonList(new BusinessActionConfig(DocumentHelper.parseText(
                "<action class='" + AsyncBusinessAction.class.getName() + "'><arg name='JobName' value='" + jobName + "'/>"
                        + nested + "</action>").getRootElement())));
        event.setAction(action);
        UserEventHandler controller = InitialContext.doLookup(BusinessController.JNDI_GLOBAL_NAME);
        LoginHelper login = new LoginHelper();
        // The controller call must run while logged in, because the scheduled job is expected to
        // run as this caller; the finally block logs out even if the call throws.
        assertTrue(login.login("Q6_USER"));
        try {
            return controller.handleEvent(event);
        } finally {
            login.logout();
        }
    }

    /** Waits (at most 20 s) until the one-shot job has left the scheduler. */
    private static void awaitJobDone(String jobName) throws Exception {
        // The deadline is 20000 ms and the loop checks every 200 ms, so there are at most about
        // 100 polls before the final assertion reports the job as still scheduled.
        long end = System.currentTimeMillis() + 20000;
        // Jobs are looked up in the group ConnectionFactory.SYSTEM_NAME; a null detail means the
        // one-shot job has left the scheduler.
        while (SchedulerUtil.getScheduler().getJobDetail(jobName, ConnectionFactory.SYSTEM_NAME) != null
                && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue("job " + jobName + " still scheduled", SchedulerUtil.getScheduler().getJobDetail(jobName, ConnectionFactory.SYSTEM_NAME) == null);
    }

    @Test
    public void runsNestedActionsLaterAsTheCaller() throws Exception {
        UserEventResponse response = runAsync("Q6-run", "<action class='com.ec.frmw.scheduler.action.CreateScheduleAction'>"
                + "<arg name='name' value='Q6_ASYNC'/><arg name='group' value='Q6'/><arg name='cron' value='0 0 3 * * ?'/>"
                + "<arg name='enabled' value='N'/></action>", null);
        // Status 0 means the action was accepted; the response text is passed as the assertion
        // message, so a failure shows why.
        assertEquals(response.getText(), 0, response.getStatusCode());
        assertEquals("BusinessActions have been scheduled.", response.getText());
        awaitJobDone("Q6-run");
        // run_as_user and created_by both being Q6_USER show that the nested CreateScheduleAction
        // ran later under the caller's identity.
        assertEquals("Q6_USER", query("select run_as_user from schedule where name = ? and schedule_group = 'Q6'", "Q6_ASYNC"));
        assertEquals("Q6_USER", query("select created_by from schedule where name = ? and schedule_group = 'Q6'", "Q6_ASYNC"));
    }

    @Test
    public void refusesASecondRunOfAJobStillRunning() throws Exception {
        String sleeper = "<action class='com.ec.frmw.scheduler.action.TestAction_1'/>";
        assertEquals(0, runAsync("Q6-sleep", sleeper, "3000").getStatusCode());
        // Polls every 100 ms for up to 10 s until the first run shows among the locally running
        // jobs, so that the second call meets a running job rather than a finished or not yet
        // started one.
        long end = System.currentTimeMillis() + 10000;
        while (!SchedulerUtil.getLocalRunningJobs(ConnectionFactory.SYSTEM_NAME).toString().contains("name=Q6-sleep")
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        UserEventResponse second = runAsync("Q6-sleep", sleeper, "3000");
        // Status 2 is the refusal, and its text names both the job and the user running it.
        assertEquals(2, second.getStatusCode());
        assertTrue(second.getText(), second.getText().contains("[Q6-sleep] is currently running") && second.getText().contains("Q6_USER"));
        // Waiting for the first run to end keeps the sleeping job from outliving the test.
        awaitJobDone("Q6-sleep");
    }
}
