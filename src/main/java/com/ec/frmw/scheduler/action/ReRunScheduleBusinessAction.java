/*
 * Reruns a schedule history entry by scheduling a one-off trigger for the original job. execute
 * collects NAME, GROUP, DAYTIME, RUN_STATUS and CLUSTER_NODE from the screen arg XML, rejects
 * missing values and INIT_FAILED histories, and derives a trigger name from the base job name, a
 * rerun marker and the history daytime. checkName uses nameExist to query qrtz_triggers and adds
 * an increasing counter until the name is unused. The trigger is then scheduled against the base
 * job, with a BusinessControllerInvokerJob detail created if needed. Naming, SQL and scheduler
 * errors become a BusinessActionExecuteException.
 */
package com.ec.frmw.scheduler.action;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.quartz.SchedulerConstants;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.scheduler.job.BusinessControllerInvokerJob;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import javax.naming.NamingException;

import org.dom4j.Element;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.SchedulerRepository;

/**
 * The Class ReRunScheduleBusinessAction.
 */
public class ReRunScheduleBusinessAction extends AbstractBusinessAction implements SchedulerConstants {

  /**
   * {@inheritDoc}
   */
  @Override
  public Object execute(Connection conn) throws BusinessActionExecuteException {
    UserEventResponse res = new UserEventResponse();
    res.setStatusCode(0);
    res.setText("OK");
    getLogger().debug(getScreenArgXML().asXML());
    try {
      String name = null;
      String group = null;
      String daytime = null;
      String status = null;
      String clusterNode = null;

      Iterator it = getScreenArgXML().elementIterator("arg");
      while (it.hasNext()) {
        String val = null;
        Element argEl = (Element) it.next();
        String argName = argEl.attributeValue("name");
        String argVal = argEl.attributeValue("value");
        getLogger().debug("Got arg " + argName + ": [" + argVal + "]");
        // requestParam reads the event parameter named by the value attribute. requestObjectValue
        // takes datavalue from the /data/object property whose name matches ignoring case; the
        // loop does not stop, so the last match wins. Any other valuetype leaves val null.
        if ("requestParam".equalsIgnoreCase(argEl.attributeValue("valuetype"))) {
          val = getUserEvent().getParameter(argVal);
          getLogger().debug("- requestParam value: [" + val + "]");
        }
        else if ("requestObjectValue".equalsIgnoreCase(argEl.attributeValue("valuetype"))) {
          Element objElement = (Element) getUserEvent().getDocument().selectSingleNode("/data/object");
          Iterator propIt = objElement.elementIterator("property");
          while (propIt.hasNext()) {
            Element propElement = (Element) propIt.next();
            String propElname = propElement.attributeValue("name");
            if (argVal.equalsIgnoreCase(propElname)) val = propElement.attributeValue("datavalue");
          }
        }
        // Arg names match ignoring case; an unrecognised name is only logged.
        if ("NAME".equalsIgnoreCase(argName)) {
          name = val;
          continue;
        }
        if ("GROUP".equalsIgnoreCase(argName)) {
          group = val;
          continue;
        }
        if ("DAYTIME".equalsIgnoreCase(argName)) {
          daytime = val;
          continue;
        }
        if ("RUN_STATUS".equalsIgnoreCase(argName)) {
          status = val;
          continue;
        }
        if ("CLUSTER_NODE".equalsIgnoreCase(argName)) {
          clusterNode = val;
          continue;
        }
        getLogger().debug("UNKNOWN ARG:" + argEl.asXML());
      }
      getLogger().debug("P_DAYTIME : " + daytime);
      getLogger().debug("P_NAME : " + name);
      getLogger().debug("P_GROUP : " + group);
      getLogger().debug("P_RUN_STATUS : " + status);
      getLogger().debug("CLUSTER_NODE : " + clusterNode);

      if (SchedulerUtil.isNullOrEmpty(daytime)) throw new BusinessActionExecuteException("daytime required");
      if (SchedulerUtil.isNullOrEmpty(name)) throw new BusinessActionExecuteException("name required");
      if (SchedulerUtil.isNullOrEmpty(group)) throw new BusinessActionExecuteException("group required");
      if (SchedulerUtil.isNullOrEmpty(status)) throw new BusinessActionExecuteException("status required");
      if (SchedulerUtil.isNullOrEmpty(clusterNode)) throw new BusinessActionExecuteException("cluster node required");
      // Histories that never initialised get status 2 and a message instead of an exception.
      if ("INIT_FAILED".equalsIgnoreCase(status)) {
        res.setStatusCode(2);
        res.setText("ReRun is not allow for non initialized histories");
        return res;
      }
      // The converted daytime feeds both the trigger name and the job data map.
      daytime = SchedulerUtil.ECDateToLocal(daytime);

      if (getLogger().isDebugEnabled()) getLogger().debug("DAYTIME : " + daytime);
      // The trigger name drops any old marker suffix, and name is cut back to its base so the
      // trigger targets the original job. For example, JOB--!##RERUN##!old gives job JOB and
      // trigger JOB--!##RERUN##! followed by daytime.
      int rerunAppendagePos = name.indexOf("--!##RERUN##!");
      String newName = null;
      if (rerunAppendagePos < 0) newName = name + "--!##RERUN##!" + daytime;
      else newName = name.substring(0, rerunAppendagePos) + "--!##RERUN##!" + daytime;
      if (rerunAppendagePos >= 0) name = name.substring(0, rerunAppendagePos);

      newName = checkName(conn, newName, group);

      // Here the system name comes from the session context.
      String sysName = ECSessionContext.getSystemName();
      Scheduler sch = SchedulerRepository.getInstance().lookup(sysName);
      if (null == sch) {
        getLogger().debug("Scheduler not in repository");
        throw new BusinessActionExecuteException("Scheduler not in repository");
      }
      SimpleTrigger trigger = new SimpleTrigger(newName, group);

      JobDataMap map = trigger.getJobDataMap();
      map.put("SCHEDULE_DAYTIME", daytime);
      map.put("SCHEDULE_GROUP", group);
      map.put("SCHEDULE_NAME", name);

      trigger.setJobGroup(group);
      trigger.setJobName(name);

      // A newly created detail gets no data map of its own; the schedule keys travel on the
      // trigger.
      JobDetail detail = sch.getJobDetail(name, group);
      if (detail == null) {
        detail = new JobDetail(name, group, BusinessControllerInvokerJob.class);
        sch.scheduleJob(detail, trigger);
      }
      else sch.scheduleJob(trigger);
    }
    catch (NamingException | SQLException | SchedulerException e) {
      getLogger().debug("Couldn't ReSchedule : " + e.getMessage(), e);
      throw new BusinessActionExecuteException("Couldn't ReSchedule : " + e.getMessage());
    }
    return res;
  }


  /**
   * Check name.
   *
   * @param conn the conn
   * @param name the name
   * @param group the group
   * @return the string
   * @throws SQLException the sQL exception
   * @throws NamingException the naming exception
   */
  private String checkName(Connection conn, String name, String group) throws SQLException, NamingException {
    String newName = name;
    int count = 0;
    String RERUN_START_NUM_APPENDAGE = "<!--";
    String RERUN_END_NUM_APPENDAGE = "-->";

    getLogger().debug("Checking schedule name: " + newName);
    // Each pass rechecks the database. The first clash inserts <!--1--> right after the marker, so
    // JOB--!##RERUN##!D becomes JOB--!##RERUN##!<!--1-->D. Later clashes read the number between
    // the last <!-- and the last -->, raise it and write it back, giving <!--2-->, then <!--3-->.
    while (nameExist(conn, newName, group)) {
      int rerunAppendagePos = newName.lastIndexOf("--!##RERUN##!");
      if (rerunAppendagePos > 0) {
        int startNumPos = newName.lastIndexOf(RERUN_START_NUM_APPENDAGE);
        if (startNumPos > 0) {
          int endNumPos = newName.lastIndexOf(RERUN_END_NUM_APPENDAGE);
          if (endNumPos > 0) {
            String countStr = newName.substring(startNumPos + RERUN_START_NUM_APPENDAGE.length(), endNumPos);
            if (countStr != null) {
              count = new Integer(countStr).intValue();
              count++;
              newName = newName.substring(0, startNumPos) + RERUN_START_NUM_APPENDAGE + count + newName.substring(endNumPos, newName.length());
            }
          }
        }
        else
          newName =
              newName.substring(0, rerunAppendagePos + "--!##RERUN##!".length()) +
                  RERUN_START_NUM_APPENDAGE + ++count + RERUN_END_NUM_APPENDAGE +
                  newName.substring(rerunAppendagePos + "--!##RERUN##!".length(), newName.length());
      }
      getLogger().debug("schedule name exist. Calculating new name " + newName);
    }
    return newName;
  }


  /**
   * Name exist.
   *
   * @param conn the conn
   * @param name the name
   * @param group the group
   * @return true, if successful
   * @throws SQLException the sQL exception
   * @throws NamingException the naming exception
   */
  private boolean nameExist(Connection conn, String name, String group) throws SQLException, NamingException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      // Counts triggers with this exact name and group; any count above zero means the name is
      // taken. Statement and result set are released in finally even when the query throws.
      String sql = "SELECT count(*) FROM qrtz_triggers t WHERE t.trigger_name = ? and t.trigger_group = ?";
      ps = conn.prepareStatement(sql);
      ps.setString(1, name);
      ps.setString(2, group);
      rs = ps.executeQuery();
      int count = 0;
      while (rs.next()) {
        count = rs.getInt(1);
      }
      return (count > 0);
    }
    finally {
      ConnectionFactory.cleanUp(ps, rs);
    }
  }
}
