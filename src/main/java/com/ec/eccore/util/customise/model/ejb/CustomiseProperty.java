package com.ec.eccore.util.customise.model.ejb;

import java.sql.Date;
import java.util.TreeMap;

import javax.ejb.FinderException;

/**
 * CustomiseProperty is the key interface to describe a dynamic customise
 * property.
 */
public interface CustomiseProperty {

	/**
	 * Initialize the CustomiseProperty by checking that a property with the
	 * given key exists in the data store.
	 * 
	 * @param key
	 *            the key of the property
	 */
	public void initialize(String key) throws FinderException;

	// /////////////////////////////////////////////////////////////////////////
	//
	// 	 PROPERTY DEFINITION
	// 
	// /////////////////////////////////////////////////////////////////////////
	
	/**
	 * Get key of the property. 
	 */
	public String getKey();
	
	/**
	 * Set key of the property. 
	 */
	public void setKey(String key);
	
	/**
	 * Get data type of the property.
	 */
	public String getDatatype();
	
	/**
	 * Get category of the property.
	 */
	public String getCategory();
	
	/**
	 * Set data type of the property.
	 */
	public void setDatatype(String datatype);
	
	/**
	 * Set category of the property.
	 */
	public void setCategory(String category);

	/**
	 * Get valueSet of the property.
	 */
	public String getValueSet();
	
	/**
	 * Set valueSet of the property.
	 */
	public void setValueSet(String valueSet);
	
	/**
	 * Get label of the property.
	 */
	public String getLabel();
	
	/**
	 * Set label of the property.
	 */
	public void setLabel(String label);
	
	/**
	 * Get description of the property.
	 */
	public String getDescription();

	/**
	 * Set description of the property.
	 */
	public void setDescription(String desription);
	
	/**
	 * Get value accept <b>null</b> as parameter. Finds a system specific value
	 * and (accepts <b>null</b> as parameter).
	 * 
	 * @param daytime
	 *            Optional parameter. May be null.
	 * 
	 * @postcondition uses intelligence in object to try to find fitting value,
	 *                if daytime parameter is null, it will default to current
	 *                time.
	 */
	public Object getValue(Date daytime);

	/**
	 * Get value. Finds a system specific value.
	 * 
	 * @return Object, the type depending on the type set and value found in
	 *         store. Can be String, Number or Date object.
	 */
	public Object getValue();
	
	/**
	 * Get value as a string accept <b>null</b> as parameter. Finds a system
	 * specific value
	 * 
	 * @param daytime
	 *            Optional parameter. May be null.
	 * 
	 * @postcondition if daytime parameter is null, it will default to current
	 *                time.
	 * 
	 * @return String or null object
	 */
	public String getValueString(Date daytime);

	/**
	 * Get value as a Date accept <b>null</b> as parameter. Finds a system
	 * specific value
	 * 
	 * @param daytime
	 *            Optional parameter. May be null.
	 * 
	 * @postcondition if daytime parameter is null, it will default to current
	 *                time.
	 * 
	 * @return Date or null object
	 */
	public Date getValueDate(Date daytime);
	
	/**
	 * Get current value as a string. Finds a system specific value
	 * 
	 * @return String or null object
	 */
	public String getValueString();

	/**
	 * Get current value as a Date. Finds a system specific value
	 * 
	 * @return Date or null object
	 */
	public Date getValueDate();
	
	/**
	 * Get value as a Double accept <b>null</b> as parameter. Finds a system
	 * specific value
	 * 
	 * @param daytime
	 *            Optional parameter. May be null.
	 * 
	 * @postcondition if daytime parameter is null, it will default to current
	 *                time.
	 * 
	 * @return Double or null object
	 */
	public Double getValueDouble(Date daytime);
	
	// /////////////////////////////////////////////////////////////////////////
	// GET VALUE METHODS SYSTEM
	// /////////////////////////////////////////////////////////////////////////
	/**
	 * Get current valid value for system-type property.
	 * 
	 * @param daytime
	 *            Daytime of property valid.
	 * 
	 * @precondition use of this method assumes that version type of property is
	 *               "system".
	 * @postcondition this method will fail if used against property of
	 *                version type "user". PropertyIsNotASystemTypeException
	 *                will be thrown
	 * 
	 * @return Object containing value for system
	 */
	public Object getSystemValue(Date daytime)
			throws PropertyIsNotASystemTypeException;

	/**
	 * Get valid value for system-type property at the given daytime.
	 * 
	 * @precondition use of this method assumes that the Property version type
	 *               is "system".
	 * @postcondition this method will fail if used against property of
	 *                type User. PropertyIsNotASystemTypeException will be thrown
	 * 
	 * @return String containing value for system
	 */
	public String getSystemValueString(Date daytime)
			throws PropertyIsNotASystemTypeException;

	/**
	 * Get valid value for system-type property at the given daytime.
	 * 
	 * @precondition use of this method assumes that the Property version type
	 *               is "system".
	 * @postcondition this method will fail if used against property of
	 *                type User. PropertyIsNotASystemTypeException will be thrown
	 * @return Date containing value for system
	 */
	public Date getSystemValueDate(Date daytime)
			throws PropertyIsNotASystemTypeException;

	/**
	 * Get valid value for system-type property at the given daytime.
	 * 
	 * @precondition use of this method assumes that the Property version type
	 *               is "system".
	 * @postcondition this method will fail if used against property of
	 *                type User. PropertyIsNotASystemTypeException will be thrown
	 * @return Double containing value for system
	 */
	public Double getSystemValueDouble(Date daytime)
			throws PropertyIsNotASystemTypeException;

	// /////////////////////////////////////////////////////////////////////////
	// GET VALUE METHODS USER
	// /////////////////////////////////////////////////////////////////////////
	/**
	 * Get user override value for user-type property.
	 * 
	 * @param user
	 *            Id of owner to check for override value
	 * 
	 * @precondition use of this method assumes that the Property version type
	 *               is "user".
	 * @postcondition this method will fail if used against property of
	 *                type system. PropertyIsNotAUserTypeException will be thrown
	 * 
	 * @return Object containing value
	 */
	public Object getUserValue(String user) throws PropertyIsNotAUserTypeException;

	/**
	 * get user override value for current user.
	 * 
	 * @precondition use of this method assumes that the Property version type
	 *               is "user".
	 * @postcondition this method will fail if used against property of
	 *                type system. PropertyIsNotAUserTypeException will be thrown
	 * @return Object containing value
	 */
	public Object getUserValue() throws PropertyIsNotAUserTypeException;

	/**
	 * get user override value for the currently logged-in user.
	 * 
	 * @precondition use of this method assumes that the Property version type
	 *               is "user".
	 * @postcondition this method will fail if used against property of
	 *                type system. PropertyIsNotAUserTypeException will be thrown
	 * @return String value.
	 */
	public String getUserValueString()
					throws PropertyIsNotAUserTypeException;

	/**
	 * get user override value for the currently logged-in user.
	 * 
	 * @precondition use of this method assumes that the Property version type
	 *               is "user".
	 * @postcondition this method will fail if used against property of
	 *                type system. PropertyIsNotAUserTypeException will be thrown
	 * @return Date value.
	 */
	public Date getUserValueDate()
					throws PropertyIsNotAUserTypeException;
	/**
	 * get user override value for the currently logged-in user.
	 * 
	 * @precondition use of this method assumes that the Property version type
	 *               is "user".
	 * @postcondition this method will fail if used against property of
	 *                type system. PropertyIsNotAUserTypeException will be thrown
	 * @return Double value.
	 */
	public Double getUserValueDouble()
					throws PropertyIsNotAUserTypeException;
	// /////////////////////////////////////////////////////////////////////////
	
	/**
	 * Get the fallback role for CustomiseProperty of type user. If no user
	 * override value exists or user token was not entered, the system uses the
	 * fallback role.
	 * 
	 * @return Object status, fallback role.
	 */
	public Object getFallBackRole();

	/**
	 * Hvis det finnes en User value returnerer denne true.
	 */
	public boolean userOverrideExistsFor(Object user);

	/**
	 * Get treemap containing the system values.
	 */
	public TreeMap getSystemValueMap();

	/**
	 * Get treemap containing the user values.
	 */
	public TreeMap getUserValueMap();

	/**
	 * Get treemap containing the role values.
	 */
	public TreeMap getRoleValueMap();

	/**
	 * Get treemap with system values for presentation.
	 */
	public TreeMap getSystemValueMapPresentation();

	/**
	 * Get treemap with properties user values for presentation
	 */
	public TreeMap getUserValueMapPresentation();

	/**
	 * Get treemap wth role values for presentation
	 */
	public TreeMap getRoleValueMapPresentation();

	/**
	 * Set the value for the property of type "system" for a certain daytime
	 * 
	 * @param daytime
	 * @param value
	 */
	public void setValue(Date daytime, String value) throws PropertyIsNotASystemTypeException;
	
	/**
	 * Stores a date value for a system-type property, valid from the given daytime.
	 */
	public void setValue(Date daytime, Date value) throws PropertyIsNotASystemTypeException;
	
	/**
	 * Stores a numeric value for a system-type property, valid from the given daytime.
	 */
	public void setValue(Date daytime, Double value) throws PropertyIsNotASystemTypeException;
	
	/**
	 * Set the value for the property of type "user".
	 * 
	 * @param userid
	 * @param value
	 */
	public void setValue(String userid, String value) throws PropertyIsNotAUserTypeException;
	
	/**
	 * Set the value for the property of type "user".
	 * 
	 * @param userid
	 * @param value
	 */
	public void setValue(String userid, Date value) throws PropertyIsNotAUserTypeException;
	
	/**
	 * Set the value for the property of type "user".
	 * 
	 * @param userid
	 * @param value
	 */
	public void setValue(String userid, Double value) throws PropertyIsNotAUserTypeException;

	/**
	 * Set the value for the property of type "user", optionally assigning it
	 * to a role instead of a user.
	 * 
	 * @param userid
	 * @param value
	 * @param assignToRole
	 * @throws PropertyIsNotAUserTypeException
	 */
	public void setValue(String userid, String value, boolean assignToRole)
			throws PropertyIsNotAUserTypeException;
	
	/**
	 * Set the value for the property of type "user", optionally assigning it
	 * to a role instead of a user.
	 * 
	 * @param userid
	 * @param value
	 * @param assignToRole
	 * @throws PropertyIsNotAUserTypeException
	 */
	public void setValue(String userid, Date value, boolean assignToRole)
			throws PropertyIsNotAUserTypeException;
	
	/**
	 * Set the value for the property of type "user", optionally assigning it
	 * to a role instead of a user.
	 * 
	 * @param userid
	 * @param value
	 * @param assignToRole
	 * @throws PropertyIsNotAUserTypeException
	 */
	public void setValue(String userid, Double value, boolean assignToRole)
			throws PropertyIsNotAUserTypeException;

	/**
	 * 
	 * This method will remove the currently valid value for the property, for
	 * the specified daytime.
	 * 
	 */
	public void removeValue(Date daytime)
			throws PropertyIsNotASystemTypeException;
	
	/**
	 * 
	 * This method will remove the user value for the property, for
	 * the specified user.
	 * 
	 */
	public void removeValue(String user) throws PropertyIsNotAUserTypeException;

	/**
	 * Returns the default value of the property.
	 */
	public Object getDefaultValue();

	/**
	 * Get default value for presentation
	 */
	public Object getDefaultValuePresentation();

	/**
	 * Returns default value as a string.
	 */
	public String getDefaultStringValue();
	
	/**
	 * Returns default value as a number.
	 */
	public Double getDefaultNumberValue();
	
	/**
	 * Returns default value as a date.
	 */
	public Date getDefaultDateValue();
	
	/**
	 * Sets the default value of the property as string.
	 */
	public void setDefaultValue(String defaultValueString);
	
	/**
	 * Sets the default value of the property as number.
	 */
	public void setDefaultValue(Double defaultValueNumber);

	/**
	 * Sets the default value of the property as date.
	 */
	public void setDefaultValue(Date defaultValueDate);

	 /**
	  * Returns the version type of the property as string.
	  */
	 public String getVersionType();
	 
	 /**
	  * Sets the version type of the property as string.
	  */
	 public void setVersionType(String versionType);
	 
	// /////////////////////////////////////////////////////////////////////////
	// HELP METHOD
	// /////////////////////////////////////////////////////////////////////////

	public boolean isSystemType();

	/**
	 * Returns true if the property's version type is "user".
	 */
	public boolean isUserType();

	/**
	 * Returns the XML for this property, covering all of its values.
	 */
	public String getXml();
	
	/**
	 * Returns the XML for this property, holding the values valid at the given date.
	 */
	public String getXml(Date currentDate);

}
