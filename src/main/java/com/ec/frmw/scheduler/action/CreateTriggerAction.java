/*
 * Schedules a one-off run of an existing schedule job when the user event carries a trigger action
 * document. execute reads the job name and group from the document's arg elements, checks the
 * schedule table for a configured row, and records the current user as the run user. It then
 * builds a SimpleTrigger named after the job plus a rerun marker and the current time. The
 * trigger's job data map carries the schedule keys plus every arg under the nested action
 * elements, and the job is registered with a BusinessControllerInvokerJob detail if the scheduler
 * does not know it yet.
 */
package com.ec.frmw.scheduler.action;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.frmw.scheduler.job.BusinessControllerInvokerJob;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.axis.utils.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.SchedulerRepository;

/**
 * The Class CreateTriggerAction.
 */
public class CreateTriggerAction extends AbstractBusinessAction {

  /** The log. */
  private Logger log = Logger.getLogger(CreateTriggerAction.class.getName());

  /**
   * {@inheritDoc}
   */
  @Override
  public Object execute(Connection conn) throws BusinessActionExecuteException {
    // Status 0 means success; the catch block below switches it to 2 and copies in the exception
    // message.
    UserEventResponse response = new UserEventResponse();
    XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();

    JobDetail detail;
    try {
      response.setStatusCode(0);
      Document actionDoc = (Document) this.getUserEvent().getParameterObject("TRIGGER_ACTION_OBJECT");
      // A relative selectSingleNode on the document tests the root element, so any root not named
      // action ends the call with status 0 and nothing scheduled.
      if (actionDoc.selectSingleNode("action") == null) {
        this.log.info("No trigger action context found. Returning.");
        return response;
      }
      Element context = actionDoc.getRootElement();

      String sysName = ConnectionFactory.SYSTEM_NAME;
      // Without a scheduler registered under the system name the call fails with an exception
      // rather than a status code.
      Scheduler sch = SchedulerRepository.getInstance().lookup(sysName);
      if (null == sch) {
        this.log.debug("Scheduler not in repository");
        throw new BusinessActionExecuteException("Scheduler not in repository");
      }
      // Both values come from direct arg children of the root; a missing arg yields null and is
      // stopped by the checks below.
      String name = getArgValueByName("job", context, xmlResolveArgs);
      String group = getArgValueByName("group", context, xmlResolveArgs);

      if (StringUtils.isEmpty(name)) {
        this.log.debug("Missing job");
        throw new BusinessActionExecuteException("Missing schedule job");
      }
      if (StringUtils.isEmpty(group)) {
        this.log.debug("Missing group");
        throw new BusinessActionExecuteException("Missing schedule group");
      }
      // validate throws when no enabled, fully configured schedule row matches, and execute does
      // not catch that exception. An SQL error inside validate only sets status 2, and the steps
      // below still run.
      validate(conn, name, group, response);
      setUser(conn, name, group, response);

      String daytime = getNow();

      // The trigger name uses the raw yyyy-MM-ddTHH:mm:ss text, taken before the next lines
      // reassign daytime to its converted form.
      String newName = appendName(name, daytime);
      SimpleTrigger trigger = new SimpleTrigger(newName, group);
      JobDataMap map = trigger.getJobDataMap();

      // Only the job data map sees the converted value.
      daytime = SchedulerUtil.ECDateToLocal(daytime);
      map.put("SCHEDULE_DAYTIME", daytime);
      map.put("SCHEDULE_GROUP", group);
      map.put("SCHEDULE_NAME", name);

      // Because the action args are added after the three SCHEDULE_ keys, an action arg with one
      // of those names replaces the value set above.
      JobDataMap actionsMap = getArgValueMap(context, xmlResolveArgs);
      map.putAll(actionsMap);

      trigger.setJobGroup(group);
      trigger.setJobName(name);

      // An unknown job gets a new detail running BusinessControllerInvokerJob, stored together
      // with the trigger. A known job only gets the trigger, which points at it by name and group.
      detail = sch.getJobDetail(name, group);
      if (detail == null) {
        detail = new JobDetail(name, group, BusinessControllerInvokerJob.class);
        detail.setJobDataMap(map);
        sch.scheduleJob(detail, trigger);
      }
      else {
        detail.setJobDataMap(map);
        sch.scheduleJob(trigger);
      }

    }
    catch (IOException | SchedulerException se) {
      this.log.fatal("Got an exception: " + se.getMessage(), se);
      response.setStatusCode(2);
      response.setText(se.getMessage());
    }
    return response;
  }


  /**
   * Gets the arg value by name.
   *
   * @param name the name
   * @param context the context
   * @param xmlResolveArgs the xml resolve args
   * @return the arg value by name
   */
  private String getArgValueByName(String name, Element context, XMLResolveArgs xmlResolveArgs) {
    // Returns the resolved value of the first arg whose name attribute matches exactly, or null
    // when none matches; the resolved value is cast to String.
    for (Element arg : (java.util.List<Element>) context.selectNodes("arg")) {
      if (arg != null) {
        String aName = arg.attributeValue("name");
        if (name.equals(aName)) {
          return (String) xmlResolveArgs.resolveArgumentValue(arg, getUserEvent());
        }
      }
    }
    return null;
  }


  /**
   * Gets the arg value map.
   *
   * @param context the context
   * @param xmlResolveArgs the xml resolve args
   * @return the arg value map
   * @throws IOException Signals that an I/O exception has occurred.
   */
  private JobDataMap getArgValueMap(Element context, XMLResolveArgs xmlResolveArgs) throws IOException {
    JobDataMap map = new JobDataMap();
    // Args are resolved against the event's /data/object element. Each nested action element adds
    // its arg children, and a later arg with the same name overwrites an earlier one.
    Element e = (Element) this.getUserEvent().getDocument().selectSingleNode("/data/object");
    Iterator<Element> j = context.elementIterator("action");
    while (j.hasNext()) {
      Iterator<Element> i = j.next().elementIterator("arg");
      while (i.hasNext()) {
        Element param = i.next();
        String n = param.attributeValue("name");
        Object v = xmlResolveArgs.resolveArgumentValue(param, getUserEvent(), e);
        map.put(n, v);
      }
    }
    return map;
  }


  /**
   * Validate.
   *
   * @param conn the conn
   * @param name the name
   * @param group the group
   * @param response the response
   * @throws BusinessActionExecuteException the business action execute exception
   */
  private void validate(Connection conn, String name, String group, UserEventResponse response) throws BusinessActionExecuteException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    String failMessage = "Cannot run schedule job " + name + " because it has not been configured\n\n" + "Please configure the job before you continue.";
    String q = "select 1\r\n" + "  from ";

    // A row counts only when it is enabled and has pin_to and schedule_type set for this exact
    // name and group.
    q = q + "schedule s\r\n" + " where s.enabled_ind = 'Y'\r\n" + "   and s.pin_to is not null\r\n" + "   and s.schedule_type is not null\r\n" + "   and s.name = ?\r\n"
        + "   and s.schedule_group = ?";

    try {
      ps = conn.prepareStatement(q);
      ps.setString(1, name);
      ps.setString(2, group);
      rs = ps.executeQuery();
      // No matching row throws with the user-facing failMessage.
      if (!rs.next())
        throw new BusinessActionExecuteException(failMessage);
    }
    catch (SQLException e) {
      // SQL errors are logged and written to the response, and the method then returns normally.
      this.log.fatal("Got an exception: " + e.getMessage(), e);
      response.setStatusCode(2);
      response.setText(e.getMessage());
    }
    finally {
      ConnectionFactory.cleanUp(ps, rs);
    }
  }


  /**
   * Sets the user.
   *
   * @param conn the conn
   * @param name the name
   * @param group the group
   * @param response the response
   */
  private void setUser(Connection conn, String name, String group, UserEventResponse response) {
    PreparedStatement ps = null;

    // Updates every schedule row with this name and group; the log line below is written only when
    // exactly one row changed.
    String q = "update schedule s set s.run_as_user = ? where s.name = ? and s.schedule_group = ?";

    try {
      ps = conn.prepareStatement(q);
      ps.setString(1, ECSessionContext.getUserId(getUserEvent().getUserPrincipal()));
      ps.setString(2, name);
      ps.setString(3, group);
      int result = ps.executeUpdate();
      if (result == 1)
        this.log.info("Run user has been set to " + ECSessionContext.getUserId(getUserEvent().getUserPrincipal()) + " for schedule job " + name);
    }
    catch (SQLException e) {
      this.log.fatal("Got an exception: " + e.getMessage(), e);
      response.setStatusCode(2);
      response.setText(e.getMessage());
    }
    finally {
      ConnectionFactory.cleanUp(ps, null);
    }
  }


  /**
   * Append name.
   *
   * @param name the name
   * @param daytime the daytime
   * @return the string
   */
  private String appendName(String name, String daytime) {
    String RERUN_APPENDAGE = "--!##RERUN##!";

    // Any earlier rerun marker and the text after it is dropped, so markers never stack: JOB and
    // JOB--!##RERUN##!old both become JOB--!##RERUN##! followed by daytime.
    int rerunAppendagePos = name.indexOf(RERUN_APPENDAGE);

    if (rerunAppendagePos < 0)
      return name + "--!##RERUN##!" + daytime;

    return name.substring(0, rerunAppendagePos) + "--!##RERUN##!" + daytime;
  }


  /**
   * Gets the now.
   *
   * @return the now
   */
  private String getNow() {
    // Two formatters joined by a literal T give text shaped like yyyy-MM-ddTHH:mm:ss in the
    // default time zone.
    SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
    Date today = new Date();
    return sdfDay.format(today) + "T" + sdfTime.format(today);
  }
}
