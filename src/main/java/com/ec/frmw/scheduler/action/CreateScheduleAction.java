/*
 * Turns an XML schedule description into database rows and a Quartz job registration. It writes,
 * in order, one schedule row, then one action instance row per action element, one value row per
 * non-empty arg and one macro row per macro, all on the caller's connection. Each nested class
 * writes its row and then reads back the number the database generated, and the later rows need
 * those numbers. The Schedule object shares its cached name and an exec-order counter with the
 * action instances. SQL, parse and IO failures come back as status 2 in the response, while Quartz
 * errors and bad casts are thrown.
 */
package com.ec.frmw.scheduler.action;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.frmw.scheduler.job.BusinessControllerInvokerJob;
import com.ec.frmw.scheduler.job.StatefulBusinessControllerInvokerJob;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.SchedulerRepository;

/**
 * Business Action to create a schedule.
 * It stores the schedule, its actions, parameters and macros in the database
 * and registers the matching trigger and job with the Quartz scheduler.
 */
public class CreateScheduleAction extends AbstractBusinessAction
{
    /**
     * Shared with the nested classes, which log each failed statement with its SQL text before
     * rethrowing.
     */
    private static final Logger log = Logger.getLogger(CreateScheduleAction.class);

    /**
     * Creates the schedule described by the given element using the given Connection
     *
     * @param doc
     * @param conn
     *
     * There will only be one action element <BR><code>
     * &lt;action&gt;
     *      &lt;schedule name=&quot;&quot; jobname=&quot;&quot; group=&quot;&quot; runas=&quot;&quot; description=&quot;&quot; cron=&quot;&quot;  notifylevel=&quot;&quot; enabled=&quot;Y|N&quot;&gt;
     * &lt;/action&gt;
     * </code><BR>
     *
     *  Example<BR><code>
        &lt;schedule name=&quot;daily-status-report&quot; jobname=&quot;daily-status-report&quot; group=&quot;DEFAULT&quot; runas=&quot;SUPER&quot; description=&quot;A description that tells you something &quot; cron=&quot;0 40 18 * * ?&quot;  notifylevel=&quot;&quot; enabled=&quot;Y&quot;&gt;
     * </code><BR>
     * @return UserEventResponse
     * @throws BusinessActionExecuteException
     */
    public Object create(Element doc, Connection conn)
        throws BusinessActionExecuteException
    {
        // One resolver is created per call and reused for every arg of every action.
        XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
        UserEventResponse res = new UserEventResponse();
        // The response starts as success with status 0 and text "OK". Only the catch blocks below
        // change it to status 2 with the error text, so a caller sees 0 unless a SQL, parse or IO
        // failure occurred.
        res.setStatusCode(0);
        res.setText("OK");

        try
        {
            if (log.isDebugEnabled())
            {
                log.debug("EVENT DOC : " + XMLFormatHelper.toXml(userEvent.getDocument()));
                log.debug("CREATING SCHEDULES NOW");
                log.debug("SCREEN ARG :" + XMLFormatHelper.toXml(doc));
            }

            Element mainActEl = doc;
            log.debug("CREATE SCHEDULE: " + XMLFormatHelper.toXml(mainActEl));
            // Only the first schedule child is read. The schedule row must be written before any
            // action, because each action instance row needs its schedule number.
            Element element = (Element) mainActEl.selectSingleNode("schedule");

            Schedule sched = new Schedule(element, conn);
            // create the Actions
            Iterator nit = mainActEl.selectNodes("action").iterator();
            while (nit.hasNext())
            {
                Element actionElement = (Element) nit.next();
                log.debug("CREATE Action: " + XMLFormatHelper.toXml(actionElement));

                // The business action is looked up by name first, and its number and the schedule
                // number are then needed to write the action instance. An unknown name throws
                // BusinessActionExecuteException out of create.
                BusAction busAct = new BusAction(actionElement, conn);
                ActionInstance ainst = new ActionInstance(actionElement, busAct, sched, conn);
                // create the rest
                Iterator oit = actionElement.selectNodes("arg").iterator();
                while (oit.hasNext())
                {
                    Element arg = (Element) oit.next();
                    log.debug("CREATE Parameter: " + XMLFormatHelper.toXml(arg));

                    String argVal = arg.attributeValue("value");
                    // A valuetype of requestObjectValue takes the datavalue of the /data/object
                    // property whose name equals the value attribute. Any other valuetype is
                    // resolved by XMLResolveArgs against the event and that object element.
                    if ("requestObjectValue".equalsIgnoreCase(arg.attributeValue("valuetype")))
                    {
                        argVal = resolveObjectProperty(argVal);
                    }
                    else
                    {
                        Element objectEl = (Element) userEvent.getDocument().selectSingleNode("/data/object");
                        Object value = xmlResolveArgs.resolveArgumentValue(arg, userEvent, objectEl);
                        // If the resolver returns something other than a String, this cast throws
                        // ClassCastException, which the last catch turns into a thrown
                        // BusinessActionExecuteException.
                        argVal = (String) value;
                    }
                    log.debug("ARG VAL = " + argVal);
                    // A null or empty value still builds an ActionParameter, but no value row is
                    // written for it.
                    ActionParameter param = new ActionParameter(arg.attributeValue("name"), argVal, busAct, ainst, conn);
                    log.debug("Created Param: " + param.toString());

                    // and the macros
                    Iterator macIt = arg.selectNodes("macro").iterator();
                    while (macIt.hasNext())
                    {
                        ActionMacro amac = new ActionMacro((Element) macIt.next(), param, conn);
                        log.debug("Created Macro : " + amac.getName());
                    }
                }
            }
            // register the trigger and job with the Quartz scheduler
            createQuartzSchedule(sched);
        }
        catch (SQLException e)
        { // report the error in the response
            // SQL failures, including those from the nested classes' inserts and lookups, are
            // reported in the response instead of being thrown.
            log.fatal("Error generating schedule job", e);
            String msg = e.getMessage();
            // Line breaks are turned into spaces so that the text returned in the response stays
            // on one line.
            msg = msg.replace('\n', ' ');
            msg = msg.replace('\r', ' ');

            res.setStatusCode(2);
            res.setText(msg);
        }
        catch (java.text.ParseException e)
        { // report the error in the response
            // In this method a ParseException comes from building the CronTrigger when the cron
            // expression cannot be parsed.
            log.fatal("Error generating schedule job", e);
            res.setStatusCode(2);
            res.setText(e.getMessage());
        }
        catch (org.quartz.SchedulerException e)
        {
            log.fatal("Error creating schedule job", e);
            throw new BusinessActionExecuteException("Error creating schedule job", e);

        }
        catch (IOException e)
        { // report the error in the response
            // An IOException can only come from XMLFormatHelper.toXml in the logging calls, yet it
            // ends the creation with status 2 just like a SQL failure.
            log.fatal("Error writing xml to log", e);
            res.setStatusCode(2);
            res.setText(e.getMessage());
        }
        catch (ClassCastException e)
        {
            // Any failed cast in the body, such as a resolved arg value that is not a String,
            // lands here and is thrown as a business action failure.
            log.fatal("Business Event/Action could not be created", e);
            throw new BusinessActionExecuteException(
                    "Business Event/Action could not be executed due to ClassCastException.\nIf the application (xxx.ear files) has recently been updated, then a restart of the JBoss application server may be needed.",
                    e);

        }
        return res;
    }

    /**
     * Create a cron or simple trigger here
     */
    private void createQuartzSchedule(Schedule sched) throws BusinessActionExecuteException,
            java.text.ParseException, SchedulerException
    {
        // The scheduler is looked up in Quartz's SchedulerRepository under the session's system
        // name.
        String sysName = ECSessionContext.getSystemName();
        Scheduler sch = SchedulerRepository.getInstance().lookup(sysName);
        String cron = sched.getCron();
        Trigger trigger = null;
        // first work out the trigger
        String name = sched.getName();
        String jobName = sched.getJobName();
        String group = sched.getGroup();
        Date sdate = sched.getStartDate();
        Date edate = sched.getEndDate();

        log.debug("CRON : " + cron);
        // With no cron attribute the trigger is a one-shot SimpleTrigger that starts now, or at
        // the start date when one is given.
        if (null == cron)
        {
            if (null == sdate)
            {
                trigger = new SimpleTrigger(name, group);
            }
            else
            {
                trigger = new SimpleTrigger(name, group, sdate);
            }
        }
        else
        { // must have a CRON registered for it
            // With a cron attribute, a missing start date defaults to SchedulerUtil.ECNowDate
            // before the trigger is set up.
            trigger = new CronTrigger(name, group, cron);
            if (null == sdate)
            {
                sdate = SchedulerUtil.ECNowDate();
            }

            trigger.setStartTime(sdate);
            SchedulerUtil.initCronTrigger((CronTrigger) trigger, cron);

        }
        // The end time is applied to both kinds of trigger. It is null when enddate is missing or
        // empty.
        trigger.setEndTime(edate);

        // A job stored under this name and group is reused. Because jobname defaults to the
        // schedule name, schedules that give the same jobname and group share one job and add one
        // trigger each.
        JobDetail detail = sch.getJobDetail(jobName, group);
        if (detail == null)
        { // no existing detail so create a new one
            // The stateful attribute decides which job class the new job detail runs.
            if (sched.isStateful())
            {
                detail = new JobDetail(jobName, group, StatefulBusinessControllerInvokerJob.class);
            }
            else
            {
                detail = new JobDetail(jobName, group, BusinessControllerInvokerJob.class);
            }
            // A new job and its first trigger are stored together in one call.
            sch.scheduleJob(detail, trigger);
        } else
        {
        	// The trigger must name its job before scheduleJob(trigger) so that Quartz can attach
        	// it to the job already stored.
        	trigger.setJobGroup(group);
        	trigger.setJobName(jobName);
        	sch.scheduleJob(trigger);
        }
    }

    /**
     * Business Action Interface
     */
    @Override
    public Object execute(java.sql.Connection conn)
        throws BusinessActionExecuteException
    {

        // Falls back to the user event document when there are no usable screen args: a null
        // element, an empty serialisation, or an action element that carries only this class's
        // class attribute.
        if (screenArgXML == null
                || "<action class=\"com.ec.frmw.scheduler.action.CreateScheduleAction\"/>".equals(screenArgXML.asXML())
                || "".equals(screenArgXML.asXML()))
        {
            log.debug("Using UserEvent Doc : " + userEvent.getDocument().asXML());
            return create(userEvent.getDocument().getRootElement(), conn);
        }
        log.debug("Using Screen XML : " + screenArgXML.asXML());
        // Otherwise the screen arg values are first folded into a schedule child element of the
        // screen arg element.
        return create(convertScheduleArgsToSchedule(screenArgXML), conn);

    }

    private String resolveObjectProperty(String name)
    {
        // The match is exact and case sensitive, unlike the case-insensitive loop in
        // convertScheduleArgsToSchedule. The name is placed inside the XPath string as given.
        Element el = (Element) userEvent.getDocument().selectSingleNode("/data/object/property[@name='" + name + "']");
        if (el == null)
        {
            log.debug("RESOLVE NAME : " + name + " To element : " + "null");
            // Returns null when no property has that name. The caller then passes null to
            // ActionParameter, which writes no value row.
            return null;
        }
        try
        {
            log.debug("RESOLVE NAME : " + name + " To element : " + XMLFormatHelper.toXml(el));
        }
        catch (IOException e)
        {
            // A formatting failure is only logged, and the datavalue is still returned.
            log.error("Error logging xml");
        }
        return el.attributeValue("datavalue");
    }

    /**
     * Converts the screen arg values into attributes of a schedule element
     *
     * @param element
     * @return Element
     */
    private Element convertScheduleArgsToSchedule(Element element)
    {
        XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
        // The schedule child is added to the passed element itself, which is changed in place and
        // returned.
        Element sc = element.addElement("schedule");
        Iterator ait = element.selectNodes("arg").iterator();
        while (ait.hasNext())
        {
            Element arg = (Element) ait.next();
            // Args with a null or empty value add no attribute, but they are still detached below.
            if (!SchedulerUtil.isNullOrEmpty(arg.attributeValue("value")))
            {
                String val = null;
                String argName = arg.attributeValue("name");
                String argVal = arg.attributeValue("value");
                log.debug("Got arg " + argName + ": [" + argVal + "]");
                // For requestParam the value attribute names a request parameter. For example,
                // name="cron" valuetype="requestParam" value="cronField" puts the request's
                // cronField parameter into the schedule's cron attribute.
                if ("requestParam".equalsIgnoreCase(arg.attributeValue("valuetype")))
                {
                    // just get the parameter
                    val = userEvent.getParameter(argVal);
                    log.debug("- requestParam value: [" + val + "]");
                    // ----------------------------------
                    // object - get from property
                }
                else if ("requestObjectValue".equalsIgnoreCase(arg.attributeValue("valuetype")))
                {
                    Element objElement = (Element) userEvent.getDocument().selectSingleNode("/data/object");
                    // Every property is scanned and a later match overwrites an earlier one, so
                    // the last match wins. With no match, val stays null.
                    for (Iterator propIt = objElement.elementIterator("property"); propIt.hasNext();)
                    {
                        Element propElement = (Element) propIt.next();
                        String propElname = propElement.attributeValue("name");
                        if (argVal.equalsIgnoreCase(propElname))
                        {
                            val = propElement.attributeValue("datavalue");
                        }
                    }
                }
                else
                {
                    val = (String) xmlResolveArgs.resolveArgumentValue(arg, userEvent);
                }
                log.debug("Got Value: [" + val + "]");
                // The attribute takes its name from the arg's name attribute, so arg names must
                // match the attribute names Schedule reads, such as cron, startdate or runas.
                sc.addAttribute(arg.attributeValue("name"), val);
            }
            // Every arg is removed, so the returned element holds its other children plus the new
            // schedule child.
            arg.detach(); // mustn't forget this
        }
        return element;
    }

    // ####################################################
    // ####################################################
    // ####################################################
    // INTERNAL CLASSES
    // ####################################################
    // ####################################################
    // ####################################################
    private static class Schedule
    {

        /**
         * The database fills in created_date. The twelve placeholders are bound in this column
         * order by the constructor.
         */
        private static final String Q_S_INSERT = "insert into schedule(name, schedule_group, run_as_user, notify_level_code, description, log_level, notify_role, created_by, created_date, retain_count, ignore_misfire, pin_to, enabled_ind) values (?,?,?,?,?,?,?,?, ecdp_date_time.getCurrentSysdate(), ?, ?, ?, ?)";
        /**
         * The generated number is read back by name and group, so those two must pick out the
         * newly inserted row.
         */
        private static final String Q_S_SELECT = "select schedule_no from schedule where name =? and schedule_group = ?";
        /**
         * The schedule number read back after the insert, used by every ActionInstance of this
         * schedule.
         */
        private int no;
        private Element element;
        /**
         * The next exec order handed to action elements without an execorder attribute. It is
         * shared by all action instances of this schedule.
         */
        private int execCounter = 0;
        /**
         * Cached on first use. With autoname, the timestamp is fixed once, so the insert, the
         * read-back and the Quartz trigger all use the same name.
         */
        private String name;

        public String getIgnoreMisfire() {
        	return element.attributeValue("ignoremisfire");
        }
        
        public String getRetainCount() {
        	return element.attributeValue("retaincount");
        }
        
        public int getId()
        {
            return no;
        }

        /**
         * An empty or missing attribute gives "Y", "y" gives "Y", and any other value, such as
         * "no", gives "N".
         */
        public String getEnabled() // ENABLED_IND
        {
            String enabled = element.attributeValue("enabled");
            if (SchedulerUtil.isNullOrEmpty(enabled))
            {
                return "Y";
            }
            if ("Y".equalsIgnoreCase(enabled))
            { // all good
                return "Y";
            }
            return "N";
        }

        public boolean isStateful()
        {
            return SchedulerUtil.isTrue(element.attributeValue("stateful"));
        }

        public boolean isAutoName()
        {
            return SchedulerUtil.isTrue(element.attributeValue("autoname"));
        }

        public String getCron()
        {
            return element.attributeValue("cron");
        }

        public String getJobName() throws BusinessActionExecuteException
        {
            String jobAttr = element.attributeValue("jobname");
            // An empty jobname falls back to the schedule name, including any autoname suffix.
            if (SchedulerUtil.isNullOrEmpty(jobAttr))
            {
                jobAttr = getName();
            }
            return jobAttr;
        }

        public String getName() throws BusinessActionExecuteException
        { // NAME
            if (null == name)
            {
                name = element.attributeValue("name");
                if (isAutoName())
                {
                    // For example, "report" with autoname true becomes "report.<current
                    // millis>.AUTOGEN", which counts toward the 80-character limit.
                    name = name + "." + (new Date().getTime()) + ".AUTOGEN";
                }
                // check name length before sending it
                if (name.length() > 80)
                {
                    // The check runs only when the name is first computed. The constructor makes
                    // that first call, so an overlong name stops the schedule from being created
                    // before anything is inserted.
                    throw new BusinessActionExecuteException("Name is too long");
                }
            }
            return name;
        }

        public String getGroup()
        { // SCHEDULE_GROUP
            return element.attributeValue("group");
        }

        public String getNotifyLevel() // NOTIFY_LEVEL_CODE
        {
            return element.attributeValue("notifylevel");
        }

        public String getDescription() // DESCRIPTION
        {
            return element.attributeValue("description");
        }

        public Date getStartDate()
        {
            String startDate = element.attributeValue("startdate");
            Date ret = null;
            // A missing start date returns null, and createQuartzSchedule then uses its
            // no-start-date branches.
            if (SchedulerUtil.isNullOrEmpty(startDate)) {
                return null;
            }
            
            try {
                ret = DateHelper.toDate(startDate);
            }
            catch (ParseException e) {
                // A start date that cannot be parsed does not fail the request but falls back to
                // SchedulerUtil.ECNowDate. Both paths pass through ECDateToLocal.
                log.debug("BAD DATE VALUE", e);
                ret = SchedulerUtil.ECNowDate();
            }
            return SchedulerUtil.ECDateToLocal(ret);

        }

        public Date getEndDate()
        {
            String endDate = element.attributeValue("enddate");
            Date ret = null;
            if (SchedulerUtil.isNullOrEmpty(endDate))
            {
                return null;
            }
            try
            {
                ret = DateHelper.toDate(endDate);
            }
            catch (ParseException e)
            {
                log.debug("BAD DATE VALUE", e);
                // An end date that cannot be parsed likewise becomes ECNowDate and is then passed
                // through ECDateToLocal.
                ret = SchedulerUtil.ECNowDate();
            }
            return SchedulerUtil.ECDateToLocal(ret);
        }

        public String getRunAsUser() // RUN_AS_USER
        {

            String runas = element.attributeValue("runas");
            // A missing runas uses the session user. "batch@domain" becomes "batch", while a value
            // with two or more @ signs splits into more than two parts and is kept whole.
            if (SchedulerUtil.isNullOrEmpty(runas))
            { // if empty run as the current user
                runas = ECSessionContext.getUserId();
            }
            else
            {
                // just ignore any domain
                String[] ostr = runas.split("@");
                if (ostr.length == 2)
                { // ignore domain
                    runas = ostr[0];
                }
            }
            return runas;
        }

        public String getLogLevel()
        {
            return element.attributeValue("loglevel");
        }

        public String getNotifyRole()
        {
            return element.attributeValue("notify_role");
        }

        /**
         * The pin_to value comes from SchedulerUtil, not from the element.
         */
        public String getPinTo()
        {
            return SchedulerUtil.getECSchedulePinTo();
        }

        /**
         * The first getName call in this constructor fixes the schedule name, and the insert must
         * succeed before the number can be read back.
         */
        public Schedule(Element el, Connection conn) throws SQLException, BusinessActionExecuteException
        {
            this.element = el;
            java.sql.PreparedStatement ps = null;
            try
            {
                ps = conn.prepareStatement(Q_S_INSERT);
                ps.setString(1, getName());
                ps.setString(2, getGroup());
                ps.setString(3, getRunAsUser());
                ps.setString(4, getNotifyLevel());
                ps.setString(5, getDescription());
                ps.setString(6, getLogLevel());
                ps.setString(7, getNotifyRole());
                // created_by is always the session user, independent of the runas value.
                ps.setString(8, ECSessionContext.getUserId());
                ps.setString(9, getRetainCount());
                ps.setString(10, getIgnoreMisfire());
                ps.setString(11, getPinTo());
                ps.setString(12, getEnabled());
                ps.executeUpdate();
            }
            catch (SQLException e)
            {
                log.error("sql failed: " + Q_S_INSERT, e);
                throw e;
            }
            finally
            {
                // The statement is closed here before ps is reused for the read-back query.
                ConnectionFactory.cleanUp(ps, null);
            }

            // ugly convert the ID
            ResultSet rs = null;
            try
            {
                ps = conn.prepareStatement(Q_S_SELECT);
                ps.setString(1, getName());
                ps.setString(2, getGroup());
                rs = ps.executeQuery();
                rs.next();

                // The first column of the read-back row becomes this schedule's number.
                no = rs.getInt(1);
            }
            catch (SQLException e)
            {
                log.error("sql failed: " + Q_S_SELECT, e);
                throw e;
            }
            finally
            {
                ConnectionFactory.cleanUp(ps, rs);
            }
        }

        /**
         * Returns the current value and then increments it, so actions without execorder get 0, 1,
         * 2 and so on.
         */
        public int nextExecOrder()
        {
            return execCounter++;
        }

        public void setLastExecOrder(int order)
        {
            // For example, an explicit execorder of 5 makes the next automatic order 6. Actions
            // without execorder after it continue at 6, 7 and so on.
            execCounter = order + 1;
        }
    }

    private static class ActionInstance
    {
        /**
         * One row links a business action to a schedule at a given exec order.
         */
        private static final String Q_AI_INSERT = "insert into action_instance"
                + " (business_action_no, isolated_tx_ind, exec_order, schedule_no, description, created_by, created_date)"
                + " values (?,?,?,?,?,?, ecdp_date_time.getCurrentSysdate())";
        /**
         * The row is read back by exec order and schedule number, so exec orders must be unique
         * within a schedule for this lookup to find the new row.
         */
        private static final String Q_AI_SELECT = "select action_instance_no from action_instance where exec_order = ? and schedule_no = ?";
        private int no;
        private Element element;
        private Schedule sched;

        public int getId()
        {
            return no;
        }

        public ActionInstance(Element el, BusAction act, Schedule sched, Connection conn) throws SQLException
        {
            this.sched = sched;
            this.element = el;
            int busNo = act.getId();
            int schedNo = sched.getId();
            // Computed once and reused for both the insert and the read-back, because each
            // getExecOrder call can advance the schedule's counter.
            int execOrder = getExecOrder();
            java.sql.PreparedStatement ps = null;
            try
            {

                ps = conn.prepareStatement(Q_AI_INSERT);
                ps.setInt(1, busNo);
                ps.setString(2, getIsolatedTx());
                ps.setInt(3, execOrder);
                ps.setInt(4, schedNo);
                ps.setString(5, getDescription());
                ps.setString(6, ECSessionContext.getUserId());
                ps.executeUpdate();
            }
            catch (SQLException e)
            {
                log.error("sql failed: " + Q_AI_INSERT, e);
                throw e;
            }
            finally
            {
                ConnectionFactory.cleanUp(ps, null);
            }

            // ugly convert the ID
            ResultSet rs = null;
            try
            {
                ps = conn.prepareStatement(Q_AI_SELECT);
                ps.setInt(1, execOrder);
                ps.setInt(2, schedNo);
                rs = ps.executeQuery();
                rs.next();
                no = rs.getInt(1);
            }
            catch (SQLException e)
            {
                log.error("sql failed: " + Q_AI_SELECT, e);
                throw e;
            }
            finally
            {
                ConnectionFactory.cleanUp(ps, rs);
            }

        }

        public int getExecOrder()
        {
            String execOrderValue = element.attributeValue("execorder");
            if (SchedulerUtil.isNullOrEmpty(execOrderValue))
            {
                return sched.nextExecOrder();
            }
            // A non-numeric execorder throws NumberFormatException, which create does not catch.
            int val = Integer.parseInt(execOrderValue);
            // An explicit order moves the shared counter past it, so later automatic orders follow
            // this value.
            sched.setLastExecOrder(val);
            return val;
        }

        public String getIsolatedTx()
        {
            // Stored as "Y" when SchedulerUtil.isTrue accepts the isolated_tx attribute, and as
            // "N" in every other case.
            String val = element.attributeValue("isolated_tx");
            if (SchedulerUtil.isTrue(val))
            {
                return "Y";
            }
            return "N";
        }

        public String getDescription()
        {
            return element.attributeValue("description");
        }
    }

    private static class BusAction
    {
        // ##### Business Action NO
        private static final String Q_BUS_SELECT = "select business_action_no from business_action where name = ?";
        /**
         * The business action number found by name in the constructor.
         */
        private int no;

        public int getId()
        {
            return no;
        }

        public BusAction(Element el, Connection conn) throws SQLException, BusinessActionExecuteException
        {
            // #######################
            // Now get the business action No
            // -----------------------
            // <action name="" execorder="0" scheduleinstance="" className="">
            String name = el.attributeValue("name");
            log.debug("NAME: " + name + " BUS_SELECT : " + Q_BUS_SELECT);
            PreparedStatement ps = null;
            ResultSet rs = null;
            try
            {
                ps = conn.prepareStatement(Q_BUS_SELECT);
                ps.setString(1, name);

                rs = ps.executeQuery();
                // An unknown action name throws BusinessActionExecuteException. The SQLException
                // catch below does not catch it, so it propagates unlogged.
                if (!rs.next())
                {
                    throw new BusinessActionExecuteException("Business Action could not be found: " + name);
                }
                no = rs.getInt(1);
            }
            catch (SQLException e)
            {
                log.error("sql failed: " + Q_BUS_SELECT, e);
                throw e;
            }
            finally
            {
                ConnectionFactory.cleanUp(ps, rs);
            }

        }
    }

    /**
     * Writes one action_instance_value row holding the arg value for one parameter of an action
     * instance. It also keeps the parameter and instance numbers that the macros need.
     */
    private class ActionParameter
    {

        // #######################
        // #######################
        // ###### Parameter
        // #######################
        private static final String Q_AP_SELECT_P = "select action_parameter_no from action_parameter where name = ? and business_action_no = ?";
        // -- at this moment the ActionParameter represents the instance value
        private static final String Q_AP_INSERT = "insert into action_instance_value (action_parameter_no, action_instance_no, parameter_value, created_by, created_date)"
                + " values (?,?,?,?, ecdp_date_time.getCurrentSysdate())";

        /**
         * Kept so that ActionMacro can reach the action instance number.
         */
        private ActionInstance parent;
        /**
         * The action_parameter number found by name and business action. It stays 0 when the value
         * is empty and no row is written.
         */
        private int apno;

        public ActionInstance getParent()
        {
            return parent;
        }

        public int getParameterId()
        {
            return apno;
        }

        public ActionParameter(String name, String value, BusAction act, ActionInstance ai, Connection conn)
            throws SQLException, BusinessActionExecuteException
        {

            parent = ai;

            // Null or empty values are skipped before any lookup, so an unknown parameter name
            // with an empty value raises no error.
            if (SchedulerUtil.isNullOrEmpty(value))
            {
                log.info("Not inserting value because it is null or empty");
                return;
            }

            // now get the parameter by the Business action no
            PreparedStatement ps = null;
            ResultSet rs = null;
            try
            {
                ps = conn.prepareStatement(Q_AP_SELECT_P);
                ps.setString(1, name);
                ps.setInt(2, act.getId());
                rs = ps.executeQuery();
                // The parameter name must exist on this business action, otherwise
                // BusinessActionExecuteException is thrown.
                if (!rs.next())
                { // must have one
                    String err = "Business Action parameter not found on business action: " + name;
                    throw new BusinessActionExecuteException(err);
                }
                apno = rs.getInt(1);
            }
            catch (SQLException e)
            {
                log.error("sql failed: " + Q_AP_SELECT_P, e);
                throw e;
            }
            finally
            {
                ConnectionFactory.cleanUp(ps, rs);
            }
            // #######################
            // #######################
            // ###### Parameter Value
            // #######################
            try
            {
                ps = conn.prepareStatement(Q_AP_INSERT);
                ps.setInt(1, apno);
                // The value row is tied to the action instance through the instance number it read
                // back.
                ps.setInt(2, ai.getId());
                ps.setString(3, value);
                ps.setString(4, ECSessionContext.getUserId());
                ps.executeUpdate();
            }
            catch (SQLException e)
            {
                log.error("sql failed: " + Q_AP_INSERT, e);
                throw e;
            }
            finally
            {
                ConnectionFactory.cleanUp(ps, null);
            }
        }
    }

    /**
     * Writes one action_instance_macro row for a macro element, keyed by its parameter's action
     * instance number and parameter number.
     */
    private static class ActionMacro
    {
        // #######################
        // #######################
        // ###### MACROS
        // #######################
        // macro_code = name
        private static final String Q_AM_INSERT = "insert into action_instance_macro (action_instance_no, action_parameter_no, exec_order, macro_code, created_by, created_date)"
                + " values (?,?,?,?,?, ecdp_date_time.getCurrentSysdate())";
        private Element element;

        public ActionMacro(Element el, ActionParameter aParam, Connection conn) throws SQLException
        {
            this.element = el;
            PreparedStatement ps = null;
            try
            {
                ps = conn.prepareStatement(Q_AM_INSERT);
                ps.setInt(1, aParam.getParent().getId());
                ps.setInt(2, aParam.getParameterId());
                // The macro's execorder attribute is required. A missing or non-numeric value
                // makes Integer.parseInt throw NumberFormatException before the insert runs.
                ps.setInt(3, getExecOrder());
                ps.setString(4, getName());
                ps.setString(5, ECSessionContext.getUserId());

                ps.executeUpdate();
            }
            catch (SQLException e)
            {
                log.error("sql failed: " + Q_AM_INSERT, e);
                throw e;
            }
            finally
            {
                ConnectionFactory.cleanUp(ps, null);
            }
        }

        public String getName()
        {
            return element.attributeValue("name");
        }

        public int getExecOrder()
        {
            String execOrderValue = element.attributeValue("execorder");
            return Integer.parseInt(execOrderValue);
        }
    }
    
    /**
     * Looks up a functional area id for a code on its own pooled connection rather than a
     * caller's. It returns the first column of the first row, or null when the query returns no
     * row.
     */
    public static String getFunctionalAreaId(String code) throws NamingException, SQLException
    {
    	String sql="select ecdp_objects.GetObjIDFromCode('FUNCTIONAL_AREA',?) from dual";
        PreparedStatement pstmt =null;
        Connection conn = null;
    	ResultSet rs =  null;
        String id = null;
    	try
    	{
            if (log.isDebugEnabled())
            {
                log.debug("unit sql: " + sql + ", code: " + code);
            }        		
            // The connection comes from ConnectionFactory, so this query is independent of any
            // connection used by create.
            conn = ConnectionFactory.getConnection();
            
    		pstmt = conn.prepareStatement(sql);
    	    pstmt.setString(1, code);
    	    
    	    rs = pstmt.executeQuery();
    	    if (rs.next())
    	    {
    	    	id = rs.getString(1);
    	    }
    	}
        catch (SQLException e)
        {
            log.error("sql failed: " + sql,e);
            throw e;
        }
        finally
        {
        	// The connection is closed here together with the statement and result set, whether or
        	// not the query succeeded.
        	ConnectionFactory.cleanUp(conn, pstmt, rs);
        } 
        return id;
    }
    
}
