/*
 * Schedules a one-shot Quartz job that replays a copy of the current user event through
 * handleEvent on the UserEventHandlerLongTx bean, with a new action list built from the screen
 * arguments and under the caller's security identity. The job name is built from the JobName
 * arguments, and unless concurrency is enabled, a running job with the same name stops scheduling
 * with a status 2 response. The job runs EJBSecureInvokerJob, which reads the subject, credential,
 * principal and call details that are put into the job data map here, so the keys on both sides
 * must stay in step. The method returns status 0 once the job is scheduled and status 2 on a
 * SchedulerException.
 */
package com.ec.eccore.util.quartz;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UserEventHandlerLongTx;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.model.Action;
import com.ec.eccore.util.Cloner;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.xml.XMLResolveArgs;

import java.security.Principal;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.dom4j.Element;
import org.jboss.security.SecurityContextAssociation;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.SchedulerRepository;

/**
 *
 * This is actually a wrapper Business Action that will schedule given Business
 * Action to the Scheduler for execution in quartz.
 * 
 */
public class AsyncBusinessAction extends AbstractBusinessAction {

    /**
     * (non-Javadoc)
     * 
     * @see com.ec.eccore.controller.event.AbstractBusinessAction#execute(java.sql.Connection)
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object execute(Connection conn) throws BusinessActionExecuteException {
        // Defaults: jobGroup is replaced by the system name and triggerName by a name derived from
        // the job, so only jobName (when there are no JobName arguments), triggerGroup and
        // concurrency keep these values.
        String jobGroup = "EC-Job-Group";
        String jobName = "EC-AsyncBusinessAction-Job";
        String triggerGroup = "EC_Trigger_Group";
        String triggerName = "EC_AsyncBusinessAction_Trigger";
        boolean concurrency = false;

        UserEventResponse response = new UserEventResponse();

        SchedulerRepository repo = SchedulerRepository.getInstance();
        // The scheduler is looked up under ConnectionFactory.SYSTEM_NAME in the Quartz repository,
        // so one has to be registered under that name.
        Scheduler scheduler = repo.lookup(ConnectionFactory.SYSTEM_NAME);

        XMLResolveArgs xmlResolver = new XMLResolveArgs();
        Element element = null;
        //
        // Create a unique job name based on the EC session and document.
        //
        log.debug("About to generate JobName. Current value: \"" + jobName + "\"");
        // Each JobName argument is resolved, and the result is used as the name of a user event
        // parameter; if that parameter is missing or empty, the resolved text itself is used. For
        // example, arguments resolving to "report" and "id", with only the parameter id = "42"
        // present, give the name "report-42".
        List jobNameList = screenArgXML.selectNodes("arg[@name='JobName']");
        if (!jobNameList.isEmpty()) {
            log.debug("Starting JobName generation...");
            jobName = "";
            Iterator jobNameIt = jobNameList.iterator();
            while (jobNameIt.hasNext()) {
                String attValue = (String) xmlResolver.resolveArgumentValue((Element) jobNameIt.next(), userEvent);
                String paramValue = userEvent.getParameter(attValue);
                if (paramValue == null || paramValue.length() == 0) {
                    paramValue = attValue;
                }
                jobName += paramValue;
                if (jobNameIt.hasNext()) {
                    jobName += "-";
                }
            }
        }
        log.debug("Generated JobName is : " + jobName);
        // JobGroup: the system name
        jobGroup = ECSessionContext.getSystemName();

        //
        // Get the concurrency setting from the screen arguments
        //
        element = (Element) screenArgXML.selectSingleNode("arg[@name='Concurrent']");
        if (element != null) {
            String tmp = (String) xmlResolver.resolveArgumentValue(element);
            // A null or empty value keeps the default false; a non-empty value turns concurrency
            // on only if it equals "true" in any case, so "TRUE" enables it and "yes" disables it.
            concurrency = (tmp != null && tmp.length() > 0) ? tmp.equalsIgnoreCase("true") : concurrency;
        }

        log.info("Setting up Job [" + jobGroup + "." + jobName + "] with concurrency: [" + concurrency + "].");

        try {
            //
            // Check if a job with the given name is currently running
            //
            if (!concurrency) {
                // Only running jobs are compared, and only by name without the group; a job that
                // is stored but not yet running does not block here.
                Iterator runningJobIt = scheduler.getCurrentlyExecutingJobs().iterator();
                while (runningJobIt.hasNext()) {
                    JobExecutionContext jobExeCnx = (JobExecutionContext) runningJobIt.next();
                    String runningJobName = jobExeCnx.getJobDetail().getName();
                    log.debug("Running job: [" + runningJobName + "]");
                    if (jobName.equals(runningJobName)) {
                        // The principal was put into the running job's data map by an earlier call
                        // of this method, so the message can name the user who started it.
                        String userid = ((Principal) jobExeCnx.getJobDetail().getJobDataMap()
                                .get(EJBSecureInvokerJob.JBOSS_SECURITY_PRINCIPAL)).getName();
                        String startTime = jobExeCnx.getFireTime().toString();
                        String msg = "<BR/>Job scheduling failed:<BR/>"
                                + "<font size='-1'>A job with id ["
                                + runningJobName
                                + "] is currently running.<BR/> It was started at "
                                + startTime
                                + " by "
                                + userid
                                + ".</font><br/><br/>Please wait for this job to finish, then try again.";
                        response.setStatusCode(2);
                        response.setText(msg);
                        log.warn(msg);
                        return response;
                    }
                }
            }

            // To make a safe clone of the user event, first remove any action from the user event
            Action oldAction = userEvent.getAction();
            // The action is detached before cloning so that the copy is made without it, and it is
            // restored immediately afterwards so that the caller's event is left as it was.
            userEvent.setAction(null);
            Cloner cloner = new Cloner();
            UserEvent newUserEvent = (UserEvent) cloner.clone(userEvent);
            // Put back the real action
            userEvent.setAction(oldAction);

            //
            // Create Action from action list
            //
            Action action = null;
            // Each action element becomes a BusinessActionConfig in document order; with no action
            // elements, the copied event gets a null action.
            List actionList = screenArgXML.selectNodes("action");
            if (!actionList.isEmpty()) {
                log.debug("Creating action list");
                action = new Action();
                List actionClassConfigList = new LinkedList();
                Iterator actionIt = actionList.iterator();
                while (actionIt.hasNext()) {
                    Element actionElm = (Element) actionIt.next();
                    BusinessActionConfig businessActionConfig = new BusinessActionConfig(actionElm);
                    actionClassConfigList.add(businessActionConfig);
                }
                action.setBusinessActionClassConfigs(actionClassConfigList);
            }
            newUserEvent.setAction(action);

            //
            // DEBUG
            //
            if (log.isDebugEnabled()) {
                log.debug("Parameterlist size: " + newUserEvent.getParmeters().size());
                Iterator parameterNameIt = newUserEvent.getParmeters().keySet().iterator();
                while (parameterNameIt.hasNext()) {
                    String name = (String) parameterNameIt.next();
                    String value = newUserEvent.getParameter(name);
                    log.debug("Parmater [" + name + "] value [" + value + "]");
                }
            }

            //
            // Configure the Job
            //
            if (concurrency && scheduler.getJobDetail(jobName, jobGroup) != null) {
                // With concurrency on, a random UUID suffix keeps scheduleJob from failing on a
                // job name and group that are already stored.
                jobName += "-" + UUID.randomUUID();
            }
            JobDetail jobDetail = new JobDetail(jobName, jobGroup, EJBSecureInvokerJob.class);
            // As a non-durable job, Quartz removes it once no trigger refers to it, which here is
            // after its single run.
            jobDetail.setDurability(false);

            //
            // Put the current user security parameters into the Job Data Map to
            // be able to run the job with current security principal credentials
            //
            jobDetail.getJobDataMap().put(EJBSecureInvokerJob.JBOSS_SECURITY_SUBJECT,
                    SecurityContextAssociation.getSubject());
            // EJBSecureInvokerJob throws a JobExecutionException if any of the subject, credential
            // or principal is null, so the job fails at run time when no caller identity was
            // present here.
            jobDetail.getJobDataMap().put(EJBSecureInvokerJob.JBOSS_SECURITY_CREDENTIAL,
                    SecurityContextAssociation.getCredential());
            jobDetail.getJobDataMap().put(EJBSecureInvokerJob.JBOSS_SECURITY_PRINCIPAL,
                    SecurityContextAssociation.getPrincipal());

            // Invoke handleEvent on the UserEventHandlerLongTx EJB
            jobDetail.getJobDataMap().put("ejb", UserEventHandlerLongTx.JNDI_GLOBAL_NAME);
            // These keys are read back by EJBSecureInvokerJob through the inherited key constants,
            // which look up the bean by JNDI name and call this method on it by reflection.
            jobDetail.getJobDataMap().put("method", "handleEvent");
            Object args[] = new Object[1];
            // getMethod matches parameter types exactly, so the declared type must be
            // UserEvent.class for handleEvent(UserEvent) to be found.
            Class clArgs[] = new Class[1];
            args[0] = newUserEvent;
            clArgs[0] = UserEvent.class;
            jobDetail.getJobDataMap().put("args", args);
            jobDetail.getJobDataMap().put("argTypes", clArgs);

            //
            // Configure the trigger
            //
            triggerName = "Trigger-" + jobName;
            // With only a name and a group, the trigger fires once and as soon as possible;
            // deriving the name from the final job name gives each suffixed job its own trigger.
            SimpleTrigger trigger = new SimpleTrigger(triggerName, triggerGroup);

            //
            // Ready to trigger the action!
            //
            log.error("Triggering Job [" + jobDetail.getGroup() + "." + jobDetail.getName() + "] now!");
            scheduler.scheduleJob(jobDetail, trigger);

        } catch (SchedulerException ex) {
            // Nothing is scheduled on this path, and the caller gets status 2 with the scheduler's
            // message.
            log.error("Problem scheduling Quartz job:" + ex.getMessage());
            response.setStatusCode(2);
            response.setText("<BR/>Job scheduling failed, SchedulerException:<BR/>[" + ex.getMessage() + "].");
            log.error("Job scheduling failed, SchedulerException:[" + ex.getMessage() + "].");
            return response;
        }

        // Status 0 only means the job was scheduled; handleEvent's result goes into the job's
        // execution context, not into this response.
        response.setStatusCode(0);
        response.setText("BusinessActions have been scheduled.");
        return response;
    }

}
