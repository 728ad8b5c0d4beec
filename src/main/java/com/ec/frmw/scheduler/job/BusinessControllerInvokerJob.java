/*
 * Runs a scheduled job by handing an XML document to a business controller that it looks up
 * through JNDI. When Quartz calls execute, the job reads the ScheduleHistory already held in the
 * context result and sends that history's XML configuration through the event-based overload. It
 * then stores the tracking collector from the response back on the same history. The string and
 * Document overloads build the same kind of event without a context, so all three paths end in one
 * lookup and handleEvent call.
 */
package com.ec.frmw.scheduler.job;

import com.ec.eccore.controller.ejb.UserEventHandler;
import com.ec.eccore.controller.ejb.UserEventHandlerLongTx;
import com.ec.eccore.controller.event.SchedulerUserEvent;
import com.ec.eccore.controller.event.UserEventCollector;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.quartz.SchedulerConstants;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.frmw.scheduler.model.ScheduleHistory;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.quartz.InterruptableJob;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;

/**
 * Executes an XML document by invoking a business controller.
 *
 */
public class BusinessControllerInvokerJob implements Job, InterruptableJob,
		SchedulerConstants {

	private static final Logger log = Logger.getLogger(BusinessControllerInvokerJob.class);

	/**
	 * Set at the start of execute and cleared in its finally block, so it is non-null only while a
	 * run is in progress.
	 */
	private Thread myThread = null;
	private JobExecutionContext context;

	private ScheduleHistory history;
	

	/**
	 * Response attribute under which the controller returns the UserEventCollector that execute
	 * copies onto the history.
	 */
	private static final String TRACK_KEY = "EC_BUSINESS_CONTROLLER_TRACKING";

	/** Interrupt the job, please... */
	public void interrupt() throws UnableToInterruptJobException {
		// Outside a running execute the thread reference is null, so the request is refused with
		// an exception instead of being silently ignored.
		if (null != myThread) {
			log.info("Interrupting Job [" + context.getJobDetail().getFullName()
					+ "] with Hash [" + this.hashCode() + "] on thread ["
					+ myThread.getName() + "]");
			myThread.interrupt();
		} else {
			log.error("Can't interrupt Job[ "
					+ context.getJobDetail().getFullName() + "] with Hash ["
					+ this.hashCode()
					+ "], the thread reference is null.");
			throw new UnableToInterruptJobException(
					"Can't interrupt Job: "
							+ context.getJobDetail().getFullName()
							+ ", the thread reference is null.");
		}
	}

	public void execute(JobExecutionContext cont) throws JobExecutionException {
		myThread = Thread.currentThread();
		try {
			this.context = cont;
			JobDetail detail = context.getJobDetail();
			log.debug("RECOVERING : " + context.isRecovering());
			log.debug("STARTING EXECUTE: " + detail.getFullName());
			// The history must already be in the context result; without it there is no XML to
			// run, so the job only logs and returns.
			history = (ScheduleHistory) context.getResult();
			if (null == history) {
				log.debug("HISTORY IS NULL THIS IS A PROBLEM");
				return;
			}
			SchedulerUserEvent event = new SchedulerUserEvent(cont);
			event.setDocument(history.getXMLConfig());
			UserEventResponse response = executeBusinessController(event);
			history
					.setCollector((UserEventCollector) response
							.getAttribute(TRACK_KEY));
		} finally {
			// Clearing here means that even a failed run leaves interrupt with no thread to
			// signal.
			myThread = null;
		}

	}

	public UserEventResponse executeBusinessController(String doc)
			throws JobExecutionException {
		log.debug("EXECUTING WITH DOC STRING : " + doc);
		try {
			// A malformed string surfaces as a JobExecutionException wrapping the dom4j
			// DocumentException.
			return executeBusinessController(DocumentHelper.parseText(doc));
		} catch (DocumentException e) {
			throw new JobExecutionException(e);
		}
	}

	public UserEventResponse executeBusinessController(Document doc)
			throws JobExecutionException {
		// This path has no JobExecutionContext, so the event is built with null.
		SchedulerUserEvent event = new SchedulerUserEvent(null);
		event.setDocument(doc);
		return executeBusinessController(event);
	}

	/** This is the main method that executes the business controller. */
	public UserEventResponse executeBusinessController(SchedulerUserEvent event)
			throws JobExecutionException {
		log.debug("EXECUTING WITH EVENT");
		try {
			InitialContext init = new InitialContext();
			UserEventHandler controller = (UserEventHandler) init
					.lookup(UserEventHandlerLongTx.JNDI_GLOBAL_NAME);
			// The controller receives the principal of the current session on this thread.
			event.setUserPrincipal(ECSessionContext.getCurrentPrincipal());
			return controller.handleEvent(event);
		} catch (NamingException e) {
            log.debug("Job Failed to execute Business Controller: "
                    + (e.toString()), e);
			// The false flag tells Quartz not to refire immediately; naming and EJB failures are
			// wrapped the same way.
			throw new JobExecutionException(
					"Job Failed to execute Business Controller", e, false);
		} catch (EJBException e) {
            log.debug("Job Failed to execute Business Controller:" + (e.toString()),
					e);
			throw new JobExecutionException(
					"Job Failed to execute Business Controller", e, false);
		}
	}

}
