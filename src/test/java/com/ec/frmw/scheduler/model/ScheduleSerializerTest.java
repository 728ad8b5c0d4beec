/*
 * Exercises ScheduleSerializer in three ways. loadFromPath turns schedule XML files (a whole
 * folder, or one file) into schedule rows and scheduler jobs. dumpToPath writes one name.group.xml
 * file per scheduled schedule. dumpToPath with a name and group handles a single schedule and
 * leaves an existing file in place. Files live in a per-test TemporaryFolder, while the database
 * and scheduler are shared, so each test uses its own schedule names in group Q7.
 */
package com.ec.frmw.scheduler.model;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.util.quartz.SchedulerUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.CronTrigger;

import standin.server.Server;

/** Schedules are exported to XML files and recreated from them. */
public class ScheduleSerializerTest {

    private static final LoginHelper LOGIN = new LoginHelper();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values (?, 1, 'Y')", "Q7_USER");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "Q7_USER", "Q7_ROLE");
        update("insert into business_action (business_action_no, name, action_class_name) values (?, ?, ?)", 9701,
                "Q7_ACTION", "com.ec.frmw.scheduler.action.TestAction_1");
        // responseTxt is the only parameter of Q7_ACTION, and it is the argument the schedule
        // files set.
        update("insert into action_parameter (action_parameter_no, business_action_no, name) values (?, ?, ?)", 9701, 9701, "responseTxt");
        // The serializer runs as the logged-in user (the importing user is the schedules' creator).
        assertTrue(LOGIN.login("Q7_USER"));
    }

    @AfterClass
    public static void stop() throws Exception {
        LOGIN.logout();
        Server.stop();
    }

    /**
     * Looks up a schedule's action argument values by schedule name; the schedules here have one
     * action with one argument, so the query yields a single value.
     */
    private static final String VALUE = "select v.parameter_value from schedule s, action_instance a, action_instance_value v"
            + " where s.name = ? and a.schedule_no = s.schedule_no and v.action_instance_no = a.action_instance_no";

    /**
     * Writes the XML into the named file as UTF-8 and returns the file.
     */
    private File file(File dir, String name, String xml) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void exportedSchedulesAreRecreatedOnImport() throws Exception {
        File in = folder.newFolder("in");
        // Import files follow the same name.group.xml pattern that the export writes, e.g.
        // Q7_NIGHTLY.Q7.xml for Q7_NIGHTLY in group Q7.
        file(in, "Q7_NIGHTLY.Q7.xml", "<data><schedule name='Q7_NIGHTLY' group='Q7' runas='Q7_USER' cron='0 0 2 * * ?' enabled='Y'/>"
                + "<action name='Q7_ACTION' execorder='1'><arg name='responseTxt' value='done'/></action></data>");
        // A file that is not a schedule sits in the same folder; the load must still succeed.
        file(in, "notes.txt", "not a schedule");
        ScheduleSerializer serializer = new ScheduleSerializer();
        serializer.loadFromPath(in.getPath());
        // created_by is the logged-in importing user.
        assertEquals("Q7_USER", query("select created_by from schedule where name = ? and schedule_group = 'Q7'", "Q7_NIGHTLY"));

        // A schedule whose (one-shot) trigger has left the scheduler is not exported; the others are.
        update("insert into schedule (name, schedule_group, run_as_user, enabled_ind) values (?, 'Q7', 'Q7_USER', 'Y')", "Q7_ONCE");
        File out = folder.newFolder("out");
        serializer.dumpToPath(out.getPath());
        // Q7_ONCE has a database row but no trigger in the scheduler, so no file is written for
        // it.
        assertFalse(new File(out, "Q7_ONCE.Q7.xml").exists());
        File exported = new File(out, "Q7_NIGHTLY.Q7.xml");
        Document doc = new SAXReader().read(exported);
        // The exported file keeps the cron expression and the action argument from the import.
        assertEquals("0 0 2 * * ?", doc.valueOf("/data/schedule/@cron"));
        assertEquals("done", doc.valueOf("/data/action[@name='Q7_ACTION']/arg[@name='responseTxt']/@value"));

        // Gone from the database and the scheduler, then recreated from the exported file.
        update("delete from action_instance_value where action_instance_no in (select a.action_instance_no from action_instance a,"
                + " schedule s where a.schedule_no = s.schedule_no and s.name = ?)", "Q7_NIGHTLY");
        update("delete from action_instance where schedule_no = (select schedule_no from schedule where name = ?)", "Q7_NIGHTLY");
        update("delete from schedule where name = ?", "Q7_NIGHTLY");
        // Deleting the Quartz job also removes its triggers, so the reload must schedule it again,
        // as the cron check below confirms.
        SchedulerUtil.getScheduler().deleteJob("Q7_NIGHTLY", "Q7");
        // Loads a single file path rather than a folder.
        serializer.loadFromPath(exported.getPath());
        assertEquals("Q7_USER", query("select run_as_user from schedule where name = ? and schedule_group = 'Q7'", "Q7_NIGHTLY"));
        assertEquals("done", query(VALUE, "Q7_NIGHTLY"));
        // The recreated trigger is a CronTrigger carrying the exported cron expression.
        assertEquals("0 0 2 * * ?", ((CronTrigger) SchedulerUtil.getScheduler().getTrigger("Q7_NIGHTLY", "Q7")).getCronExpression());
    }

    @Test
    public void existingExportFileIsKept() throws Exception {
        File in = folder.newFolder("kept");
        file(in, "Q7_WEEKLY.Q7.xml", "<data><schedule name='Q7_WEEKLY' group='Q7' runas='Q7_USER' cron='0 0 4 ? * MON' enabled='Y'/>"
                + "<action name='Q7_ACTION' execorder='1'><arg name='responseTxt' value='weekly'/></action></data>");
        new ScheduleSerializer().loadFromPath(in.getPath());
        // A file with the target name already exists in the export folder before the
        // single-schedule dump.
        File old = file(folder.newFolder("old"), "Q7_WEEKLY.Q7.xml", "<old/>");
        new ScheduleSerializer().dumpToPath(old.getParent(), "Q7_WEEKLY", "Q7");
        // The existing file's content is unchanged, so the dump did not overwrite it.
        assertEquals("<old/>", new String(Files.readAllBytes(old.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void emptyPathImportsNothing() throws Exception {
        String before = query("select count(*) from schedule");
        // An empty path adds no schedules: the count is the same, and no schedule with an empty
        // group appears.
        new ScheduleSerializer().loadFromPath("");
        assertEquals(before, query("select count(*) from schedule"));
        assertNull(query("select name from schedule where schedule_group = ''"));
    }
}
