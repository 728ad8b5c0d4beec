/*
 * Resolves configured default values through CustomiseHelper and turns date codes into date
 * strings. Each lookup first builds a key from the caller's navigator key, then falls back to the
 * same suffix under the generic KEY prefix. The id getters never return null: a missing value
 * becomes "". getDate(String, String) finds a date code this way, then the private overload maps
 * it to a DateHelper date and can shift that date by a signed amount. addDefaultValues copies
 * "DefaultValues.<name>" arguments into the datavalue attributes of a dom4j document.
 */
package com.ec.eccore.util;

import com.ec.eccore.util.customise.model.ejb.CustomiseHelper;
import com.ec.eccore.util.date.DateHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Class supporting loading of default values
 *
 */
@SuppressWarnings("WeakerAccess")
public class DefaultValueHelper {
    /**
     * Path segment inserted between the navigator key and origin for nav model lookups.
     */
    private static final String NAVMODEL = "/navmodel/";
    private static final String GROUPMODEL = "/groupmodel/";
    private static final Logger log = Logger.getLogger(DefaultValueHelper.class);
    public static final String KEY_ADD = "defaultvalue";
    /**
     * Resolves to "/com/ec/eccommon/genericmodel/navigator/defaultvalue" and is the prefix for
     * every fallback lookup.
     */
    public static final String KEY =  "/com/ec/eccommon/genericmodel/navigator/" + KEY_ADD;

    /**
     * Finds the default value for a given group model.
     */
    public static String getGroupModelDefaultObjectIds(String navigatorKey, String groupModel, String origin, String user) {
        // Only "Y" in any case sets the flag; "N", null or anything else gives false, and the flag
        // is passed straight to every lookup.
        boolean showUser = "Y".equalsIgnoreCase(user);
        log.debug("Attempting to resolve group model navigator default ids by running getValueFromCustomise with the following input: " + navigatorKey + GROUPMODEL + origin);
        // Navigator-specific key, e.g. navigatorKey "nav" and origin "o" give "nav/groupmodel/o".
        String ids = CustomiseHelper.getValueFromCustomise(navigatorKey + GROUPMODEL + origin, "USER", showUser);
        // Both null and "" count as not found, so an empty configured value also falls through to
        // the KEY-based path.
        if (StringUtils.isEmpty(ids)) {
            if (log.isDebugEnabled()) {
                log.debug("The first attempt was unsuccesful, second attempt with  input: "+KEY+GROUPMODEL + origin);
            }
            ids = CustomiseHelper.getValueFromCustomise(KEY+GROUPMODEL + origin, "USER", showUser);
        }
        // Only the second lookup can still leave null here.
        if (ids == null) {
            ids = "";
        }
        return ids;
    }

    /**
     * Finds default object ids for a nav model with the same first two lookups as the group model
     * method, plus a third built from navModel and the last path segment of origin.
     */
    public static String getNavModelDefaultObjectIds(String navigatorKey, String navModel, String origin, String user) {
        boolean showUser = "Y".equalsIgnoreCase(user);
        if (log.isDebugEnabled()) {
            log.debug("Attempting to resolve nav model navigator default ids by running getValueFromCustomise with the following input: " + navigatorKey + NAVMODEL + origin);
        }
        String ids = CustomiseHelper.getValueFromCustomise(navigatorKey + NAVMODEL + origin, "USER", showUser);
        // Falls back to KEY + "/navmodel/" + origin when the navigator-specific value is null or
        // empty.
        if (StringUtils.isEmpty(ids)) {
            if (log.isDebugEnabled()) {
                log.debug("The first attempt was unsuccesful, second attempt with  input: "+KEY+NAVMODEL + origin);
            }
            ids = CustomiseHelper.getValueFromCustomise(KEY+NAVMODEL + origin, "USER", showUser);
        }
        if (StringUtils.isEmpty(ids) && origin.lastIndexOf("/") >= 0) {
            // The third step runs only when origin contains "/"; otherwise an empty result follows. A
            // null origin only fails at this third step, because the earlier concatenations turn
            // it into "null". The segment keeps its leading slash and is used twice: origin
            // "a/b/c" with navModel "m" gives KEY + "/navmodel/m/c/c".
            String tempOrigin = origin.substring(origin.lastIndexOf("/"), origin.length());
            String newKey = KEY+NAVMODEL + navModel + tempOrigin + tempOrigin;
            if (log.isDebugEnabled()) {
                log.debug("The second attempt was unsuccesful, third attempt with  input: "+newKey);
            }
            ids = CustomiseHelper.getValueFromCustomise(newKey, "USER", showUser);
        }
        // The third step may be skipped or may also return null, so this keeps the result
        // non-null.
        if (ids == null) {
            ids = "";
        }
        return ids;
    }

    /**
     * Finds the default object id for an object type: first navigatorKey + "/defaultvalue/" +
     * objectType, then KEY + "/" + objectType.
     */
    public static String getDefaultClassObjectId(String objectType, String navigatorKey, String user) {
        String defaultObjectId;
        // Same "Y" rule as the other id getters.
        boolean showUser = "Y".equalsIgnoreCase(user);

        log.debug("Attempting to resolve object default id by running getValueFromCustomise with the following input: " + navigatorKey + "/" + KEY_ADD + "/object/" + objectType);
        defaultObjectId = CustomiseHelper.getValueFromCustomise(navigatorKey + "/" + KEY_ADD + "/" + objectType, "USER", showUser);

        // Null and empty are treated alike, as in the other getters.
        if (defaultObjectId == null || "".equals(defaultObjectId)) {
            log.debug("The first attempt was unsuccesful, second attempt with  input: "+KEY+"/object/" + objectType);
            defaultObjectId = CustomiseHelper.getValueFromCustomise(KEY+"/" + objectType, "USER", showUser);
        }

        if (defaultObjectId == null) {
            defaultObjectId = "";
        }
        return defaultObjectId;
    }

    /**
     * Single lookup under navigatorKey + "/defaultvalue/" + key, using the one-argument lookup
     * with no user flag and no KEY fallback; null becomes "".
     */
    public static String getDefaultValue(String key, String navigatorKey) {
        String defaultValue = CustomiseHelper.getValueFromCustomise(navigatorKey + "/" + KEY_ADD + "/" + key);
        if (defaultValue == null) {
            defaultValue = "";
        }
        return defaultValue;
    }

    /**
     * Parses a date value from a date code
     *
     * @param dateCode Date code which may be extended with a modifier and modifier type
     * @param navigatorKey Navigator key used to retrieve date code definition from customization
     */
    public static String getDate(String dateCode, String navigatorKey) {
        // Looks up what the date code stands for, e.g. dateCode "from" under navigator "nav" reads
        // "nav/defaultvalue/from".
        String code = CustomiseHelper.getValueFromCustomise(navigatorKey + "/" + KEY_ADD + "/" + dateCode);
        if (StringUtils.isEmpty(code)) {
            code = CustomiseHelper.getValueFromCustomise(KEY+"/"+dateCode);
        }
        // If both lookups return null, the overload logs a warning and returns "".
        return getDate(code);
    }

    /**
     * Overwrites the datavalue of each object property with the matching default value from the arguments.
     *
     * @param args Object containing argument map
     */
    public static void addDefaultValues(Document data, Map args) {
        if (log.isDebugEnabled()) {
            log.debug("AddDefaultValues transform started");
            Set<Map.Entry<String, Object>> argEntrySet = args.entrySet();
            for (Map.Entry<String, Object> entry : argEntrySet) {
                log.debug("Found arg '"+entry.getKey()+"' value '"+entry.getValue()+"'");
            }
        }
        int numChanged = 0;
        // Only object elements directly under the root "data" element are visited, and within each
        // only direct "property" children.
        List objects = data.selectNodes("/data/object");
        for (Iterator objectIt = objects.iterator(); objectIt.hasNext();) {
            Element objectElement = (Element) objectIt.next();
            List propList = objectElement.selectNodes("property");
            for (Iterator propIt = propList.iterator(); propIt.hasNext();) {
                Element propElement = (Element) propIt.next();
                String propName = propElement.attributeValue("name");
                if (log.isDebugEnabled()) {
                    log.debug("Found property with name = '"+propName+"'");
                }

                // Always override datavalue with default value if found
                Object defValueObj = args.get("DefaultValues."+propName);
                String defValue = defValueObj == null ? null : defValueObj.toString();
                // A missing or empty argument leaves the existing datavalue untouched; a non-empty
                // one replaces any existing attribute value.
                if (defValue != null && defValue.length() > 0) {
                    // set new datavalue
                    propElement.addAttribute("datavalue", defValue);
                    if (log.isDebugEnabled()) {
                        log.debug("Overwrote datavalue for property '"+propName+"' with value '"+defValue+"'");
                    }
                    // Counts overwritten properties, only for the closing debug message.
                    numChanged++;
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("AddDefaultValues transform completed, " + numChanged + " elements changed.");
        }
    }

    /**
     * Resolves a date code, optionally extended with ":modifier:type", to a date string.
     * Unsupported codes are returned unchanged; a null code gives an empty string.
     */
    private static String getDate(String dataValue) {
        // Reached when neither customisation lookup found a code.
        if (dataValue == null) {
            log.warn("dateCode is null");
            return "";
        }

        // Defaults mean no shift, in days, unless the code carries a valid modifier.
        int dateModifier = 0;
        int modifierType = Calendar.DAY_OF_MONTH;

        // A string with a colon that DateHelper accepts as ISO is left whole, so it reaches the
        // switch unchanged and is returned as it is.
        if (dataValue.contains(":") && !DateHelper.validateIso(dataValue)) {
            if (log.isDebugEnabled()) {
                log.debug("Parsing date code with modifier: " + dataValue);
            }

            // "TODAY:-1:MONTHS" splits into "TODAY", "-1" and "MONTHS", giving code "TODAY",
            // modifier -1 and unit MONTH; a fourth part is ignored.
            String[] dateCodeSplit = dataValue.split(":");
            dataValue = dateCodeSplit[0];
            if (dateCodeSplit.length > 1) {
                // All whitespace is removed first, so " - 2 " becomes "-2".
                String modifierText = dateCodeSplit[1].replaceAll("\\s", "");
                if (modifierText.length() > 0) {
                    try {
                        // BigDecimal accepts decimals and intValue truncates them, so "1.7" gives
                        // 1; values beyond int range lose their high-order bits.
                        BigDecimal numericModifier = new BigDecimal(modifierText);
                        dateModifier = numericModifier.intValue();
                    } catch (NumberFormatException e) {
                        log.warn("Unparsable date modifier \"" + modifierText + "\" for date code " + dataValue +
                                ". Modifier must be a numeric value. Date will not be adjusted.", e);
                    }

                    // The unit is read only when the modifier text was non-empty; matching is
                    // case-sensitive, so "days" logs a warning and stays DAY_OF_MONTH.
                    if (dateCodeSplit.length > 2) {
                        String modifierTypeText = dateCodeSplit[2];
                        if ("DAYS".equals(modifierTypeText)) {
                            modifierType = Calendar.DAY_OF_MONTH;
                        } else if ("MONTHS".equals(modifierTypeText)) {
                            modifierType = Calendar.MONTH;
                        } else if ("YEARS".equals(modifierTypeText)) {
                            modifierType = Calendar.YEAR;
                        } else {
                            log.warn("Date modifier type \"" + modifierTypeText + "\" is unsupported - defaulting to DAYS.");
                        }
                    }
                }
            }
        }

        // Codes must match exactly, in upper case; each case takes a base date from DateHelper and
        // applies the parsed shift.
        switch (dataValue) {
            case "YESTERDAY":
                return getModifiedDate(DateHelper.getYesterday(), dateModifier, modifierType);
            case "TODAY":
                return getModifiedDate(DateHelper.getToday(), dateModifier, modifierType);
            case "FIRST_OF_MONTH":
                return getModifiedDate(DateHelper.getFirstOfMonth(), dateModifier, modifierType);
            case "FIRST_NEXT_MONTH":
                return getModifiedDate(DateHelper.getFirstOfNextMonth(), dateModifier, modifierType);
            case "LAST_OF_MONTH":
                return getModifiedDate(DateHelper.getLastOfMonth(), dateModifier, modifierType);
            case "LAST_OF_NEXT_MONTH":
                return getModifiedDate(DateHelper.getLastOfNextMonth(), dateModifier, modifierType);
            case "FIRST_OF_PREV_MONTH":
                return getModifiedDate(DateHelper.getFirstOfPreviousMonth(), dateModifier, modifierType);
            case "LAST_OF_PREV_MONTH":
                return getModifiedDate(DateHelper.getLastOfPreviousMonth(), dateModifier, modifierType);
            case "PREV_3_MONTH":
                return getModifiedDate(DateHelper.getPreviousThreeMonth(), dateModifier, modifierType);
            case "FIRST_OF_YEAR":
                return getModifiedDate(DateHelper.getFirstOfYear(), dateModifier, modifierType);
            case "LAST_OF_YEAR":
                return getModifiedDate(DateHelper.getLastOfYear(), dateModifier, modifierType);
            case "FIRST_OF_LAST_YEAR":
                return getModifiedDate(DateHelper.getFirstOfLastYear(), dateModifier, modifierType);
            case "FIRST_OF_NEXT_YEAR":
                return getModifiedDate(DateHelper.getFirstOfNextYear(), dateModifier, modifierType);
            case "TOMORROW":
                return getModifiedDate(DateHelper.getTomorrow(), dateModifier, modifierType);
            case "LAST_YEAR":
                return getModifiedDate(DateHelper.getLastYear(), dateModifier, modifierType);
            case "NEXT_YEAR":
                return getModifiedDate(DateHelper.getNextYear(), dateModifier, modifierType);
            case "MONDAY":
                return getModifiedDate(DateHelper.getMonday(), dateModifier, modifierType);
        }
        
        // Unknown codes and ISO dates are returned as they are, and any parsed modifier is
        // dropped.
        log.info("Date Code is not supported: " + dataValue+". Value displayed");
        return dataValue;
    }

    /**
     * Shifts the base date by dateModifier units of the Calendar field modifierType.
     */
    private static String getModifiedDate(String date, int dateModifier, int modifierType) {
        // A zero shift skips parsing entirely, so the base string is returned as DateHelper
        // produced it.
        if (dateModifier != 0) {
            try {
                return DateHelper.getRelativeDate(date, dateModifier, modifierType);
            } catch (ParseException e) {
                // On a parse failure the unshifted base date is returned instead of an error.
                log.error("Unparsable date: " + date, e);
            }
        }
        return date;
    }
}
