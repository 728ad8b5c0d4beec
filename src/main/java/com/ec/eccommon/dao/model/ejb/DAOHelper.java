/*
 * Static helpers for the DAO layer. They map column type names to java.sql.Types codes and back,
 * and convert date text between ISO form and database text form. They also build and split object
 * ids, using DAOXMLObjectKey and the key properties of a class, and set the database session user.
 * A caller typically builds an ordered list of DAOColValue entries with addValue, then calls
 * setValues to bind them to a PreparedStatement, converting numbers from the view unit to the data
 * unit on the way. No mutable state is shared; the class holds only a logger and constant SQL
 * text.
 */
package com.ec.eccommon.dao.model.ejb;

import com.ec.eccommon.dao.model.ejb.ecdb.DAOClass;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOColValue;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOProperty;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOXMLObjectKey;
import com.ec.eccommon.dao.model.ejb.ecdb.DaoMetaClassEJB;
import com.ec.eccommon.dao.model.ejb.presentation.CustomPresentationSyntaxHelper;
import com.ec.eccommon.dao.model.ejb.util.DAO;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.session.ECSessionContextException;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.unitconversion.UnitConversion;
import com.ec.eccore.util.unitconversion.UnitConversionException;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.math.BigDecimal;
import java.security.Principal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.EJBException;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class DAOHelper {
    private static final Logger log = Logger.getLogger(DAOHelper.class);
    /**
     * Format mask in database notation (HH24, MI), not a SimpleDateFormat pattern; the Java
     * parsing below uses its own pattern.
     */
    public static final String DB_DATETIME_FORMAT = "YYYY-MM-DD HH24:MI:SS";
    public static final String SIGN = "$";
    public static final String CONF_TYPE_STANDARD = "EC_STANDARD_DB";
    public static final String CONF_TYPE_ENERGYX = "ENERGYX_DB";

    /**
     * Every query below takes its class name or data class as a positional ? parameter, bound by
     * the caller.
     */
    public static final String SQL_ATTRIBUTES = "SELECT\t* " +
            "FROM \tCLASSES_ATTRIBUTE " +
            "WHERE CLASS_NAME = ? ORDER BY SORT_ORDER";
    public static final String SQL_PARENT_CLASS = "Select *" +
            "\tFrom CLASSES" +
            "\t\t\t\t" +
            "Where CLASS_NAME = ? \t\t";
    public static final String SQL_DATA_CLASSES = "Select * From CLASSES" +
            "\t\t\t\t" +
            "Where DATA_CLASS = ? \t\t";
    /**
     * Unlike SQL_PARENT_CLASS, this matches only rows with no DATA_CLASS set.
     */
    public static final String SQL_CLASS = "Select * From CLASSES" +
            "\t\t\t\t" +
            "Where CLASS_NAME = ? \t\t" +
            "AND DATA_CLASS is null";
    public static final String SQL_REL_TO_CLASS = "Select * From CLASSES_RELATION" +
            "\t\t\t\t" +
            "Where FROM_CLASS = ? \t\t";
    public static final String SQL_REL_ATTRIBUTES = "Select * From CLASSES_RELATION_ATTRIBUTE Where " +
            "FROM_CLASS = ? \t\t and TO_CLASS = ?  and ROLE_NAME = ?";
    public static final String SQL_DATA_CLASS = "Select DATA_CLASS" +
            "\t\t\tFrom CLASSES" +
            "\t\t\t\t" +
            "Where CLASS_NAME = ? \t\t";
    public static final String SQL_ATTRIBUTE_DETAIL = "Select *" +
            "\t\t\tFrom CLASSES_ATTRIBUTE_DETAIL" +
            "\tWhere CLASS_NAME = ? \t\t";
    public static final String SQL_CLASS_DETAIL = "Select *" +
            "\t\t\tFrom CLASSES_CLASS_DETAIL" +
            "\tWhere CLASS_NAME = ? \t\t";


    /**
     * Evaluates to 19, the length of text in the form yyyy-MM-dd HH:mm:ss without fractional
     * seconds.
     */
    public static final int SQL_DATETIME_STRING_LENGTH = "2003-01-01 00:00:00".length();

    /**
     * Only static members, so instances are never created.
     */
    private DAOHelper() {
    }

    /**
     * Converts datatype which is a string to a int representing the type.
     *
     * @param dataType - as specified in DAOColValue.
     * @return int - type as specified in java.sql.Types
     */
    public static int getDataType(String dataType) {
        // The initial value is always overwritten below; unknown names fall through to VARCHAR,
        // and BOOLEAN is also stored as VARCHAR.
        int type = Types.VARCHAR;
        if ((dataType == null) || "".equals(dataType)) {
            // Null and empty names are rejected rather than defaulted, because they signal missing
            // COLUMN_TYPE metadata.
            throw new NullPointerException("Datatype is null. Check column COLUMN_TYPE in DB");
        } else {
            if ("STRING".equals(dataType)) {
                type = Types.VARCHAR;
            } else if ("BOOLEAN".equals(dataType)) {
                type = Types.VARCHAR;
            } else if ("NUMBER".equals(dataType)) {
                type = Types.DOUBLE;
            } else if ("INTEGER".equals(dataType)) {
                type = Types.INTEGER;
            } else if ("FLOAT".equals(dataType)) {
                type = Types.FLOAT;
            } else if ("DATE".equals(dataType)) {
                type = Types.DATE;
            } else {
                type = Types.VARCHAR;
            }
            return type;
        }
    }

    /**
     * Reverse mapping, which is not symmetric with getDataType: NUMBER becomes DOUBLE there, and
     * DOUBLE comes back here as FLOAT, not NUMBER; any unrecognised code becomes STRING.
     */
    public static String getDataTypeAsString(int dataType) {
        String type = null;
        if (dataType == Types.VARCHAR) {
            type = "STRING";
        } else if (dataType == Types.DOUBLE) {
            type = "FLOAT";
        } else if (dataType == Types.INTEGER) {
            type = "INTEGER";
        } else if (dataType == Types.FLOAT) {
            type = "FLOAT";
        } else if (dataType == Types.DATE) {
            type = "DATE";
        } else {
            type = "STRING";
        }
        return type;
    }

    /**
     * Replaces every non-overlapping occurrence of oldSub, scanning left to right; for example
     * replaceString("a$b$", "$", "x") finds positions 1 and 3 and returns "axbx". str and oldSub
     * must be non-null.
     */
    public static String replaceString(String str, String oldSub, String newSub) {
        StringBuilder newSB = new StringBuilder();
        int iPos = 0;
        int iPrevPos = 0;
        while (true) {
            // Locate occurrence of old substring
            iPos = str.indexOf(oldSub, iPrevPos);
            if (iPos > -1) {
                // Append everything up to but not including old substring
                // also append new substring
                newSB.append(str, iPrevPos, iPos);
                newSB.append(newSub);
                // Resume the search just past the replaced text, so newSub is never itself
                // searched and cannot cause repeated replacement.
                iPrevPos = iPos + oldSub.length();
            } else {
                //Append everything the last substring to the end...
                newSB.append(str.substring(iPrevPos));
                break;
            }
        }
        return newSB.toString();
    }

    /**
     * Expects en ISO date string input and transforms it to #YYYY-MM-DD HH:MM:SS#.
     * E.g. 2005-07-17T22:00:00-00:00
     * If the input is null the current date and time is returned.
     *
     * @param isoDate
     * @throws ParseException if date cannot be parsed
     * @return String
     */
    public static String parseToDbDate(String isoDate) throws ParseException, DAOException {
        String date = null;
        if (isoDate != null) {
            // Turns the ISO separator into a space so the text matches the pattern below; the
            // example in the doc comment becomes "2005-07-17 22:00:00-00:00".
            isoDate = isoDate.replace('T', ' ');

            // Test if isoDate is correct.
            String format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);

            // Parsing serves only as validation: a malformed input throws ParseException. Trailing
            // text such as the offset is ignored by parse, and the result is taken directly from
            // the string.
            Date testDate = dateFormat.parse(isoDate);
            Calendar cal = new GregorianCalendar();
            cal.setTime(testDate);
            // Keeps the first 19 characters, date and time only, which drops the offset; the
            // example yields "2005-07-17 22:00:00".
            date = isoDate.substring(0, 19);
        } else {
            Calendar cal = Calendar.getInstance();
            // The fields are concatenated without zero padding, so a single-digit month, day,
            // hour, minute or second appears as one digit here.
            date = (cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE));
            date = date + " " + (cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND));
        }
        return date;
    }

    /**
     * Input must be at least 10 characters long, and at least 19 if it is longer than 10, or
     * substring throws; for example "2005-07-17 22:00:00.0" becomes "2005-07-17T22:00:00".
     */
    public static String parseToIsoDate(String dbDate) throws ParseException {
        // Convert db date yyyy-mm-dd hh:mm:ss -> yyyy-mm-ddThh:mm:ss, dropping any fractional seconds
        if (dbDate == null) {
            throw new NullPointerException("Date  is null");
        } else {
            StringBuilder date = new StringBuilder(dbDate.substring(0, 10));
            if (dbDate.length() > 10) {
                date.append("T").append(dbDate.substring(11, 19));
            } else {
                date.append("T00:00:00");
            }
            // Dotted dates such as "2005.07.17" are normalised to dashes; the time part never
            // contains dots after the substring above, so only the date is affected.
            String dateTxt = date.toString().replace('.', '-');
            return dateTxt;
        }
    }


    /**
     * Returns null when either part is missing, rather than defaulting the time.
     */
    public static String parseToIsoDate(java.sql.Date date, Time time) throws ParseException {
        if (date != null && time != null) {
            // java.sql.Date and Time render as yyyy-mm-dd and hh:mm:ss, so the joined text is
            // normally exactly 19 characters and the truncation below is not reached.
            String isoDate = date + "T" + time;
            if (isoDate.length() > SQL_DATETIME_STRING_LENGTH) {
                isoDate = isoDate.substring(0, SQL_DATETIME_STRING_LENGTH - 1);
            }
            return isoDate;
        } else {
            return null;
        }
    }

    /**
     * A null calendar means "now".
     */
    public static String convertCalendarToISO(Calendar date) {
        if (date == null) {
            date = Calendar.getInstance();
        }
        // The formatter uses the JVM default time zone, and "+00:00" is literal text appended to
        // every result whatever that zone is.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00");
        return df.format(date.getTime());
    }

    /**
     * Parses an object id into the list of its key values.
     *
     * @param id String
     * @return List
     * @throws NullPointerException if id is null
     */
    public static List getId(String id) {
        if (id == null) {
            throw new NullPointerException("Id is null");
        } else {
            // The two getId overloads are inverses: parse splits an id string into its ordered key
            // values, and the List overload rebuilds the string from them.
            DAOXMLObjectKey objectKey = DAOXMLObjectKey.parse(id);
            return objectKey.getKeyList();
        }
    }

    /**
     * Expects a List as input containing the key values as returned from getId(String id).
     *
     * @param parsedId as returned from @see getId(String id)
     * @return String return a string representing the id as expected by the DAO
     * @throws NullPointerException if parsedId is null
     */
    public static String getId(List parsedId) {
        if (parsedId == null) {
            throw new NullPointerException("parsedId is null");
        } else {
            DAOXMLObjectKey objectKey = new DAOXMLObjectKey();
            objectKey.addAll(parsedId);
            return objectKey.toString();
        }
    }

    /**
     * Returns a map with all "<property>" child elements of the given element,
     * keyed by their name attribute. If element is null then an empty map is returned.
     *
     * @param element
     * @return Map
     */
    public static Map getPropertyMap(Element element) {
        // Duplicate name attributes keep only the last element; an element without a name
        // attribute is stored under a null key.
        Map<String, Element> map = new HashMap<String, Element>();
        if (element != null) {
            List properties = element.selectNodes("property");
            Iterator it = properties.iterator();
            while (it.hasNext()) {
                Element property = (Element) it.next();
                String name = property.attributeValue("name");
                map.put(name, property);
            }
        }
        return map;
    }

    /**
     * Sets the USERNAME session parameter through a stored procedure call. When isNull is true it
     * clears the parameter using a NULL literal, so no placeholder is bound. The user id comes
     * from the caller principal through ECSessionContext.
     */
    public static void setDbSessionUser(Connection conn, SessionContext ctx, boolean isNull)
            throws SQLException, NamingException {
        String user = null;
        Principal principal = ctx.getCallerPrincipal();
        if (principal != null) {
            user = ECSessionContext.getUserId(principal.getName());
        }

        String sql = null;
        if (isNull) {
            sql = "call ecdp_user_session.SETUSERSESSIONPARAMETER('USERNAME',NULL)";
        } else {
            sql = "call ecdp_user_session.SETUSERSESSIONPARAMETER('USERNAME',?)";
        }

        CallableStatement cstmt = null;
        Connection currentConn = null;
        try {
            // Reuses the caller's connection only while it is open; otherwise a new connection is
            // opened for the caller principal.
            if ((conn != null) && (!conn.isClosed())) {
                currentConn = conn;
            } else if ((conn == null) || (conn.isClosed())) {
                currentConn = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
            }

            if (log.isDebugEnabled()) {
                log.debug("setting DB session user: " + sql);
            }
            // Braces turn the text into JDBC call escape syntax for a CallableStatement.
            cstmt = currentConn.prepareCall("{" + sql + "}");
            if (!isNull) {
                cstmt.setString(1, String.valueOf(user));
            }
            cstmt.execute();
        } finally {
            // Only close the connection if it was opened here
            if (currentConn == null || currentConn == conn) {
                ConnectionFactory.cleanUp(cstmt, null);
            } else {
                ConnectionFactory.cleanUp(currentConn, cstmt, null);
            }
        }
    }

    /**
     * Linear, case-insensitive search that returns the first matching value, or null if no entry
     * has that property.
     */
    private static String findValue(List<DAOColValue> sortedValues, String propertyName) {
        String value = null;
        Iterator<DAOColValue> it = sortedValues.iterator();
        while (it.hasNext()) {
            DAOColValue values = it.next();
            if (values.getProperty().equalsIgnoreCase(propertyName)) {
                value = values.getValue();
                break;
            }
        }
        return value;
    }

    /**
     * Method which adds a DAOColValue with property, value, numeric datatype and view unit to the list
     *
     * @param values   - List of values
     * @param property - property name i.e. key
     * @param value    - value as String
     * @param datatype - numeric value as specified in java.sql.Types
     * @param viewUnit - unit the value is given in
     */
    public static void addValue(List<DAOColValue> values, String property, String value, int datatype, String viewUnit) {
        // List order matters: setValues binds entries to placeholders in the order they were
        // added.
        DAOColValue val = new DAOColValue(property, value, datatype, viewUnit);
        values.add(val);
    }

    public static void addValue(List<DAOColValue> values, String property, String value, int datatype) {
        addValue(values, property, value, datatype, null);
    }

    public static void setValues(PreparedStatement ps, List sortedValues)
            throws ParseException, SQLException, DAOException, UnitConversionException {
        setValues(ps, sortedValues, null, null);
    }

    public static void setValues(PreparedStatement ps, List sortedValues, Element classElement)
            throws ParseException, SQLException, DAOException, UnitConversionException {
        setValues(ps, sortedValues, classElement, null);
    }

    public static void setValues(PreparedStatement ps, List sortedValues, DAOClass daoClass)
            throws ParseException, SQLException, DAOException, UnitConversionException {
        setValues(ps, sortedValues, null, daoClass);
    }

    /**
     * Binds each DAOColValue to the next placeholder, starting at JDBC position 1. For example,
     * the list [NAME VARCHAR "x", DAYTIME DATE "", VALUE DOUBLE "1.5"] binds setString(1),
     * setNull(2, DATE) and setBigDecimal(3, 1.5), provided no unit conversion applies.
     * classElement and daoClass may both be null, in which case no conversion happens unless a
     * value carries its own view unit.
     */
    public static void setValues(PreparedStatement ps, List sortedValues, Element classElement, DAOClass daoClass)
            throws ParseException, SQLException, DAOException, UnitConversionException {
        int count = 1; // Keep track of position to set value on
        // One converter is shared by all values in a single call.
        UnitConversion converter = new UnitConversion();
        boolean isDebug = log.isDebugEnabled();

        Iterator it = sortedValues.iterator();
        while (it.hasNext()) {
            DAOColValue values = (DAOColValue) it.next();
            String propertyName = values.getProperty();
            int datatype = values.getDatatype();
            String value = values.getValue();
            if (isDebug) {
                log.debug("Setting value [" + value + "] on position " + count + " for property " + propertyName);
            }

            switch (datatype) {

                case Types.VARCHAR:
                    // Strings are bound as given, including null and the empty string.
                    ps.setString(count, value);
                    break;
                case Types.DATE: {
                    if ((value == null) || ("".equals(value))) {
                        ps.setNull(count, Types.DATE);
                    } else {
                        // Non-empty dates are bound as text, so the database must accept the
                        // string format the caller supplied.
                        ps.setString(count, value);
                    }
                    break;
                }
                case Types.FLOAT:
                case Types.INTEGER:
                case Types.DOUBLE:
                    if ((value == null) || ("".equals(value))) {
                        // Empty numbers bind as NULL of type FLOAT, whichever of the three numeric
                        // types was declared.
                        ps.setNull(count, Types.FLOAT);
                    } else {
                        String dataUnit = null;
                        String viewUnit = null;
                        if (classElement != null) {
                            // First source of units: the class element's property attributes. The
                            // property name is inserted into the XPath inside single quotes.
                            Element property = (Element) classElement.selectSingleNode("property[@name='" + propertyName + "']");
                            if (property != null) {
                                dataUnit = property.attributeValue("dataunit");
                                viewUnit = property.attributeValue("viewunit");
                            }
                        }
                        // The DAOClass metadata is only a fallback for the data unit; the view
                        // unit never comes from it.
                        if (dataUnit == null && daoClass != null) {
                            DAOProperty daoProperty = daoClass.getProperty(propertyName);
                            if (daoProperty != null) {
                                dataUnit = daoProperty.getAttributeValue("dataunit");
                            }
                        }
                        // A per-value view unit overrides the one from the class element.
                        if (!StringUtils.isEmpty(values.getObjectViewUnit())) {
                            viewUnit = values.getObjectViewUnit();
                        }
                        // Conversion runs only when both units are non-empty and differ; otherwise
                        // the value is bound unconverted.
                        if ((dataUnit != null && !"".equals(dataUnit)) && (viewUnit != null && !"".equals(viewUnit)) && (!viewUnit.equals(dataUnit))) {
                            if (isDebug) {
                                log.debug("dataUnit[" + dataUnit + "] does not equal viewUnit[" + viewUnit + "] About to convert values...");
                            }
                            BigDecimal newValue = new BigDecimal(value);
                            try {
                                // DAYTIME and OBJECT_ID from the same list, matched
                                // case-insensitively and null if absent, are passed as context for
                                // the conversion.
                                newValue = converter.convert(viewUnit, dataUnit, newValue,
                                        findValue(sortedValues, "DAYTIME"), findValue(sortedValues, "OBJECT_ID"));
                            } catch (UnitConversionException e) {
                                throw e;
                            }
                            value = newValue.toString();
                            if (isDebug) {
                                log.debug("Converted value: " + value);
                            }
                        }
                        try {
                            BigDecimal number = new BigDecimal(value);
                            ps.setBigDecimal(count, number);
                        } catch (NumberFormatException e) {
                            // Bad numeric text is reported as a DAOException naming the property,
                            // so the caller can see which field failed.
                            throw new DAOException("Invalid number[" + e.getMessage() + "] in " + propertyName, e);
                        }
                    }
                    break;
                default:
                    // Unhandled datatypes bind nothing, but count still advances below, so later
                    // values keep their list positions.
                    break;
            }
            count++;
        }
    }

    /**
     * Merges the meta data for the data document into it. Errors are logged and the
     * data document is returned unchanged.
     *
     * @param dataDoc
     * @param viewEvent
     * @param dao
     * @return Document
     */
    public static Document applyDaoMetaClass(Document dataDoc, ViewEvent viewEvent, DAO dao) {
        // Returns the same dataDoc instance. The metadata is merged into it in place when all
        // three steps succeed; if a step fails, the error is logged and the method returns
        // normally.
        Document metaDoc = null;
        try {
            metaDoc = dao.getMetaData(dataDoc);
            CustomPresentationSyntaxHelper.applyPresentationSyntax(metaDoc, viewEvent);
            XMLFormatHelper xmlHelper = new XMLFormatHelper();
            xmlHelper.mergeClassDoc(dataDoc, metaDoc);
        } catch (DAOException | DocumentException e) {
            log.error("Got an exception: " + e.getMessage(), e);
        }
        return dataDoc;
    }

    public static String getKeyPropertyValueFromId(String className, String keyProperty, String id) throws DAOException {
        // Returns null when keyProperty is not one of the class's key properties.
        return convertIDToMap(className, id).get(keyProperty);
    }

    /**
     * Pairs the id's values with the class key properties by position. For example, keys
     * [OBJECT_ID, DAYTIME] and values ["A", "B"] give {DAYTIME=B, OBJECT_ID=A}, since a TreeMap
     * sorts by property name. The id needs at least as many values as there are key properties;
     * extra values are ignored.
     */
    public static Map<String, String> convertIDToMap(String className, String id) throws DAOException {
        Map<String, String> keyMap = new TreeMap<String, String>();
        try {
            DAOClass daoClass = DaoMetaClassEJB.getInstance().getClassObject(className);
            List<String> keyValueList = daoClass.getId(id);
            List<DAOProperty> keyProperties = daoClass.getKeyProperties();
            for (int i = 0; i < keyProperties.size(); i++) {
                DAOProperty daoProperty = keyProperties.get(i);
                String keyValue = keyValueList.get(i);
                keyMap.put(daoProperty.getPropertyName(), keyValue);
            }
            return keyMap;
        }catch(ECSessionContextException | EJBException e) {
            log.error("Got an exception: "+e.getMessage(), e);
            // Session and EJB failures from the metadata lookup are rethrown as DAOException, so
            // callers handle a single exception type.
            throw new DAOException("Got an exception: " + e.getMessage(), e);
        }
    }

    /**
     * Inverse of convertIDToMap: value order follows the class's key property order, not the map's
     * order. Extra map entries are ignored.
     */
    public static String convertMapToID(String className, Map<String, String> keyMap) throws DAOException {
        DAOXMLObjectKey key = new DAOXMLObjectKey();
        try {
            DAOClass daoClass = DaoMetaClassEJB.getInstance().getClassObject(className);
            List<DAOProperty> keyProperties =  daoClass.getKeyProperties();
            for(int i=0; i<keyProperties.size(); i++) {
                DAOProperty property = keyProperties.get(i);
                // containsKey checks presence only, so a key mapped to null passes this check and
                // its null value is added to the id.
                if(!keyMap.containsKey(property.getPropertyName())){
                    throw new DAOException("Key "+property.getPropertyName()+" not found when trying to convert Map to ID for class: "+className);
                }
                String value = keyMap.get(property.getPropertyName());
                key.add(value);
            }
        }catch(ECSessionContextException | EJBException e) {
            log.error("Got an exception: "+e.getMessage(), e);
            throw new DAOException("Got an exception: "+e.getMessage(), e);
        }
        return key.toString();
    }
}
