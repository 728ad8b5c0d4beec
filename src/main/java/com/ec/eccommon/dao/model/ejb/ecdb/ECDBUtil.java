package com.ec.eccommon.dao.model.ejb.ecdb;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Static helpers only; the private constructor stops instances.
 */
public class ECDBUtil {
    /*
     * The ECDBUtil is designed only to have static methods.
     * The constructor is not ment to be used.
     */
    private ECDBUtil() {}
    
    /* ************************** EJB ****************************************/
    public static DAOEcdbMaster getEcdbMaster() throws NamingException {
	    // get the local EJB context
	    InitialContext ctx = new InitialContext();
	    // get the DAOEcdbMaster EJB from the context
	    DAOEcdbMaster ecdb = (DAOEcdbMaster) ctx.lookup(DAOEcdbMaster.JNDI_APP_NAME);
	    // A new InitialContext is made on every call; a failed lookup reaches the caller as
	    // NamingException.
	    return ecdb;
    }
}
