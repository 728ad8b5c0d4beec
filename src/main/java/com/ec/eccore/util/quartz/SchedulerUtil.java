/*
 * Static helpers for an EC scheduler built on Quartz. They read arg and property values and their
 * change status from dom4j XML elements, and shift times between the JVM clock and the system time
 * zone stored in the database. They also start, stop, query and interrupt the Quartz scheduler
 * registered under a system name. In cluster mode, running-job, info and state requests go to
 * other nodes as cluster commands, and the replies are merged with the local node's answer. All
 * time conversions go through getTimeZone, which caches one zone per system name;
 * initializeScheduler builds and registers the scheduler named ConnectionFactory.SYSTEM_NAME that
 * getScheduler and setLocalState use, and shutdownScheduler shuts it down.
 */
package com.ec.eccore.util.quartz;

import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.cluster.ClusterCommandSchedulerInfo;
import com.ec.eccore.util.cluster.ClusterCommandSchedulerRunningJobs;
import com.ec.eccore.util.cluster.ClusterCommandSchedulerSetState;
import com.ec.eccore.util.cluster.ClusterException;
import com.ec.eccore.util.cluster.ClusterHelper;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.scheduler.Log4JLoggerPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.quartz.CronTrigger;
import org.quartz.InterruptableJob;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerMetaData;
import org.quartz.Trigger;
import org.quartz.impl.SchedulerRepository;
import org.quartz.impl.StdSchedulerFactory;
import org.wildfly.clustering.dispatcher.CommandResponse;
import org.wildfly.clustering.group.Node;

public class SchedulerUtil implements SchedulerConstants {

	private static final Logger log = Logger.getLogger(SchedulerUtil.class);
	/**
	 * Holds one TimeZone per system name, filled only by getTimeZone(String) after a successful
	 * database read, so a failed read is retried on the next call.
	 */
	private static Map<String, TimeZone> TZMap = CacheMgr.registerCacheableObject(new HashMap<String, TimeZone>(), "SchedulerUtil::TZMap");
	private static String localName = null;

	/**
	 * Returns the value attribute of the arg child whose name attribute matches, or null when
	 * either argument is null or no such arg exists; for <x><arg name="a" value="1"/></x> and name
	 * "a" the result is "1".
	 */
	public static String getArg(final String name, final Element element) {
		final Element el = SchedulerUtil.getArgElement(name, element);
		if(null == el) {
			return null;
		}
		return el.attributeValue("value");
	}

	public static Element getArgElement(final String name, final Element element) {
		if(null != element && null != name) {
			// selectSingleNode returns the first match, so with duplicate arg names only the first
			// one counts.
			final Element el = (Element) element.selectSingleNode("arg[@name='" + name + "']");
			return el;
		}
		return null;
	}

	public static String getName(final Element el) {
		if(null == el) {
			return null;
		}
		return el.attributeValue("name");
	}
	/**
	 * Property elements keep their data in datavalue, not in value as arg elements do; a null
	 * element gives null.
	 */
	public static String getValue(final Element el) {
		if(null == el) {
			return null;
		}
		return el.attributeValue("datavalue");
	}

	/**
	 * obj must not be null, because getElement calls selectSingleNode on it; a missing property
	 * gives null.
	 */
	public static String getValue(final String name, Element obj) {
		final Element el = getElement(name, obj);
		if(null == el) {
			return null;
		}
		return getValue(el);
	}

	/**
	 * The default applies only when the property element is missing; a property present without a
	 * datavalue attribute still yields null.
	 */
	public static String getValue(final String name, Element obj, final String defaultValue) {
		final Element el = getElement(name, obj);
		if(null == el) {
			return defaultValue;
		}
		return getValue(el);
	}

	/**
	 * Finds the first property child with a matching name attribute; a null obj throws
	 * NullPointerException.
	 */
	public static Element getElement(final String name, Element obj) {
		return (Element)obj.selectSingleNode("property[@name='" + name +"']");
	}
	/**
	 * A missing property gives false instead of reaching the element overload, which needs a
	 * non-null element.
	 */
	public static boolean isCreate(final String name, Element obj) {
		final Element el = getElement(name,obj);
		return null != el && isCreate(el);
	}
	public static boolean isCreate(final Element el) {
		// The comparison ignores case, and a missing status attribute gives false because
		// equalsIgnoreCase(null) is false; isModify and isUnchanged follow the same pattern.
		return "create".equalsIgnoreCase(el.attributeValue("status"));
	}
	public static boolean isModify(final String name, Element obj) {
		final Element el = getElement(name,obj);
		return null != el && isModify(el);
	}
	public static boolean isModify(final Element el) {
		return "modify".equalsIgnoreCase(el.attributeValue("status"));
	}
	public static boolean isUnchanged(final String name, Element obj) {
		final Element el = getElement(name,obj);
		return null != el && isUnchanged(el);
	}
	public static boolean isUnchanged(final Element el) {
		return "unchanged".equalsIgnoreCase(el.attributeValue("status"));
	}

	/**
	 * Time zone conversion utilities.
	 */

	public static String LocalToECDate(String date) {
		// Parses with DateHelper.toDate, shifts the instant, and formats it back with toIsoDate;
		// on a parse failure the error is logged and null is returned.
		String ret = null;
		try {
			ret = DateHelper.toIsoDate(LocalToECDate(DateHelper.toDate(date)));
		} catch (ParseException e) {
			log.error("Unable to parse date",e);
		}
		return ret;
	}

	public static java.sql.Date LocalToECDate(java.sql.Date date) {
		// The sql.Date and util.Date overloads keep their type and wrap the shifted millisecond
		// value in a new object.
		return new java.sql.Date(LocalToECDate(date.getTime()));
	}

	public static java.util.Date LocalToECDate(java.util.Date date) {
		return new java.util.Date(LocalToECDate(date.getTime()));
	}

	public static long LocalToECDate(long ms) {
		// Adds the system zone's offset at that instant: with an offset of +3,600,000 ms, 0
		// becomes 3,600,000. The offset is taken at ms itself, while ECDateToLocal takes it at its
		// own input, so near a daylight-saving change a round trip can differ by that change.
		return ms + currentTimeZoneDiff(ms);
	}


	public static java.util.Date ECNowDate() {
		// Each call reaches getTimeZone(), and through it the current session's system name.
		return LocalToECDate(new java.util.Date());
	}

	public static String ECDateToLocal(String date) {
		String ret = null;
		try {
			// The inverse of the string form above, with the same null result on a parse failure.
			ret = DateHelper.toIsoDate(ECDateToLocal(DateHelper.toDate(date)));
		} catch (ParseException e) {
			log.error("Unable to parse date",e);
		}
		return  ret;
	}

	public static java.sql.Date ECDateToLocal(java.sql.Date date) {
		return new java.sql.Date(ECDateToLocal(date.getTime()));
	}

	public static java.util.Date ECDateToLocal(java.util.Date date) {
		return new java.util.Date(ECDateToLocal(date.getTime()));
	}

	public static long ECDateToLocal(long ms) {
		// Subtracts the offset: with +3,600,000 ms, 3,600,000 becomes 0.
		return ms - currentTimeZoneDiff(ms);
	}




	public static int currentTimeZoneDiff(long  ms) {
		// getOffset includes daylight saving at that instant, unlike the getRawOffset values
		// logged in getTimeZone.
		return getTimeZone().getOffset(ms);
	}

	public static int currentTimeZoneDiff() {
		return currentTimeZoneDiff((new java.util.Date()).getTime());
	}


	public static TimeZone getTimeZone(String sysname) {
		TimeZone zone = null;
		// The query does not filter by sysname, which serves only as the cache key.
		if( !TZMap.containsKey(sysname)) {
			log.debug("GET TIMEZONE FROM DB NOW");
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				conn = ConnectionFactory.getConnection();
				ps = conn.prepareStatement("SELECT pref_verdi FROM T_PREFERANSE WHERE pref_id = 'TIME_ZONE_REGION'");
				rs = ps.executeQuery();
				// Only the first row is read; if there is none, reading the column fails with
				// SQLException and the catch below handles it.
				rs.next();
				String tz = rs.getString(1);
				// TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown
				// stored value is cached as GMT.
				zone = TimeZone.getTimeZone(tz);
				TZMap.put(sysname, zone);
			} catch (NamingException | SQLException e) {
				log.warn("Getting Timezone for " + sysname ,e);
			} finally {
				// Runs on both the success and the failure path, so the connection is released
				// either way.
				ConnectionFactory.cleanUp(conn, ps, rs);
			}
			// When the query failed, the local default zone is used for this call and is not
			// cached.
			if (zone == null) {
				zone = TimeZone.getDefault();
			}
			log.info("DB TimeZone : " + zone.getDisplayName() + "  Offset : " + zone.getRawOffset());
			log.info("Local TimeZone : " +  TimeZone.getDefault().getDisplayName() + "  Offset : " + TimeZone.getDefault().getRawOffset());
		} else {
			// Never null here, because only results of TimeZone.getTimeZone are put in the map.
			zone = (TimeZone) TZMap.get(sysname);
			log.debug("GET TIMEZONE FROM CACHE : " + zone.getDisplayName());
		}
		return zone;
	}

	public static TimeZone getTimeZone() {
		// The system name comes from ECSessionContext, so the zone follows whatever system that
		// returns for the calling code.
		return getTimeZone(ECSessionContext.getSystemName());
	}

	public static void initCronTrigger(CronTrigger trigger,String expression) throws ParseException {
		// The expression is set first, so an invalid one throws ParseException before the zone,
		// misfire rule or timestamp is changed.
		trigger.setCronExpression(expression);
		TimeZone tz = SchedulerUtil.getTimeZone();
		trigger.setTimeZone(tz);
		// With do-nothing misfire handling, missed fire times are skipped and the trigger waits
		// for its next scheduled time.
		trigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
		setLastUpdated(trigger);
	}

	/**
	 * Overwrites ENABLED_DAYTIME with the JVM's current epoch milliseconds as a decimal string,
	 * not shifted by LocalToECDate.
	 */
	public static void setLastUpdated(final Trigger trigger) {
		// Ensure that we keep track of when the trigger's enabled "state" has changed.
		trigger.getJobDataMap().put("ENABLED_DAYTIME", (new java.util.Date().getTime() + ""));
	}

	public static boolean isTrue(final String str) {
		// Null and any other string give false from both isTrue and isFalse, so "maybe" counts as
		// neither.
		return "Y".equalsIgnoreCase(str) || "true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str);
	}

	public static boolean isFalse(final String str) {
		return "N".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str) || "no".equalsIgnoreCase(str);
	}

	public static boolean isNullOrEmpty(String str) {
		// Whitespace-only strings are not treated as empty.
		return "".equals(str) || null == str;
	}
	
	/**
	 * A null toSet is replaced by a new response; e must not be null, and a null message makes the
	 * text start with "null:".
	 */
	public static UserEventResponse setResponse(UserEventResponse toSet, Exception e) {
		if(null == toSet) {
			toSet = new UserEventResponse();
		}
		StringWriter writer = new StringWriter();
		PrintWriter pwriter = new PrintWriter(writer);
		e.printStackTrace(pwriter);
		toSet.setText(e.getMessage() + ":" + writer.toString());
		// Code 2 is what statusFromCode maps to FAIL.
		toSet.setStatusCode(2);
		return toSet;
	}

	public static String statusFromCode(int code) {
		String status;
		
		// Both -1 and unlisted codes give UNKNOWN, but only unlisted codes are logged.
		switch (code) {
		case -10:
			status = "INIT_FAILED";
			break;
		case -1:
			status = "UNKNOWN";
			break;
		case 0:
			status = "OK";
			break;
		case 1:
			status = "WARNING";
			break;
		case 2:
			status = "FAIL";
			break;
		default:
			status = "UNKNOWN";
			log.warn("UNKNOWN STATUS CODE " + code);
			break;
		}
		return status;
	}
	
	/**
	 * Returns the cluster name when running in cluster mode, otherwise the local node id.
	 *
	 * @return the value the scheduler data sources are pinned to
	 */
	public static String getECSchedulePinTo() {
		// Both data sources built in getQuartzProperties receive this value.
		if(ClusterHelper.isInClusterMode()) {
			return ClusterHelper.getClusterName();
		} else {
			return ClusterHelper.getLocalNodeId();
		}
	}


	/**
	 * @param sysname
	 * @return List<Map<String,String>>
	 * @throws SchedulerException
	 * The Following key/value pairs are generated with this call;
	 * hashCode , the hash value of the running job, can be matched in the log, or used in the 
	 * 			UserEventInterruptJob call to interrupt a particular job.
	 * name , The name of the job
	 * group , The group that the job was from
	 * firetime , The time in ms that the job was scheduled to fire at.
	 * node , The id of the local node
	 */
	public static List<Map<String, String>> getLocalRunningJobs(String sysname) throws SchedulerException {
		// An unknown sysname gives an empty list, not an error; the hashCode entry is the number
		// interruptLocalJobs matches as a string.
		List<Map<String, String>> list = new ArrayList<>();
		Scheduler sched = SchedulerRepository.getInstance().lookup(sysname);
		if(sched != null) {
			// getCurrentlyExecutingJobs returns a raw List, hence the cast.
			for(JobExecutionContext jobCtx :(List<JobExecutionContext>) sched.getCurrentlyExecutingJobs()) {
				final Map<String,String> info = new HashMap<String, String>();
				
				final Job job = jobCtx.getJobInstance();
				info.put("hashCode", job != null ? String.valueOf(job.hashCode()) : null);
				info.put("name", jobCtx.getJobDetail().getName());
				info.put("group", jobCtx.getJobDetail().getGroup());
				// The fire time is the scheduler's epoch milliseconds, not shifted to the system
				// zone.
				info.put("firetime", String.valueOf(jobCtx.getScheduledFireTime().getTime()));
				info.put("node", ClusterHelper.getLocalNodeId());
				list.add(info);
			}
		}
		log.debug("Here are the results from the norwegian jury: \n" + list);
		return list;
	}

	/** Gathers the currently executing jobs from all nodes into one big list
	 *
	 * @param fullName
	 * @return
	 * @throws SchedulerException
	 */
	public static List<Map<String, String>> getRunningJobs(String fullName) throws SchedulerException {
		// Remote lists are added first and the local list last. A ClusterException drops all
		// remote results but still returns the local jobs, and an ExecutionException from any node
		// aborts the whole call.
		log.info("getRunningJobs()");

		List<Map<String, String>> jobList = new ArrayList<Map<String, String>>();
		if (ClusterHelper.isInClusterMode()) {
			try {
				log.info("Getting Scheduler info from all cluster nodes");

				Map<Node, CommandResponse<List<Map<String, String>>>> results = ClusterHelper.executeOnOtherClusterNodes(new ClusterCommandSchedulerRunningJobs(fullName));
				for (CommandResponse<List<Map<String, String>>> result : results.values()) {
					// get() throws ExecutionException when that node's command failed, and results
					// already gathered are discarded with the thrown exception.
					jobList.addAll(result.get());
				}
			} catch (ClusterException e) {
				// Fail Silently!
			} catch (ExecutionException ex) {
				throw new SchedulerException(ex);
			}
		}

		jobList.addAll(SchedulerUtil.getLocalRunningJobs(fullName));

		return jobList;
	}


	/**
	 * Returns false when no scheduler has that name, when no job matches, or on
	 * SchedulerException, which is only logged.
	 */
	public static boolean interruptLocalJobs(String sysname, String groupName, String jobName, String jobInstanceIdHashCode) {
		boolean interrupted = false;

		Scheduler quartzServer = SchedulerRepository.getInstance().lookup(sysname);
		if (quartzServer  == null) {
			log.warn("Quartz Server: ["+sysname+"] not found. Can't interrupt job [" + groupName + "." + jobName + "].");
			return interrupted;
		}
		
		try {
			// With a hash, only the first running job whose hash code matches is interrupted;
			// without one, Scheduler.interrupt is asked for every running instance of the named
			// job and group.
			if (jobInstanceIdHashCode != null && jobInstanceIdHashCode.length() > 0) {
				log.info("Trying to find Job with Hash [" + jobInstanceIdHashCode + "]...");
				Iterator iterator = quartzServer.getCurrentlyExecutingJobs().iterator();
				while (iterator.hasNext()) {
					JobExecutionContext jobCnx = (JobExecutionContext) iterator.next();
					int hash = jobCnx.getJobInstance().hashCode();
					log.debug("Matching: " + jobInstanceIdHashCode + " <--> " + hash);
					// The hash is compared as its decimal string, so 12345 matches "12345"; if two
					// running jobs share a hash code, only the first is considered.
					if (jobInstanceIdHashCode.equalsIgnoreCase(""+hash)) {
						Job job = jobCnx.getJobInstance();
						if (job instanceof InterruptableJob) {
							InterruptableJob intrJob = (InterruptableJob) job;
							intrJob.interrupt();
							interrupted = true;
							log.info("Interrupting job named [" + groupName + "." + jobName + "] with Hash [" + hash
									+ "] on Quartz Server ["
									+ sysname + "] returned: " + interrupted);
							break;
						}
						log.warn("Jobs named [" + groupName + "." + jobName + "] with Hash [" + hash + "] on Quartz Server" +
								" ["+sysname+"] does not implement the InterruptableJob interface.");
						// The loop also stops when the matching job is not interruptable, so later
						// jobs with the same hash are not tried.
						break;
					}
				}
			} else {
				// Interrupting all Jobs with the given Job Name and Group Name
				interrupted = quartzServer.interrupt(jobName, groupName);
				log.info("Interrupting all jobs named [" + groupName + "." + jobName + "] on Quartz Server ["
						+ sysname + "] returned: " + interrupted);
			}
		} catch (SchedulerException e) {
			log.error("Interrupting jobs [" + groupName + "." + jobName + "] on Quartz Server: [" + sysname +"] " +
					"failed: " + e.getMessage() );
		}
		return interrupted;
	}

	/**
	 * Interrupts the jobs with the given name and group on the local node
	 * @param sysname
	 * @param groupName
	 * @param jobName
	 */
	public static List<Boolean> interruptJobs(String sysname, String groupName, String jobName) {
		// The list always holds exactly one entry; the null hash selects the name-and-group branch
		// of interruptLocalJobs.
		List<Boolean> interruptJobList = new ArrayList<Boolean>();

		interruptJobList.add(interruptLocalJobs(sysname, groupName, jobName, null));

		return interruptJobList;
	}


	/** Interrupts the job with the given instance hash code on the local node
	 *
	 * @param sysname
	 * @param jobInstanceIdHashCode
	 */
	public static List<Boolean> interruptJob(String sysname, String jobInstanceIdHashCode) {
		List<Boolean> interruptJobList = new ArrayList<Boolean>();

		// Group and job name are null, so a null or empty hash reaches interrupt with null name
		// and group.
		interruptJobList.add(interruptLocalJobs(sysname, null, null, jobInstanceIdHashCode));

		return interruptJobList;
	}

	public static String setLocalState(String state) {
		// Uses the scheduler of this system.
		Scheduler sched = getScheduler();
		if(sched != null) {
			try {
				// A null state throws NullPointerException from the switch, which the catch does
				// not cover.
				switch (state) {
				case "SERVER_STATE_RUNNING":
					sched.start();
					log.info("*** [" + sched.getSchedulerName() + "] Quartz Scheduler in " + state);
					break;
				case "SERVER_STATE_SHUTDOWN":
					// Quartz removes a shut-down scheduler from SchedulerRepository, so a later
					// RUNNING request finds none and only logs; initializeScheduler must build a
					// new one.
					sched.shutdown();
					log.info("*** [" + sched.getSchedulerName() + "] Quartz Scheduler in " + state);
					break;
				case "SERVER_STATE_STANDBY":
					sched.standby();
					log.info("*** [" + sched.getSchedulerName() + "] Quartz Scheduler in " + state);
					break;
				default:
					// Fail Silently!
					log.warn("Unknown scheduler state " + state);
					break;
				}
				// The returned string is the same whether the change succeeded, failed, or the
				// state was unknown.
				return ClusterHelper.getLocalNodeId() + "=" + state;
			} catch (SchedulerException e) {
				log.error("Unable to set [" + state + "] on [" + ClusterHelper.getLocalNodeId() + "]: " + e.getMessage(), e);
			}
		} else {
			log.info("Unable to set [" + state + "] on server [" + ClusterHelper.getLocalNodeId() + "], it's not alive.");
		}

		return ClusterHelper.getLocalNodeId() + "=" + state;
	}


	/**
	 * @param nodeName nodename, not servername
	 * @param state SERVER_STATE_RUNNING, SERVER_STATE_SHUTDOWN, SERVER_STATE_STANDBY
	 * @return The Result of the Operation
	 */
	public static String setState(String nodeName, String state) throws ExecutionException {
		log.debug("Set " + state +  " state on node : " + nodeName);

		String result = "";
		// Outside cluster mode any nodeName, even a foreign one, is handled locally; a
		// ClusterException leaves the result as an empty string.
		if (ClusterHelper.isInClusterMode() && !ClusterHelper.getLocalNodeId().equals(nodeName)) {
			try {
				log.info("Setting scheduler state remote node");
				CommandResponse<String> nodeResult = ClusterHelper.executeOnNode(new ClusterCommandSchedulerSetState(state), ClusterHelper.getNode(nodeName));
				result = (String)nodeResult.get();
			} catch (ClusterException e) {
				// Fail Silently!
			}
		} else {
			result = setLocalState(state);
		}
		return result;
	}

	public static List<Map<String, String>> getInfoFromAllNodes(String sysname) throws ExecutionException {
		List<Map<String, String>> infoList = new ArrayList<>();
		
		if (ClusterHelper.isInClusterMode()) {

			try {
				log.info("Getting Scheduler info from all cluster nodes");

				// Each other node contributes one map, and the local map is added last; an
				// ExecutionException from a node propagates unwrapped.
				Map<Node, CommandResponse<Map<String, String>>> results = ClusterHelper.executeOnOtherClusterNodes(new
						ClusterCommandSchedulerInfo(sysname));

				for (CommandResponse<Map<String, String>> result : results.values()) {
					infoList.add(result.get());
				}
			} catch (ClusterException e) {
				// Fail Silently!
			}
		}

		// getLocalInfo returns null for a name with a dot, so the list can end with a null entry.
		infoList.add(getLocalInfo(sysname));

		return infoList;
	}




	/** Gets the state and thread pool info of the local scheduler.
	 *
	 * @param sysname
	 * @return the info map, or null if a full name was supplied
	 */
	public static Map<String, String> getLocalInfo(String sysname) {
		log.debug("getLocalInfo called");

		// Full names have the form node.sysname and are split at their last dot by the two helpers
		// below; a null sysname throws NullPointerException here.
		if (sysname.contains(".")) {
			log.warn("You need to supply a Sysname and not a FullName to this method.");
			return null;
		}

		Map<String, String> map = new HashMap<String, String>();

		Scheduler sched = SchedulerRepository.getInstance().lookup(sysname);
		// These defaults make a missing or shut-down scheduler report SHUTDOWN with all counts
		// zero.
		String state = "SERVER_STATE_SHUTDOWN";
		int usedPoolSize = 0;
		long runningSince = 0;
		int totalExecutedCount = 0;
		int poolSize = 0;
		try {
			if (sched != null && !sched.isShutdown()) {
				SchedulerMetaData meta = sched.getMetaData();
				poolSize = meta.getThreadPoolSize();
				totalExecutedCount = meta.getNumberOfJobsExecuted();
				java.util.Date runSinceDate = meta.getRunningSince();
				if (runSinceDate != null) {
					runningSince = runSinceDate.getTime();
				}
				// Running jobs count as busy threads, so a pool of 10 with 3 running jobs reports
				// 7 free threads.
				usedPoolSize = sched.getCurrentlyExecutingJobs().size();
			}
			// RUNNING needs neither standby nor shutdown; otherwise standby is checked, and any
			// other case keeps SHUTDOWN.
			if (sched != null && !sched.isInStandbyMode() && !sched.isShutdown()) {
				state = "SERVER_STATE_RUNNING";
			} else if (sched != null && sched.isInStandbyMode()) {
				state = "SERVER_STATE_STANDBY";
			}
		} catch (SchedulerException e) {
			state = "SERVER_STATE_SHUTDOWN";
			log.debug("Caught an exception: " + e.getMessage(), e);
		}
		// This offset comes from DateHelper, not from the database zone that currentTimeZoneDiff
		// uses.
		int currentOffset = DateHelper.getCurrentTimeZoneDiff();
		map.put("node", ClusterHelper.getLocalNodeId());
		// Read from the JVM property with the same RUNNING default that getQuartzProperties
		// applies.
		map.put("startstate", System.getProperty("com.ec.frmw.scheduler.StartupState", "SERVER_STATE_RUNNING"));
		map.put("currentstate", String.valueOf(state));
		map.put("systimeoffset", String.valueOf(currentOffset));

		map.put("maxthreads", String.valueOf(poolSize));
		map.put("execcount", String.valueOf(totalExecutedCount));
		map.put("starttime", String.valueOf(runningSince));
		map.put("freethreads", String.valueOf((poolSize - usedPoolSize)));


		if (log.isDebugEnabled()) {
			log.debug("The Local Map is : " + map);
		}
		return map;
	}


	public static String getNodeNameFromFullName(final String fullName) {
		if (fullName == null) {
			return null;
		}
		int pos = fullName.lastIndexOf(".");
		// "node1.SYS" gives "node1" and "a.b.SYS" gives "a.b"; a name without a dot gives null.
		return (pos >= 0) ? fullName.substring(0, pos) : null;
	}

	public static String getSysnameFromFullName(final String fullName) {
		if (fullName == null) {
			return null;
		}
		int pos = fullName.lastIndexOf(".");
		// "a.b.SYS" gives "SYS", a trailing dot gives an empty string, and no dot gives null.
		return (pos >= 0) ? fullName.substring(pos + 1) : null;
	}

	public static Scheduler getScheduler() {
		// Null until initializeScheduler has registered the scheduler, and again after it is shut
		// down.
		return SchedulerRepository.getInstance().lookup(ConnectionFactory.SYSTEM_NAME);
	}


	public static void initializeScheduler() {

		log.debug("SchedulerUtil starting up, initializing EC Scheduler...");
		try {
			// Now start up the Quartz Scheduler with the name of this Application Server
			Properties qProp = getQuartzProperties(ConnectionFactory.SYSTEM_NAME, "quartz.properties");
			StdSchedulerFactory factory = new StdSchedulerFactory(qProp);
			// The factory names the scheduler after instanceName, which getQuartzProperties sets
			// to SYSTEM_NAME, so getScheduler finds it.
			Scheduler scheduler = factory.getScheduler();
			String name = scheduler.getSchedulerName();

			// following line causes all threads started by quartz to get rid of MDC info (as this is transaction specific)
			Log4JLoggerPlugin.setIgnoreMDCFilterToWildFlyLogHandlers();

			String startUpState = qProp.getProperty("com.ec.frmw.scheduler.StartupState");
			log.info("*** [" + name + "] Starting Quartz Scheduler in state [" + startUpState + "]...");
			// Any value other than the three known states leaves the new scheduler created but not
			// started.
			setLocalState(startUpState);

		} catch (SchedulerException e) {
			// Failures are only logged, so getScheduler may still return null afterwards.
			log.error("Quartz Scheduler failed to initialize: " + e.toString(), e);
		}

	}

	public static void shutdownScheduler() {

		// The shutdown goes first, then the MDC filter is removed.
		setLocalState("SERVER_STATE_SHUTDOWN");

		// following line causes all threads started by quartz to load the MDC info again
		Log4JLoggerPlugin.removeIgnoreMDCFilterFromWildFlyLogHandlers();
	}


	private static Properties getQuartzProperties(String serverName, String quartzFile) {
		Properties prop = new Properties();
		String jndiPrefix = "java:jboss/datasources/";

		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// The file must be on the context class loader's path; a missing resource gives a null
			// stream, which Properties.load rejects with NullPointerException.
			InputStream is = cl.getResourceAsStream(quartzFile);
			prop.load(is);
			// Fail-over properties..
			prop.setProperty("org.quartz.scheduler.instanceName", serverName);
			// Node "n1" and server "SYS" give "n1.SYS", the node.sysname shape that
			// getNodeNameFromFullName splits.
			prop.setProperty("org.quartz.scheduler.instanceId", ClusterHelper.getLocalNodeId() + "." + serverName);
			// For server "SYS" the two data sources are named "SYS_MANAGED" and "SYS_UNMANAGED",
			// and they differ only in the ManagedConnection flag.
			prop.setProperty("org.quartz.jobStore.dataSource", serverName + "_MANAGED");
			prop.setProperty("org.quartz.jobStore.nonManagedTXDataSource", serverName + "_UNMANAGED");

			// driver
			prop.setProperty("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate");

			// managed
			prop.setProperty("org.quartz.dataSource." + serverName + "_MANAGED" + ".connectionProvider.class", "com.ec.frmw.scheduler.ECSchedulerConnectionProvider");
			prop.setProperty("org.quartz.dataSource." + serverName + "_MANAGED" + ".JNDIRoot", jndiPrefix);
			prop.setProperty("org.quartz.dataSource." + serverName + "_MANAGED" + ".SystemName", serverName);
			prop.setProperty("org.quartz.dataSource." + serverName + "_MANAGED" + ".ManagedConnection", "true");
			prop.setProperty("org.quartz.dataSource." + serverName + "_MANAGED" + ".ECSchedulePinTo", getECSchedulePinTo());

			// unManaged
			prop.setProperty("org.quartz.dataSource." + serverName + "_UNMANAGED" + ".connectionProvider.class", "com.ec.frmw.scheduler.ECSchedulerConnectionProvider");
			prop.setProperty("org.quartz.dataSource." + serverName + "_UNMANAGED" + ".JNDIRoot", jndiPrefix);
			prop.setProperty("org.quartz.dataSource." + serverName + "_UNMANAGED" + ".SystemName", serverName);
			prop.setProperty("org.quartz.dataSource." + serverName + "_UNMANAGED" + ".ManagedConnection", "false");
			prop.setProperty("org.quartz.dataSource." + serverName + "_UNMANAGED" + ".ECSchedulePinTo", getECSchedulePinTo());

			// if not defined in java parameters, use defaults.
			prop.setProperty("org.quartz.threadPool.threadCount", System.getProperty("org.quartz.threadPool.threadCount", "10")); // default
			prop.setProperty("com.ec.frmw.scheduler.StartupState", System.getProperty("com.ec.frmw.scheduler.StartupState", "SERVER_STATE_RUNNING")); // default


		} catch (IOException ex) {
			// On a read error the overrides above are skipped, and whatever was loaded is
			// returned.
			log.error("Problem reading the Quartz properties file:" + ex.toString(), ex);
		}
		return prop;
	}

}
