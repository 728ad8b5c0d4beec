/*
 * Exercises the scheduler environment end to end. It logs in through JAAS as the user named in the
 * job data, then logs the context's fire times and job flags. It sleeps for the configured time,
 * reads one customise property and logs out. A login failure or an interrupted sleep stops the job
 * with an exception, while a failed property lookup or logout is only logged.
 */
package com.ec.frmw.scheduler.job;

import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.customise.model.ejb.CustomiseView;
import com.ec.eccore.util.security.loginmodule.InVMLoginModule;

import java.sql.Date;

import javax.ejb.FinderException;
import javax.naming.NamingException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.jboss.security.auth.callback.UsernamePasswordHandler;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Used to print information about a scheduler execution context.
 * 
 * 
 */

public class EcTestJob implements Job {

    public EcTestJob() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
     */
    public void execute(JobExecutionContext context)
            throws JobExecutionException {
        // The logger name includes the job's full name, so each scheduled instance of this job
        // logs under its own category.
        Logger log = Logger.getLogger(EcTestJob.class + "."
                + context.getJobDetail().getFullName());

        // SleepTime is read as a string from the merged map of job and trigger data and parsed to
        // a long, which Thread.sleep later uses as milliseconds.
        long sleepTime = context.getMergedJobDataMap().getLongFromString("SleepTime");
        String username = context.getMergedJobDataMap().getString("username");
        // The password is resolved from the username rather than taken from the job data, and it
        // is masked when logged below.
        String passwd = InVMLoginModule.getExternalUserPassword(username);

        log.info("Executing Job: " + context.getJobDetail().getFullName());

        log.info("    ####     - SleepTime [" + sleepTime + "]");
        log.info("    ####     - username  [" + username + "]");
        log.info("    ####     - passwd    [****]");
        log.info("    ####     - logging in...");

        LoginContext lc;
        UsernamePasswordHandler handler = new UsernamePasswordHandler(username, passwd);
        try {
            // Logs in under the "client-login" configuration; the LoginContext is kept for the
            // logout at the end.
            lc = new LoginContext("client-login", handler);
            lc.login();
        } catch (LoginException e) {
            log.error("Login failed!: " + e.getMessage());
            // Passing false tells Quartz not to refire the job immediately after a failed login.
            throw new JobExecutionException("Login failed!: " + e.getMessage(), e, false);
        }
        log.info("    ####     - logging successfull!");

        log.info("    ####     - ScheduledFireTime: "
                + context.getScheduledFireTime());
        log.info("    ####     - FireTime         : " + context.getFireTime());
        log
                .info("    ####     - NextFireTime     : "
                        + context.getNextFireTime());
        log.info("    ####     - RefireCount      : "
                + context.getRefireCount());
        log.info("    ####     - FullName         : "
                + context.getJobDetail().getFullName());
        log.info("    ####     - Description      : "
                + context.getJobDetail().getDescription());
        log.info("    ####     - Durable          : "
                + context.getJobDetail().isDurable());
        log.info("    ####     - Stateful         : "
                + context.getJobDetail().isStateful());
        log.info("    ####     - Volatile         : "
                + context.getJobDetail().isVolatile());

        try {
            log.info("    ####     - going to sleep for " + sleepTime + "ms");
            // An interrupt during this sleep ends the job with a JobExecutionException carrying
            // the interrupt message.
            Thread.sleep(sleepTime);
            log.info("    ####     - waking up!");
        } catch (InterruptedException e) {
            log.error("Got an exception: " + e.getMessage(), e);
            throw new JobExecutionException(e.getMessage());
        }

        try {
            log
                    .info("    ####     - trying to call a CustomizeProperty...");

            CustomiseView customiseView = CustomiseMgr.getCustomiseView();
            // The property value depends on time, so it is read as of the current moment,
            // converted to java.sql.Date.
            Date now = new Date(new java.util.Date().getTime());
            String applicationLabel = (String) customiseView.getProperty(
                    "/com/ec/pf/mainframe/applicationLabel").getValue(now);
            log
                    .info("    ####     - CustomizeProperty 'Application Label': "
                            + applicationLabel);
        } catch (NamingException  | FinderException e) {
            // Lookup failures are logged and the job still goes on to log out.
            log.info("Error:" + e.getMessage(), e);
        }

        try {
            // A logout failure is only logged, so it never fails the job.
            lc.logout();
            log.info("    ####     - logout done.");
        } catch (LoginException e) {
            log.info("Problem logging out...:" + e.getMessage(), e);
        }

    }

}
