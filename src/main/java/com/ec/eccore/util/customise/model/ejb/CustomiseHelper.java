/*
 * Resolves a customise property's value as a string by key, choosing its default, system, user or
 * general value. Each lookup failure it catches, including EJBException, is logged and turned into
 * a null result.
 */
package com.ec.eccore.util.customise.model.ejb;

import java.sql.Date;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class CustomiseHelper {
	
	private static final Logger log = Logger.getLogger(CustomiseHelper.class);

	public static String getValueFromCustomise(String key){
		return getValueFromCustomise(key, null);
	}
	
	public static String getValueFromCustomise(String key, String versionType){
		return getValueFromCustomise(key, versionType, false);
	}
	
	/**
	 * The defaultValue flag wins over versionType. Otherwise versionType is matched
	 * case-sensitively: "USER" reads the current user's value, while "user" or null falls through
	 * to the general value at the current time.
	 */
	public static String getValueFromCustomise(String key, String versionType, boolean defaultValue){
	    
		String value = null;
				
		try {
 
			CustomiseView view = CustomiseMgr.getCustomiseView();
			CustomiseProperty property = view.getProperty(key);
			if(defaultValue){
				value = property.getDefaultStringValue();
			}else if(CustomisePropertyPOJO.VERSION_TYPE_SYSTEM.equals(versionType)){
				value = property.getSystemValueString(getCurrentTime());
			}else if(CustomisePropertyPOJO.VERSION_TYPE_USER.equals(versionType)){
				value = property.getUserValueString();
			}else{
				value = property.getValueString(getCurrentTime());
			}

        } catch (EJBException e) {
        	log.warn("EJBException", e);
        } catch (NamingException e) {
        	log.warn("NamingException", e);
		} catch (FinderException e) {
			// A FinderException is logged only at debug level and yields null.
			log.debug(e.getMessage());
		} catch (PropertyIsNotAUserTypeException e) {
			log.warn("PropertyIsNotAUserTypeException", e);
		} catch (PropertyIsNotASystemTypeException e) {
			log.warn("PropertyIsNotASystemTypeException", e);
		}
		
		return value;
	}

	private static Date getCurrentTime() {
		return new Date(new java.util.Date().getTime());
	}
	

}
