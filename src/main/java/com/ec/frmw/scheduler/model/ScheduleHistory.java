/*
 * Records one firing of a schedule in the schedule_history table, keyed by the schedule number and
 * the scheduled daytime. The constructor runs `init()`, which checks for an existing row. If there
 * is none, the schedule's XML config is inserted; if there is one, the stored config is reused and
 * the row is marked restarted. After the job runs, the caller sets the collector and then calls
 * `logCollectedData` for per-action and overall results, `writeDetailedLog` for captured log text,
 * and `notifyRole` for a system message. The existence check reads the table directly over JDBC,
 * while every write goes through a `HistoryLogger` bean looked up by JNDI on each call.
 */
package com.ec.frmw.scheduler.model;

import com.ec.eccore.controller.event.UserEventCollector;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.event.UserEventTracker;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.quartz.SchedulerConstants;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.scheduler.TempFileStorage;
import com.ec.frmw.scheduler.ejb.HistoryLogger;
import com.ec.frmw.systemmessage.SystemMessageEJB;
import com.ec.frmw.systemmessage.SystemMessageEJBHome;
import com.ec.frmw.systemmessage.SystemMessageLocal;
import com.ec.frmw.systemmessage.SystemMessagePK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

public class ScheduleHistory implements SchedulerConstants
{
  private final Logger log = Logger.getLogger(ScheduleHistory.class);

  /**
   * Scheduled fire time of this run; with the schedule number it identifies the history row that
   * every read and write here targets.
   */
  private java.util.Date schedDate;
  /**
   * Starts as an empty document, is replaced by the stored config when a history row already
   * exists, and ends up holding the macro-processed result of `init()`.
   */
  private Document config;
  private Schedule schedule;
  private UserEventCollector collector;

  /**
   * Stays null until `createLog4jStorage` succeeds; `writeDetailedLog` reads the captured text
   * back from it.
   */
  private TempFileStorage log4jStorage = null;
  
  /**
   * True only when `init()` completed without a `SchedulerExecutionException`; the second
   * constructor clears older histories only in that case.
   */
  private boolean isInit = false;

  public Document getXMLConfig()
  {
    return config;
  }

  public Schedule getSchedule()
  {
    return schedule;
  }

  public UserEventCollector getCollector()
  {
    return collector;
  }

  public void setCollector(UserEventCollector collector)
  {
    this.collector = collector;
  }

  public TempFileStorage getLog4jStorage()
  {
    return log4jStorage;
  }

  /**
   * Creates temporary storage in the directory named by the `jboss.server.temp.dir` system
   * property; an `IOException` is only logged, leaving the storage null.
   */
  public void createLog4jStorage() 
  {
    try
    {
      log4jStorage = new TempFileStorage(System.getProperty("jboss.server.temp.dir"), 4096);
    }
    catch(IOException e)
    {
      log.error("Can't create temp storage for log4j appender", e);
    }
    
  }
  
  public void logCollectedData() throws SchedulerExecutionException
  {
    log.debug("STARTING LOG RESPONSE");
    /* without a collector the run is recorded as failed */
    if (null == collector)
    {
      log.debug("JOB EXECUTION FAILED AND THERE WAS NO COLLECTOR");
      end(2, new Date(), new Date());
      return;
    }

    UserEventTracker[] trackers = collector.getTrackers();
    // Each tracker's action instance number is used to fetch the tracker from the collector again,
    // and its result is logged under this run's scheduled date; a failure from `logResult`
    // propagates and skips the overall end update.
    for (UserEventTracker tracker : trackers)
    {
      int aino = tracker.getActionInstanceNo();
      logResult(aino, collector.getTracker(aino), schedDate);
    }

    try
    {
        // The overall row gets the highest return code of all actions, with the collector's start
        // and end times.
        end(collector.getHighestReturnCode(), collector.getStart(), collector.getEnd());
    }
    catch (SchedulerExecutionException e) 
    {
      log.debug("Could not getScheduleHistory: " + e.getMessage());
      throw new SchedulerExecutionException(e);
    }

  }

 
  /**
   * Stores the scheduled date before `init()`, because the existence check, the insert and the
   * macro processing all use it.
   */
  public ScheduleHistory(Schedule sched,  java.util.Date scheduledECDaytime) throws SchedulerExecutionException 
  {
    this.schedDate = scheduledECDaytime;
    this.isInit = init(sched);
  }

  public ScheduleHistory(Schedule sched, java.util.Date scheduledECDaytime, boolean clearPrevious) throws SchedulerExecutionException
  {
    this.schedDate = scheduledECDaytime;
    this.isInit = init(sched);
    if (clearPrevious && isInit)
    {
      clearPrevious();
    }
  }

  public boolean isInitialized()
  {
     return isInit;
  }
  /**
   * Returns false when the existence check or the restart update throws, so the caller can see
   * that history tracking did not start.
   */
  private boolean init(Schedule sched)
  {
    this.schedule = sched;
    config = DocumentHelper.createDocument();

    try
    {
      //if we're rescheduling, we don't want to change the existing config!!!
      //if its new, we do
      if (!exists())
      {
        try
        {
          config.add(schedule.generateXML());
        }
        catch (SchedulerExecutionException e)
        {
          log.error("Failed to Generate XML Config", e);
        }
        // The insert still runs when XML generation failed, in which case the row carries the
        // empty document.
        insert();
      }
      else
      {
        // A row for this schedule and daytime already exists, so the stored config kept by
        // `exists()` is used and the row is marked restarted.
        restart();
      }

      //Set daytime on the config object
      config = ActionInstanceMacro.process(config, schedDate, new Date());
      return true;
    }
    catch (SchedulerExecutionException e)
    {
      log.error("Failed to Init Schedule History", e);
      return false;
    }
  }


  private void clearPrevious() throws SchedulerExecutionException
  {

    //get the count of fires to keep
    int retainCount = this.schedule.getRetainCount();
    // A negative retain count turns clearing off; zero or more is passed to the bean together with
    // the schedule number.
    if (retainCount < 0)
    {
      return;
    }
    log.info("Clearing Previous Histories");

    //get an ejb and clear previous
    try
    {
      HistoryLogger logger = (HistoryLogger) InitialContext.doLookup(HistoryLogger.JNDI_GLOBAL_NAME);
      logger.clearPrevious(schedule.getScheduleNo(), retainCount);
    }
    catch (NamingException e)
    {
      throw new SchedulerExecutionException(e);
    }
  }

  public void writeDetailedLog() throws SchedulerExecutionException
  {
    //push extended data to detailed log
     try
     {
       // Flushing and closing the output side first lets the input stream see everything written
       // to the storage before it is sent to the bean.
       getLog4jStorage().flush();
       getLog4jStorage().closeOutputStream();
       try (Reader reader = new InputStreamReader(getLog4jStorage().getInputStream()))
       {
         HistoryLogger logger = (HistoryLogger) InitialContext.doLookup(HistoryLogger.JNDI_GLOBAL_NAME);
         logger.updateScheduleLog(schedule.getScheduleNo(), schedDate, reader);
       }
     }
     catch(NamingException | EJBException | IOException e)
     {
       // Failures here are only logged, so a missing detailed log does not fail the run.
       log.error("Error writing detailed Log", e);
     }
  }
 
  /**
    * Adds a new ScheduleHistory Entry
     */
  private void insert() throws SchedulerExecutionException
  {
    try
    {
      HistoryLogger logger = (HistoryLogger) InitialContext.doLookup(HistoryLogger.JNDI_GLOBAL_NAME);
      logger.insertScheduleHistory(schedule.getScheduleNo(),  schedDate, config);
    }
    catch (NamingException | EJBException  e)
    {
      log.error("Error Inserting schedule history", e);
    }
  }

  /**
   * Returns true when a history row matches this schedule number and daytime, and as a side effect
   * replaces `config` with the parsed XML stored in that row.
   */
  private boolean exists() throws SchedulerExecutionException
  {
    boolean ret = false;
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try
    {
      conn = ConnectionFactory.getConnection();
      ps = conn.prepareStatement("select serialized_xml_config from schedule_history where schedule_no = ? and daytime = ?");

      ps.setInt(1, schedule.getScheduleNo());
      ps.setTimestamp(2, new Timestamp(schedDate.getTime()));
      rs = ps.executeQuery();

      if (rs.next())
      {
        StringBuilder  strDoc = new StringBuilder();
        Clob clob = rs.getClob(1);

        try (BufferedReader reader = new BufferedReader(clob.getCharacterStream()))
        {
          // lines() drops the line breaks, so each line is rejoined with a newline before parsing.
          reader.lines().forEach(line -> strDoc.append(line).append('\n'));
          // Parsing the rejoined text yields the config saved for the earlier firing, so
          // rescheduling keeps it unchanged.
          config = DocumentHelper.parseText(strDoc.toString());
          ret = true;
        }
        finally
        {
          clob.free();
        }
      }
    }
    catch (SQLException | NamingException | DocumentException | IOException e)
    {
      throw new SchedulerExecutionException("Couldn't check for exists", e);
    }
    finally
    {
      // Runs on both the success and the error path, releasing the connection, statement and
      // result set.
      ConnectionFactory.cleanUp(conn, ps, rs);
    }
    return ret;
  }

  public void end(int statusCode,  java.util.Date startDate, java.util.Date endDate) throws SchedulerExecutionException
  {
    // Converts the numeric code to its status string with `SchedulerUtil.statusFromCode` before
    // updating the row.
    end(SchedulerUtil.statusFromCode(statusCode), startDate, endDate);
  }

  private void restart() throws SchedulerExecutionException
  {
    // Marks an existing row as restarted with code -1, using the current time as both start and
    // end.
    end(-1, new Date(),  new Date());
  }

  /**
   * Writes the final status and times for this schedule's row; lookup or bean errors are logged
   * and not rethrown.
   */
  public void end(String status, java.util.Date startDate, java.util.Date endDate) throws SchedulerExecutionException
  {

    try
    {
      HistoryLogger logger = (HistoryLogger) InitialContext.doLookup(HistoryLogger.JNDI_GLOBAL_NAME);

      logger.updateEndScheduleHistory(schedule.getScheduleNo(),  schedDate, status, startDate, endDate);

    }
    catch (NamingException | EJBException   e)
    {
      log.error("Error Updating ScheduleHistory", e);
    }

  }

  /**
   * Logs one action instance's status, response text and tracker times under the given schedule
   * time; unlike `end`, lookup or bean failures are rethrown.
   */
  private void logResult(int actionInstanceNo, UserEventTracker aiTracker,  Date scheduleTime) throws SchedulerExecutionException 
  {
    log.debug("Starting log single instance history for : " + actionInstanceNo);
    if (aiTracker == null)
    {
      log.debug("Tracker was null for action instance : " + actionInstanceNo);
      return;
    }

    /* get a object as the response */
    UserEventResponse aiResponse = aiTracker.getReponse();
    try
    {
      HistoryLogger logger = (HistoryLogger) InitialContext.doLookup(HistoryLogger.JNDI_GLOBAL_NAME);

      logger.logActionInstanceHistory(actionInstanceNo, scheduleTime, SchedulerUtil.statusFromCode(aiResponse.getStatusCode()), //status
                                     aiResponse.getText(), //return text               
                                     aiTracker.getStart(), //start
                                     aiTracker.getEnd());
    }
    catch (NamingException | EJBException e)
    {
      throw new SchedulerExecutionException("Error Logging result", e);
    }

  }

  /**
   * Posts a system message to the schedule's notify role when the
   * notify level matches the job's resulting status.
   */
  public void notifyRole() throws SchedulerExecutionException
  {

    String notifyLevel = this.schedule.getNotifyLevel();
    String notifyRole = this.schedule.getNotifyRole();
    log.debug("TRY NOTIFY FOR LEVEL " +  notifyLevel + " TO USER " + notifyRole);
    if (StringUtils.isEmpty(notifyLevel) || StringUtils.isEmpty(notifyRole))
    {
      log.debug("NOT NOTIFYING VALUES ARE EMPTY");
      return;
    }

    // Requires the collector to have been set, because its highest return code decides the status.
    int statusCode = collector.getHighestReturnCode();
    String status = SchedulerUtil.statusFromCode(statusCode);
    // `ALL` always notifies; `SUCCESS` notifies only when the status is `OK`; `ERROR` only when it
    // is `FAIL`. For example, level `ERROR` with status `OK` falls through to the return below.
    if ("ALL".equals(notifyLevel))
    {
      log.debug("Going to notify because it is set to all");
    }
    else if (status.equals("OK") && ("ALL".equals(notifyLevel) || "SUCCESS".equals(notifyLevel)))
    {
      log.debug("Going to notify because notify level is same as notify = " + notifyLevel);
    }
    else if (status.equals("FAIL") && ("ALL".equals(notifyLevel) || "ERROR".equals(notifyLevel)))
    {
      log.debug("Going to notify because notify level is same as notify = " + notifyLevel);
    }
    else
    {
      log.debug("Not notifying, conditions not met, status = " + status + " level = " + notifyLevel);
      return;
    }


    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {

      SystemMessageEJBHome systemMessageHome = (SystemMessageEJBHome) InitialContext.doLookup(SystemMessageEJB.JNDI_LOCAL_HOME_NAME);

      String message = "Schedule " + schedule.getName() + " Has completed with a status of " + status;
      String subject = "Scheduler Job Complete";
      // The message is posted for today and expires tomorrow.
      String expireDate = DateHelper.getTomorrow();
      String postDate = DateHelper.getToday();

      //create
      log.debug("Creating a new system message");
      SystemMessageLocal systemMessageLocal = systemMessageHome.create(message, subject, expireDate, postDate);

      conn = ConnectionFactory.getConnection();
      // The application id of the application named `EC` is used to build the role key below.
      ps = conn.prepareStatement("SELECT app_id FROM t_basis_application WHERE app_name = ?");
      ps.setString(1, "EC");
      rs = ps.executeQuery();

      rs.next();
      int appId = rs.getInt(1);

      Integer messageNo = new Integer(systemMessageLocal.getMessageNo());
      new SystemMessagePK(messageNo, null);

      // The role key joins the role name and app id. For example, role `ADMIN` with app id 3 gives
      // `ADMIN@appl3`, with the plain role name as the second argument.
      systemMessageLocal.addRole(schedule.getNotifyRole() + "@appl" + appId, schedule.getNotifyRole());
    }
    catch (NamingException | EJBException | SQLException  | CreateException   e)
    {
      throw new SchedulerExecutionException("Message Create Failed" + e.getMessage(), e);
    }
    finally
    {
      ConnectionFactory.cleanUp(conn, ps, rs);
    }
  }

  public Date getSchedulerDate() 
  {
    return schedDate;
  }
}
