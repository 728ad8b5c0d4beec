/*
 * Records a history of each schedule run by listening to every trigger of the scheduler it is
 * installed in. When a trigger fires a BusinessControllerInvokerJob, triggerFired logs in a
 * Schedule, builds a ScheduleHistory whose XML action arguments are filled from the trigger's data
 * map, and stores it as the context result; vetoJobExecution then blocks the job if that result is
 * missing or uninitialized, and triggerComplete writes the collected data, notifies a role and
 * logs the schedule out. On a misfire it writes one MISFIRE history per skipped fire time, up to
 * maxMisfire, unless the schedule ignores misfires. Jobs of other classes pass through the fired,
 * veto and complete callbacks untouched.
 */
package com.ec.frmw.scheduler;

import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.quartz.SchedulerConstants;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.frmw.scheduler.job.BusinessControllerInvokerJob;
import com.ec.frmw.scheduler.model.Schedule;
import com.ec.frmw.scheduler.model.ScheduleHistory;
import com.ec.frmw.scheduler.model.SchedulerExecutionException;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerListener;
import org.quartz.spi.SchedulerPlugin;

@SuppressWarnings("deprecation")
public class HistoryPlugin implements SchedulerPlugin,TriggerListener, SchedulerConstants {

    private static final Logger log = Logger.getLogger(HistoryPlugin.class);

    private Scheduler sch;

    private String myName;


    /**
     * Upper bound on MISFIRE histories written per triggerMisfired call; because the check follows
     * the increment, a value of zero or less still allows one.
     */
    private int maxMisfire = 100;

    public HistoryPlugin() {
        super();
    }

    public void setMaxMisfire(int max) {
        this.maxMisfire = max;
    }
    public int getMaxMisfire() {
        return this.maxMisfire;
    }

    @Override
    public void initialize(String name, Scheduler scheduler) throws SchedulerException {
        this.myName = name + "_" + scheduler.getSchedulerName();
        log.debug("Initiating Plugin: [" + this.myName + "]");
        this.sch = scheduler;
        // Registering globally makes this listener receive events for every trigger of the
        // scheduler, which is why each job callback checks the job class first.
        scheduler.addGlobalTriggerListener(this);
    }

    @Override
    public void start() {
        // Notify when active....
        log.debug("Plugin [" + this.myName + "] has started.");
    }

    @Override
    public void shutdown() {
        // Notify when inactive....
        log.debug("Plugin [" + this.myName + "] shutdown...");
        // Clearing the name makes getName fall back to the fixed default after shutdown.
        this.myName = null;

    }

    @Override
    public String getName() {
        if (null == this.myName) {
            return "HISTORY_PLUGIN";
        }
        return this.myName;
    }

    /**
     * The data map entry wins over the trigger's own name, which is used only when
     * SchedulerUtil.isNullOrEmpty reports the SCHEDULE_NAME entry as null or empty.
     */
    private String getScheduleName(Trigger trigger) {
        String s = trigger.getJobDataMap().getString("SCHEDULE_NAME");
        if (SchedulerUtil.isNullOrEmpty(s)) {
            return trigger.getName();
        }
        return s;
    }

    /**
     * Same fallback as getScheduleName, using the SCHEDULE_GROUP entry and the trigger's group.
     */
    private String getScheduleGroup(Trigger trigger) {
        String s = trigger.getJobDataMap().getString("SCHEDULE_GROUP");
        if (SchedulerUtil.isNullOrEmpty(s)) {
            return trigger.getGroup();
        }
        return s;
    }

    /**
     * Uses the SCHEDULE_DAYTIME entry of the merged data map when present; if it is empty or
     * DateHelper.toDate rejects it, the scheduled fire time is returned, since d keeps that value
     * when parsing throws.
     */
    private Date getScheduleTime(Trigger trigger, JobExecutionContext context) {
        String s = context.getMergedJobDataMap().getString("SCHEDULE_DAYTIME");
        Date   d = context.getScheduledFireTime();
        if (SchedulerUtil.isNullOrEmpty(s)) {
            return d;
        }

        try {
            d = DateHelper.toDate(s);
            return d;

        } catch (ParseException e) {
            log.warn("Daytime on datamap not valid", e);
        }
        return d;
    }

    @Override
    public void triggerFired(Trigger trigger, JobExecutionContext context) {
        if (!isScheduleJob(context)) {
            return;
        }
        String name = getScheduleName(trigger);
        String group = getScheduleGroup(trigger);
        Date   schedTime = getScheduleTime(trigger, context);
        log.info("Schedule Fired : " + name + "." + group + " For : " + schedTime);
        try {
            // The login opened here stays open for the run and is closed in triggerComplete
            // through the history's schedule.
            Schedule schedule = new Schedule(name, group, this.sch.getSchedulerName());
            schedule.login();

            ScheduleHistory history = new ScheduleHistory(schedule, schedTime, true);
            mergeTriggerData(trigger, history.getXMLConfig());
            // The history travels on the context result, where vetoJobExecution and
            // triggerComplete read it back; if any step above throws, no result is set and the job
            // is vetoed.
            context.setResult(history);
        } catch (SchedulerExecutionException e) {
            log.error("Problem initializing the Schedule", e);
        } catch (SchedulerException e) {
            log.error("Problem initializing the Schedule", e);
        }
    }

    /**
     * Only a schedule's run (BusinessControllerInvokerJob) has a history; other jobs, such as an
     * asynchronous business action (EJBSecureInvokerJob), run without one.
     */
    private boolean isScheduleJob(JobExecutionContext context) {
        return BusinessControllerInvokerJob.class.isAssignableFrom(context.getJobDetail().getJobClass());
    }

    /**
     * This methods checks if the history object that was issued and attached to the context was once correctly initialized.
     * A schedule's job is vetoed if the history is missing or not initialized.
     * @see org.quartz.TriggerListener#vetoJobExecution(org.quartz.Trigger, org.quartz.JobExecutionContext)
     */
    @Override
    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        if (!isScheduleJob(context)) {
            return false;
        }
        ScheduleHistory history = (ScheduleHistory) context.getResult();
        if (null == history) {
            log.error("History is null bailing out and vetoing job");
            return true;
        }
        if (!history.isInitialized()) {
            try {
                // Writes an INIT_FAILED entry so the vetoed run still leaves a history record.
                history.end("INIT_FAILED", new Date(), new Date());
            } catch (SchedulerExecutionException e) {
                log.error("Logging of failed initialization had a problem", e);
            }
            log.error("History is not initialized bailing out and vetoing job");
            return true;
        }
        return false;
    }

    /**
     * Returns the later of the previous fire time (or the start time if there is none)
     * and the enabled time stored in the trigger's data map.
     */
    private Date calcMisfireLastTime(Trigger trigger) {
        Date prev = trigger.getPreviousFireTime();
        if (null == prev) {
            prev = trigger.getStartTime();
        }
        Date enabledDate = prev;
        // Read as epoch milliseconds via Long.parseLong; a non-numeric value throws
        // NumberFormatException, which escapes triggerMisfired because this is computed before
        // that method's try block.
        String val = (String) trigger.getJobDataMap().get("ENABLED_DAYTIME");
        if (!SchedulerUtil.isNullOrEmpty(val)) {
            enabledDate = new Date(Long.parseLong(val));
        }

        log.debug("PREV: " + prev);
        log.debug("NEXT: " + trigger.getNextFireTime());

        // Example: a previous fire at 08:00 and an enabled time of 09:30 give 09:30, so fire times
        // before enabling are not counted as misfires.
        if (enabledDate.getTime() > prev.getTime()) {
            return enabledDate;
        }
        return prev;
    }

    @Override
    public void triggerMisfired(Trigger trigger) {
        String name = getScheduleName(trigger);
        String group = getScheduleGroup(trigger);

        log.info("Schedule MisFired : " + name + "." + group);
        Schedule schedule = null;
        Date now = new Date();
        Date prev = calcMisfireLastTime(trigger);
        try {
            schedule = new Schedule(name, group, this.sch.getSchedulerName());
            // Checked before login, so an ignored misfire writes nothing; the finally block still
            // calls logout on this path.
            if(schedule.getIgnoreMisfire()) {
                log.info("Ignored Misfire for : " + name + "." + group);
                return;
            }
            schedule.login();

             int misfireCnt = 0;
             // Walks fire times strictly after the start point and strictly before now; with an
             // hourly trigger, a start point of 10:00 and now at 13:30, it yields 11:00, 12:00 and
             // 13:00 and stops at 14:00.
             for (Date x = trigger.getFireTimeAfter(prev); beforeNow(now, x) ; x = trigger.getFireTimeAfter(x)){
                 log.debug("GENERATING MISFIRE DOC :" + name + "." + group);
                 // Each missed fire time gets its own history, ended at once with MISFIRE and the
                 // current time passed twice.
                 ScheduleHistory his = new ScheduleHistory(schedule, x);
                 his.end("MISFIRE", new Date(), new Date());
                 misfireCnt++;
                 if (misfireCnt >= maxMisfire ) {
                     log.info("Reached maximum misfire count : " + misfireCnt);
                     break;
                 }
             }
        } catch (SchedulerExecutionException e) {
            log.error("Bail out", e);
        } catch (SchedulerException e) {
            log.error("Bail out", e);
        } finally {
            if (null != schedule) {
                schedule.logout();
            }
        }
    }

    private boolean beforeNow(Date now, Date latest) {
        // Quartz returns null when a trigger has no further fire time, and this ends the misfire
        // loop.
        if (null == latest) {
            log.debug("LATEST NULL");
            return false;
        }
        return latest.before(now);
    }
    @Override
    public void triggerComplete(Trigger trigger, JobExecutionContext context, int triggerInstructionCode) {
        if (!isScheduleJob(context)) {
            return;
        }
        log.debug("TRIGGER COMPLETE : " + trigger.getName() + "." + trigger.getGroup());
        ScheduleHistory hist = null;
        // Null when triggerFired failed to build the history; then nothing is logged and no logout
        // happens.
        hist = (ScheduleHistory) context.getResult();
        if (null == hist) {
            log.error("History is null we can't do any logging bailout now");
            return;
        }
        try {
            // Writes the collected data before notifying the role; the finally block logs the
            // schedule out whether or not these succeed.
            hist.logCollectedData();
            hist.notifyRole();
        }  catch (SchedulerExecutionException e) {
            log.error("Bail out", e);
        } finally {
            if(hist != null) {
                hist.getSchedule().logout();
            }
        }
    }

    /**
     * With data map key region mapped to north, an argument element named region under any
     * /data/action node gets value north, replacing an earlier value; values are cast to String,
     * so a non-string entry throws ClassCastException.
     */
    private void mergeTriggerData(Trigger trigger, Document document) {
        // get the schedule's actions
        List actions = document.selectNodes("/data/action");

        // Copy the trigger's JobDataMap values into the matching action arguments
        JobDataMap triggerMap = trigger.getJobDataMap();

        String name = null;
        if (triggerMap == null)
            return;

        for (Iterator<?> i = triggerMap.keySet().iterator(); i.hasNext();) {
            name = (String) i.next();

            for (Iterator<Node> iter = actions.iterator(); iter.hasNext();) {

                Element action = (Element) iter.next();

                for (Iterator<Node> api = action.elements().iterator(); api.hasNext();) {
                    Element arg = (Element) api.next();
                    String argName = arg.attributeValue("name");
                    if (argName != null && argName.equals(name)) {
                        arg.addAttribute("value", (String) triggerMap.get(name));
                    }
                }
            }
        }
    }
}
