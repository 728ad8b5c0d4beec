package com.ec.eccore.util.quartz;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Principal;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;

import org.apache.log4j.Logger;
import org.jboss.security.SecurityContextAssociation;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.jobs.ee.ejb.EJBInvokerJob;

/**
 * EJBSecureInvokerJob is an extension of @EJBInvokerJob. It enhances it with the
 * additional capability of explicitly setting JBoss Application Server security principal
 * (subject, credentials) with which the job is set to run.
 * 
 * It is assumed that the previously created security objects have been previously set with the
 * appropriate JobDataMap objects.
 * 
 */
public class EJBSecureInvokerJob extends EJBInvokerJob {

    /**
     * The type of logging that this job will use
     */
    private static final Logger log = Logger.getLogger(EJBSecureInvokerJob.class);

    /**
     * An internal reference to the JBossAS java Subject.
     */
    public static final String JBOSS_SECURITY_SUBJECT = "jboss_security_subject";
    /**
     * An internal reference to the JBossAS java Principal.
     */
    public static final String JBOSS_SECURITY_PRINCIPAL = "jboss_security_principal";
    /**
     * An internal reference to the JBossAS java Credential.
     */
    public static final String JBOSS_SECURITY_CREDENTIAL = "jboss_security_credential";

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.jobs.ee.ejb.EJBInvokerJob#execute(org.quartz.JobExecutionContext)
     */
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {

        JobDetail detail = context.getJobDetail();
        JobDataMap dataMap = detail.getJobDataMap();
        String jobName = detail.getGroup() + '.' + detail.getName();

        // All three security entries are required, and a missing one fails the job before any EJB
        // call is made.
        Subject theSubject = (Subject) dataMap.get(EJBSecureInvokerJob.JBOSS_SECURITY_SUBJECT);
        Principal thePrincipal = (Principal) dataMap.get(EJBSecureInvokerJob.JBOSS_SECURITY_PRINCIPAL);
        Object theCredential = dataMap.get(EJBSecureInvokerJob.JBOSS_SECURITY_CREDENTIAL);

        log.debug("Trying set SecurityAssociation on Job [" + jobName + "]...");

        if (theSubject == null) {
            String errMsg = "EJBSecureInvokerJob.JBOSS_SECURITY_SUBJECT is missing from JobDataMap on Job: [" + jobName
                    + "]";
            throw new JobExecutionException(errMsg);
        }
        if (thePrincipal == null) {
            String errMsg = "EJBSecureInvokerJob.JBOSS_SECURITY_PRINCIPAL is missing from JobDataMap on Job: ["
                    + jobName + "]";
            throw new JobExecutionException(errMsg);
        }
        if (theCredential == null) {
            String errMsg = "EJBSecureInvokerJob.JBOSS_SECURITY_CREDENTIAL is missing from JobDataMap on Job: ["
                    + jobName + "]";
            throw new JobExecutionException(errMsg);
        }

        log.debug("    ...setting Principal [" + thePrincipal + "] with this Job (thread).");
        log.debug("    ...setting Credential with this Job (thread).");
        // Principal and credential are set on the current thread so that the EJB call made below
        // runs as the scheduling user. The subject is read and checked but is not set
        // here.
        SecurityContextAssociation.setPrincipal(thePrincipal);
        log.debug("    ...setting Subject [" + theSubject + "] with this Job (thread).");
        SecurityContextAssociation.setCredential(theCredential);

        log.info("Setting Security Association for user [" + thePrincipal.getName() + "] on Job [" + jobName
                + "] succeeded!");
        log.debug("Invoking the EJB method...");

        // The security context is cleared in finally so that a pooled scheduler thread never keeps
        // this user's identity, even when the EJB call throws.
        try {
            // The bean is an EJB 3 session bean without a home (which the super-class expects): its
            // business view is looked up and the method called on it directly.
            Object bean = new InitialContext().lookup(dataMap.getString(EJB_JNDI_NAME_KEY));
            Method method = bean.getClass().getMethod(dataMap.getString(EJB_METHOD_KEY), (Class[]) dataMap.get(EJB_ARG_TYPES_KEY));
            context.setResult(method.invoke(bean, (Object[]) dataMap.get(EJB_ARGS_KEY)));
        } catch (NamingException | NoSuchMethodException | IllegalAccessException e) {
            throw new JobExecutionException(e);
        } catch (InvocationTargetException e) {
            throw new JobExecutionException(e.getCause());
        } finally {
            // Make sure security principal is cleared
            SecurityContextAssociation.clearSecurityContext();
        }

        log.info("Clearing Security Association for user [" + thePrincipal.getName() + "] on Job [" + jobName + "]");
    }
}
