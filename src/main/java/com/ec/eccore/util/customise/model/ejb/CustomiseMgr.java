/*
 * Hands out a new CustomiseViewBean on every call, with no caching.
 */
package com.ec.eccore.util.customise.model.ejb;

import javax.naming.NamingException;

public class CustomiseMgr {
    
    public static CustomiseView getCustomiseView() throws NamingException {
		return new CustomiseViewBean();
        
    }

}
