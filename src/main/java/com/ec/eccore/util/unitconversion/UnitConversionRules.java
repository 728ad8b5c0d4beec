/*
 * Picks the conversion rule valid on a given day, trying the object-specific list before the
 * default list. Both lists must be sorted newest first, as loadEJB produces them.
 */
package com.ec.eccore.util.unitconversion;

import com.ec.eccore.util.date.DateHelper;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UnitConversionRules {
	private static Logger log = Logger.getLogger(UnitConversionRules.class);
	private List<ConvertRule> defaultRules;
	private Map<String, List<ConvertRule>> objectRules;

	//rules sorted with newest first!!!
	public UnitConversionRules(List<ConvertRule> defaultRules, Map<String, List<ConvertRule>> objectRules) {
		this.defaultRules = defaultRules;
		this.objectRules = objectRules;
	}


	public ConvertRule getVersion(String objectId, String daytime) throws UnitConversionException {

		// A null or empty daytime is replaced with today's date from DateHelper.
		if (daytime == null || "".equals(daytime)) {
			daytime = DateHelper.getToday();
		}

		ConvertRule rule = null;

		//First try to find a rule specific for this object
		if (!"".equals(objectId) && objectRules.containsKey(objectId)) {
			List<ConvertRule> rules = objectRules.get(objectId);
			for(ConvertRule currRule : rules) {
				// Daytimes are compared as strings; because the list is newest first, the first
				// rule not later than the requested day is the latest one in force.
				if (currRule.getDaytime().compareTo(daytime) <= 0) {
					rule = currRule;
					break;
				}
			}
			// If every rule for this object starts after the requested day, the search falls
			// through to the default rules.
			if (rule != null) {
				if (log.isDebugEnabled()) {
					log.debug("Using specific Object conversion rule ->" + rule.toString());
				}
				return rule;
			}
		}
		
		//Otherwise search in default collection
		for(ConvertRule currRule : defaultRules) {
			if (currRule.getDaytime().compareTo(daytime) <= 0) {
				rule = currRule;
				break;
			}
		}

		// The exception is thrown both when the default list is empty and when all of its rules
		// start after the requested day.
		if (rule == null) {
			throw new UnitConversionException("No conversion rule found for " + objectId + " : " + daytime);
		} else {
			return rule;
		}
	}

}
