/*
 * Stores and resolves configurable properties. Each key has one CtrlPropertyMetaEntity row, which
 * holds the version type, datatype, label and default value, and owns a collection of
 * CtrlPropertyEntity value rows. SYSTEM properties keep rows by effective daytime, and a read
 * returns the latest row not after the requested day. USER properties keep rows per user id or
 * role id, and a read tries the caller's id first, then the caller's session roles, and then falls
 * back to the default. Every method fetches the meta row by key through the injected
 * EntityManager; read methods declare SUPPORTS, and writers use the container's default
 * transaction. The presentation helpers run JDBC queries on a separate connection to turn stored
 * ids or codes into display text.
 */
package com.ec.eccore.util.customise.model.ejb;

import com.ec.eccore.util.customise.model.entities.CtrlPropertyEntity;
import com.ec.eccore.util.customise.model.entities.CtrlPropertyMetaEntity;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless @LocalBean @TransactionManagement(TransactionManagementType.CONTAINER) @RolesAllowed("WEB")
public class CustomisePropertyBean {
	/**
	 * Portable JNDI lookup strings for this bean's no-interface view, at global, application and
	 * module scope. Each one joins the simple class name and the fully qualified class name with
	 * '!'.
	 */
	public final static String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + CustomisePropertyBean.class.getSimpleName() + "!" + CustomisePropertyBean.class.getCanonicalName();
	public final static String JNDI_APP_NAME 	= "java:app/frmw-core/" + CustomisePropertyBean.class.getSimpleName() + "!" + CustomisePropertyBean.class.getCanonicalName();
	public final static String JNDI_MODULE_NAME = "java:module/" + CustomisePropertyBean.class.getSimpleName() + "!" + CustomisePropertyBean.class.getCanonicalName();


	private final Logger log = Logger.getLogger(CustomisePropertyBean.class);

	/**
	 * Values of the meta row's version type. USER checks use exact, case-sensitive equals against
	 * these constants.
	 */
	static final String VERSION_TYPE_SYSTEM = "SYSTEM";
	static final String VERSION_TYPE_USER = "USER";

	/**
	 * Datatype names. Readers compare them with equalsIgnoreCase, but the setValue overloads use
	 * equals, so a write only passes when the stored datatype matches the upper-case constant
	 * exactly.
	 */
	static final String DATA_TYPE_STRING = "STRING";
	static final String DATA_TYPE_NUMBER = "NUMBER";
	static final String DATA_TYPE_DATE = "DATE";

	/**
	 * Used only by getUserValue(key), to obtain the caller principal from which the user id is
	 * derived.
	 */
	@Resource private SessionContext ctx;
	/**
	 * Container-managed persistence context. Methods marked SUPPORTS join the caller's transaction
	 * if one exists; the unannotated writers run in the default container transaction, so changes
	 * to managed entities are flushed at commit.
	 */
	@PersistenceContext private EntityManager em;



	/**
	 * Primary-key lookup of the meta row. EntityManager.find returns null for an unknown key. Only
	 * checkExists turns that null into a checked exception; every other caller uses the result
	 * directly.
	 */
	private CtrlPropertyMetaEntity getCtrlPropertyMeta(final String key) {
		if (key == null) throw new NullPointerException("Missing Parameter: key");

		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = em.find(CtrlPropertyMetaEntity.class, key);

		return ctrlPropertyMetaEntity;
	}

	/**
	 * Lets callers validate a key up front and get a FinderException instead of failing later
	 * inside another method.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void checkExists(String key) throws FinderException {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		if (ctrlPropertyMetaEntity == null) {
			throw new FinderException("CustomiseProperty for key [" + key + "] not found.");
		}
	}

	/**
	 * Each meta getter below re-reads the row by key. Inside one persistence context, find returns
	 * the same managed instance, so repeated calls do not reload it.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getVersionType(String key) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		return ctrlPropertyMetaEntity.getVersionType();
	}

	/**
	 * The setters change a managed entity without calling merge. The change reaches the database
	 * when the surrounding container transaction commits.
	 */
	public void setVersionType(String key, String versionType) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		ctrlPropertyMetaEntity.setVersionType(versionType);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getDatatype(String key) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		return ctrlPropertyMetaEntity.getDatatype();
	}

	public void setDatatype(String key, String dataType) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		ctrlPropertyMetaEntity.setDatatype(dataType);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getRequired(String key) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		return ctrlPropertyMetaEntity.getRequired();
	}

	public void setRequired(String key, String required) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		ctrlPropertyMetaEntity.setRequired(required);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getDefaultStringValue(String key) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		return ctrlPropertyMetaEntity.getDefaultStringValue();
	}

	/**
	 * The three setDefaultValue overloads are chosen by the static argument type. A literal null
	 * therefore needs a cast to select one.
	 */
	public void setDefaultValue(String key, String defaultValueString) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		ctrlPropertyMetaEntity.setDefaultValue(defaultValueString);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Double getDefaultNumberValue(String key) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		return ctrlPropertyMetaEntity.getDefaultNumberValue();
	}

	public void setDefaultValue(String key, Double defaultValueNumber) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		ctrlPropertyMetaEntity.setDefaultValue(defaultValueNumber);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Date getDefaultDateValue(String key) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		return ctrlPropertyMetaEntity.getDefaultDateValue();
	}

	public void setDefaultValue(String key, Date defaultValueDate) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		ctrlPropertyMetaEntity.setDefaultValue(defaultValueDate);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getLabel(String key) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		return ctrlPropertyMetaEntity.getLabel();
	}

	public void setLabel(String key, String label) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		ctrlPropertyMetaEntity.setLabel(label);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getCategory(String key) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		return ctrlPropertyMetaEntity.getCategory();
	}

	public void setCategory(String key, String category) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		ctrlPropertyMetaEntity.setCategory(category);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getDescription(String key) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		return ctrlPropertyMetaEntity.getDescription();
	}

	public void setDescription(String key, String description) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		ctrlPropertyMetaEntity.setDescription(description);
	}

	/**
	 * Returns the raw list_of_values text. needsPresentation and getPresentationValue search this
	 * text for the PopupWhereColumn and PopupWhereValue markers.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getValueSet(String key) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		return ctrlPropertyMetaEntity.getList_of_values();
	}

	public void setValueSet(String key, String listOfValues) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		ctrlPropertyMetaEntity.setList_of_values(listOfValues);
	}



	// ******************************************************************************************************************************
	// getValue ======================================================================================================================
	// ******************************************************************************************************************************
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object getValue(String key, java.sql.Date daytime) {

		// Resolves the effective value for either kind of property. For SYSTEM properties the
		// daytime selects the dated row. For all other properties the daytime is not used, and the
		// value is resolved for the calling user.
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		// The checked exceptions are caught here so that callers get a plain Object. If the
		// version type is neither SYSTEM nor USER, getUserValue throws, the error is logged and
		// control falls through to return null.
		if (ctrlPropertyMetaEntity.isSystemType()) {
			try {
				return this.getSystemValue(key, daytime);
			} catch (PropertyIsNotASystemTypeException e) {
				// shouldn't happen
				log.error("A daytime was given as an argument, but this property is not a system property. It requires a user or role id.", e);
			}
		} else {
			try {
				return this.getUserValue(key);
			} catch (PropertyIsNotAUserTypeException e) {
				// shouldn't happen
				log.error("Null value passed as argument, but this property is a system property. It requires a valid daytime to be passed.", e);
			}
		}

		// Reached only when one of the branches above threw and the error was logged.
		return null;
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object getValue(String key) {
		// The current time includes the time of day, so any dated row stamped earlier that same
		// day also qualifies.
		return getValue(key, new java.sql.Date(System.currentTimeMillis()));
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getValueString(String key, java.sql.Date daytime) {
		// Converts the resolved value to text according to its datatype. getDatatype re-reads the
		// meta row on each comparison.
		if (DATA_TYPE_STRING.equalsIgnoreCase(getDatatype(key))) {
			return (String) getValue(key, daytime);
		} else if (DATA_TYPE_NUMBER.equalsIgnoreCase(getDatatype(key))) {
			// A NUMBER value of 5 is stored as a Double and comes back as "5.0".
			return getValueDouble(key, daytime).toString();
		} else if (DATA_TYPE_DATE.equalsIgnoreCase(getDatatype(key))) {
			return DateHelper.toIsoDate(getValueDate(key, daytime));
		} else {
			// An unrecognised datatype is treated like STRING, and the cast assumes the resolved
			// value is a String.
			return (String) getValue(key, daytime);
		}
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getValueString(String key) {

		return getValueString(key, new java.sql.Date(System.currentTimeMillis()));

	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public java.sql.Date getValueDate(String key, java.sql.Date daytime) {

		// The cast succeeds only when the property's datatype is DATE and the resolved value is
		// therefore a java.sql.Date or null.
		return (java.sql.Date) getValue(key, daytime);

	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public java.sql.Date getValueDate(String key) {

		return getValueDate(key, new java.sql.Date(System.currentTimeMillis()));

	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Double getValueDouble(String key, java.sql.Date daytime) {

		return (Double) getValue(key, daytime);

	}

	// -------------------------------------------------------------------------------
	// getSystemValue ----------------------------------------------------------------
	// -------------------------------------------------------------------------------
	/**
	 * This method returns the value of the system property that was effective at
	 * a certain point in time (daytime), i.e. the value with the latest daytime
	 * not after the given one, or the default value if there is none.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object getSystemValue(final String key, java.sql.Date daytime) throws PropertyIsNotASystemTypeException {

		log.debug("Getting System CustomiseProperty for ["+key+", "+daytime+"]");

		Object value = null;
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		// Guards direct callers. getValue already branches on the same check before calling this
		// method.
		if (!ctrlPropertyMetaEntity.isSystemType()) {
			throw new PropertyIsNotASystemTypeException();
		}

		CtrlPropertyEntity prop = null;

		// Scans every value row to find the one with the greatest daytime that is on or before the
		// requested daytime. Rows without a daytime are skipped.
		for (Iterator i = ctrlPropertyMetaEntity.getCtrlPropertyEntityList().iterator(); i.hasNext();) {
			CtrlPropertyEntity ctrlPropertyEntity = (CtrlPropertyEntity) i.next();
			Date pDate = ctrlPropertyEntity.getDaytime();
			if (pDate!=null) {
				// Example: rows at day 1 and day 10 with a request for day 5 select day 1. A
				// request for day 10 selects day 10, because equality counts. Among rows with
				// identical daytimes, the first one seen is kept, because the replacement test is
				// strictly before.
				if ((daytime.after(pDate) || daytime.equals(pDate))
						&& (prop == null || prop.getDaytime().before(pDate))) {
					prop = ctrlPropertyEntity;
				}
			}
		}


		log.debug("  --> found CtrlPropertyEntity ["+prop+"]");

		// If a row was found but the datatype matches none of the three names, value stays null
		// and the default is not used.
		if (prop != null) {
			if (DATA_TYPE_STRING.equalsIgnoreCase(getDatatype(key))) {
				value = prop.getValue_string();
			} else if (DATA_TYPE_NUMBER.equalsIgnoreCase(getDatatype(key))) {
				value = prop.getValue_number();
			} else if (DATA_TYPE_DATE.equalsIgnoreCase(getDatatype(key))) {
				value = prop.getValue_date();
			}

		} else {
			// Used when no row is in effect yet, for example when every row is dated after the
			// requested day or the collection is empty.
			value = getDefaultValue(key);
		}

		log.debug("  --> value ["+value+"]");

		return value;
	}

	public String getSystemValueString(String key, java.sql.Date daytime) throws PropertyIsNotASystemTypeException {

		// Uses the value's own toString, so a NUMBER yields Double text such as "2.5". It needs a
		// non-null resolved value or default.
		return getSystemValue(key, daytime).toString();

	}


	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public java.sql.Date getSystemValueDate(String key, java.sql.Date daytime) throws PropertyIsNotASystemTypeException {

		return (java.sql.Date) getSystemValue(key, daytime);

	}


	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Double getSystemValueDouble(String key, java.sql.Date daytime) throws PropertyIsNotASystemTypeException {

		return (Double) getSystemValue(key, daytime);

	}

	// -------------------------------------------------------------------------------
	// getUserValue ------------------------------------------------------------------
	// -------------------------------------------------------------------------------

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object getUserValue(final String key, final String id) throws PropertyIsNotAUserTypeException {
		// Resolves a USER property for the given user or role id. The search order is: the special
		// id "EC_Default" returns the default value; then the first row whose user id or role id
		// equals the id; then the first row whose role is in the caller's session roles; and
		// finally the default value.
		CtrlPropertyEntity prop = null;
		Object value = null;
		log.debug("Getting User CustomiseProperty for [" + key + ", " + id + "]");

		// The version-type check comes first, so even an "EC_Default" request fails for a SYSTEM
		// property.
		if (!VERSION_TYPE_USER.equals(getVersionType(key))) {
			throw new PropertyIsNotAUserTypeException();
		}

		// The comparison ignores case, so "ec_default" also selects the default value.
		if(id.equalsIgnoreCase("EC_Default")) {
			return getDefaultValue(key);
		}

		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		// A single pass in list order, where each row is tested on its user id and then on its
		// role id. Example: id "u1" with rows [role R1, user u1] selects the second row, because
		// the first row's role R1 is not equal to "u1".
		for (Iterator i = ctrlPropertyMetaEntity.getCtrlPropertyEntityList().iterator(); i.hasNext();) {
			CtrlPropertyEntity ctrlPropertyEntity = (CtrlPropertyEntity) i.next();

			if (id.equals(ctrlPropertyEntity.getUser_id()) ) {
				prop = ctrlPropertyEntity;
				break;
			} else if (id.equals(ctrlPropertyEntity.getRole_id()) ) {
				prop = ctrlPropertyEntity;
				break;
			}
		}

		if (prop == null) {

			// The fallback uses the session's roles, not the id that was passed in. With rows
			// [role R2, role R1] and session roles {R1, R2}, the first row in list order whose
			// role is held wins, which here is R2.
			Set<String> userRoles = ECSessionContext.getUserRoles();

			for (Iterator i = ctrlPropertyMetaEntity.getCtrlPropertyEntityList().iterator(); i.hasNext();) {

				CtrlPropertyEntity ctrlPropertyEntity = (CtrlPropertyEntity) i.next();

				if (userRoles.contains(ctrlPropertyEntity.getRole_id()) ) {
					prop = ctrlPropertyEntity;
					break;
				}
			}

		}


		log.debug("  --> found CtrlPropertyEntity ["+prop+"]");

		// The same datatype dispatch as getSystemValue: a row with an unrecognised datatype yields
		// null rather than the default.
		if (prop != null) {
			if (DATA_TYPE_STRING.equalsIgnoreCase(getDatatype(key))) {
				value = prop.getValue_string();
			} else if (DATA_TYPE_NUMBER.equalsIgnoreCase(getDatatype(key))) {
				value = prop.getValue_number();
			} else if (DATA_TYPE_DATE.equalsIgnoreCase(getDatatype(key))) {
				value = prop.getValue_date();
			}
		} else {
			value = getDefaultValue(key);
		}

		log.debug("  --> value ["+value+"]");

		return value;
	}


	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object getUserValue(String key) throws PropertyIsNotAUserTypeException {

		// The id comes from ECSessionContext applied to the container's caller principal, so the
		// result depends on the authenticated caller.
		String id = ECSessionContext.getUserId(ctx.getCallerPrincipal());

		return getUserValue(key, id);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getUserValueString(String key) throws PropertyIsNotAUserTypeException {

		// These typed variants cast the Object result. Each cast assumes that the property's
		// datatype matches the requested type.
		return (String) getUserValue(key);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public java.sql.Date getUserValueDate(String key) throws PropertyIsNotAUserTypeException {

		return (java.sql.Date) getUserValue(key);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Double getUserValueDouble(String key) throws PropertyIsNotAUserTypeException {

		return (Double) getUserValue(key);
	}

	/**
	 * Returns the name of the first session role, in the Set's iteration order, that has a role
	 * row for this key, or null if there is none. The result is a role name, not a property value.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object getFallBackRole(String key) {
		Object returnObject = null;
		// The no-argument user id is used only in the debug messages.
		String currentUser = ECSessionContext.getUserId();
		if(log.isDebugEnabled())log.debug("Searching for fallback role for user["+currentUser+"]");

		boolean roleOverrideFound = false;
		Set roles  = ECSessionContext.getUserRoles();
		Iterator rolesIt = roles.iterator();
		while (rolesIt.hasNext()){
			String role = rolesIt.next().toString();
			if(log.isDebugEnabled())log.debug("Checking if there exist an override value for role "+role);
			if(this.roleOverrideExistsFor(key,role)) {
				returnObject = role;
				roleOverrideFound = true;
				if(log.isDebugEnabled())log.debug("Found override role["+role+"] for key["+key+"] and user ["+currentUser+"]");
				break;
			}
		}

		if(!roleOverrideFound) {
			if(log.isDebugEnabled())log.debug("No override values found for user["+currentUser+"] and key["+key+"] returning null");
		}

		return returnObject;
	}

	/**
	 * True if any value row for the key carries this user id. The match uses user.equals, so only
	 * an object equal to the stored String id matches.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean userOverrideExistsFor(final String key, Object user){
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		for (CtrlPropertyEntity ctrlPropertyEntity : ctrlPropertyMetaEntity.getCtrlPropertyEntityList()) {
			if(user.equals(ctrlPropertyEntity.getUser_id()))
				return true;
		}
		return false;
	}

	/**
	 * Role counterpart of userOverrideExistsFor, used by getFallBackRole for each session role in
	 * turn.
	 */
	private boolean roleOverrideExistsFor(final String key, Object role){
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);
		for (CtrlPropertyEntity ctrlPropertyEntity : ctrlPropertyMetaEntity.getCtrlPropertyEntityList()) {
			if(role.equals(ctrlPropertyEntity.getRole_id()))
				return true;
		}
		return false;
	}

	/**
	 * Returns every dated value of a SYSTEM property, keyed and sorted by daytime. For other
	 * version types the map is empty. Rows that share a daytime overwrite each other, so the last
	 * one in list order remains.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public java.util.TreeMap getSystemValueMap(String key){

		CtrlPropertyMetaEntity ctrlPropertyMetaEntity  = getCtrlPropertyMeta(key);
		java.util.TreeMap<Date,Object> systemValueMap = new java.util.TreeMap<Date,Object>();
		if(log.isDebugEnabled())log.debug("About to load values for System property with key "+key);

		if (ctrlPropertyMetaEntity.isSystemType()) {
			for (CtrlPropertyEntity ctrlPropertyEntity : ctrlPropertyMetaEntity.getCtrlPropertyEntityList()) {
				Date currentKey = ctrlPropertyEntity.getDaytime();
				// An unrecognised datatype is read from the string column, unlike getSystemValue,
				// which yields null in that case.
				if(getDatatype(key).equalsIgnoreCase(DATA_TYPE_STRING)) {
					systemValueMap.put(currentKey, ctrlPropertyEntity.getValue_string());
				} else if(getDatatype(key).equalsIgnoreCase(DATA_TYPE_NUMBER)) {
					systemValueMap.put(currentKey, ctrlPropertyEntity.getValue_number());
				} else if(getDatatype(key).equalsIgnoreCase(DATA_TYPE_DATE)) {
					systemValueMap.put(currentKey, ctrlPropertyEntity.getValue_date());
				} else {
					systemValueMap.put(currentKey, ctrlPropertyEntity.getValue_string());
				}
				if(log.isDebugEnabled())log.debug("  --> loaded value [" + currentKey + "," + systemValueMap.get(currentKey) + "]");
			}
		}

		return systemValueMap;
	}

	/**
	 * Returns the per-user values of a USER property, keyed and sorted by user id. It is empty for
	 * other version types.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public java.util.TreeMap getUserValueMap(String key){

		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		java.util.TreeMap<String,Object> userValueMap = new java.util.TreeMap<String,Object>();

		if(log.isDebugEnabled())log.debug("About to load values for User property with key "+key);

		if (VERSION_TYPE_USER.equals(getVersionType(key))) {

			for (CtrlPropertyEntity ctrlPropertyEntity : ctrlPropertyMetaEntity.getCtrlPropertyEntityList()) {


				String currentKey = ctrlPropertyEntity.getUser_id();
				// Role rows have no user id and are left to getRoleValueMap.
				if (currentKey==null) continue;
				if(getDatatype(key).equalsIgnoreCase(DATA_TYPE_STRING)) {
					userValueMap.put(currentKey, ctrlPropertyEntity.getValue_string());
				} else if(getDatatype(key).equalsIgnoreCase(DATA_TYPE_NUMBER)) {
					userValueMap.put(currentKey, ctrlPropertyEntity.getValue_number());
				} else if(getDatatype(key).equalsIgnoreCase(DATA_TYPE_DATE)) {
					userValueMap.put(currentKey, ctrlPropertyEntity.getValue_date());
				} else {
					userValueMap.put(currentKey, ctrlPropertyEntity.getValue_string());
				}

				if(log.isDebugEnabled())log.debug("  --> loaded value [" + currentKey + "," + userValueMap.get(currentKey) + "]");
			}
		}

		return userValueMap;
	}

	/**
	 * Returns the per-role values of a USER property, keyed and sorted by role id.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public java.util.TreeMap getRoleValueMap(String key){

		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		java.util.TreeMap<String,Object> roleValueMap = new java.util.TreeMap<String,Object>();

		if(log.isDebugEnabled())log.debug("About to load values for Role property with key "+key);

		if (VERSION_TYPE_USER.equals(getVersionType(key))) {

			for (CtrlPropertyEntity ctrlPropertyEntity : ctrlPropertyMetaEntity.getCtrlPropertyEntityList()) {


				String currentKey = ctrlPropertyEntity.getRole_id();
				// User rows have no role id and are skipped here.
				if (currentKey==null) continue;
				if(getDatatype(key).equalsIgnoreCase(DATA_TYPE_STRING)) {
					roleValueMap.put(currentKey, ctrlPropertyEntity.getValue_string());
				} else if(getDatatype(key).equalsIgnoreCase(DATA_TYPE_NUMBER)) {
					roleValueMap.put(currentKey, ctrlPropertyEntity.getValue_number());
				} else if(getDatatype(key).equalsIgnoreCase(DATA_TYPE_DATE)) {
					roleValueMap.put(currentKey, ctrlPropertyEntity.getValue_date());
				} else {
					roleValueMap.put(currentKey, ctrlPropertyEntity.getValue_string());
				}

				if(log.isDebugEnabled())log.debug("  --> loaded value [" + currentKey + "," + roleValueMap.get(currentKey) + "]");
			}
		}

		return roleValueMap;
	}

	/**
	 * Returns the system value map with display text in place of stored values when the key needs
	 * presentation. Otherwise the returned map holds the raw values.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public java.util.TreeMap getSystemValueMapPresentation(String key){

		java.util.TreeMap sysMap = getSystemValueMap(key);

		// A shallow copy. The loop reads the raw values from sysMap and writes the display text
		// into presMap, so the source map stays unchanged.
		java.util.TreeMap presMap = (java.util.TreeMap)sysMap.clone();

		if (this.needsPresentation(key)) {

			log.debug("Also adding presentation values");

			// Opens one JDBC connection per map entry through getPresentationValue(key, value).
			putPresentationValues(key,sysMap,presMap);
		}

		return presMap;
	}

	/**
	 * Same flow as getSystemValueMapPresentation, over the per-user map. The local name sysMap is
	 * reused here.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public java.util.TreeMap getUserValueMapPresentation(String key){

		java.util.TreeMap sysMap = getUserValueMap(key);

		java.util.TreeMap presMap = (java.util.TreeMap)sysMap.clone();

		if (this.needsPresentation(key)) {

			log.debug("Also adding presentation values");

			putPresentationValues(key,sysMap,presMap);
		}

		return presMap;
	}

	/**
	 * Same flow over the per-role map.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public java.util.TreeMap getRoleValueMapPresentation(String key){

		java.util.TreeMap sysMap = getRoleValueMap(key);

		java.util.TreeMap presMap = (java.util.TreeMap)sysMap.clone();

		if (this.needsPresentation(key)) {

			log.debug("Also adding presentation values");

			putPresentationValues(key,sysMap,presMap);
		}

		return presMap;
	}


	// -------------------------------------------------------------------------------
	// setSystemValue ----------------------------------------------------------------
	// -------------------------------------------------------------------------------

	/**
	 *
	 * @param key
	 * @param daytime
	 * @param value
	 * @exception PropertyIsNotASystemTypeException
	 */
	public void setValue(String key, java.sql.Date daytime, String value) throws PropertyIsNotASystemTypeException {
		// Upserts the STRING value of a SYSTEM property for one exact daytime. The row's date and
		// time must match the given daytime to the millisecond for an existing row to be reused.
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		if (!ctrlPropertyMetaEntity.isSystemType()) {
			throw new PropertyIsNotASystemTypeException("CustomiseProperty ["+key+"] is not a SYSTEM type property.");
		}

		// An exact equals, so a datatype stored in any other case is rejected with a
		// ClassCastException before anything is written.
		if (!DATA_TYPE_STRING.equals(this.getDatatype(key))) {
			throw new ClassCastException("Can't update CustomiseProperty ["+key+"] with data of type 'STRING', the datatype should be'"+getDatatype(key)+"'");
		}

		CtrlPropertyEntity prop = findPropertyByExactDate(key, daytime);

		if (prop == null) {
			log.debug("Inserting new CtrlPropertyEntity for daytime ["+daytime+"]");

			prop = new CtrlPropertyEntity();
			prop.setKey(key);
			prop.setDaytime(daytime);
			em.persist(prop);
			// The new row is added to the meta's in-memory collection so that later reads in the
			// same persistence context, such as getSystemValue or findPropertyByExactDate, see it
			// without a reload.
			ctrlPropertyMetaEntity.getCtrlPropertyEntityList().add(prop); 
		}
		if(log.isDebugEnabled())log.debug("Setting value[" + value + "] for date[" + daytime + "]");
		prop.setValue_string(value);
		// For a row that is already managed, merge is effectively a no-op. The value change is
		// flushed at commit.
		em.merge(prop);
	}


	/**
	 *
	 * @param key
	 * @param daytime
	 * @param value
	 * @exception PropertyIsNotASystemTypeException
	 */
	public void setValue(String key, java.sql.Date daytime, java.sql.Date value)
			throws PropertyIsNotASystemTypeException {
		// DATE variant of the system upsert. It has the same checks and row reuse, but writes the
		// date column.
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		if (!ctrlPropertyMetaEntity.isSystemType()) {
			throw new PropertyIsNotASystemTypeException("CustomiseProperty [" + key + "] is not a SYSTEM type property.");
		}

		if (!DATA_TYPE_DATE.equals(this.getDatatype(key))) {
			throw new ClassCastException("Can't update CustomiseProperty [" + key
					+ "] with data of type 'DATE', the datatype should be'"
					+ getDatatype(key) + "'");

		}

		CtrlPropertyEntity prop = findPropertyByExactDate(key, daytime);

		if (prop == null) {
			prop = new CtrlPropertyEntity();
			prop.setKey(key);
			prop.setDaytime(daytime);
			em.persist(prop);
			ctrlPropertyMetaEntity.getCtrlPropertyEntityList().add(prop); 
		}
		prop.setValue_date(value);
		em.merge(prop);
		if(log.isDebugEnabled())log.debug("Setting value[" + value + "] for date[" + daytime + "]");
	}


	/**
	 *
	 * @param key
	 * @param daytime
	 * @param value
	 * @exception PropertyIsNotASystemTypeException
	 */
	public void setValue(String key, java.sql.Date daytime, Double value) throws PropertyIsNotASystemTypeException {
		// NUMBER variant of the system upsert, which writes the number column.
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		if (!ctrlPropertyMetaEntity.isSystemType()) {
			throw new PropertyIsNotASystemTypeException("CustomiseProperty ["+key+"] is not a SYSTEM type property.");
		}

		if (!DATA_TYPE_NUMBER.equals(this.getDatatype(key))) {
			throw new ClassCastException("Can't update CustomiseProperty ["+key+"] with data of type 'NUMBER/DOUBLE', the datatype should be'"+getDatatype(key)+"'");

		}

		CtrlPropertyEntity prop = findPropertyByExactDate(key, daytime);
		if (prop == null) {
			prop = new CtrlPropertyEntity();
			prop.setKey(key);
			prop.setDaytime(daytime);
			em.persist(prop);
			ctrlPropertyMetaEntity.getCtrlPropertyEntityList().add(prop); 
		}
		if(log.isDebugEnabled())log.debug("Setting value[" + value + "] for date[" + daytime + "]");
		prop.setValue_number(value);
		em.merge(prop);
	}


	// -------------------------------------------------------------------------------
	// setUserValue ------------------------------------------------------------------
	// -------------------------------------------------------------------------------

	/**
	 *
	 * @param key
	 * @param userid
	 * @param value
	 * @throws PropertyIsNotAUserTypeException
	 */
	public void setValue(String key, String userid, String value)
			throws PropertyIsNotAUserTypeException {
		// The three-argument user overloads always write a per-user row; the four-argument forms
		// with assignToRole=true write a per-role row instead.
		setValue(key, userid, value, false);
	}

	public void setValue(String key, String userid, java.sql.Date value)
			throws PropertyIsNotAUserTypeException {
		setValue(key, userid, value, false);
	}

	public void setValue(String key, String userid, Double value)
			throws PropertyIsNotAUserTypeException {
		setValue(key, userid, value, false);
	}

	/**
	 * Upserts the STRING value of a USER property for one user or role. The flag decides both how
	 * an existing row is looked up and which id column a new row gets.
	 */
	public void setValue(String key, String id, String value, boolean assignToRole)
			throws PropertyIsNotAUserTypeException {
		if (!VERSION_TYPE_USER.equals(getVersionType(key))) {
			throw new PropertyIsNotAUserTypeException("CustomiseProperty ["+key+"] is not a USER type property.");
		}

		if (!DATA_TYPE_STRING.equals(getDatatype(key))) {
			throw new ClassCastException("Can't update CustomiseProperty ["+key+"] with data of type 'STRING', the datatype should be'"+getDatatype(key)+"'");
		}

		CtrlPropertyMetaEntity metaEntity = getCtrlPropertyMeta(key);
		// A row is reused only when its id column of the chosen kind matches. A user row and a
		// role row with the same id are therefore kept apart.
		CtrlPropertyEntity prop = assignToRole ? findPropertyByRole(key, id)
				: findlPropertyByUser(key, id);

		if (prop == null) {
			prop = new CtrlPropertyEntity();
			prop.setKey(key);
			if(assignToRole) {
				prop.setRole_id(id);
			} else {
				prop.setUser_id(id);
			}
			em.persist(prop);
			// Keeps the in-memory collection in step with the database so that reads in the same
			// transaction find the new row.
			metaEntity.getCtrlPropertyEntityList().add(prop);
		}

		if(log.isDebugEnabled())log.debug("Setting value[" + value + "] for user[" + id + "]");
		prop.setValue_string(value);
		em.merge(prop);

	}

	/**
	 * DATE variant of the user or role upsert.
	 */
	public void setValue(String key, String id, java.sql.Date value, boolean assignToRole)
			throws PropertyIsNotAUserTypeException {

		if (!VERSION_TYPE_USER.equals(getVersionType(key))) {
			throw new PropertyIsNotAUserTypeException("CustomiseProperty ["+key+"] is not a USER type property.");
		}

		if (!DATA_TYPE_DATE.equals(getDatatype(key))) {
			throw new ClassCastException("Can't update CustomiseProperty ["+key+"] with data of type 'DATE', the datatype should be'"+getDatatype(key)+"'");

		}

		CtrlPropertyMetaEntity metaEntity = getCtrlPropertyMeta(key);
		CtrlPropertyEntity prop = assignToRole ? findPropertyByRole(key, id)
				: findlPropertyByUser(key, id);

		if (prop == null) {
			prop = new CtrlPropertyEntity();
			prop.setKey(key);
			if(assignToRole) {
				prop.setRole_id(id);
			} else {
				prop.setUser_id(id);
			}
			em.persist(prop);
			metaEntity.getCtrlPropertyEntityList().add(prop);
		}

		if(log.isDebugEnabled())log.debug("Setting value[" + value + "] for user[" + id + "]");
		prop.setValue_date(value);
		em.merge(prop);

	}

	/**
	 * NUMBER variant of the user or role upsert.
	 */
	public void setValue(String key, String id, Double value, boolean assignToRole)
			throws PropertyIsNotAUserTypeException {
		if (!VERSION_TYPE_USER.equals(getVersionType(key))) {
			throw new PropertyIsNotAUserTypeException("CustomiseProperty ["+key+"] is not a USER type property.");
		}

		if (!DATA_TYPE_NUMBER.equals(getDatatype(key))) {
			throw new ClassCastException("Can't update CustomiseProperty ["+key+"] with data of type 'NUMBER/DOUBLE', the datatype should be'"+getDatatype(key)+"'");
		}

		CtrlPropertyMetaEntity metaEntity = getCtrlPropertyMeta(key);
		CtrlPropertyEntity prop = assignToRole ? findPropertyByRole(key, id)
				: findlPropertyByUser(key, id);

		if (prop == null) {
			prop = new CtrlPropertyEntity();
			prop.setKey(key);
			if(assignToRole) {
				prop.setRole_id(id);
			} else {
				prop.setUser_id(id);
			}
			em.persist(prop);
			metaEntity.getCtrlPropertyEntityList().add(prop);
		}

		if(log.isDebugEnabled())log.debug("Setting value[" + value + "] for user[" + id + "]");
		prop.setValue_number(value);
		em.merge(prop);
	}

	// ------------------------------------------------------------------------------------
	// private finders --------------------------------------------------------------------
	// ------------------------------------------------------------------------------------

	private CtrlPropertyEntity findlPropertyByUser(String key, String userId) {
		// Returns the first row in list order whose user id equals userId, or null if there is
		// none.
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		for (CtrlPropertyEntity ctrlPropertyEntity : ctrlPropertyMetaEntity.getCtrlPropertyEntityList()) {
			if (userId.equals(ctrlPropertyEntity.getUser_id())){
				return ctrlPropertyEntity;
			}
		}
		return null;
	}



	/**
	 * Returns the first row whose role id equals roleId, or null if there is none.
	 */
	private CtrlPropertyEntity findPropertyByRole(String key, String roleId) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		for (CtrlPropertyEntity ctrlPropertyEntity : ctrlPropertyMetaEntity.getCtrlPropertyEntityList()) {
			if (roleId.equals(ctrlPropertyEntity.getRole_id()))
				return ctrlPropertyEntity;
		}
		return null;
	}

	/**
	 * Date.equals compares milliseconds. A daytime built from the current time therefore matches
	 * only a row stamped with the very same instant, not any other time on the same day.
	 */
	private CtrlPropertyEntity findPropertyByExactDate(String key, Date date) {
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		for (CtrlPropertyEntity ctrlPropertyEntity : ctrlPropertyMetaEntity.getCtrlPropertyEntityList()) {
			if (date.equals(ctrlPropertyEntity.getDaytime())) return ctrlPropertyEntity;
		}
		return null;

	}

	// -------------------------------------------------------------------------------
	// removeValue -------------------------------------------------------------------
	// -------------------------------------------------------------------------------

	/**
	 *
	 * @param key
	 * @param daytime
	 * @exception PropertyIsNotASystemTypeException
	 */
	public void removeValue(String key, java.sql.Date daytime)
			throws PropertyIsNotASystemTypeException {
		// Deletes every row of a SYSTEM property whose daytime equals the given one, to the
		// millisecond.
		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		if (!ctrlPropertyMetaEntity.isSystemType()) {
			throw new PropertyIsNotASystemTypeException("CustomiseProperty ["+toString()+"] is not a SYSTEM type property.");
		}

		// Matches are collected first and removed afterwards. Removing them while iterating the
		// same collection would invalidate the iterator.
		List<CtrlPropertyEntity> entityToRemove = new ArrayList<CtrlPropertyEntity>();
		for (CtrlPropertyEntity ctrlPropertyEntity : ctrlPropertyMetaEntity.getCtrlPropertyEntityList()) {
			if (daytime.equals(ctrlPropertyEntity.getDaytime())) {
				// em.remove needs a managed instance. A detached row is first merged, and the
				// managed copy is the one queued for removal.
				CtrlPropertyEntity entity = em.contains(ctrlPropertyEntity) ? ctrlPropertyEntity : em.merge(ctrlPropertyEntity);
				entityToRemove.add(entity);
			}
		}

		removeValues(ctrlPropertyMetaEntity, entityToRemove);
	}

	/**
	 *
	 * @param key
	 * @param id
	 * @exception PropertyIsNotAUserTypeException
	 */
	public void removeValue(String key, String id) throws PropertyIsNotAUserTypeException {
		// Deletes every row whose user id or role id equals the id. One call can therefore remove
		// both a user override and a role override with the same id.
		if (!VERSION_TYPE_USER.equals(getVersionType(key))) {
			throw new PropertyIsNotAUserTypeException("CustomiseProperty ["+toString()+"] is not a USER type property.");
		}

		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		List<CtrlPropertyEntity> entityToRemove = new ArrayList<CtrlPropertyEntity>();
		for (CtrlPropertyEntity ctrlPropertyEntity : ctrlPropertyMetaEntity.getCtrlPropertyEntityList()) {
			if (id.equals(ctrlPropertyEntity.getUser_id()) || id.equals(ctrlPropertyEntity.getRole_id())) {
				entityToRemove.add(ctrlPropertyEntity);
			}
		}

		removeValues(ctrlPropertyMetaEntity, entityToRemove);
	}

	/**
	 * Each row is taken out of the meta's collection and removed from the persistence context, so
	 * that the in-memory list and the database agree.
	 */
	private void removeValues(CtrlPropertyMetaEntity ctrlPropertyMetaEntity,
			List<CtrlPropertyEntity> entityToRemove) {

		for (CtrlPropertyEntity e : entityToRemove) {
			ctrlPropertyMetaEntity.getCtrlPropertyEntityList().remove(e);
			em.remove(e);
		}
	}


	/**
	 * Reads the default value of the column that matches the datatype. An unrecognised datatype
	 * falls back to the string default.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object getDefaultValue(String key) {
		Object defaultValue;
		if (DATA_TYPE_STRING.equalsIgnoreCase(getDatatype(key))) {
			defaultValue = getDefaultStringValue(key);
		} else if (DATA_TYPE_NUMBER.equalsIgnoreCase(getDatatype(key))) {
			defaultValue = getDefaultNumberValue(key);
		} else if (DATA_TYPE_DATE.equalsIgnoreCase(getDatatype(key))) {
			defaultValue = getDefaultDateValue(key);
		} else {
			defaultValue = getDefaultStringValue(key);
		}
		return defaultValue;
	}

	/**
	 * Only exact STRING properties get display text for their default. Other datatypes return the
	 * raw default value.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object getDefaultValuePresentation(String key) {
		if (DATA_TYPE_STRING.equals(getDatatype(key))) {

			String value = null;

			Connection conn = null;

			try {

				conn = ConnectionFactory.getConnection();

				value = this.getPresentationValue(key, getDefaultStringValue(key), conn);

				log.debug("About to return defaultStringValuePresentation["+value+"]");

			}	catch (SQLException sqle) {
				log.error("Error getting getDefaultValuePresentation for CutomiseProperty["+key+"]: "+sqle.toString(), sqle);
			} catch (NamingException ne) {
				log.error("Error getting getDefaultValuePresentation for CutomiseProperty["+key+"]: "+ne.toString(), ne);
			} finally {
				// Always releases the connection. If getting the connection or resolving the text
				// fails, the error is logged and null is returned.
				ConnectionFactory.cleanUp(conn);
			}

			return value;
		} else {
			return getDefaultValue(key);
		}
	}

	/**
	 * These two compare the version type string exactly, unlike getValue, which asks the entity's
	 * own isSystemType.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isSystemType(String key) {
		return VERSION_TYPE_SYSTEM.equals(getVersionType(key));
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isUserType(String key) {
		return VERSION_TYPE_USER.equals(getVersionType(key));
	}

	/**
	 * Text form of the default value for XML attributes. Dates are converted through
	 * DateHelper.toIsoDate, while numbers stay Doubles and are turned into text by the string
	 * concatenation in getXml.
	 */
	private Object defaultValueToString(String key) {
		Object defaultValue;
		if (DATA_TYPE_STRING.equals(getDatatype(key))) {
			defaultValue = getDefaultStringValue(key);
		} else if (DATA_TYPE_NUMBER.equals(getDatatype(key))) {
			defaultValue = getDefaultNumberValue(key);
		} else if (DATA_TYPE_DATE.equals(getDatatype(key))) {
			defaultValue = DateHelper.toIsoDate(getDefaultDateValue(key));
		} else {
			defaultValue = getDefaultStringValue(key);
		}
		return defaultValue;
	}

	/**
	 * Serialises the meta row and every value row as a propertyMeta element with one propertyValue
	 * child per row. Values and labels are concatenated into the attributes unchanged.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getXml(String key) {

		if(log.isDebugEnabled())log.debug("Building XML for key ["+key+"]");

		CtrlPropertyMetaEntity ctrlPropertyMetaEntity = getCtrlPropertyMeta(key);

		StringBuffer sb = new StringBuffer();

		sb.append("\t<propertyMeta key=\"" + key + "\" versiontype=\"" + getVersionType(key) + "\" datatype=\"" + getDatatype(key) + "\" label=\"" + getLabel(key) + "\" description=\"" + getDescription(key) + "\" defaultValue=\"" + defaultValueToString(key) +"\" >\n");

		for (CtrlPropertyEntity ctrlPropertyEntity : ctrlPropertyMetaEntity.getCtrlPropertyEntityList()) {

			// Stays the literal text "null" when the datatype is unrecognised. A null number also
			// prints as "null" through the concatenation.
			String currentValue = "null";
			if(DATA_TYPE_STRING.equalsIgnoreCase(getDatatype(key))) {
				currentValue = ctrlPropertyEntity.getValue_string();
			} else if (DATA_TYPE_NUMBER.equalsIgnoreCase(getDatatype(key))) {
				currentValue = ctrlPropertyEntity.getValue_number() + "";
			} else if (DATA_TYPE_DATE.equalsIgnoreCase(getDatatype(key))) {
				currentValue = DateHelper.toIsoDate(ctrlPropertyEntity.getValue_date());
			}

			// USER properties label each row by user id. Role rows therefore appear with
			// user="null", because their user id is empty.
			if (VERSION_TYPE_USER.equals(getVersionType(key))) {
				sb.append("\t\t<propertyValue user=\"" + ctrlPropertyEntity.getUser_id() + "\" value=\"" + currentValue +"\" />\n");
			} else {
				sb.append("\t\t<propertyValue daytime=\"" + DateHelper.toIsoDate(ctrlPropertyEntity.getDaytime()) + "\" value=\"" + currentValue + "\" />\n");
			}
		}
		sb.append("\t</propertyMeta>\n");

		return sb.toString();
	}

	/**
	 * Emits a single propertyValue element: the value in effect for currentDate (SYSTEM), or for
	 * the calling user (USER), as resolved by getValueString.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getXml(String key, java.sql.Date currentDate) {

		if(log.isDebugEnabled())log.debug("Building XML for key ["+key+", " + currentDate + "]");

		StringBuffer sb = new StringBuffer();

		sb.append("\t<propertyMeta key=\"" + key + "\" versiontype=\"" + getVersionType(key) + "\" datatype=\"" + getDatatype(key) + "\" label=\"" + getLabel(key) + "\" description=\"" + getDescription(key) + "\" defaultValue=\"" + defaultValueToString(key) +"\" >\n");

		if (VERSION_TYPE_USER.equals(getVersionType(key))) {
			// The user attribute comes from the session context, while the value is resolved for
			// the container caller through getValue.
			sb.append("\t\t<propertyValue user=\"" + ECSessionContext.getUserId() + "\" value=\"" + getValueString(key, currentDate) + "\" />\n");

		} else {
			sb.append("\t\t<propertyValue daytime=\"" + DateHelper.toIsoDate(currentDate) + "\" value=\"" + getValueString(key, currentDate) + "\" />\n");
		}
		sb.append("\t</propertyMeta>\n");

		return sb.toString();
	}




	/*
	 * Private methods
	 */


	private boolean needsPresentation(String key) {
		// Display text is needed only for STRING properties that either are navigator
		// default-value keys (excluding the DATE, MONTH and YEAR variants) or have a value set
		// that mentions PopupWhereColumn.
		if (DATA_TYPE_STRING.equals(getDatatype(key))) {

			// Because && binds tighter than ||, this reads as (navigator prefix and no excluded
			// suffix) or (value set present and containing PopupWhereColumn). indexOf > 0 requires
			// the marker to appear after the first character.
			if (key.startsWith("/com/ec/eccommon/genericmodel/navigator/defaultvalue") && !key.endsWith("DATE") && !key.endsWith("MONTH") && !key.endsWith("YEAR") ||
					this.getValueSet(key) != null && this.getValueSet(key).indexOf("PopupWhereColumn") > 0) {

				return true;

			}
		}

		return false;
	}

	/**
	 * Overwrites each key of presentationValueMap with display text computed from the matching
	 * value in valueMap. The cast to String holds because needsPresentation is true only for
	 * STRING properties.
	 */
	private void putPresentationValues(String key, java.util.TreeMap valueMap, java.util.TreeMap presentationValueMap){

		Iterator i = valueMap.keySet().iterator();

		Object currentKey = null;

		while (i.hasNext()) {
			currentKey = i.next();

			presentationValueMap.put(currentKey,getPresentationValue(key,(String)valueMap.get(currentKey)));

		}
	}

	/**
	 * Opens a dedicated connection for a single lookup and releases it in finally.
	 */
	private String getPresentationValue(String key, String value){
		// keep a 'local' reference to the database value
		String presentationValue = value;

		Connection c = null;

		// The three-argument overload handles its own SQL errors, so the catches here mainly cover
		// failures while getting the connection. In that case the raw value is returned unchanged.
		try {
			c = ConnectionFactory.getConnection();
			presentationValue = getPresentationValue(key, value, c);
		}	catch (SQLException sqle) {
			log.error("getPresentationValue failed", sqle);
		}	catch (NamingException ne) {
			log.error("getPresentationValue failed", ne);
		}	finally {
			ConnectionFactory.cleanUp(c);
		}

		return presentationValue;
	}

	/**
	 * Turns a stored value into display text using the supplied connection, which this method does
	 * not close. A null value is treated as an empty string. An SQL failure is logged and returns
	 * whatever text was built before it.
	 */
	private String getPresentationValue(String key, String value, Connection c){
		if(log.isDebugEnabled())log.debug("About to get presentation value for datvalue["+value+"] on key "+key);

		PreparedStatement selectStatement = null;
		ResultSet resultSet = null;

		String returnValue = "";

		String val = "";

		if (value != null) {
			val = value;
		}

		try {

			String sql = "";

			// Navigator defaults hold one or more object ids. Each id is looked up by a query and
			// replaced with the name it returns.
			if (key.startsWith("/com/ec/eccommon/genericmodel/navigator/defaultvalue")&&!key.endsWith("DATE")&&!key.endsWith("MONTH")&&!key.endsWith("YEAR")) {

				if (log.isDebugEnabled()) log.debug("About to find a presentation value for a navigator/defaultvalue key..["+key+"]");

				sql = "select ecdp_objects.GetObjName(?, sysdate) from dual";

				// the value is a ':'-separated list of object ids; resolve each to its name
				StringTokenizer token = new StringTokenizer(val,":");

				// The names are joined with ':' in token order. Example: "A:B" becomes name(A) +
				// ":" + name(B). An empty value produces no tokens and returns "".
				while(token.hasMoreTokens()) {

					if (!returnValue.equals("") && returnValue != null ) {

						returnValue += ":";

					}

					String objectId = token.nextToken();

					selectStatement = c.prepareStatement(sql);

					if (log.isDebugEnabled()) log.debug("About to find object name for object id["+objectId+"] by running the following sql\n"+sql);

					selectStatement.setString(1,objectId);

					resultSet = selectStatement.executeQuery();

					resultSet.next();

					returnValue += resultSet.getString(1);

					if (log.isDebugEnabled()) log.debug("Found object name["+resultSet.getString(1)+"] we now have this concatited list "+returnValue);

					// The statement and result set are closed after each token so that only one
					// pair is open at a time. The nulls stop the finally block from closing them a
					// second time.
					ConnectionFactory.cleanUp(selectStatement, resultSet);

					selectStatement = null;
					resultSet = null;

				}

			} else if (this.getValueSet(key) != null && this.getValueSet(key).indexOf("PopupWhereColumn") > 0) {

				String sql2 = "select ec_prosty_codes.code_text(?,?) from dual";

				// Takes the text after "PopupWhereValue=" up to the next ';' as the code type.
				// Example: "...PopupWhereValue=T;..." yields "T", which is then passed to the
				// code-text query together with the stored value.
				String valueSetFromPopupWhereValueAndOut = getValueSet(key).substring(getValueSet(key).indexOf("PopupWhereValue=")+"PopupWhereValue=".length());

				String code_type = valueSetFromPopupWhereValueAndOut.substring(0,valueSetFromPopupWhereValueAndOut.indexOf(';'));

				if (log.isDebugEnabled()) log.debug("We are dealing with prosty codes...Have found code_type["+code_type+"] and code["+val+"]");

				selectStatement = c.prepareStatement(sql2);
				selectStatement.setString(1,val);
				selectStatement.setString(2,code_type);

				if (log.isDebugEnabled()) log.debug("About to find code text by running the following sql\n"+sql2+"\ninserting the code and code type...");

				resultSet = selectStatement.executeQuery();

				resultSet.next();

				returnValue = resultSet.getString(1);

				if (log.isDebugEnabled()) log.debug("Found code text["+returnValue+"]");

			} else {

				if (log.isDebugEnabled()) log.debug("We are dealing with a normal string value...returning "+val);

				// Neither pattern matched: the stored value is shown as it is, with null shown as
				// "".
				returnValue = val;
			}

		}	catch (SQLException sqle) {
			log.error("getPresentationValue failed", sqle);
		}
		finally {
			// The connection argument is null, so only this method's statement and result set are
			// released and the caller's connection stays open.
			ConnectionFactory.cleanUp(null, selectStatement, resultSet);
		}

		return returnValue;
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<CustomiseProperty> getChildren(String rootKey) {
		// LIKE with a trailing % matches every key that starts with rootKey, including rootKey
		// itself. '%' or '_' inside rootKey also act as wildcards.
		List<CtrlPropertyMetaEntity> metaList = em.createQuery("SELECT meta FROM CtrlPropertyMetaEntity meta WHERE meta.key LIKE :key")
				.setParameter("key", rootKey + "%").getResultList();

		List<CustomiseProperty> propList = new ArrayList<CustomiseProperty>();
		// Only the key is carried over. Each CustomisePropertyPOJO is built from the meta key
		// alone.
		for (CtrlPropertyMetaEntity metaEntity : metaList) {
			CustomiseProperty prop = new CustomisePropertyPOJO(metaEntity.getKey());
			propList.add(prop);
		}
		return propList;
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<CustomiseProperty> getProperties(String category, String type) {

		// The category filter is added only for a non-null, non-empty category, and its parameter
		// is bound only when the clause is present.
		String whereclause = "";
		if (category != null && !"".equals(category)) {
			whereclause = "and meta.category = :category ";
		}

		Query q = em.createQuery("SELECT meta FROM CtrlPropertyMetaEntity meta WHERE meta.version_type = :type " + whereclause);
		q.setParameter("type", type);
		if (!"".equals(whereclause)) {
			q.setParameter("category", category);
		}
		List<CtrlPropertyMetaEntity> metaList = q.getResultList();

		List<CustomiseProperty> propList = new ArrayList<CustomiseProperty>();
		for (CtrlPropertyMetaEntity metaEntity : metaList) {
			CustomiseProperty prop = new CustomisePropertyPOJO(metaEntity.getKey());
			propList.add(prop);
		}
		return propList;
	}

	/**
	 * Creates and persists a new meta row without value rows. The key must not be null. A
	 * duplicate key surfaces from the persistence provider at persist or flush.
	 */
	public void createProperty(String key, String label, String versionType, String datatype, String category, String listOfValues, Object defaultValue, String description) throws CreateException {
		if (key == null) throw new NullPointerException("Missing Parameter: key");
		CtrlPropertyMetaEntity metaEntity = new CtrlPropertyMetaEntity(key);
		metaEntity.setLabel(label);
		metaEntity.setVersionType(versionType);
		metaEntity.setDatatype(datatype);
		metaEntity.setCategory(category);
		metaEntity.setList_of_values(listOfValues);
		// The default's runtime type decides the column. Double and java.sql.Date are stored as
		// they are; null or a String goes to the string default; any other type fails the String
		// cast with a ClassCastException.
		if (defaultValue instanceof Double) {
			metaEntity.setDefaultValue((Double) defaultValue);
		} else if (defaultValue instanceof Date) {
			metaEntity.setDefaultValue((Date) defaultValue);
		} else {
			metaEntity.setDefaultValue((String) defaultValue);
		}
		metaEntity.setDatatype(datatype);
		metaEntity.setDescription(description);
		// Every property created here starts with required set to "N", whatever its datatype.
		metaEntity.setRequired("N");

		em.persist(metaEntity);
	}

}
