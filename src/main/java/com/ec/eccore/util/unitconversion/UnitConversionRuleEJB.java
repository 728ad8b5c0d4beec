/*
 * Loads the conversion rules for one from/to unit pair from two tables into collections the caller
 * supplies. loadEJB first fills a list of default rules and then a map of rule lists keyed by
 * object id. It gives every rule the same fallback precision, read once from a customise property
 * by getFallbackPrecision. Rows come back newest first, and UnitConversionRules.getVersion depends
 * on that order. The bean is stateless and open only to the WEB role.
 */
package com.ec.eccore.util.unitconversion;

import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.customise.model.ejb.CustomiseProperty;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
@LocalBean
@DeclareRoles("WEB")
@RolesAllowed("WEB")
public class UnitConversionRuleEJB {
	/**
	 * The global, application and module lookup paths for this bean; each ends with the simple
	 * class name.
	 */
	public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/"
			+ UnitConversionRuleEJB.class.getSimpleName();
	public static final String JNDI_APP_NAME = "java:app/frmw-core/" + UnitConversionRuleEJB.class.getSimpleName();
	public static final String JNDI_MODULE_NAME = "java:module/" + UnitConversionRuleEJB.class.getSimpleName();

	private static final Logger log = Logger.getLogger(UnitConversionRuleEJB.class);
	private static String hintName = "org.hibernate.cacheable";
	@PersistenceContext(unitName = "frmw-core")
	private EntityManager entityManager;

	@Resource
	private SessionContext ctx;

	/**
	 * Appends to the caller's list and map without clearing them first, so anything already in
	 * them stays alongside the newly loaded rules.
	 */
	public void loadEJB(UnitConversionRulePK unitConversionRulePK, List<ConvertRule> defaultRulesLoad,
			Map<String, List<ConvertRule>> objectRulesLoad) throws EJBException {

		if (log.isTraceEnabled()) {
			log.trace("Loading " + unitConversionRulePK.toString());
		}

		// Read once per call, so every rule built below carries the same fallback value.
		int fallbackPrecision = getFallbackPrecision();

		// When no direct row exists, reverse rows are inverted; e.g. a stored kg->lb row with
		// mult_fact 2.2 and add_numb 0 yields, for lb->kg, mult_fact 1/2.2, add_numb 0 and invert
		// 'Y'; precision and user exit are taken unchanged.
		String sqlDefault = "select daytime, mult_fact, add_numb, precision, use_ue, user_exit, 'N' as invert"
				+ " from CTRL_UNIT_CONVERSION where from_unit = :fromUnit and to_unit = :toUnit" + " union all "
				+ "select daytime, 1/mult_fact as multfact, -add_numb as addnumb, precision, use_ue, user_exit, 'Y' as invert"
				+ " from CTRL_UNIT_CONVERSION where from_unit = :toUnit and to_unit = :fromUnit"
				+ " and not exists (select 1 from CTRL_UNIT_CONVERSION where from_unit = :fromUnit and to_unit = :toUnit)"
				+ " order by daytime DESC";

		Query defaultQuery = entityManager.createNativeQuery(sqlDefault);
		if (log.isTraceEnabled()) {
			log.trace("Sql: " + sqlDefault);
		}
		defaultQuery.setParameter("fromUnit", unitConversionRulePK.getFromUnit());
		defaultQuery.setParameter("toUnit", unitConversionRulePK.getToUnit());
		List<Object[]> defaultResultList = defaultQuery.getResultList();

		// An empty result leaves defaultRulesLoad untouched, and the rule lookup then finds no
		// default rule.
		if (defaultResultList != null) {
			int defaultSize = defaultResultList.size();
			if (defaultSize != 0) {
				for (int i = 0; i < defaultSize; i++) {
					ConvertRule defaultRule = new ConvertRule();
					Object[] defaultResult = defaultResultList.get(i);
					// daytime:
					Timestamp dayTimeStamp = (Timestamp) defaultResult[0];
					// A null daytime leaves the rule's daytime unset.
					if (dayTimeStamp != null) {
						String dayTime = dayTimeStamp.toString();
						defaultRule.setDaytime(dayTime);
					}
					// multFact:
					BigDecimal multFact = (BigDecimal) defaultResult[1];
					if (multFact != null) {
						defaultRule.setMultFact(multFact);
					}
					// addNumb
					BigDecimal addNumb = (BigDecimal) defaultResult[2];
					// A missing add_numb becomes zero, so the rule is a pure multiplication.
					if (addNumb != null) {
						defaultRule.setAddNumb(addNumb);
					} else {
						defaultRule.setAddNumb(new BigDecimal(0.0));
					}
					// precision
					BigDecimal precision = (BigDecimal) defaultResult[3];
					defaultRule.setPrecision(precision);
					defaultRule.setFallbackPrecision(fallbackPrecision);
					// invert
					defaultRule.setInvert("Y".equals(String.valueOf(defaultResult[6])));
					// User-Exit:
					defaultRule.setUseUserExit("Y".equals(defaultResult[4]));
					defaultRule.setUserExit((String) defaultResult[5]);
					// The requested units are stored even for inverted rows, because their factors
					// have already been inverted in SQL to map the requested from-unit to the
					// requested to-unit.
					defaultRule.setFromUnit(unitConversionRulePK.getFromUnit());
					defaultRule.setToUnit(unitConversionRulePK.getToUnit());
					defaultRulesLoad.add(defaultRule);
				}
			}
		}

		// Object specific rules
		// object_id | daytime | mult_fact | add_numb | precision | use_ue | user_exit | invert
		String sqlObjects = "select object_id, daytime, mult_fact, add_numb, precision, use_ue, user_exit, 'N' "
				+ "as invert from CTRL_UNIT_OBJ_CONVERSION where from_unit = :fromUnit and to_unit = :toUnit "
				+ "union all select object_id, daytime, 1/mult_fact as multFact, -add_numb as addNumb, precision, "
				+ "use_ue, user_exit, 'Y' as invert from CTRL_UNIT_OBJ_CONVERSION r where from_unit = "
				+ ":toUnit and to_unit = :fromUnit "
				+ "and not exists (select 1 from CTRL_UNIT_OBJ_CONVERSION f where f.from_unit = :fromUnit and f.to_unit = :toUnit and f.object_id = r.object_id) "
				+ "order by object_id, daytime DESC";

		// The NOT EXISTS check is per object_id, so one object may get inverted rows while another
		// gets direct ones; ordering by object_id keeps each object's rows together, newest first.
		Query objectQuery = entityManager.createNativeQuery(sqlObjects);
		if (log.isTraceEnabled()) {
			log.trace("Sql for Objects: " + sqlObjects);
		}
		objectQuery.setParameter("fromUnit", unitConversionRulePK.getFromUnit());
		objectQuery.setParameter("toUnit", unitConversionRulePK.getToUnit());
		List<Object[]> objectList = objectQuery.getResultList();

		String currentObjectId = null;
		// Starts as an empty string so that the first row always opens a new list.
		String previousObjectId = "";
		List<ConvertRule> rules = null;

		if (objectList != null) {
			int objectSize = objectList.size();
			if (objectSize != 0) {
				for (int i = 0; i < objectSize; i++) {
					Object[] objectResult = objectList.get(i);
					currentObjectId = (String) objectResult[0];
					// A fresh list is stored whenever the id differs from the previous row; this
					// relies on the ORDER BY object_id, because an id that reappeared later would
					// replace its earlier list in the map.
					if (!currentObjectId.equals(previousObjectId)) {
						rules = new ArrayList<ConvertRule>();
						objectRulesLoad.put(currentObjectId, rules);
					}
					ConvertRule defaultRule = new ConvertRule();
					// daytime:
					Timestamp dayTimeStamp = (Timestamp) objectResult[1];
					if (dayTimeStamp != null) {
						defaultRule.setDaytime(dayTimeStamp.toString());
					}
					// multFact:
					defaultRule.setMultFact((BigDecimal) objectResult[2]);
					// addNumb
					defaultRule.setAddNumb((BigDecimal) ((objectResult[3]) == null ? new BigDecimal(0.0)
							: ((objectResult[3]))));
					// precision
					defaultRule.setPrecision((BigDecimal) objectResult[4]);
					defaultRule.setFallbackPrecision(fallbackPrecision);
					// invert
					defaultRule.setInvert("Y".equals(String.valueOf(objectResult[7])));
					// User-Exit:
					defaultRule.setUseUserExit("Y".equals(objectResult[5]));
					defaultRule.setUserExit((String) objectResult[6]);
					defaultRule.setFromUnit(unitConversionRulePK.getFromUnit());
					defaultRule.setToUnit(unitConversionRulePK.getToUnit());
					rules.add(defaultRule);
					previousObjectId = currentObjectId;
				}
			}
		}
	}

	/**
	 * Reads the property value valid today and truncates it to an int, e.g. 4.9 gives 4; if the
	 * lookup fails with a naming or finder error it logs a warning and returns 5.
	 */
	private int getFallbackPrecision() {
		try {
			final CustomiseProperty prop = CustomiseMgr.getCustomiseView()
					.getProperty("/com/ec/eccore/util/UnitConversion/FALLBACK_PRECISION");
			Double precision = prop.getValueDouble(new Date(new java.util.Date().getTime()));
			return precision.intValue();
		} catch (NamingException | FinderException e) {
			log.warn("Cannot find value of customiseproperty '"
					+ "/com/ec/eccore/util/UnitConversion/FALLBACK_PRECISION" + "', returning default 5");
			return 5;
		}
	}

}
