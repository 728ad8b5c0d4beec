/*
 * Checks three kinds of database work against the server's database: a DAO object query, a Quartz
 * job stored and read back, and HistoryLogger rows for a schedule and an action instance. Setup
 * inserts a user and role, plus a functional object with an access row granting the role level 20
 * on it. It also inserts one object with a named version, then logs in as the user qualified by
 * SYSTEM_NAME. The single test runs the three parts in order and checks each through its own
 * query.
 */
package com.ec.frmw.scheduler;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.eccommon.dao.model.ejb.util.DAO;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.scheduler.ejb.HistoryLogger;
import com.ec.frmw.scheduler.job.EcTestJob;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.io.StringReader;
import java.util.Date;

import javax.naming.InitialContext;

import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;

import standin.server.Server;

/** On the database stand-in, a DAO read, a Quartz job store write and HistoryLogger writes, all by the module's code. */
public class DatabaseStandInTest {

    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values ('W1_DB', 1, 'Y')");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values ('W1_DB', 'W1_DB_ROLE', 1)");
        update("insert into t_basis_object (object_id, app_id, object_name) values (9102, 1, '/com.ec.w1/db')");
        // Grants W1_DB_ROLE access to functional object 9102, the object the DAO query below
        // names.
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (9102, 'W1_DB_ROLE', 1, 20, 9102)");
        update("insert into objects (object_id, class_name, code) values ('W1OBJ', 'W1_CLASS', 'W1')");
        // The version starts before the query's from and to daytime, so the DAO is expected to
        // return its name.
        update("insert into objects_version (object_id, daytime, name) values ('W1OBJ', to_date('2020-01-01', 'yyyy-mm-dd'), 'Well one')");
        login.login("W1_DB@" + ConnectionFactory.SYSTEM_NAME);
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    @Test
    public void daoReadJobStoreWriteAndHistoryLogWrite() throws Exception {
        DAO dao = InitialContext.doLookup(DAO.JNDI_GLOBAL_NAME);
        // fromdate and todate are the same instant, which asks for the versions valid at that
        // moment.
        String data = dao.getObjects("<data><class name='OBJECTS'/><query><functionalobject>/com.ec.w1/db</functionalobject>"
                + "<fromdate>2020-06-01T00:00:00</fromdate><todate>2020-06-01T00:00:00</todate></query></data>");
        // The XPath picks the returned object whose OBJECT_ID is W1OBJ and reads its NAME
        // datavalue.
        assertEquals("Well one", DocumentHelper.parseText(data).valueOf("/data/object[property[@name='OBJECT_ID']/@datavalue='W1OBJ']"
                + "/property[@name='NAME']/@datavalue"));

        Scheduler scheduler = SchedulerUtil.getScheduler();
        JobDetail job = new JobDetail("w1-job", "W1", EcTestJob.class);
        // The username entry uses the same qualified form as the login in setup.
        job.getJobDataMap().put("username", "W1_DB@" + ConnectionFactory.SYSTEM_NAME);
        job.getJobDataMap().put("SleepTime", "10");
        // The trigger fires one day (86400000 ms) ahead, so during the test the job is only stored
        // and never run.
        scheduler.scheduleJob(job, new SimpleTrigger("w1-trigger", "W1", new Date(System.currentTimeMillis() + 86400000L)));
        assertEquals("10", scheduler.getJobDetail("w1-job", "W1").getJobDataMap().getString("SleepTime"));
        // deleteJob returns true only when the job was found, which confirms that the store held
        // it and leaves nothing to fire later.
        assertTrue(scheduler.deleteJob("w1-job", "W1"));

        HistoryLogger history = InitialContext.doLookup(HistoryLogger.JNDI_GLOBAL_NAME);
        // A fixed run time in milliseconds. All three history calls use it, so they address the
        // same run.
        Date run = new Date(1577934245000L);
        history.insertScheduleHistory(9101, run, DocumentHelper.parseText("<data><action name='w1'/></data>"));
        // updateScheduleLog follows insertScheduleHistory and writes the log to the row that call
        // created for schedule 9101 at this run time.
        history.updateScheduleLog(9101, run, new StringReader("run log line"));
        history.logActionInstanceHistory(9102, run, "OK", "action message", null, null);
        // The history row, inserted with no result yet, is expected to read UNKNOWN as its run
        // status.
        assertEquals("UNKNOWN", query("select run_status from schedule_history where schedule_no = 9101"));
        assertTrue(query("select serialized_xml_config from schedule_history where schedule_no = 9101").contains("name=\"w1\""));
        assertEquals("run log line", query("select detailed_log from schedule_history where schedule_no = 9101"));
        assertEquals("OK", query("select run_status from action_instance_history where action_instance_no = 9102"));
        assertEquals("action message", query("select message_detail from action_instance_history where action_instance_no = 9102"));
    }
}
