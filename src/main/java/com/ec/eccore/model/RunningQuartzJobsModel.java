package com.ec.eccore.model;

import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.SchedulerRepository;

/**
 * Model for obtaining currently running Quartz jobs
 * 
 */
public class RunningQuartzJobsModel extends AbstractWebModel implements
		DocumentModel {
	private static final Logger log = Logger.getLogger(RunningQuartzJobsModel.class);

	private XMLFormatHelper quartzJobXml;

	public String toXml() throws ViewEventException {
		try {
			return XMLFormatHelper.toXml(toDocument());
		} catch (IOException e) {
			throw new ViewEventException("Error parsing document", e);
		}
	}

	public Document toDocument() throws ViewEventException {

		XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
		XMLFormatHelper result = new XMLFormatHelper();
		Scheduler quartzScheduler = SchedulerRepository.getInstance().lookup(
				ConnectionFactory.SYSTEM_NAME);

		// Fetch EL params for refining the search
		String stringJobNameFilter = getViewEvent().getParameter(
				"JobNameRegExp");
		// A missing or empty filter becomes ".*", which matches every job name.
		if (stringJobNameFilter == null || stringJobNameFilter.length() == 0) {
			stringJobNameFilter = ".*"; // means anything
		}

		String stringGroupNameFilter = getViewEvent().getParameter(
				"GroupNameRegExp");
		if (stringGroupNameFilter == null || stringGroupNameFilter.length() == 0) {
			// The system name itself is used as the regular expression, so a group passes only if
			// its whole name matches it.
			stringGroupNameFilter = ECSessionContext.getSystemName(); // Defaults back to system name
		}

		@SuppressWarnings("unchecked")
		Iterator<Element> i = getConfiguration().elementIterator("arg");
		while (i.hasNext()) {
			Element param = i.next();
			// Only "arg" children whose name is xmlMerge, compared case-insensitively, are
			// resolved, and the returned value is not used here.
			if ("xmlMerge".equalsIgnoreCase(param.attributeValue("name"))) {
				xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			}
		}
		// Initialize XML object
		quartzJobXml = new XMLFormatHelper();
		// The document must exist before createClass can add the class element to it.
		quartzJobXml.createDocument();
		Element quartzJobClass = quartzJobXml.createClass("RUNNING_QUARTZ_JOBS");
		// define the properties of class RUNNING_QUARTZ_JOBS
		createQuartzJobClassProperties(quartzJobClass);

		try {
			List<JobExecutionContext> currentlyExecutingJobs = quartzScheduler.getCurrentlyExecutingJobs();

			for (JobExecutionContext jobExeCnx : currentlyExecutingJobs) {

				String jobName = jobExeCnx.getJobDetail().getName();
				String groupName = jobExeCnx.getJobDetail().getGroup();

				try {
					if (log.isDebugEnabled()) {
						log.debug("stringJobNameFilter=" + stringJobNameFilter);
						log.debug("stringGroupNameFilter=" + stringGroupNameFilter);
					}

					// Pattern.matches needs the whole name to match: the filter "Report" rejects
					// "DailyReport", while ".*Report" accepts it.
					if (!Pattern.matches(stringJobNameFilter, jobName)) {
						if (log.isDebugEnabled()) {
							log.debug("JobName " + jobName + "not matching JobNameRegExp " + stringJobNameFilter);
						}
						continue;
					}

					// A job is listed only when it also passes the group check.
					if (!Pattern.matches(stringGroupNameFilter, groupName)) {
						if (log.isDebugEnabled()) {
							log.debug("JobName " + groupName + "not matching GroupNameRegExp " + stringGroupNameFilter);
						}
						continue;
					}

					createQuartzJobObject(jobExeCnx);

				} catch (PatternSyntaxException e) {
					// An invalid regular expression throws on every job, so each job is skipped
					// and the list comes back empty instead of raising an error.
					log.debug("Regexp exception on filename and filter!" + e.getMessage());
				}
			}
		} catch (SchedulerException e) {
			// A scheduler failure aborts the whole build and is rethrown as a ViewEventException
			// that keeps its cause.
			log.error("Got an exception: " + e.getMessage(), e);
			throw new ViewEventException(e.getMessage(), e);
		}

		Document doc = quartzJobXml.getDocument();
		result.setDocument(doc);

		if (log.isDebugEnabled()) {

			try {
				// The document is serialized only when debug logging is on, and an IOException
				// here still fails the call.
				log.debug(result.toXml());

			} catch (IOException e) {
				throw new ViewEventException(e.getMessage(), e);
			}

		}
		return result.getDocument();
	}

	/**
	 * Creates an instance of class RUNNING_QUARTZ_JOBS
	 */
	private void createQuartzJobObject(JobExecutionContext jec) {
		// Adds one "unchanged" object per matching job, with a JOB_NAME property carrying the job
		// name as datavalue and the group as an attribute.
		Element quartzJobObject = quartzJobXml.createObject("RUNNING_QUARTZ_JOBS", "unchanged");
		Element name = quartzJobObject.addElement("property");
		name.addAttribute("name", "JOB_NAME");
		name.addAttribute("datavalue", jec.getJobDetail().getName());
		name.addAttribute("group", jec.getJobDetail().getGroup());
	}

	/**
	 * Creates properties of class RUNNING_QUARTZ_JOBS
	 */
	private void createQuartzJobClassProperties(Element cl) {
		// Declares JOB_NAME as a STRING shown as a label; createQuartzJobObject uses the same
		// property name, so the two must stay in step.
		Element jobName = cl.addElement("property");
		jobName.addAttribute("name", "JOB_NAME");
		jobName.addAttribute("datatype", "STRING");
		jobName.addAttribute("viewlabel", "Running jobs");
		jobName.addAttribute("viewtype", "label");
	}

}
