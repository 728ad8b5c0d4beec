/*
 * Stateless, locally exposed session bean that runs each call in a new container transaction,
 * suspending any caller transaction, and admits only callers in role WEB. upload hands the stream
 * to the supplied IFileUploader and returns whatever object it produces, logging the uploader
 * class and its result at debug level. The constants give the bean's global, application and
 * module lookup names.
 */
package com.ec.eccore.util.upload;

import java.io.InputStream;
import java.rmi.RemoteException;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBException;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.log4j.Logger;

@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
@DeclareRoles( { "WEB" })
@RolesAllowed( { "WEB" })
public class FileUploadEJB
{
	
	//JNDI name used to lookup stub (global, application and module syntax)
    public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/"+FileUploadEJB.class.getSimpleName();
	public static final String JNDI_APP_NAME = "java:app/frmw-core/"+FileUploadEJB.class.getSimpleName();
	public static final String JNDI_MODULE_NAME = "java:module/"+FileUploadEJB.class.getSimpleName();
    
    private Logger  log = Logger.getLogger(getClass());

    public Object upload(IFileUploader uploader, InputStream is)
        throws EJBException, RemoteException
    {
        if (log.isDebugEnabled())
            log.debug("Calling upload: " + uploader.getClass().getName());
        // The uploader reads the stream inside this bean's new transaction; the stream is not
        // closed here.
        Object retVal = uploader.upload(is);
        if (log.isDebugEnabled())
            log.debug("Upload call " + uploader.getClass().getName() + " returned " + retVal);

        return retVal;
    }

}
