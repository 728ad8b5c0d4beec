package com.ec.frmw.scheduler.job;

import org.quartz.StatefulJob;

/**
 * Implements the Stateful Job. This Job will not execute concurrently.
 * The job can be used as in the normal Business Controller Invoker Job.
 *
 */
public class StatefulBusinessControllerInvokerJob extends BusinessControllerInvokerJob implements StatefulJob {

}
