package com.ec.eccore.util.unitconversion;

import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.customise.model.ejb.CustomiseProperty;
import com.ec.eccore.util.customise.model.ejb.CustomiseView;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;

/**
 * Units conversion class.
 */
public class UnitConversion {
    /**
     * The logger.
     */
    private static Logger log = Logger.getLogger(UnitConversion.class);
    
    /**
     * Separator equal
     */
    private static final String SEP_EQUAL = "=";

    /**
     * Separator semicolon
     */
    private static final String SEP_SEMI = ";";
    
    /**
     * The name of the cache
     */
    public static final String CACHE_NAME = "UnitConversion::RuleCache";

    /**
     * the conversion set that should be used for getting set from uom fields
     */
    private String convertionSet;

    /**
     * Selects class properties carrying a viewunit attribute; compiled once and shared by all
     * instances.
     */
    private static final XPath path = DocumentHelper.createXPath("/data/class/property[@viewunit]");
    
    /**
     * cache that holds all the rules
     * 
     * The key is pk for the table that holds all the unit conversion rules
     */
    private static Map<UnitConversionRulePK,UnitConversionRules> ruleCache = 
        CacheMgr.registerCacheableObject(new ConcurrentHashMap<UnitConversionRulePK,UnitConversionRules>(), CACHE_NAME);
    
    /**
     * constructor
     */   
    public UnitConversion() {
        
        // If the lookup fails the set stays null and decodeUom later returns any "set=value"
        // string unchanged.
        try {
        
            CustomiseView customiseView = CustomiseMgr.getCustomiseView();
        
            CustomiseProperty conversionSetProperty = customiseView.getProperty("/com/ec/eccore/util/unitconversion/set"); //$NON-NLS-1$
            // The set is read for the current date once, when the object is built, so one instance
            // keeps that set for its lifetime.
            convertionSet = conversionSetProperty.getValueString(new Date(new java.util.Date().getTime()));
        
            if(convertionSet  == null) {
                convertionSet = (String) conversionSetProperty.getDefaultValue();     
            }
        
        } catch (NamingException e) {
            log.warn(e.getMessage());       
        } catch (FinderException e) {
            log.warn(e.getMessage());         
        }
    
    }
    
    /**
     * Method to get the pk for the unit conversion table
     * 
     * @param dataUnit the unit that the data is stored in.
     * @param viewUnit the unit that the data will be presented in.
     * 
     * @return the pk for the db table.
     */
    private UnitConversionRulePK getUnitConversionRulePK(String dataUnit, String viewUnit) throws UnitConversionException {
        
        UnitConversionRulePK unitConversionRulePK = new UnitConversionRulePK();
        unitConversionRulePK.setDbPool(ECSessionContext.getSystemName());
        unitConversionRulePK.setFromUnit(dataUnit);
        unitConversionRulePK.setToUnit(viewUnit);
        
        return unitConversionRulePK;
    }

    /**
     * Convert a value from one unit to another.
     * 
     * Overloaded method for convert.
     * 
     * @param fromUnit The unit the value is in.
     * @param toUnit The unit the value should be converted to.
     * @param value The value that should be converted.
     * @return The converted value.
     * @throws UnitConversionException
     * @throws ParseException
     */
    public BigDecimal convert(String fromUnit, String toUnit, double value) throws UnitConversionException, ParseException {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055511151231257827...; rounding happens later in the rule.
        return convert(fromUnit, toUnit, new BigDecimal(value), null);
    }

    /**
     * Convert a value from one unit to another. 
     * 
     * Overloaded method for convert.
     * 
     * @param fromUnit The unit the value is in. 
     * @param toUnit The unit the value should be converted to.
     * @param value The value that should be converted.
     * @param isoDate The date for when the conversion value should be taken.
     * @return The converted value.
     * @throws UnitConversionException
     * @throws ParseException
     */
    public BigDecimal convert(String fromUnit, String toUnit, double value, String isoDate) throws UnitConversionException, ParseException {
        return convert(fromUnit, toUnit, new BigDecimal(value), isoDate);
    }

    /**
     * Convert a value from one unit to another. 
     * 
     * Overloaded method for convert.
     * 
     * @param fromUnit The unit the value is in. 
     * @param toUnit The unit the value should be converted to.
     * @param value The value that should be converted.
     * @return The converted value.
     * @throws UnitConversionException
     * @throws ParseException
     */
    public BigDecimal convert(String fromUnit, String toUnit, BigDecimal value) throws UnitConversionException, ParseException {
        return convert(fromUnit, toUnit, value, null);        
    }
    
    /**
     * Convert a value from one unit to another. 
     * 
     * Overloaded method for convert.
     * 
     * @param fromUnit The unit the value is in. 
     * @param toUnit The unit the value should be converted to.
     * @param value The value that should be converted.
     * @param isoDate The date for when the conversion value should be taken.
     * @return The converted value.
     * @throws UnitConversionException
     * @throws ParseException
     */
    public BigDecimal convert(String fromUnit, String toUnit, BigDecimal value, String isoDate) throws UnitConversionException, ParseException {
        return convert(fromUnit, toUnit, value, isoDate, null);
    }
    
    /**
     * Convert a value from one unit to another. 
     * 
     * Overloaded method for convert.
     * 
     * @param fromUnit The unit the value is in. 
     * @param toUnit The unit the value should be converted to.
     * @param value The value that should be converted.
     * @param isoDate The date for when the conversion value should be taken.
     * @param objectId the id of the object that is sent to the user exit.
     * @return The converted value.
     * @throws UnitConversionException
     */
    public BigDecimal convert(String fromUnit, String toUnit, BigDecimal value, String isoDate, String objectId) 
            throws UnitConversionException {

        // An empty unit is reported with NullPointerException, the same as null.
        if (fromUnit == null || fromUnit.equals("")) {
            throw new NullPointerException("Missing from unit");
        }

        if (toUnit == null || toUnit.equals("")) {
            throw new NullPointerException("Missing to unit");
        }
        
        // Equal units return the value untouched, with no rounding and no rule lookup.
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        
        if (log.isDebugEnabled())
            log.debug("About to convert value " + value + " in unit " + fromUnit +
                    " to unit " + toUnit + " for object id " + objectId + " and daytime " + isoDate);
        
        UnitConversionRulePK rulePK = getUnitConversionRulePK(fromUnit, toUnit);
        ConvertRule rule = getRule(rulePK, objectId, isoDate);
        BigDecimal newValue = rule.convertValue(value, objectId) ;
        return newValue;
    }
    
    /**
     * Gets the rule that best matches the given conversion values.
     * 
     * @param unitConversionRulePK
     *            value pk
     * @param objectId
     *            value object id
     * @param daytime
     *            date time
     * @return converts rule
     * @throws UnitConversionException
     */
    private ConvertRule getRule(UnitConversionRulePK unitConversionRulePK, String objectId, String daytime) 
    throws UnitConversionException {
        
        // Get-then-put is not atomic, so two threads may both load the same rules; the later put
        // wins, and both results come from the same load.
        UnitConversionRules rules = ruleCache.get(unitConversionRulePK);
        if (rules == null) {
            rules = loadRule(unitConversionRulePK);
            ruleCache.put(unitConversionRulePK, rules);
        }
        
        // The version is chosen by object id and daytime; the object id may be null.
        ConvertRule rule = rules.getVersion(objectId, daytime);
        
        return rule;
    }
    
    /**
     * Load the rule from the database.
     * 
     * @param unitConversionRulePK
     *            primary key
     * @return cached rule object.
     * @throws UnitConversionException
     */
    private UnitConversionRules loadRule(UnitConversionRulePK unitConversionRulePK) throws UnitConversionException {
        
        if (log.isDebugEnabled()) {
            log.debug("Loading UnitConversion for " + unitConversionRulePK.getFromUnit() + " -> " + unitConversionRulePK.getToUnit());
        }
        
        List<ConvertRule> defaultRules = new ArrayList<>();
        Map<String, List<ConvertRule>> objectRules = new HashMap<>();

        UnitConversionRuleEJB ruleBean = null;
        try {
            InitialContext init = new InitialContext();
            ruleBean = (UnitConversionRuleEJB) init.lookup(UnitConversionRuleEJB.JNDI_APP_NAME);
        } catch (EJBException e) {
            throw new UnitConversionException("Error converting value", e);
        } catch (NamingException e) {
            throw new UnitConversionException("Error converting value", e);
        }
        
        // The bean fills both lists: rules for all objects and rules keyed by object id.
        ruleBean.loadEJB(unitConversionRulePK, defaultRules, objectRules);

        UnitConversionRules rules = new UnitConversionRules(defaultRules, objectRules);
        
        return rules;
    }

    /**
     * Converts all occurrences of properties which have a viewunit attribute
     * and are from and to different units in the document This modifies the
     * document!
     * 
     * @param helper
     *            with xmlDocument
     * @throws ParseException
     * @throws UnitConversionException
     */

    public void convert(XMLFormatHelper helper) throws ParseException, UnitConversionException {
        if (helper == null) {
            throw new NullPointerException("XMLFormatHelper is null");
        }

        // Converts the object values in place, so calling this twice on the same document converts
        // them twice.
        List<Element> properties = path.selectNodes(helper.getDocument());
        
        for(Element property : properties) {

            String dataUnit = property.attributeValue("dataunit"); //$NON-NLS-1$
            // Properties without a data unit are left alone.
            if (dataUnit != null && dataUnit.length() > 0) {
                String name = property.attributeValue("name"); //$NON-NLS-1$
                String viewUnit = property.attributeValue("viewunit"); //$NON-NLS-1$

                if (viewUnit != null) {
                    if (!viewUnit.equals(dataUnit)) {
                        
                        if (log.isDebugEnabled())
                            log.debug("Convert from " + dataUnit + " to " + viewUnit);

                        UnitConversionRulePK rulePK = getUnitConversionRulePK(dataUnit, viewUnit);

                        // The name is put into the XPath as it stands, so a name with a quote
                        // breaks the expression.
                        XPath propertyPath = DocumentHelper
                                .createXPath("/data/object/property[@name='" + name + "']"); //$NON-NLS-1$ //$NON-NLS-2$
                        List<Element> objectProperties = propertyPath
                                .selectNodes(helper.getDocument());

                        for (Element objectProperty : objectProperties) {
                            String value = objectProperty
                                    .attributeValue("datavalue");
                            String isoDate = objectProperty
                                    .attributeValue("datadaytime");
                            String objectId = null;

                            // find the object id
                            Element objectIdElement = (Element) objectProperty
                                    .getParent().selectSingleNode("property[@name='OBJECT_ID']");
                            if (objectIdElement != null) {
                                objectId = objectIdElement
                                        .attributeValue("datavalue");
                            } else {
                                if (log.isTraceEnabled())
                                    log.trace("No object id element found. No special handling in unit conversion");
                            }

                            // Empty or missing values stay as they are; a non-numeric value throws
                            // NumberFormatException.
                            if (value != null && !value.equals("")) {
                                BigDecimal oldValue;
                                oldValue = new BigDecimal(value);

                                BigDecimal newValue = null;

                                ConvertRule rule = getRule(rulePK, objectId,
                                        isoDate);
                                newValue = rule.convertValue(oldValue,
                                        objectId);                                                

                                // toPlainString avoids exponent forms like 1E+3 in the document.
                                objectProperty.addAttribute("datavalue",
                                        newValue.toPlainString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a calendar instance from a iso 8601 date
     * 
     * @param isodate
     * @return a calendar instance
     * @throws ParseException
     */
    public static Calendar toCalendar(String isodate) throws ParseException {

        if (isodate == null) {
            throw new NullPointerException("Date is null");
        }

        // Only the format without zone or fraction is accepted; SimpleDateFormat ignores trailing
        // text after a match, and the default time zone is used.
        SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        java.util.Date currentdate = dd.parse(isodate);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(currentdate);

        return cal;
    }

    /**
     * Finds the property element with the name, starting from 'element'
     * 
     * @param element
     *            start
     * @param propertyName
     *            to find
     * @return found property
     */
    public Element findProperty(Element element, String propertyName) {
        
        if (element == null) {
            throw new NullPointerException("element is null");
        }

        if (propertyName == null) {
            throw new NullPointerException("propertyName is null");
        }

        Element property = null;

        List properties = element.selectNodes("property");
        Iterator it = properties.iterator();
        while (it.hasNext()) {
            property = (Element) it.next();
            String name = property.attributeValue("name");
            // A property without a name attribute raises NullPointerException here.
            if (name.equals(propertyName))
                break;
            // Reset so that when nothing matches the method returns null, not the last element
            // seen.
            property = null;
        }

        return property;
    }
    
    /**
     * Converts a "set=value" to value according to: "set" equals the users
     * conversionset the value is otherwise unchanged
     * 
     * 
     * @param uom
     * @return set=value decoded to the set for the user
     */
    public String decodeUom(String uom) {
        String newUom = null;

        if (uom == null)
            return null;

        // Form is "set=unit;set=unit"; a value with no '=' is taken as a plain unit.
        if (uom.indexOf(UnitConversion.SEP_EQUAL) >= 0) {
            // we have a uom with a conversion set--
            // figure out the conversion set and get the proper uom
            if (convertionSet == null) {
                log
                        .error("conversion set not found for this user " + uom);
                newUom = uom;
            } else {
                if (log.isDebugEnabled()) {
                    log
                            .debug("conversion set for user: " + convertionSet);
                }
                // The set name matches only at the start of an entry and directly before '=';
                // with set "A" and "BA=x;A=y" this yields "y".
                int start = (UnitConversion.SEP_SEMI + uom).indexOf(UnitConversion.SEP_SEMI
                        + convertionSet + UnitConversion.SEP_EQUAL);
                if (start >= 0) {
                    // Skips the set name and '=', then cuts at the next ';'; "S1=kg;S2=lb" with
                    // set S2 gives "lb".
                    newUom = uom.substring(start + convertionSet.length()
                            + UnitConversion.SEP_EQUAL.length());
                    int end = newUom.indexOf(UnitConversion.SEP_SEMI);
                    if (end >= 0) {
                        newUom = newUom.substring(0, end);
                    }
                } else {
                    log.error("Set, " + convertionSet
                            + ", not found in uom " + uom);
                    newUom = uom;
                }
            }
        } else {
            newUom = uom;
        }
        return newUom;
    }
}
