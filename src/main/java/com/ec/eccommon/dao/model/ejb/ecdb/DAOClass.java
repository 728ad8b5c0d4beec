package com.ec.eccommon.dao.model.ejb.ecdb;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.apache.log4j.Logger;

/**
 * Collects data about a class
 *
 */
public class DAOClass implements Serializable {
    /**
     * Only the property list, key map and flags are serialized; the logger is static and is
     * obtained again per class.
     */
    private static final long serialVersionUID = 4809987493330846505L;
    private static final Logger cat = Logger.getLogger(DAOClass.class);

    private final String className;
    private String sourceName = "";
    private String accessControlInd = "";
    private final List<DAOProperty> properties = new ArrayList<>();
    /**
     * Maps a property name to its index in properties, so it must be updated together with the
     * list; a repeated name points to the newest entry while the older one stays in the list.
     */
    private final Map<String, Integer> propertyKeys = new LinkedHashMap<>();
    private boolean isDataClass;
    private String dateHandling;

    public static final String NONE = "NONE";
    public static final String OBJECT = "OBJECT";
    public static final String DAYTIME = "DAYTIME_ONLY";
    public static final String PERIOD = "DAYTIME_PERIOD";

    /**
     * Next free index in properties; equals properties.size() as long as adding goes only through
     * addAttribute.
     */
    private int count;
    private boolean validationOn;
    private boolean ensureRevTextOnUpdate;

    public DAOClass(String className) {
        this.className = className;
    }

    /**
     * Returns the class name
     *
     * @return class name
     */
    public String getClassName() {
        return className;
    }

    /**
     * Returns the source name for this class
     *
     * @return source name
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * return AccessControlInd
     */
    public String getAccessControlInd() {
        return accessControlInd;
    }

    /**
     * Sets the source name for this class . Also if the source name is starting with "D" is consider a data class. If
     * you don't set this property the method will always return "".
     *
     * @param sourceName
     *            the source name
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
        // The flag is only ever set here, never cleared, so setting a "D..." name and then another
        // name leaves the class marked as a data class; a null name throws here after being
        // stored.
        if (this.sourceName.startsWith("D")) {
            isDataClass = true;
        }
    }

    public void setAccessControlInd(String accessControlInd) {
        this.accessControlInd = accessControlInd;
    }

    /**
     * The alias is not a constructor argument of DAOProperty and is set right after creation,
     * before the property becomes visible in the list.
     */
    public void addAttribute(String propertyName, String datatype, boolean isKey, boolean isReadOnly, String attributes,
            String presentation, int sortOrder, String alias, String relClassName, String relRoleName,
            String relGroupType, String mappingType) {
        DAOProperty property = new DAOProperty(propertyName, datatype, isKey, isReadOnly, attributes, presentation,
                sortOrder, relClassName, relRoleName, relGroupType, mappingType);
        property.setAlias(alias);
        // List append, index map and counter change as one step so that the stored index matches
        // the list position; the getters read without this lock.
        synchronized (properties) {
            properties.add(property);
            propertyKeys.put(propertyName, count);
            count++;
        }
    }

    /**
     * @return returns an unmodifiableList of properties to this class
     */
    @NotNull
    public List<DAOProperty> getAllProperties() {
        // A read-only view over the live list, so later addAttribute calls show through it.
        return Collections.unmodifiableList(properties);
    }

    public List<DAOProperty> getKeyProperties() {
        // Keeps declaration order, which fixes the order of the parts in getKey.
        return properties.stream().filter(property -> property.isKey()).collect(Collectors.toList());
    }

    public List<DAOProperty> getRelationProperties() {
        return properties.stream().filter(property -> {
            String name = property.getPropertyName();
            // A relation needs both a non-empty related class and a name ending in "_ID"; for
            // example CUSTOMER_ID with a related class counts, CUSTOMER alone does not.
            return property.getRelClassName() != null && !property.getRelClassName().isEmpty() && name.endsWith("_ID");
        }).collect(Collectors.toList());
    }

    public DAOProperty getProperty(String propertyName) {
        // Returns null for unknown names; callers that dereference the result must check first.
        Integer pos = propertyKeys.get(propertyName);
        if (pos != null) {
            return properties.get(pos);
        }
        return null;
    }

    /**
     * Returns the property at the given position
     *
     * @param pos
     *            position
     * @return property
     */
    public DAOProperty getProperty(int pos) {
        // Throws IndexOutOfBoundsException for a position outside 0..size-1.
        return properties.get(pos);
    }

    /**
     * Returns all key of the parameter rs important for this class
     *
     * @param rs
     *            the ResultSet from witch the key to select
     * @return the string represented by the key
     * @throws SQLException
     *             if selection fails
     */
    public String getKey(ResultSet rs) throws SQLException {
        DAOXMLObjectKey key = new DAOXMLObjectKey();
        for (DAOProperty property : getKeyProperties()) {
            String value = rs.getString(property.getPropertyName());
            key.add(value);
        }
        return key.toString();
    }

    public List<String> getId(String id) {
        // Reverses getKey: turns a key string back into its values; a null id fails immediately
        // with the given message.
        return DAOXMLObjectKey.parse(Objects.requireNonNull(id, "Id must not be null")).getKeyList();
    }

    public String getDateHandling() {
        return dateHandling;
    }

    public void setDateHandling(String dateHandling) {
        this.dateHandling = dateHandling;
    }

    public boolean isValidationOn() {
        return validationOn;
    }

    public void setValidationOn(boolean validationOn) {
        this.validationOn = validationOn;
    }

    public boolean isEnsureRevTextOnUpdate() {
        return ensureRevTextOnUpdate;
    }

    public void setEnsureRevTextOnUpdate(boolean ensureRevTextOnUpdate) {
        this.ensureRevTextOnUpdate = ensureRevTextOnUpdate;
    }

    /**
     * Returns true if class is a data class
     *
     * @return is class a data class
     */
    public boolean isDataClass() {
        return isDataClass;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Class Name: ").append(className);
        sb.append(", isDataClass: ").append(isDataClass);
        if (cat.isDebugEnabled()) {
            // The property list is appended only when debug logging is on, keeping normal output
            // short.
            sb.append(properties);
        }
        return sb.toString();
    }
}
