package com.ec.eccommon.dao.model.ejb.validation;

import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Implementation of the validation configuration provider. It reads the entries from the DB 
 * and then caches the result per class name.
 *
 */
public class ValidationConfigProvider implements I_ValidationConfigProvider {

	/**
	 * Logs under ValidationHelper's name, not this class.
	 */
	private static final Logger log = Logger.getLogger(ValidationHelper.class.getName());

	/**
	 * A map containing the class/attribute validation information for each of the classes.
	 * The key of the map is the class name.
	 */
	private Map<String, List<ValidateConfig>> classValidationCache = new HashMap<String, List<ValidateConfig>>();

	/**
	 * A map containing the object/attribute validation information for each of the classes.
	 * The key of the map is the class name. For each object ID we have a map again with its attribute configuration
	 */
	private Map<String, Map<String, List<ValidateConfig>>> objectValidationCache = new HashMap<String, Map<String, List<ValidateConfig>>>();
	
	/** This is a convenience function. It tries to get a reference to the {@link ClassValConfigDAOEJB}
	 *  Will log a debug message if it fails.
	 * @return The bean or 'null' if no luck
	 */
	private ClassValConfigDAOEJB getBean() {
		// JNDI lookup on every call; returns null on failure, and the callers below then throw
		// NullPointerException.
		ClassValConfigDAOEJB classValConfigDAO = null;

		try {
			InitialContext ic = new InitialContext();
			classValConfigDAO = (ClassValConfigDAOEJB) ic.lookup(ClassValConfigDAOEJB.JNDI_APP_NAME);
		} catch (NamingException e) {
			log.debug("Failed to load " + ClassValConfigDAOEJB.JNDI_APP_NAME, e);
		}

		return classValConfigDAO;
	}
		
	
	/* (non-Javadoc)
	 * @see com.ec.eccommon.dao.model.ejb.validation.I_ValidationConfigProvider#getClassValidation(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ValidateConfig getClassValidation(String className, String daytime, String attributeName) throws DAOException {

	    // A cached empty list is not null, so class names with no configuration are not fetched
	    // again.
	    List<ValidateConfig> classValidation =classValidationCache.get(className);
	    if (classValidation == null) {
	    	classValidation = getBean().fetchClassValidation(className);
	    	classValidationCache.put(className, classValidation);
	    }
                                     
	    // Now search for the requested attribute, get the latest one that is still
	    // compatible with the provided daytime compared to the actual dates in the DB
		ValidateConfig attribute = null;
		for (ValidateConfig validateConfig: classValidation) {
			// The dates are compared as strings, which matches chronological order only because
			// daytime uses the fixed-width format from the DAO. Example: "2024-01-01T00:00:00" <=
			// "2024-06-01T00:00:00".
			if (validateConfig.getAttribute().equalsIgnoreCase(attributeName) && validateConfig.getDaytime().compareToIgnoreCase(daytime) <=0) {
				if (attribute != null) {
					// Only a strictly later daytime replaces the current pick, so among equal
					// daytimes the first one in the list wins.
					if (validateConfig.getDaytime().compareToIgnoreCase(attribute.getDaytime()) > 0) {
						attribute = validateConfig;
					}					
				} else {
					attribute = validateConfig;
				}
				
			}
		}

		return attribute;
	}

	/* (non-Javadoc)
	 * @see com.ec.eccommon.dao.model.ejb.validation.I_ValidationConfigProvider#getObjectValidation(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ValidateConfig getObjectValidation(String className, String objectId, String daytime, String attributeName) {	
		 // Cached per class name in the same way; one fetch covers every object of the class.
		 Map<String, List<ValidateConfig>> objectValidation =objectValidationCache.get(className);	
		 if (objectValidation == null) {
		 	objectValidation = getBean().fetchObjectValidation(className);
		 	objectValidationCache.put(className, objectValidation);
		 }
 		// Now search for the requested attribute, get the latest one that is still
 		// compatible with the provided daytime
 		ValidateConfig attribute = null;

 		
 		// We now have a map object ID -> attribute validations
 		List<ValidateConfig> objectAttrValidations = objectValidation.get(objectId);
 		if (objectAttrValidations != null) {	
 			// We have the matching object, search for the latest validation which is still applicable
 			for (ValidateConfig validateConfig: objectAttrValidations) {
 				if (validateConfig.getAttribute().equalsIgnoreCase(attributeName) && validateConfig.getDaytime().compareToIgnoreCase(daytime) <=0) {
 					if (attribute != null) {
 						if (validateConfig.getDaytime().compareToIgnoreCase(attribute.getDaytime()) > 0) {
 							attribute = validateConfig;
 						}					
 					} else {
 						attribute = validateConfig;
 					}
 					
 				}
 			}
 		}
		return attribute;
	}
}
