/*
 * User event bound to a Quartz job execution context, giving actions access to the job's data map
 * and its result.
 */
package com.ec.eccore.controller.event;

import com.ec.frmw.scheduler.model.ScheduleHistory;

import org.quartz.JobExecutionContext;
import org.quartz.StatefulJob;

public class SchedulerUserEvent extends UserEvent {

	private JobExecutionContext context;

	public SchedulerUserEvent(JobExecutionContext ctx) {
		context = ctx;
	}

	public JobExecutionContext getQuartzContext() {
		return context;
	}

	public boolean isStateful() {
		if (null == context)
			return false;

		return StatefulJob.class.isAssignableFrom(context.getJobDetail()
				.getJobClass());
	}

	/**
	 * Writes are ignored unless the job class implements StatefulJob.
	 */
	public void setJobValue(String key, String value) {
		if (!this.isStateful())
			return;
		context.getJobDetail().getJobDataMap().put(key, value);
	}

	public String getJobValue(String key) {
		if (null == context)
			return null;
		// Reads the merged job data map and returns null when there is no context.
		return (String) context.getMergedJobDataMap().getString((String) key);
	}

	public ScheduleHistory getScheduleHistory() {
		// The context must not be null here, since its result is read directly.
		return (ScheduleHistory) context.getResult();
	}
}
