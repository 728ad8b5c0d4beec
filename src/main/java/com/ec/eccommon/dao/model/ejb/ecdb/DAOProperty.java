package com.ec.eccommon.dao.model.ejb.ecdb;

import static java.sql.Types.DATE;
import static java.sql.Types.DOUBLE;
import static java.sql.Types.FLOAT;
import static java.sql.Types.INTEGER;
import static java.sql.Types.VARCHAR;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * Property Description. Representation of a property of a class and retrieve information about this property
 */
public class DAOProperty implements Serializable {
  private static final long serialVersionUID = 8188839228110585851L;
  private final String propertyName;
  private final String dataType;
  private final int sqlDataType;
  private final boolean isKey;
  private final boolean isReadOnly;
  private final boolean viewTranslateOn;
  private final Map<String, String> attributes;
  private final String presentation;
  private String alias;
  private final int sortOrder;
  private final String relClassName;
  private final String relRoleName;
  private final String relGroupType;
  private final String mappingType;

  public final static String DB_MAPPING_COLUMN = "COLUMN";
  public final static String DB_MAPPING_ATTRIBUTE = "ATTRIBUTE";
  public final static String DB_MAPPING_FUNCTION = "FUNCTION";

  /**
   * constructs a property object
   *
   * @param propertyName
   * @param datatype
   * @param isKey
   * @param isReadOnly
   * @param attributes
   * @param presentation
   * @param sortOrder
   * @param relClassName
   * @param relRoleName
   * @param relGroupType
   * @param mappingType
   */
  public DAOProperty(String propertyName, String datatype, boolean isKey, boolean isReadOnly, String attributes,
      String presentation, int sortOrder, String relClassName, String relRoleName, String relGroupType,
      String mappingType) {

    this.propertyName = propertyName;
    this.dataType = datatype;
    // Derived once from the textual type; unknown or null types map to VARCHAR.
    this.sqlDataType = sqlDataType(dataType);
    this.isKey = isKey;
    this.isReadOnly = isReadOnly;
    this.presentation = presentation;
    this.sortOrder = sortOrder;

    this.relClassName = relClassName;
    this.relGroupType = relGroupType;
    this.relRoleName = relRoleName;
    this.mappingType = mappingType;

    Map<String, String> attributeMap = new HashMap<>();
    // Attributes are parsed from "key=value; key=value"; later duplicates overwrite earlier ones.
    addKeyValuesToObject(attributes, attributeMap::put);

    /*
     * viewhidden overrides viewtranslate
     */
    viewTranslateOn = "true".equalsIgnoreCase(attributeMap.get("viewtranslate"))
        && !"true".equalsIgnoreCase(attributeMap.get("viewhidden"));

    /*
     * add default values for 'textarea' type attribute
     */
    if ("textarea".equalsIgnoreCase(attributeMap.get("viewtype")) && !attributeMap.containsKey("viewtextarearows")) {
      attributeMap.put("viewtextarearows", "1");
      attributeMap.put("viewrowspan", "1");
      attributeMap.put("PopupURL", "/FrontController/com.ec.pf.screenlet.common/textarea_popup");
      attributeMap.put("PopupWidth", "450");
      attributeMap.put("PopupHeight", "300");
      attributeMap.put("PopupIsInsertable", "true");
    } // ENDIF
    // Frozen after the defaults are added so the getters cannot change the parsed attributes.
    this.attributes = Collections.unmodifiableMap(attributeMap);
  }

  /**
   * Returns the map of attributes/values for this property
   *
   * @return attribute map
   */
  public Map<String, String> getAttributes() {
    return attributes;
  }

  /**
   * Return the attribute value
   *
   * @param attribute
   *          attribute to look up
   * @return value or null if attribute not found
   */
  public String getAttributeValue(String attribute) {
    return attributes.get(attribute);
  }

  /**
   * @return returns the data type of this property
   */
  public String getDataType() {
    return dataType;
  }

  /**
   * returns the SQL data type of this property mapped on <code>java.sql.Types</code>
   * 
   * @return returns the SQL data type of this properties columns mapped on {@link java.sql.Types}
   * @see java.sql.Types
   */
  public int getSqlDataType() {
    return sqlDataType;
  }

  private static int sqlDataType(String dataType) {
    if (dataType != null) {
      switch (dataType) {
      // BOOLEAN is stored as text, so it binds as VARCHAR rather than a boolean type.
      case "STRING":
      case "BOOLEAN":
        return VARCHAR;
      case "NUMBER":
        // NUMBER maps to DOUBLE, not DECIMAL; INTEGER is kept separate.
        return DOUBLE;
      case "INTEGER":
        return INTEGER;
      case "FLOAT":
        return FLOAT;
      case "DATE":
        return DATE;
      default:
        break;
      }
    }
    return VARCHAR;
  }

  /**
   * returns true if the property is a key
   *
   * @return is property a key
   */
  public boolean isKey() {
    return isKey;
  }

  /**
   * returns the name of this property
   *
   * @return property name
   */
  public String getPropertyName() {
    return propertyName;
  }

  /**
   * Returns the presentation of this property
   *
   * @return presentation
   */
  public String getPresentation() {
    return presentation;
  }

  /**
   * @return returns the sort order of this property
   */
  public int getSortOrder() {
    return sortOrder;
  }

  /**
   * Adds the given string of attributes to the given Element object
   *
   * @param result
   *          attribute string (ex.: style.attr=value; do for more attr)
   * @param propertyElement
   *          element to add this attributes to
   * @throws DAOException
   */
  @Deprecated
  public static void addPresentation(String result, Element propertyElement) throws DAOException {
    // Add the property presentation details
    if (result == null) {
      return;
    }
    if (propertyElement == null) {
      throw new DAOException("Missing property Element");
    }

    addKeyValuesToObject(result, propertyElement::addAttribute);
  }

  @Override
  public String toString() {
    // Double-checked lazy build of the cached text; every field it uses is final, so the cached
    // value never has to change.
    if (objectString == null) {
      synchronized (this) {
        if (objectString == null) // only once!
        {
          objectString = " Property Name: " + propertyName + ", Key: " + isKey + ", Data Type: " + dataType;
        }
      }
    }
    return objectString;
  }

  private String objectString;

  /**
   * Returns the alias of this property
   *
   * @return alias
   */
  public String getAlias() {
    return alias;
  }

  /**
   * Sets the alias of this property
   *
   * @param alias
   *          new alias
   */
  public void setAlias(String alias) {
    this.alias = alias;
  }

  /**
   * Checks whether this viewTranslate on.
   *
   * @return true, if is viewTranslate on
   */
  public boolean isViewTranslateOn() {
    return viewTranslateOn;
  }

  /**
   * @return returns true if property is read only
   */
  public boolean isReadOnly() {
    return isReadOnly;
  }

  public String getRelClassName() {
    return relClassName;
  }

  public String getRelGroupType() {
    return relGroupType;
  }

  public String getRelRoleName() {
    return relRoleName;
  }

  public String getMappingType() {
    return mappingType;
  }

  @FunctionalInterface
  private interface KeyValueAdder {
    void add(String key, String value);
  }

  private static void addKeyValuesToObject(String sourceString, KeyValueAdder adder) {
    if (sourceString != null) {
      // Splits on ';' and drops surrounding whitespace, e.g. "a=1 ; b = 2" gives keys "a", "b "
      // and values "1", " 2": spaces around '=' are kept.
      String[] attrPairs = sourceString.split("\\s*;\\s*");
      for (String attrPair : attrPairs) {
        int eqPos = attrPair.indexOf('=');
        // Pieces without '=' are skipped; a value may itself contain '=' because only the first
        // one separates key and value.
        if (eqPos >= 0) {
          String key = attrPair.substring(0, eqPos);
          String value = attrPair.substring(eqPos + 1);
          adder.add(key, value);
        }
      }
    }
  }
}
