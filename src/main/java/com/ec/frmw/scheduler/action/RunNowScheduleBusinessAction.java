/*
 * Starts a schedule job immediately from the schedule screen. execute reads NAME, GROUP,
 * RUN_STATUS, CLUSTER_NODE and ENABLED from the screen arg XML, using the same valuetype handling
 * as the rerun action. It refuses disabled schedules and INIT_FAILED statuses, then schedules a
 * one-off SimpleTrigger named after the job plus a rerun marker and the current time. The job is
 * created with BusinessControllerInvokerJob when the scheduler does not have it.
 */
package com.ec.frmw.scheduler.action;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.scheduler.job.BusinessControllerInvokerJob;

import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;

import org.dom4j.Element;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.SchedulerRepository;

/**
 * The Class RunNowScheduleBusinessAction.
 */
public class RunNowScheduleBusinessAction extends AbstractBusinessAction {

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
      String status = null;
      String clusterNode = null;
      String enabled = null;

      Iterator it = getScreenArgXML().elementIterator("arg");
      while (it.hasNext()) {
        String val = null;
        Element argEl = (Element) it.next();
        String argName = argEl.attributeValue("name");
        String argVal = argEl.attributeValue("value");
        getLogger().debug("Got arg " + argName + ": [" + argVal + "]");
        // requestParam reads an event parameter, and requestObjectValue reads a /data/object
        // property whose name matches ignoring case, the last match winning. Any other valuetype
        // leaves val null.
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
            if (argVal.equalsIgnoreCase(propElname)) {
              val = propElement.attributeValue("datavalue");
            }
          }
        }
        if ("NAME".equalsIgnoreCase(argName)) {
          name = val;
          continue;
        }
        if ("GROUP".equalsIgnoreCase(argName)) {
          group = val;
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
        if ("ENABLED".equalsIgnoreCase(argName)) {
          enabled = val;
          continue;
        }
        getLogger().debug("UNKNOWN ARG:" + argEl.asXML());
      }
      // A null name throws before anything else; an empty name passes here and is stopped by the
      // required checks below.
      if (name == null) {
        throw new BusinessActionExecuteException("Name is null");
      }
      // The daytime is the current time rather than a screen value, and it is not passed through
      // ECDateToLocal.
      String daytime = DateHelper.formatIsoDateLong(new Date());
      getLogger().debug("P_DAYTIME : " + daytime);
      getLogger().debug("P_NAME : " + name);
      getLogger().debug("P_GROUP : " + group);
      getLogger().debug("P_RUN_STATUS : " + status);
      getLogger().debug("CLUSTER_NODE : " + clusterNode);
      getLogger().debug("ENABLED : " + enabled);

      // A disabled schedule returns status 1 before the required-value checks, so it is refused
      // even when other args are missing.
      if ("N".equalsIgnoreCase(enabled)) {
        res.setStatusCode(1);
        res.setText("Schedule not enabled. Enable before you run schedule.");
        return res;
      }
      if (SchedulerUtil.isNullOrEmpty(daytime)) throw new BusinessActionExecuteException("daytime required");
      if (SchedulerUtil.isNullOrEmpty(name)) throw new BusinessActionExecuteException("name required");
      if (SchedulerUtil.isNullOrEmpty(group)) throw new BusinessActionExecuteException("group required");
      if (SchedulerUtil.isNullOrEmpty(status)) throw new BusinessActionExecuteException("status required");
      if (SchedulerUtil.isNullOrEmpty(clusterNode)) throw new BusinessActionExecuteException("cluster node required");
      if ("INIT_FAILED".equalsIgnoreCase(status)) {
        res.setStatusCode(2);
        res.setText("ReRun is not allow for non initialized histories");
        return res;
      }

      if (getLogger().isDebugEnabled()) getLogger().debug("DAYTIME : " + daytime);
      // An old marker suffix is replaced in the trigger name, but name itself stays whole and is
      // the job key used below. The trigger name is used as built, without the counter search the
      // rerun action performs.
      int rerunAppendagePos = name.indexOf("--!##RERUN##!");
      String newName;
      if (rerunAppendagePos < 0) newName = name + "--!##RERUN##!" + daytime;
      else newName = name.substring(0, rerunAppendagePos) + "--!##RERUN##!" + daytime;

      String sysName = ConnectionFactory.SYSTEM_NAME;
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

      // Only the trigger carries the data map; an existing detail is left as it is.
      JobDetail detail = sch.getJobDetail(name, group);
      if (detail == null) {
        detail = new JobDetail(name, group, BusinessControllerInvokerJob.class);
        sch.scheduleJob(detail, trigger);
      }
      else {
        sch.scheduleJob(trigger);
      }
    }
    catch (SchedulerException e) {
      // Scheduler errors are rethrown wrapped, with the original exception kept as the cause.
      getLogger().debug("Couldn't ReSchedule : " + e.getMessage(), e);
      throw new BusinessActionExecuteException("Couldn't ReSchedule", e);
    }

    return res;
  }
}
