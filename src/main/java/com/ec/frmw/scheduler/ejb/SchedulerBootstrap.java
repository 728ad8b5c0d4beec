/*
 * Starts the scheduler through SchedulerUtil when the application deploys, because this singleton
 * is created eagerly at startup. It shuts the scheduler down when the container destroys the bean.
 * With bean-managed transactions, the container opens no transaction around these callbacks.
 */
package com.ec.frmw.scheduler.ejb;

import com.ec.eccore.util.quartz.SchedulerUtil;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

import org.apache.log4j.Logger;

@Singleton
@Startup
@TransactionManagement(TransactionManagementType.BEAN)
public class SchedulerBootstrap {

	private static final Logger log = Logger.getLogger(SchedulerBootstrap.class);

	@PostConstruct
	private void init() {
		this.startScheduler();
	}

	@PreDestroy
	private void shutdown() {
		this.stopScheduler();
	}

	private void startScheduler() {
		log.debug("SchedulerBootstrap starting up, initializing EC Scheduler...");
		SchedulerUtil.initializeScheduler();
	}

	private void stopScheduler() {
		log.debug("SchedulerBootstrap shutting down, shutting down EC Scheduler...");
		SchedulerUtil.shutdownScheduler();
	}
}
