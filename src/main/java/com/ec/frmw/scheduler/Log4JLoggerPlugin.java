/*
 * Quartz scheduler plugin and global job listener that routes each job's log4j output into that
 * job's ScheduleHistory storage. When a job starts, the worker thread is tagged with a per-run MDC
 * value, and a WriterAppender on the root logger, filtered to that value, writes into the
 * history's temporary storage. A thread-local JBoss level filter is installed at the same time.
 * When the job ends or is vetoed, the MDC and thread-local filter are cleared, the appender is
 * closed and removed, the captured log is handed to writeDetailedLog and the storage is closed.
 * The static methods add or remove an IgnoreMdcFilter on the server's root JUL handlers.
 */
package com.ec.frmw.scheduler;

import com.ec.eccore.util.customise.model.ejb.CustomiseHelper;
import com.ec.frmw.scheduler.model.ScheduleHistory;
import com.ec.frmw.scheduler.model.SchedulerExecutionException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Filter;
import java.util.logging.Handler;

import org.apache.log4j.Level;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.jboss.logmanager.LogManager;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.SchedulerPlugin;

/**
 * This is a Quartz compliant Plugin and job listener. This is meant to be
 * hooked into the Quartz framework via the quartz.properties file.
 * 
 * This class captures the Log4j events of each job and hands them to the
 * job's ScheduleHistory, which writes them into the DB.
 */
public class Log4JLoggerPlugin implements SchedulerPlugin, JobListener
{
	/**
	 * MDC key set on the worker thread for the length of a job run; its value is the id from
	 * getJobId, and both the per-job appender filter and IgnoreMdcFilter are keyed on it.
	 */
	public static final String MDC_KEY = "QUARTZ_JOB";

	private static final org.apache.log4j.Logger mainLog = org.apache.log4j.Logger.getLogger(Log4JLoggerPlugin.class);

	/**
	 * Maps each log4j level to the java.util.logging level used for the thread-local filter; for
	 * example DEBUG becomes FINE, and both ERROR and FATAL become SEVERE. The map is read-only
	 * after class initialization.
	 */
	private static final Map<org.apache.log4j.Level, java.util.logging.Level> JUL_LEVELS;
	static
	{
		Map<Level, java.util.logging.Level> levelMap = new HashMap<>();
		levelMap.put(Level.ALL, java.util.logging.Level.ALL);
		levelMap.put(Level.DEBUG, java.util.logging.Level.FINE);
		levelMap.put(Level.ERROR, java.util.logging.Level.SEVERE);
		levelMap.put(Level.FATAL, java.util.logging.Level.SEVERE);
		levelMap.put(Level.INFO, java.util.logging.Level.INFO);
		levelMap.put(Level.OFF, java.util.logging.Level.OFF);
		levelMap.put(Level.TRACE, java.util.logging.Level.FINEST);
		levelMap.put(Level.WARN, java.util.logging.Level.WARNING);

		JUL_LEVELS = Collections.unmodifiableMap(levelMap);
	}

	/*
	 * Parameters: name - The name we wish to give to this plug-in. scheduler -
	 * Set by Quartz containing a scheduler instance.
	 */
	@Override
	public void initialize(String name, Scheduler scheduler) throws SchedulerException
	{
		// Combines the configured plugin name with the scheduler name, so plugin name log4j on
		// scheduler Main gives log4j_Main; here it only appears in debug messages.
		this.name = name + "_" + scheduler.getSchedulerName();
		mainLog.debug("Initiating Plugin: [" + this.name + "]");
		mainLog.debug("Plugin initiating on thread: [" + Thread.currentThread().getName() + "]");

		// Now attach this instance of ourselves to the local Scheduler
		scheduler.addGlobalJobListener(this);

		mainLog.debug("layoutPattern: [" + layoutPattern + "]");
		// setLayoutPattern must be called before initialize, because the layout is built once here
		// and each job's appender gets its own layout with the same conversion pattern.
		this.layout = new PatternLayout(layoutPattern);
	}

	@Override
	public void start()
	{
		mainLog.debug("Plugin [" + this.name + "] has started.");
	}

	/*
	 * Will occur when the Scheduler has stopped rather than paused.
	 */
	@Override
	public void shutdown()
	{
		mainLog.debug("Plugin [" + this.name + "] shutdown...");

		// After shutdown, getName returns null.
		this.name = null;
	}

	private String name = null;

	@Override
	public String getName()
	{
		return this.name;
	}

	
	private String layoutPattern = null;

	public void setLayoutPattern(String theLayoutPattern)
	{
		this.layoutPattern = theLayoutPattern;
	}

	private PatternLayout layout = null;
	private static final Level DEFAULT_LOGGER_THRESHOLD = Level.INFO;
	/**
	 * Fallback level that getLogLevel returns for unrecognized names; it starts at INFO and
	 * changes only through setLoggerThreshold.
	 */
	private Level loggerThreshold = DEFAULT_LOGGER_THRESHOLD;

	public void setLoggerThreshold(String theLoggerThreshold)
	{
		// A null argument resets the threshold to INFO. An unrecognized name such as verbose
		// leaves it as it was, because getLogLevel falls back to the current value.
		if (theLoggerThreshold == null){
			this.loggerThreshold = DEFAULT_LOGGER_THRESHOLD;
		}else{
			this.loggerThreshold = getLogLevel(theLoggerThreshold);
		}
		if (mainLog.isDebugEnabled())
			mainLog.debug("Log threshold is set to: " + this.loggerThreshold);
	}
	
	
	/**
	 * Case-insensitive name-to-level lookup, so warn gives WARN. Names not listed, TRACE among
	 * them, and null resolve to the current loggerThreshold instead of failing.
	 */
	private Level getLogLevel(String loggerLevel){
		switch (loggerLevel == null ? "" :  loggerLevel.toUpperCase()) {
		case "ALL":
			return Level.ALL;
		case "DEBUG":
			return Level.DEBUG;
		case "INFO":
			return Level.INFO;
		case "WARN":
			return Level.WARN;
		case "ERROR":
			return Level.ERROR;
		case "FATAL":
			return Level.FATAL;
		case "OFF":
			return Level.OFF;
		default:
			return this.loggerThreshold;
		}
	}

	//------------------------------------------ Job Listener Methods ---------------------------

	
	private String getJobId(JobExecutionContext context){
		// Per-run id made of the job's full name and the identity hash of the job instance, e.g.
		// group.job-HASH#12345. The same context gives the same id in jobToBeExecuted and
		// jobWasExecuted, which is how the appender is found again by name.
		return context.getJobDetail().getFullName() + "-HASH#" + context.getJobInstance().hashCode();
	}

	@Override
	public void jobToBeExecuted(JobExecutionContext context)
	{
		try
		{
			String id = getJobId(context);
			
			if (mainLog.isInfoEnabled())
			{
				mainLog.info("ECScheduler starting Job: " + id);
				mainLog.info("Note, the following log stmt may be re-routed to the DB and not shown in the main server.log file. LoggerRepository:["
						+ mainLog.getLoggerRepository().hashCode() + "]");
			}
			
			// Register this thread with the Top level MDC (Mapped diagnostic Context
			MDC.put(MDC_KEY, id);//goes to all appenders that can access MDC
			
			// Same logger as mainLog; lines logged through it after the MDC is set carry the job
			// id and so also reach the job's appender.
			org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(Log4JLoggerPlugin.class);

			// Expects the context result to already hold this run's ScheduleHistory; a null or
			// another type ends setup in the catch below, and the job then runs without a captured
			// log.
			ScheduleHistory scheduleHistory = (ScheduleHistory) context.getResult();
			// The storage must exist before the appender is built, because the appender writes
			// into its output stream.
			scheduleHistory.createLog4jStorage();
			
			Log4jMDCFilter mdcFilter = new Log4jMDCFilter();
			mdcFilter.setKey(MDC_KEY);//for all appenders having this MDC
			mdcFilter.setValueToMatch(id);

			// CONNECT TO LOG
			WriterAppender wa = new WriterAppender(new PatternLayout(layout.getConversionPattern()), scheduleHistory.getLog4jStorage().getOutputStream());
			// Naming the appender after the job id lets jobWasExecuted look it up and remove it
			// from the root logger.
			wa.setName(id);
			// The schedule's own level wins, and the customise default is read only when it is
			// null. Either string goes through getLogLevel, so an unknown value gives the current
			// loggerThreshold.
			String logLevel = scheduleHistory.getSchedule().getLogLevel();
			if (logLevel == null)
				logLevel = CustomiseHelper.getValueFromCustomise(DEFAULT_LOG_LEVEL_PROPERTY);
			//set threshold filter by log level
			wa.setThreshold(getLogLevel(logLevel));
			// The MDC filter accepts only events whose QUARTZ_JOB value equals this run's id. Jobs
			// on other threads, each with its own appender on the shared root logger, therefore do
			// not see each other's lines.
			wa.addFilter(mdcFilter);

			org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger.getRootLogger();
			// Attaching to the root logger means events from any logger on this thread reach the
			// appender, subject to its threshold and MDC filter.
			rootLogger.addAppender(wa);
			
			// Applies the same level to JBoss-managed logging on this thread; if the level string
			// is still null here, the thread filter is cleared instead.
			setThreadLocalLevel(logLevel);
			
			if (log.isInfoEnabled())
			{
				log.info(" ---{ ECScheduler starting Job #" + scheduleHistory.getSchedule().getScheduleNo() + " }---");
				log.info(" ---{    Job Name        :" + context.getJobDetail().getFullName());
				log.info(" ---{    ScheduleFireTime:" + context.getScheduledFireTime());
				log.info(" ---{    FireTime        :" + context.getFireTime());
				log.info(" ---{    RunAsUser       :" + scheduleHistory.getSchedule().getRunAsUser());
				log.info(" ---{    Class           :" + context.getJobDetail().getJobClass().getName());
				log.info(" ---{    Thread          :" + Thread.currentThread().getName());
				log.info(" ---{    MDC             :" + MDC_KEY + "='" + id + "'");
				log.info(" ---{    Log Threshold   : " + wa.getThreshold());
			}
		}
		catch (Exception e)
		{
			// Setup failures are logged and swallowed, so the job still runs, just without its log
			// being captured.
			mainLog.error("Problem setting up log4j Appender: " + e.getMessage());
		}
	}
	
	/**
	 * Calls LogManager.setThreadLocalLogLevel reflectively; if the method is not found, only a
	 * warning is logged. Null clears the thread's filter. Otherwise the level is mapped, e.g. WARN
	 * becomes JUL WARNING (900), so the filter passes records of 900 and above.
	 */
	private void setThreadLocalLevel(String logLevel){
		try
		{
			Method m = LogManager.class.getMethod("setThreadLocalLogLevel", Filter.class);
			ThreadLocalLevelFilter f = null;
			if(logLevel != null)
			{
				Level theLevel = getLogLevel(logLevel);
				java.util.logging.Level julLevel = JUL_LEVELS.get(theLevel);
				f = new ThreadLocalLevelFilter(julLevel);
			}
			// The method is static, so the target is null; f may be null, which removes any
			// thread-local filter.
			m.invoke(null, f);
		}
		catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e)
		{
			mainLog.warn("Unable to invoke logManager.setThreadLocalEffectiveLevel, is the logManager patch applied ?", e);
		}
	}

	@Override
	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException)
	{
		ScheduleHistory scheduleHistory = null;
		String id = null;
		org.apache.log4j.Logger jobLog = org.apache.log4j.Logger.getLogger(Log4JLoggerPlugin.class);

		try
		{
			// Removes the MDC on the WORKER THREAD.
			MDC.remove(MDC_KEY);
			// Cleared before anything else, so the later lines from this worker thread, including
			// the debug lines below, no longer use the job's level.
			setThreadLocalLevel(null);
			
			id = getJobId(context);
			scheduleHistory = (ScheduleHistory) context.getResult();
			jobLog.debug("Job completing, removing MDC on this Worker Thread: [" + Thread.currentThread().getName() + "]:  " + MDC_KEY
					+ " - " + id);
			org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger.getRootLogger();
			// Found by the name given in jobToBeExecuted. It is closed before writeDetailedLog, so
			// nothing more is written into the storage while the log is being stored.
			WriterAppender wa = (WriterAppender) rootLogger.getAppender(id);

			// close stream
			wa.close();
			
			try
			{
				jobLog.debug("Writing log4j stream to DB....");
				if (scheduleHistory != null){
					// Hands the captured output to the history for storing. A
					// SchedulerExecutionException here is logged without its stack trace, and the
					// cleanup in finally still runs.
					scheduleHistory.writeDetailedLog();
				}
				else{
					jobLog.debug("Scheduler log is empty");
				}
				jobLog.debug("Log4j stream has been written to DB.");
			}
			catch (SchedulerExecutionException e)
			{
				jobLog.error("Problem calling writeDetailedLog().");
			}
		}
		catch (Exception e)
		{
			jobLog.error("Problem writing log4j log to DB", e);
		}
		finally
		{
			// Runs on every path, so the storage is closed and the appender detached even when
			// reading or storing the log failed.
			try
			{
				// A vetoed job never got a storage (jobToBeExecuted did not run).
				if (scheduleHistory != null && scheduleHistory.getLog4jStorage() != null)
					scheduleHistory.getLog4jStorage().close();
			}
			catch (IOException e)
			{			
				jobLog.error("Problem closing the log4jStorage: " + e.getMessage(), e);
			}

			// Removing by name means a later run, which has a different id, never inherits this
			// appender.
			org.apache.log4j.Logger.getRootLogger().removeAppender(id);
		}
		// Logged through mainLog after the MDC was removed, so it goes only to the regular
		// appenders.
		mainLog.info("ECScheduler ending Job: " + id);
	}

	@Override
	public void jobExecutionVetoed(JobExecutionContext context)
	{
		// A veto is handled like a finished run, so per-job state is cleaned up the same way.
		jobWasExecuted(context, null);
	}

	/**
	 * Customise key read in jobToBeExecuted when a schedule has no log level of its own.
	 */
	private static final String DEFAULT_LOG_LEVEL_PROPERTY = "/com/ec/frmw/scheduler/defaultLogLevel";
	/*
	 * Adds an IgnoreMDCFilter to all WildFly log handlers to filter out
	 * scheduler log records
	 */
	public static void setIgnoreMDCFilterToWildFlyLogHandlers()
	{
		// One shared filter instance is installed on every eligible handler.
		Filter ignoreMDCFilter = new IgnoreMdcFilter(MDC_KEY);

		java.util.logging.LogManager wfLogManager = LogManager.getLogManager();
		java.util.logging.Logger rootLogger = wfLogManager.getLogger("");

		for (Handler h : rootLogger.getHandlers())
		{
			// skip JBoss app server specific internal log handler
			if ("JBossAppenderHandler".equals(h.getClass().getSimpleName()))
			{
				continue;
			}

			Filter f = h.getFilter();

			// Only handlers without a filter get the ignore filter. A handler with some other
			// filter keeps it and is reported, and one that already has an IgnoreMdcFilter is left
			// alone, so repeated calls do not stack filters.
			if (f != null && !(f instanceof IgnoreMdcFilter))
			{
				mainLog.warn("Filter already exists for loghandler " + h.toString() + " scheduler logs will not be filtered");
			}
			else if (f == null)
			{
				h.setFilter(ignoreMDCFilter);
				mainLog.info("IgnoreMdcFilter added to rootLogger on handler " + h.toString());
			}
		}
	}
	
	/**
	 * Clears the filter only on root handlers whose filter is an IgnoreMdcFilter; other filters
	 * stay in place.
	 */
	public static void removeIgnoreMDCFilterFromWildFlyLogHandlers()
	{
		java.util.logging.LogManager wfLogManager = LogManager.getLogManager();
		java.util.logging.Logger rootLogger = wfLogManager.getLogger("");

		for (Handler h : rootLogger.getHandlers())
		{
			Filter f = h.getFilter();
			
			if(f instanceof IgnoreMdcFilter)
			{
				h.setFilter(null);
				mainLog.info("Removed ignoreMDCFilter from Wildfly log handlers " + h.toString());
			}
		}
	}
}
