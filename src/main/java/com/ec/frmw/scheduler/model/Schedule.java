/*
 * Loads one scheduler job definition from the schedule table by name and group, lazily loads and
 * validates its ordered action instances, and renders everything as a dom4j data element. When
 * asked, it also exports live trigger details from the Quartz scheduler registered for the
 * session's system. Inheriting LoginHelper lets a caller sign in as the schedule's run-as user and
 * later log out through the same object.
 */
package com.ec.frmw.scheduler.model;

import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.quartz.SchedulerConstants;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.SchedulerRepository;

public class Schedule extends LoginHelper implements  IScreenXMLGenerator, SchedulerConstants {
	private static final Logger log = Logger.getLogger(Schedule.class);
	private String name;
	private String group;
	private String runAsUser;
	private String notifyLevel;
	private String notifyRole;
	private String logLevel;
	private String description;
	private String enabled;
	private String pinTo;
	private int no;
	private ActionInstance[] steps;
	private String sysName;
	private boolean includeTriggerProperties = false;
	/**
	 * Stays -128 when retain_count is null or empty.
	 */
	private int retainCount = -128;
	private boolean ignoreMisfire = false;
	
	/**
	 * Reads every name and group pair, then builds each Schedule through the constructor. The
	 * constructor runs its own detail query on a separate connection while this result set is
	 * still open. An empty table yields an empty array.
	 */
	public static Schedule [] GetSchedules() throws SchedulerExecutionException
	{
		ArrayList list = new ArrayList(5);
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			conn = ConnectionFactory.getConnection();
			// Every schedule gets this system name, which the constructor stores in sysName.
			String systemName = ConnectionFactory.SYSTEM_NAME;
			ps = conn.prepareStatement("select name, schedule_group from schedule");
			rs = ps.executeQuery();
			
			while(rs.next()) {
				String name = rs.getString(1);
				String group = rs.getString(2);
				
				Schedule sche = new Schedule(name,group,systemName);
			
				list.add(sche);
			}
		} catch (SQLException e) {
			log.debug("Couldn't create schedules :"+e.getMessage(),e);	
			throw new SchedulerExecutionException("Couldn't create schedules",e);
		}catch (NamingException e2) {
			log.debug("Couldn't create schedules :"+e2.getMessage(),e2);	
			throw new SchedulerExecutionException("Couldn't create schedules",e2);
		}
		finally
		{
			ConnectionFactory.cleanUp(conn,ps,rs);
		}
		
		Schedule [] instances = new Schedule[list.size()];
		instances = (Schedule[])list.toArray(instances);
		return instances;
	}
	
	/**
	 * Loads the row matching name and group. No match, or any SQL or naming failure, becomes a
	 * SchedulerExecutionException, and the finally block releases the connection on both paths.
	 */
	public Schedule(String name, String group, String ecSystemName) throws SchedulerExecutionException {
		super();
		
		this.name = name;
		this.group = group;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		sysName = ecSystemName;
		try {			
			log.debug("Getting Connection for System : " + ecSystemName);
			conn = ConnectionFactory.getSystemConnection();
			
			
			ps = conn.prepareStatement(
					"select schedule_no, run_as_user, notify_level_code, log_level, " +
					"notify_role, description, retain_count, ignore_misfire, pin_to, enabled_ind " +
					"from schedule " +
					"where name =? and schedule_group = ?");
			ps.setString(1, name);
			ps.setString(2, group);
			
			rs = ps.executeQuery();
			
			// Only the first matching row is read; any further rows are ignored.
			if(rs.next()) {
				no			 	= 		rs.getInt(1);
				runAsUser 		= 		rs.getString(2);
				notifyLevel	 	= 		rs.getString(3);
				logLevel		=		rs.getString(4);
				notifyRole	 	= 		rs.getString(5);
				description	 	 =		rs.getString(6);
				// retain_count is read as text so a null column can be told apart from zero before
				// parsing.
				String retainCountText = rs.getString(7);
				ignoreMisfire  =        SchedulerUtil.isTrue(rs.getString(8));
				pinTo          =        rs.getString(9);
				enabled        =        rs.getString(10);
				if(!SchedulerUtil.isNullOrEmpty(retainCountText))
					retainCount = Integer.parseInt(retainCountText);
			}
			else
			{
				log.debug("Schedule does not exist :"+name+"."+group);
				throw new SchedulerExecutionException("Schedule does not exist :"+name+"."+group);
			}		
		
		} catch (SQLException e) {
			log.debug("Couldn't create schedule :"+e.getMessage(),e);
			
			throw new SchedulerExecutionException(e);
		}catch (NamingException e2) {
			log.debug("Couldn't create schedule :"+e2.getMessage(),e2);
			
			throw new SchedulerExecutionException(e2);
		}

		finally
		{		
			ConnectionFactory.cleanUp(conn,ps,rs);
		}
		log.debug("Schedule Object Created");
	}
	/**
	 * @return Returns the ignoreMisfire.
	 */
	public boolean getIgnoreMisfire() {
		return ignoreMisfire;
	}
	/**
	 * @return Returns the retainCount.
	 */
	public int getRetainCount() {
		return retainCount;
	}
	/**
	 * @return Returns the logLevel.
	 */
	public String getLogLevel() {
		return logLevel;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return Returns the group.
	 */
	public String getGroup() {
		return group;
	}
	
	public int getScheduleNo()
	{
		return no;
	}

	/**
	 * @return Returns the runAsUser.
	 */
	public String getRunAsUser() {
		return runAsUser;
	}
	/**
	 * @return Returns the notifyLevel.
	 */
	public String getNotifyLevel() {
		return notifyLevel;
	}
	/**
	 * @return Returns the notifyRole.
	 */
	public String getNotifyRole() {
		return notifyRole;
	}
	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @return Returns the steps.
	 */
	public ActionInstance[] getActionInstances() throws SchedulerExecutionException 
	{
		// After the first load, later calls return the same array without reloading or rechecking.
		if(null != steps)
			return steps; //cached
				
		steps = ActionInstance.GetInstancesForSchedule(this);
		// Sorting relies on ActionInstance's natural ordering. The loop below compares only
		// neighbours, so it detects a repeated execution order only where sorting puts equal
		// orders next to each other.
		Arrays.sort(steps);
 
 
	  	ActionInstance last = null;
		ActionInstance cur = null;
		for(int i=0; i<steps.length; i++){
		   cur = steps[i];
		   if(last != null && last.getExecOrder() == cur.getExecOrder())
		   {
			 throw new SchedulerExecutionException("Two Action Instances have the same execution order");	
		   }
	    	last = cur;
		}
		
		return steps;
	}
	
	public void setIncludeTriggerProperties(boolean include) {
		includeTriggerProperties = include;
	}

	public boolean getIncludeTriggerProperties()
	{
		return includeTriggerProperties;
	}

	/**
	 * Builds a data root holding one schedule element with its attributes, then one child per
	 * action instance from getActionInstances, which may load and validate them first.
	 */
	public  Element generateXML() throws SchedulerExecutionException
	{
		ActionInstance [] inst = getActionInstances();

		Document doc = DocumentHelper.createDocument();
		Element data = doc.addElement("data");

		//Schedule
		Element sel = data.addElement("schedule");
		sel.addAttribute("name", getName());
		sel.addAttribute("group", getGroup());
		sel.addAttribute("runas", runAsUser);
		sel.addAttribute("loglevel", getLogLevel());
		sel.addAttribute("notifylevel", getNotifyLevel());
		sel.addAttribute("notify_role", getNotifyRole());
		sel.addAttribute("description", getDescription());
		sel.addAttribute("ignoremisfire", ""+getIgnoreMisfire());
		sel.addAttribute("retaincount", ""+getRetainCount());

		
		//add trigger data
		if(includeTriggerProperties)
		{
    		// This local shadows the sysName field: the scheduler is looked up by the current
    		// session's system name, not the one given to the constructor.
    		String sysName = ECSessionContext.getSystemName();
			Scheduler sch = SchedulerRepository.getInstance().lookup(sysName);
			// A null lookup means no scheduler is registered under that name in Quartz's
			// repository, and this is reported as an exception instead of failing later.
			if(null == sch)
			{
				log.error("SCHEDULER RETURNED IS NULL: "+sysName);
				throw new SchedulerExecutionException("Scheduler not in repository for:" + sysName);
			}
			try {
				
				// A trigger missing from the scheduler (e.g. a one-shot trigger that has fired) has no
				// properties to export.
				Trigger trigger = sch.getTrigger(getName(), getGroup());
				if (null == trigger) {
					throw new SchedulerExecutionException("No trigger in the scheduler for " + getName() + "." + getGroup());
				}
				
				// Trigger times are wrapped in java.sql.Date for DateHelper.toIsoDate and then
				// converted by LocalToECDate.
				sel.addAttribute("startdate", SchedulerUtil.LocalToECDate(DateHelper.toIsoDate(new Date(trigger.getStartTime().getTime()))));
				
				//schedule does not always have end specified
				java.util.Date tedate = trigger.getEndTime();
				if(null != tedate)
					sel.addAttribute("enddate", SchedulerUtil.LocalToECDate(DateHelper.toIsoDate(new Date(tedate.getTime()))));
				
				
				// Only cron triggers carry an expression; other trigger types export no cron
				// attribute.
				if(trigger instanceof CronTrigger)
				  sel.addAttribute("cron", ((CronTrigger)trigger).getCronExpression());
				
				// Reads the stateful flag from the job registered under the schedule's own name
				// and group, the same key as the trigger.
				sel.addAttribute("stateful", ""+sch.getJobDetail(getName(), getGroup()).isStateful());
				
				// enabled and pinto are emitted only in this trigger branch, not with the other
				// schedule attributes.
				sel.addAttribute("enabled", enabled);
				sel.addAttribute("pinto", pinTo);
				
				
			} catch (SchedulerException e) {
				throw new SchedulerExecutionException("Could not retreive trigger",e);
			}
			
			
		}
		
		for(int i=0; i<inst.length; i++)
			data.add(inst[i].generateXML());
		
		// Returns a detached copy of the data element, leaving the temporary document behind.
		return (Element) data.createCopy();
	}

	/**
	 * Signs in as the schedule's run-as user; a failed inherited login is reported to the caller
	 * as a SchedulerExecutionException.
	 */
	public void login() throws SchedulerExecutionException {
		// An empty run-as user is rejected before any login attempt is made.
		if(SchedulerUtil.isNullOrEmpty(runAsUser))
		{
			log.error("Run as User not provided for schedule " + getName() + "." + getGroup());
			throw new SchedulerExecutionException("Run As Username is not given : Can't impersonate a null user");
		}
		// On success the inherited LoginContext is kept, so logout() on this object ends that
		// session.
		if(!login(getRunAsUser()))
		{
			log.error("Could not log in as run as user for schedule " + getName() + "." + getGroup());
			throw new SchedulerExecutionException("Could not log in as run as user : " + getRunAsUser());
		}
	}

}
