package com.ec.eccommon.dao.model.ejb.validation;

import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;

/**
 * Lookups return the entry with the latest daytime that is not after the requested daytime.
 */
public interface I_ValidationConfigProvider {

	/**
	 * Returns the latest applicable class level validation for the provided class name.
	 *
	 * @param className The name of the class to get the validation for
	 * @param daytime The date at which to take the validation
	 * @param attributeName The attribute to lookup the validation for
	 * @return The matching configuration or null if none applies
	 * @throws DAOException
	 *
	 */
	public abstract ValidateConfig getClassValidation(String className, String daytime, String attributeName) throws DAOException;


	/**
	 * Returns the latest applicable validation configuration for the provided class + object name combination
	 * 
	 * @param className The name of the class to get the validation for
	 * @param objectId The objectID for which to read the configuration
	 * @param daytime The date at which to take the validation
	 * @param attributeName The attribute to lookup the validation for
	 * @return The matching configuration or null if none applies
	 * @throws DAOException
	 */
	public abstract ValidateConfig getObjectValidation(String className, String objectId, String daytime, String attributeName) throws DAOException;


}
