/*
 * Loads the attribute validation and editability settings for one class, or for each object of one
 * class, and returns them as ValidateConfig entries. Each fetch method runs two queries in a fixed
 * order. The first builds entries from rows that carry limits or indicator flags. The second sets
 * the not-editable flag on entries with the same attribute and daytime, and appends new entries
 * where none matched. All four queries are marked cacheable, so repeated calls can be answered
 * from Hibernate's query cache until flushJPACache evicts it.
 */
package com.ec.eccommon.dao.model.ejb.validation;

import com.ec.eccore.util.JPAFlushable;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Utility methods for reading (validation) configuration information for classes and objects.
 *
 */
@Stateless
@LocalBean
@RolesAllowed("WEB")
public class ClassValConfigDAOEJB implements JPAFlushable {

	/**
	 * Portable JNDI names for this bean at global, application and module scope, each ending in
	 * the simple class name; the application-scoped one is also written to the log by
	 * flushJPACache.
	 */
	public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + ClassValConfigDAOEJB.class.getSimpleName();
	public static final String JNDI_APP_NAME = "java:app/frmw-core/" + ClassValConfigDAOEJB.class.getSimpleName();
	public static final String JNDI_MODULE_NAME = "java:module/" + ClassValConfigDAOEJB.class.getSimpleName();
	
	private static final Logger log = Logger.getLogger(ClassValConfigDAOEJB.class);
    /**
     * The quotes are part of the constant so it can be spliced straight into to_char. Every
     * daytime comes back as fixed-width text in one layout, so two values compare equal only when
     * the times are equal, and string order follows time order.
     */
    private static final String DBDATEFORMAT = "'YYYY-MM-DD\"T\"HH24:MI:SS'";
    /**
     * Hint key passed to every query with the value true, so Hibernate may keep results in its
     * query cache; a later call with the same class name can then skip the database.
     */
    private final String hint = "org.hibernate.cacheable";

    @PersistenceContext(unitName="frmw-core")
    private EntityManager entityManager;

	/**
	 * Only rows whose attribute exists for the class and is not disabled are returned (a null
	 * disabled_ind counts as 'N'), and only rows with at least one rule column set. Results are
	 * ordered by attribute, then daytime. The select-list positions are read by index in
	 * fetchClassValidation, so reordering columns means changing those indexes.
	 */
	private static final String CLASS_VALIDATION_SQL = "select c.attribute_name, to_char(c.daytime," + DBDATEFORMAT + ") as daytime, "
													+ "c.warn_min, c.warn_max, c.warn_pct, c.err_min, c.err_max, c.err_mandatory_ind, c.err_conditional_ind, c.req_event "
													+"from ClassAttrValidationEntity c "
													+"where c.class_name = :className and "
													+ "exists (select 1 from ClassAttributeEntity where class_name = c.class_name and attribute_name = c.attribute_name and nvl(disabled_ind, 'N')='N') and "
													+ "(warn_min is not null or warn_max is not null or warn_pct is not null or err_min is not null or err_max is not null "
													+ "or err_mandatory_ind is not null or err_conditional_ind is not null or req_event is not null)"
													+ "order by attribute_name, daytime";

	/**
	 * Same attribute filter as the validation query, but only rows whose not_editable_ind is set;
	 * the column positions are 0 attribute, 1 daytime, 2 flag.
	 */
	private static final String CLASS_EDITABLE_SQL = "select c.attribute_name, to_char(c.daytime," + DBDATEFORMAT + ") as daytime, "
													+"c.not_editable_ind "
													+"from ClassAttrEditableEntity c "
													+"where c.class_name = :className and "
													+ "exists (select 1 from ClassAttributeEntity where class_name = c.class_name and attribute_name = c.attribute_name and nvl(disabled_ind, 'N')='N') and "
													+"not_editable_ind is not null order by attribute_name, daytime";

	/**
	 * Unlike the class query, there is no disabled-attribute check. Ordering by object_id first is
	 * what lets fetchObjectValidation group rows by comparing each one with the previous row.
	 */
	private static final String OBJECT_VALIDATION_SQL = "select object_id, attribute_name, to_char(daytime," + DBDATEFORMAT + ") as daytime, "
			+ "warn_min, warn_max, warn_pct, err_min, err_max, err_mandatory_ind, err_conditional_ind, req_event "
			+"from ObjectAttrValidationEntity where class_name = :className and "
			+"(warn_min is not null or warn_max is not null or warn_pct is not null or err_min is not null or err_max is not null "
			+ "or err_mandatory_ind is not null or err_conditional_ind is not null or req_event is not null)"
			+" order by object_id, attribute_name, daytime";


	private static final String OBJECT_EDITABLE_SQL = "select object_id, attribute_name, to_char(daytime," + DBDATEFORMAT + ") as daytime, "
			+"not_editable_ind from ObjectAttrEditableEntity where class_name = :className "
			+"and not_editable_ind is not null order by object_id, attribute_name, daytime";
	
	/**
	 * Fetch the class validation configuration from the DB
	 * 
	 * @param className The class to fetch the config for
	 * @return A list with the data
	 */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<ValidateConfig> fetchClassValidation(String className) {
		List<ValidateConfig> validateConfigs = new LinkedList<ValidateConfig>();

		if (log.isDebugEnabled()) {
			log.debug("Fetching class validation/editable configuration from database.");
		}
		
		Query classValidationQuery = entityManager.createQuery(CLASS_VALIDATION_SQL);
		if (log.isDebugEnabled()) {
			log.debug("About to execute the class validation config query: " + CLASS_VALIDATION_SQL);
			log.debug("With parameter: " + className);
		}
		
		classValidationQuery.setParameter("className", className);
		classValidationQuery.setHint(hint, true);

		// Each element is an Object[] in select-list order; a column of an unexpected Java type
		// makes the casts below throw ClassCastException.
		List<Object> classValidationList  = classValidationQuery.getResultList();

		if(classValidationList != null) {
			for (int i=0;i<classValidationList.size();i++) {
				Object[] classValidationArray = (Object[]) classValidationList.get(i);
				String attribute = (String) classValidationArray[0];
				String date = (String) classValidationArray[1];
				String warnMin = null;
				// Limits are turned into text and parsed back by ValidateConfig into BigDecimal. A
				// value printed in exponent form, such as 1E+3, still parses back to the same
				// number.
				BigDecimal warnMinNumber = (BigDecimal) classValidationArray[2];
				if (warnMinNumber != null) {
					warnMin = warnMinNumber.toString();
				}
				
				String warnMax = null;
				BigDecimal warnMaxNumber = (BigDecimal) classValidationArray[3];
				if (warnMaxNumber != null) {
					warnMax = warnMaxNumber.toString();
				}
				
				String errorMin = null;
				// Error limits are at 5 and 6 because warn_pct sits at position 4 of the select
				// list.
				BigDecimal errorMinNumber = (BigDecimal) classValidationArray[5];
				if (errorMinNumber != null) {
					errorMin = errorMinNumber.toString();
				}
				
				String errorMax = null;
				BigDecimal errorMaxNumber = (BigDecimal) classValidationArray[6];
				if (errorMaxNumber != null) {
					errorMax = errorMaxNumber.toString();
				}
				
				String warnPct = null;
				// The percentage arrives as a Double, so its text is Double.toString output, such
				// as 12.5 or 1.0E-4, and both parse as BigDecimal.
				Double warnPctDouble = (Double) classValidationArray[4];
				if (warnPctDouble != null) {
					warnPct = warnPctDouble.toString();
				}
				
				// Indicators are passed through unchanged; ValidateConfig treats only an exact
				// upper-case "Y" as true, whereas the not-editable flag below accepts either case.
				String errorMandInd = (String) classValidationArray[7];
				String errorCondInd = (String) classValidationArray[8];
				String eventRequired = (String) classValidationArray[9];
								
				ValidateConfig validateConfig = new ValidateConfig(attribute, date, warnMin, warnMax, errorMin, errorMax, warnPct, errorMandInd, errorCondInd, eventRequired);
				validateConfigs.add(validateConfig);
			}
		}

		// Fetch the not editable from the other query and add missing entries
		Query classEditableQuery = entityManager.createQuery(CLASS_EDITABLE_SQL);
		if (log.isDebugEnabled()) {
			log.debug("About to execute the class editable config query: " + CLASS_EDITABLE_SQL);
			log.debug("With parameter: " + className);
		}
		
		classEditableQuery.setParameter("className", className);
		classEditableQuery.setHint(hint, true);

		List<Object> classEditableList = classEditableQuery.getResultList();

		if(classEditableList != null) {
			for (int j=0; j<classEditableList.size();j++) {
				Object[] classEditable = (Object[]) classEditableList.get(j);
				String attribute = (String) classEditable[0];
				String date = (String) classEditable[1];
				String notEditable = (String) classEditable[2];

				// There is no break, so every entry with the same attribute and daytime receives
				// the flag; the cost is one full list scan per editable row.
				boolean found = false;
				for (ValidateConfig validateConfig: validateConfigs) {
					if (validateConfig.getAttribute().equalsIgnoreCase(attribute) && validateConfig.getDaytime().equalsIgnoreCase(date) ) {
						validateConfig.setNotEditable("Y".equalsIgnoreCase(notEditable));
						found = true;
					}
				}
				// An unmatched editable row becomes an entry with null limits and false
				// indicators, appended at the end. For example, entries (A,t1) and (A,t2) plus
				// editable rows (A,t2,'Y') and (B,t1,'N') give three entries, with A/t2 not
				// editable and a new B/t1 editable.
				if (!found) {
					ValidateConfig vc = new ValidateConfig(attribute, date);
					vc.setNotEditable("Y".equalsIgnoreCase(notEditable));
					validateConfigs.add(vc);
				}

			}
		}

		return validateConfigs;
	}

	/**
	 * This method fetches all object specific validation configurations for the provided class name from the database.
	 *
	 * @param className The class to fetch the configuration for
	 * @return A map containing, for each of the configured objects, the list of ValidateConfig entries for its attributes
	 */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Map<String, List<ValidateConfig>> fetchObjectValidation(String className) {
		Map<String, List<ValidateConfig>> objectValidations = new HashMap<String, List<ValidateConfig>>();
		List<ValidateConfig> attributes = null;
		
		if (log.isDebugEnabled()) {
			log.debug("Fetching object validation/editable configuration from database.");
		}
		
		Query objectValidationQuery = entityManager.createQuery(OBJECT_VALIDATION_SQL);
		if (log.isDebugEnabled()) {
			log.debug("About to execute the object validation config query: " + OBJECT_VALIDATION_SQL);
			log.debug("With parameter: " + className);
		}
		objectValidationQuery.setParameter("className", className);
		objectValidationQuery.setHint(hint, true);

		List<Object> objectValidationList = objectValidationQuery.getResultList();
		// Starts as null so the first row always fails the comparison below and opens a new group.
		String previousObjectId = null;
		
		if(objectValidationList != null) {
			for (int i=0;i<objectValidationList.size();i++) {
				Object[] objectValidationArray = (Object[]) objectValidationList.get(i);
				String objectId = (String) objectValidationArray[0];
				String attribute = (String) objectValidationArray[1];
				String date = (String) objectValidationArray[2];

				String warnMin = null;
				BigDecimal warnMinNumber = (BigDecimal) objectValidationArray[3];
				if (warnMinNumber != null) {
					warnMin = warnMinNumber.toString();
				}
				
				String warnMax = null;
				BigDecimal warnMaxNumber = (BigDecimal) objectValidationArray[4];
				if (warnMaxNumber != null) {
					warnMax = warnMaxNumber.toString();
				}
				
				String errorMin = null;
				BigDecimal errorMinNumber = (BigDecimal) objectValidationArray[6];
				if (errorMinNumber != null) {
					errorMin = errorMinNumber.toString();
				}
				
				String errorMax = null;
				BigDecimal errorMaxNumber = (BigDecimal) objectValidationArray[7];
				if (errorMaxNumber != null) {
					errorMax = errorMaxNumber.toString();
				}
				
				String warnPct = null;
				Double warnPctDouble = (Double) objectValidationArray[5];
				if (warnPctDouble != null) {
					warnPct = warnPctDouble.toString();
				}
				
				String errorMandInd = (String) objectValidationArray[8];
				String errorCondInd = (String) objectValidationArray[9];
				String eventRequired =(String) objectValidationArray[10];

				// Rows arrive sorted by object id, so a change from the previous row starts a new
				// list for that id. The comparison ignores case, so consecutive ids differing only
				// in case share the list stored under the first spelling.
				if (!objectId.equalsIgnoreCase(previousObjectId)) {
					// New object, add to object validation map
					attributes = new LinkedList<ValidateConfig>();
					objectValidations.put(objectId, attributes);
				}

				ValidateConfig validateConfig = new ValidateConfig(attribute, date, warnMin, warnMax, errorMin, errorMax, warnPct, errorMandInd, errorCondInd, eventRequired);
				// Never null here, because the first row always opens a group before it is added.
				attributes.add(validateConfig);
				previousObjectId = objectId;
			}
		}
		
		// Fetch the not editable from the other query and add missing entries
		Query objectEditableQuery = entityManager.createQuery(OBJECT_EDITABLE_SQL);
		if (log.isDebugEnabled()) {
			log.debug("About to execute the object editable config query: " + OBJECT_EDITABLE_SQL);
			log.debug("With parameter: " + className);
		}
		objectEditableQuery.setParameter("className", className);
		objectEditableQuery.setHint(hint, true);

		List<Object> objectEditableList = objectEditableQuery.getResultList();

		if(objectEditableList != null) {
			for (int i=0; i< objectEditableList.size();i++) {
				Object[] objectEditableArray = (Object[]) objectEditableList.get(i);
				
				String objectId = (String) objectEditableArray[0];
				String attribute = (String) objectEditableArray[1];
				String date = (String) objectEditableArray[2];
				String notEditable = (String) objectEditableArray[3];

				// This lookup uses the exact map key, so an editable row matches only when its
				// object id is spelled as it was stored by the grouping above.
				List<ValidateConfig> validateConfigs = objectValidations.get(objectId);
				
				boolean found = false;
				if (validateConfigs != null) {
					for (ValidateConfig validateConfig: validateConfigs) {
						if (validateConfig.getAttribute().equalsIgnoreCase(attribute) && validateConfig.getDaytime().equalsIgnoreCase(date) ) {
							validateConfig.setNotEditable("Y".equalsIgnoreCase(notEditable));
							found = true;
						}
					}
				}
				if (!found) {
					ValidateConfig vc = new ValidateConfig(attribute, date);
					vc.setNotEditable("Y".equalsIgnoreCase(notEditable));
					// Objects that have only editable rows get a fresh list, so the returned map
					// can hold ids absent from the validation query.
					if (validateConfigs == null) {
						validateConfigs = new LinkedList<>();
					}
					validateConfigs.add(vc);
					objectValidations.put(objectId, validateConfigs);
				}
			}
		}

		
		return objectValidations;
	}

	@Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void flushJPACache() {
        
		log.debug("Evicting query cache " + JNDI_APP_NAME);
        
        // The delegate is cast to a Hibernate Session, so this works only when Hibernate is the
        // JPA provider.
        Session session = (Session) entityManager.getDelegate();
        // Evicts every query-cache region of the session factory, not only this bean's queries, so
        // the next fetch for any class reads from the database again.
        session.getSessionFactory().getCache().evictQueryRegions();
        
    }
	
}
