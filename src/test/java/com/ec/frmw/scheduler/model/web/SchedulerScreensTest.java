/*
 * Tests the scheduler screen models, a status transformer and the detailed-log download against
 * one schedule that is actually running. Setup creates Q5_USER with a password digest for HTTP
 * basic login, gives its role access to the download service, registers Q5_SLEEP, and creates
 * Q5_SLEEPER through CreateScheduleAction; it then waits up to 20 s for the job to start, and the
 * job's one-minute sleep keeps it running while the tests render. render() runs renderer XML
 * through QueryControllerBean as Q5_USER, and value() and job() read the resulting document by
 * XPath. Teardown interrupts the job and waits for its trigger to leave before stopping the
 * server.
 */
package com.ec.frmw.scheduler.model.web;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.ejb.BusinessController;
import com.ec.eccore.controller.ejb.QueryControllerBean;
import com.ec.eccore.controller.ejb.UserEventHandler;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.controller.model.Action;
import com.ec.eccore.model.RunningQuartzJobsModel;
import com.ec.eccore.util.cluster.ClusterHelper;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.security.loginmodule.PasswordHelper;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.jboss.security.SimplePrincipal;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** The scheduler screens show a running schedule's job, the nodes, run states and a run's detailed log. */
public class SchedulerScreensTest {

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        // password_login holds the digest of this user and password, the same pair download()
        // sends as basic authorization.
        update("insert into t_basis_user (user_id, app_id, active, password_login) values (?, 1, 'Y', ?)",
                "Q5_USER", PasswordHelper.getPasswordDigest("Q5_USER", "q5pass"));
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "Q5_USER", "Q5_ROLE");
        // The object is named /DownloadService/ plus the download class name, and an access row
        // ties it to Q5_ROLE, which is what lets the HTTP request through.
        update("insert into t_basis_object (object_id, app_id, object_name) values (?, 1, ?)", 9501,
                "/DownloadService/" + SchedulerDetailedLogDownload.class.getName());
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (?, ?, 1, 20, ?)",
                9501, "Q5_ROLE", 9501);
        update("insert into business_action (business_action_no, name, action_class_name) values (?, ?, ?)", 9501,
                "Q5_SLEEP", "com.ec.frmw.scheduler.action.TestAction_1");
        update("insert into action_parameter (action_parameter_no, business_action_no, name) values (?, ?, ?)", 9501, 9501, "sleep");
        // The schedule Q5_SLEEPER (no trigger time: it fires at once) runs TestAction_1, which sleeps a minute.
        UserEvent event = new UserEvent();
        event.setStateID("/q5/schedule");
        event.setDocument(DocumentHelper.parseText("<data><schedule name='Q5_SLEEPER' group='Q5' runas='Q5_USER' enabled='Y'/>"
                + "<action name='Q5_SLEEP' execorder='1'><arg name='sleep' value='60000'/></action></data>"));
        Action action = new Action();
        action.setBusinessActionClassConfigs(Collections.singletonList(new BusinessActionConfig(
                DocumentHelper.parseText("<action class='com.ec.frmw.scheduler.action.CreateScheduleAction'/>").getRootElement())));
        event.setAction(action);
        UserEventHandler controller = InitialContext.doLookup(BusinessController.JNDI_GLOBAL_NAME);
        LoginHelper login = new LoginHelper();
        login.login("Q5_USER");
        try {
            // Status 0 means the schedule was created; login and logout wrap only this call.
            assertEquals(0, controller.handleEvent(event).getStatusCode());
        } finally {
            login.logout();
        }
        // The wait does not fail if the job never starts; tests that need its hash code or row
        // fail instead.
        long end = System.currentTimeMillis() + 20000;
        while (sleeperHash() == null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
    }

    /** The hash code of the running Q5_SLEEPER job, or null. */
    private static String sleeperHash() throws Exception {
        for (Map<String, String> job : SchedulerUtil.getLocalRunningJobs(ConnectionFactory.SYSTEM_NAME)) {
            if ("Q5_SLEEPER".equals(job.get("name"))) {
                return job.get("hashCode");
            }
        }
        return null;
    }

    @AfterClass
    public static void stop() throws Exception {
        // Interrupts Q5_SLEEPER so the minute-long sleep ends early, then waits up to 20 s for its
        // trigger to leave before the server stops.
        SchedulerUtil.interruptJobs(ConnectionFactory.SYSTEM_NAME, "Q5", "Q5_SLEEPER");
        long end = System.currentTimeMillis() + 20000;
        while (SchedulerUtil.getScheduler().getTrigger("Q5_SLEEPER", "Q5") != null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        Server.stop();
    }

    /** Runs a renderer as QueryControllerBean runs it, for Q5_USER, with the given request parameters. */
    private static Document render(String renderer, String... params) throws Exception {
        ViewEventImpl viewEvent = new ViewEventImpl();
        // Both the view event's principal and the login below are Q5_USER.
        viewEvent.setUserPrincipal(new SimplePrincipal("Q5_USER"));
        for (int i = 0; i < params.length; i += 2) {
            viewEvent.setParameter(params[i], params[i + 1]);
        }
        QueryControllerBean qc = InitialContext.doLookup(QueryControllerBean.JNDI_GLOBAL_NAME);
        LoginHelper login = new LoginHelper();
        login.login("Q5_USER");
        try {
            return qc.executeRenderer(DocumentHelper.parseText(renderer).getRootElement(), new HashMap<String, String>(), viewEvent, null);
        } finally {
            login.logout();
        }
    }

    /**
     * Reads one property's datavalue from the object with the given name attribute; a missing node
     * yields an empty string from XPath, not null.
     */
    private static String value(Document doc, String object, String property) {
        return doc.valueOf("/data/object[@name='" + object + "']/property[@name='" + property + "']/@datavalue");
    }

    /**
     * Selects the row by its NAME property value, so Q5_SLEEPER is found among any other running
     * jobs.
     */
    private static String job(Document doc, String property) {
        return doc.valueOf("/data/object[property[@name='NAME']/@datavalue='Q5_SLEEPER']/property[@name='" + property + "']/@datavalue");
    }

    @Test
    public void runningJobScreensListTheRunningSchedule() throws Exception {
        Document jobs = render("<renderer><model class='" + RunningJobsModel.class.getName() + "'/></renderer>");
        // FIRE_TIME is expected as a local date-time in yyyy-MM-ddTHH:mm:ss form, with no fraction
        // or zone.
        assertTrue(job(jobs, "FIRE_TIME").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(ClusterHelper.getLocalNodeId(), job(jobs, "NODE_NAME"));
        // The screen's HASH_CODE must match the hash code the scheduler reports for the same run.
        assertEquals(sleeperHash(), job(jobs, "HASH_CODE"));

        // GroupNameRegExp narrows the Quartz job list to group Q5.
        Document quartzJobs = render("<renderer><model class='" + RunningQuartzJobsModel.class.getName() + "'/></renderer>",
                "GroupNameRegExp", "Q5");
        assertEquals("Q5_SLEEPER", value(quartzJobs, "RUNNING_QUARTZ_JOBS", "JOB_NAME"));
        // Without a group pattern only the system's own group (asynchronous business actions) is listed.
        assertTrue(render("<renderer><model class='" + RunningQuartzJobsModel.class.getName() + "'/></renderer>")
                .selectNodes("/data/object/property[@group='Q5']").isEmpty());
    }

    @Test
    public void runningJobsOfAnotherNodeAreFilteredOut() throws Exception {
        Document jobs = render("<renderer><model class='" + RunningJobsModel.class.getName()
                + "'><arg name='NODE_NAME' value='other-node:0'/></model></renderer>");
        // A NODE_NAME argument naming another node leaves no rows, and the NODE_NAME column is
        // then marked viewhidden.
        assertEquals(0, jobs.selectNodes("/data/object").size());
        assertEquals("true", jobs.valueOf("/data/class/property[@name='NODE_NAME']/@viewhidden"));
    }

    @Test
    public void clusterNodesScreenShowsTheLocalScheduler() throws Exception {
        Document nodes = render("<renderer><model class='" + ClusterNodesModel.class.getName() + "'/></renderer>");
        // Only the local node is listed, and its scheduler is RUNNING.
        assertEquals(1, nodes.selectNodes("/data/object").size());
        assertEquals(ClusterHelper.getLocalNodeId(), value(nodes, "CLUSTER_NODES", "NODE_NAME"));
        assertEquals("RUNNING", value(nodes, "CLUSTER_NODES", "STATUS"));
        assertEquals("10", value(nodes, "CLUSTER_NODES", "maxthreads"));
        // freethreads is 10 minus the local running jobs counted now, e.g. 9 when Q5_SLEEPER is
        // the only one; the job count is read separately from the render, so the two can differ if
        // a job starts or ends in between.
        assertEquals(String.valueOf(10 - SchedulerUtil.getLocalRunningJobs(ConnectionFactory.SYSTEM_NAME).size()),
                value(nodes, "CLUSTER_NODES", "freethreads"));
        assertEquals("00:00:00", value(nodes, "CLUSTER_NODES", "systimeoffset"));
    }

    @Test
    public void statusTransformerMarksAndFiltersRunningSchedules() throws Exception {
        // Two static rows, both with status OK: Q5_SLEEPER has a running job and Q5_IDLE has none.
        String rows = "<data><object><property name='NAME' datavalue='Q5_SLEEPER'/><property name='GRP' datavalue='Q5'/>"
                + "<property name='STATUS' datavalue='OK'/></object><object><property name='NAME' datavalue='Q5_IDLE'/>"
                + "<property name='GRP' datavalue='Q5'/><property name='STATUS' datavalue='OK'/></object></data>";
        // Only '<' is escaped, which is enough inside a double-quoted attribute; %s is filled with
        // an optional extra transformer argument.
        String renderer = "<renderer><model class='com.ec.eccommon.genericmodel.model.web.GenericStaticModel'>"
                + "<arg name='xmlvalue' value=\"" + rows.replace("<", "&lt;") + "\"/></model><transformer class='" + ScheduleStatusTransformer.class.getName()
                + "'><arg name='name_property' value='NAME'/><arg name='group_property' value='GRP'/>"
                + "<arg name='status_property' value='STATUS'/><arg name='daytime_property' value='DAYTIME'/>%s</transformer></renderer>";
        // With no status_query, both rows stay, but the running schedule's STATUS is replaced by
        // RUNNING.
        Document all = render(String.format(renderer, ""));
        assertEquals("RUNNING", all.valueOf("/data/object[property[@name='NAME']/@datavalue='Q5_SLEEPER']/property[@name='STATUS']/@datavalue"));
        assertEquals("OK", all.valueOf("/data/object[property[@name='NAME']/@datavalue='Q5_IDLE']/property[@name='STATUS']/@datavalue"));

        // status_query RUNNING keeps only rows whose status ends up RUNNING.
        Document running = render(String.format(renderer, "<arg name='status_query' value='RUNNING'/>"));
        assertEquals(1, running.selectNodes("/data/object").size());
        assertEquals("Q5_SLEEPER", running.valueOf("/data/object/property[@name='NAME']/@datavalue"));
    }

    private static HttpURLConnection download(String daytime) throws Exception {
        // SCHEDULE_NO and DAYTIME pick the history row, and FILE_NAME gives the download name's
        // prefix.
        URL url = new URL("http://localhost:" + Server.port() + "/DownloadService/" + SchedulerDetailedLogDownload.class.getName()
                + "?SCHEDULE_NO=9502&DAYTIME=" + daytime + "&FILE_NAME=q5log");
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        // Basic authorization carries user:password in Base64.
        http.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("Q5_USER:q5pass".getBytes(StandardCharsets.UTF_8)));
        return http;
    }

    @Test
    public void detailedLogOfARunDownloads() throws Exception {
        // The download returns the detailed_log of the history row matching schedule 9502 and this
        // daytime.
        update("insert into schedule_history (schedule_no, daytime, run_status, detailed_log) values (?, ?, 'OK', ?)", 9502,
                Timestamp.valueOf("2026-03-04 05:06:07"), "line one\nline two\n");
        HttpURLConnection http = download("2026-03-04T05:06:07");
        assertEquals(200, http.getResponseCode());
        // The name is FILE_NAME_SCHEDULE_NO_DAYTIME.txt with the time's colons turned into dots,
        // e.g. q5log, 9502 and 05:06:07 give q5log_9502_…T05.06.07.txt.
        assertEquals("attachment;filename=q5log_9502_2026-03-04T05.06.07.txt", http.getHeaderField("Content-Disposition"));
        try (InputStream in = http.getInputStream()) {
            assertEquals("line one\nline two\n", IOUtils.toString(in, StandardCharsets.UTF_8));
        }
        // No run at that time: an empty download.
        HttpURLConnection none = download("2026-03-04T05:06:08");
        // One second later matches no history row, and the response is still 200 with an empty
        // body.
        assertEquals(200, none.getResponseCode());
        try (InputStream in = none.getInputStream()) {
            assertEquals("", IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }

    @Test
    public void invalidJobNamePatternListsNothing() throws Exception {
        // 'Q5_(' has an unclosed group, so it is not a valid regular expression.
        Document quartzJobs = render("<renderer><model class='" + RunningQuartzJobsModel.class.getName() + "'/></renderer>",
                "GroupNameRegExp", "Q5", "JobNameRegExp", "Q5_(");
        // With the invalid pattern, the model lists no rows, but its class element
        // RUNNING_QUARTZ_JOBS is still present.
        assertNull(quartzJobs.selectSingleNode("/data/object"));
        assertEquals("RUNNING_QUARTZ_JOBS", quartzJobs.valueOf("/data/class/@name"));
    }
}
