/*
 * Fills a navigator XML document with the object and date values a user last selected, or with
 * values derived from one object looked up in the database. getSessionNavValues is the entry point
 * and takes one of two paths. If the request asks to find navigator values from an object, it
 * walks the object's group or navigator-model hierarchy with an Oracle CONNECT BY query and writes
 * each level into the numbered OBJECT_ID/OBJECT_NAME/CLASS_NAME slots. Otherwise it copies the
 * values cached in the HTTP session under a key built from the date format and navigator model,
 * checking each object against its slot's classes and the document's TARGETCONDITION.
 * storeNavDates is the counterpart that keeps dates per resolution, which resolveDatePropertyValue
 * later reads back.
 */
package com.ec.eccore.model;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.naming.NamingException;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SessionNavValueHelper {

  /**
   * Instance logger; most of the diagnostic output is written only when debug is enabled, because
   * several messages serialize the whole document.
   */
  private final Logger log = Logger.getLogger(SessionNavValueHelper.class);

  /**
   * Date resolutions. DAY leaves dates unchanged, MONTH and YEAR make formatDate move them to the
   * first day of the month or year.
   */
  private static final String  FORMAT_DAY                      = "DAY";
  private static final String  FORMAT_MTH                      = "MONTH";
  private static final String  FORMAT_YEAR                     = "YEAR";

  /**
   * Names of the date properties in the navigator document and the cached map; a cached date is
   * also stored under the name plus "_" plus the resolution, for example FROMDATE_MONTH.
   */
  private static final String  PROPERTY_TMP_DATE_RESOLUTION    = "TMP_DATE_RESOLUTION";
  private static final String  PROPERTY_FROMDATE               = "FROMDATE";
  private static final String  PROPERTY_TODATE                 = "TODATE";
  private static final String  PROPERTY_DATE                   = "DATE";

  /**
   * Placeholder tokens as they appear in a TARGETCONDITION text, single quotes included, so the
   * whole quoted literal is replaced by a bind marker.
   */
  private static final String  ARG_FROMDATE                    = "'$FROMDATE$'";
  private static final String  ARG_TODATE                      = "'$TODATE$'";
  private static final String  ARG_DATE                        = "'$DATE$'";

  /**
   * Splits a condition at the position just before and just after each placeholder token, so each
   * token ends up as a separate piece. The replaceAll escapes every dollar sign so it matches a
   * literal dollar instead of an end anchor. Example: "x < '$TODATE$' AND y" splits into "x < ",
   * "'$TODATE$'" and " AND y".
   */
  private static final String  DATE_PARAMS_REGEX = "((?<=('$TODATE$')|('$FROMDATE$')|('$DATE$'))|(?=('$TODATE$')|('$FROMDATE$')|('$DATE$')))"
      .replaceAll("\\$", "\\\\\\$");

  /**
   * Tells whether a property is navigator bookkeeping rather than a user-selected value;
   * getSessionNavValues skips such properties when copying cached values. A null name counts as
   * special.
   */
  public static boolean isSpecialGroupNavigatorAttribute(String attribute) {
    boolean rc = false;

    // The equals call is made on the literal, so it copes with a null attribute; the null check
    // must come before the startsWith calls.
    if ("GROUP_TYPE".equals(attribute)) {
      rc = true;
    } else if (attribute == null) {
      rc = true;
    } else if (attribute.startsWith("NAV_")) {
      rc = true;
    } else if (attribute.startsWith("TMP_")) {
      rc = true;
    } else if (attribute.startsWith("TARGET")) {
      rc = true;
    } else if (attribute.startsWith("BFPROFILE")) {
      rc = true;
    } else if (attribute.startsWith("MANDATORY")) {
      rc = true;
    }

    return rc;
  }

  /**
   * Asks the database for the class name of one object id. Returns null when no row comes back or
   * the value is null or empty. The connection, statement and result set are released in the
   * finally block even when the query fails.
   */
  private String getClassType(String id) throws SQLException, NamingException {

    String objectId = id;
    String sql = "select " + "ecdp_objects.GetObjClassName(?) from dual";
    String source = null;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try
    {
      if(log.isDebugEnabled()){
        log.debug("sql used to get object class type: " + sql + "\nobject id: " + objectId);
      }

      conn = ConnectionFactory.getConnection();               
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, objectId);
      rs = pstmt.executeQuery();
      if(rs.next()){
        String data = rs.getString(1);
        // An empty string from the database is treated the same as no class.
        if(data!=null && !data.equals("")){
          source = data;
        } 
      }
    }
    finally{
      ConnectionFactory.cleanUp(conn, pstmt, rs);
    }
    return source;
  }

  /**
   * Asks the database whether the object id belongs to the given class list; only a result of "Y",
   * in any letter case, counts as true, and no row or any other value gives false.
   */
  private boolean isValidClassReference(String className, String objectId) throws SQLException, NamingException {
    String sql = "select " + "ecdp_objects.isValidClassReference(?, ?) from dual";
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    boolean result = false;

    try {
      if (log.isDebugEnabled()) {
        log.debug("sql used to check that object class is contained by the classes in the navigator: " + sql);
        log.debug("className: " + className);
        log.debug("object id: " + objectId);
      }

      conn = ConnectionFactory.getConnection();
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, className);
      pstmt.setString(2, objectId);

      rs = pstmt.executeQuery();
      if (rs.next()) {
        String data = rs.getString(1);
        result = "Y".equalsIgnoreCase(data);
      }
    } finally {
      ConnectionFactory.cleanUp(conn, pstmt, rs);
    }

    log.debug(objectId + " is " + (result ? "" : " not ") + "a kind of " + className);

    return result;
  }

  /**
   * Checks one object against a target condition for a date range. It looks up the object's class
   * and the view that holds its rows in dao_meta; if the class equals the target it runs the
   * condition against that view and the object passes only if a row matches. Objects of another
   * class pass without a check; an unknown class, an unusable view name or any SQL or naming error
   * makes the object fail.
   */
  private boolean checkTargetCondition(String fromDate, String toDate, String id, String target,
      String targetCondition) {
    String objectId = id;
    String sql = null;
    String classView = null;
    String className = null;
    boolean objectIdIsValid = false;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try {

      // Collects the dates for the placeholders in the order they occur in the condition, so they
      // can be bound after the four fixed parameters.
      List<String> dateParams = new ArrayList<>();
      // Rebuilds the condition with each placeholder token turned into "?" and every other piece
      // kept as is. Example: "a <= '$TODATE$' AND b >= '$FROMDATE$'" becomes "a <= ? AND b >= ?"
      // with dateParams [toDate, fromDate].
      targetCondition = Arrays.asList(targetCondition.split(DATE_PARAMS_REGEX))
                              .stream()
                              .map(param -> {
                                String repl;
                                switch(param){
                                  case ARG_TODATE:
                                    dateParams.add(toDate);
                                    repl = "?";
                                    break;
                                  case ARG_FROMDATE:
                                  // A DATE placeholder is bound to the from date, the same value
                                  // FROMDATE gets.
                                  case ARG_DATE:
                                    dateParams.add(fromDate);
                                    repl = "?";
                                    break;
                                  default:
                                    repl = param;
                                }
                                  return repl;
                              })
                              .collect(Collectors.joining());

      conn = ConnectionFactory.getConnection();

      // Takes the first dao_meta row for the object's class to learn the view name used in the
      // validation query.
      sql = "SELECT source_name, class_name "
          + "FROM dao_meta "
          + "WHERE class_name = EcDp_Objects.GetObjClassName(?) "
          + "AND ROWNUM = 1 ";

      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, objectId);

      if (log.isDebugEnabled()) {
        log.debug("SQL used to get class view name: " + sql + "\nobject id: " + objectId);
      }

      rs = pstmt.executeQuery();
      if (rs.next()) {
          classView = rs.getString("source_name");
          className = rs.getString("class_name");
      }

      // Only the statement and result set are released here; the connection stays open for the
      // second query and is released in the finally block. Setting them to null keeps that final
      // cleanup from handling them twice.
      ConnectionFactory.cleanUp(pstmt, rs);
      pstmt = null;
      rs = null;

      if (log.isDebugEnabled()) {
        log.debug("Class info for object id " + objectId + " is classView: " + classView + ", className: " + className);
      }

      // The view name is checked with isValidSqlObjectName before it is concatenated into the SQL
      // text, because a table name cannot be a bind parameter.
      if (classView != null && TextResourceHelper.isValidSqlObjectName(classView)) {
        if (className != null && className.equals(target)) {
          // The object must be valid on the range: it started on or before the to date, and its
          // end date, or from date plus one day when it has none, lies after the from date.
          sql = new StringBuilder()
              .append("SELECT 1 ")
              .append("  FROM ")
              .append(classView)
              .append(" o ")
              .append(" WHERE o.object_id = ? ")
              .append("   AND o.daytime <= TO_DATE(?, 'YYYY-MM-DD\"T\"HH24:MI:SS') ")
              .append("   AND NVL(o.end_date, TO_DATE(?, 'YYYY-MM-DD\"T\"HH24:MI:SS') + 1) > TO_DATE(?, 'YYYY-MM-DD\"T\"HH24:MI:SS') ")
              .append("   AND ").append(targetCondition)
              .toString();

          pstmt = conn.prepareStatement(sql);

          // Binding order must follow the placeholders in the text: object id, to date, from date
          // twice, then the condition's dates. Adding a placeholder to the fixed part means
          // shifting these indexes.
          int i = 1;
          pstmt.setString(i++, objectId);
          pstmt.setString(i++, toDate);
          pstmt.setString(i++, fromDate);
          pstmt.setString(i++, fromDate);
          for(String dateParam : dateParams) {
            pstmt.setString(i++, dateParam);
          }

          if (log.isDebugEnabled()) {
            log.debug("SQL used to check NavModel's target condition: " + sql);
            log.debug("class view: " + classView);
            log.debug("object id: " + objectId);
            log.debug("to date: " + toDate);
            log.debug("from date: " + fromDate);
            log.debug("target condition: " + targetCondition);
          }

          rs = pstmt.executeQuery();
          if (rs.next()) {
            objectIdIsValid = true;
          }
        } else {
          if (log.isDebugEnabled()) {
            log.debug("Class [" + className + "] is not equial to target [" + target + "]. Skip validation check");
          }
          objectIdIsValid = true;
        }
      } else {
        log.warn("Object id does not belong to a valid class!");
      }
    } catch (SQLException | NamingException e) {
      log.warn("Got an exception when validating navigator target object. Navigator object is cleared.", e);
    } finally {
      ConnectionFactory.cleanUp(conn, pstmt, rs);
    }

    if (log.isDebugEnabled()) {
      if (objectIdIsValid) {
        log.debug("Object was found VALID.");
      } else {
        log.debug("Object was found NOT VALID.");
      }
    }

    return objectIdIsValid;
  }

  /**
   * Check if we got an object that are in the target class, and if so check that the object satisfies the target condition.
   */
  private String getInvalidTargetObjectID(String fromDate, String toDate, String targetCondition, Document navDoc, Map<String, String> navValues) {
    // An empty string means no object failed the check.
    String invalidObjectID = "";

    String newTarget = navDoc.valueOf("/data/object/property[@name='TARGET']/@datavalue");
    String newTargetCondition = navDoc.valueOf("/data/object/property[@name='TARGETCONDITION']/@datavalue");

    if (log.isDebugEnabled()) {
      log.debug("New TARGET: " + newTarget);
      log.debug("New TARGETCONDITION: " + newTargetCondition);
    }

    // The passed targetCondition is only tested for null; the condition actually applied is the
    // TARGETCONDITION read from the document, and an empty one skips all checks.
    if (newTarget != null && targetCondition != null && newTargetCondition != null && !newTargetCondition.equals("")) {
      // Class lists in the CLASS_NAMEn values hold quoted class names, so the target is wrapped in
      // single quotes to match a whole name.
      String targetTag = "'" + newTarget + "'";

      // Walks CLASS_NAME1, CLASS_NAME2 and so on until the first missing key; a gap in the
      // numbering ends the scan there.
      for (int i = 1;; i++) {
        String classAttr = "CLASS_NAME" + i;
        String tmp = navValues.get(classAttr);
        if (log.isDebugEnabled()) {
          log.debug("classAttr: " + classAttr + " - " + tmp);
        }
        if (tmp == null) {
          break;
        }
        if (tmp.indexOf(targetTag) >= 0) {
          String objectID = navValues.get("OBJECT_ID" + i);
          if (log.isDebugEnabled()) {
            log.debug("OBJECT_ID" + i + " - " + objectID);
          }
          // Ids shorter than 32 characters are not checked.
          if (objectID != null && objectID.length() >= 32) {
            if (!checkTargetCondition(fromDate, toDate, objectID, newTarget, newTargetCondition)) {
              // If several slots fail, the last failing object id is the one returned.
              invalidObjectID = navValues.get("OBJECT_ID" + i);
            }
          }
        }
      }
    }

    return invalidObjectID;
  }


  /**
   * Normalizes a date to the start of its month or year for the MONTH and YEAR resolutions; DAY,
   * any other resolution or a null argument returns the input unchanged. Example: with MONTH a
   * date in mid-March becomes the first of March as produced by DateHelper.
   */
  private String formatDate(String dateString, String format) {
    if (format != null && dateString != null) {
      try {
        if (format.equals(FORMAT_MTH)) {

          dateString = DateHelper.getFirstOfMonth(dateString);

        } else if (format.equals(FORMAT_YEAR)) {

          dateString = DateHelper.getFirstOfYear(dateString);

        }
      } catch (ParseException e) {
        log.warn("Could not reformat date: " + e.getMessage(), e);
      }
    }

    return dateString;
  }

  /**
   * Returns the same document it was given, changed in place. The document must contain a
   * GROUP_TYPE or NAV_MODEL property whose datavalue names the model; GROUP_TYPE means a group
   * model and wins if both exist. In find mode it fills the document from the database and sets
   * all three dates to the find date; otherwise it replays cached session values, validates each
   * object and writes the resulting current, parent and ancestor objects into the NAV_, TMP_ and
   * TARGETDEFAULTCLASSES properties.
   */
  public Document getSessionNavValues(ViewEvent viewEvent, Document doc, String dateFormat, String targetCondition, String format) {

    Document navDoc = doc;

    String targetClasses = null;
    String nav_object_id = null;
    String nav_object_name = null;
    String nav_object_class = null;
    String nav_parent_object_id = null;
    String nav_parent_object_class = null;
    String fromDate = "";
    String toDate = "";
    String justDate = "";
    // Request parameters for find mode: a "true" flag, the object to start from and the date used
    // for the hierarchy and for the document's dates.
    String finNavValuesFromObject = viewEvent.getParameter("RetrieveArgs.FIND_NAV_VALUES_FROM_OBJECT");
    String findObjectId = viewEvent.getParameter("RetrieveArgs.FIND_OBJECT_ID");
    String findNavDate = viewEvent.getParameter("RetrieveArgs.FIND_NAV_DATE");

    if (log.isDebugEnabled()) {
      log.debug("dateFormat retrived: " + dateFormat);
      log.debug("format retrived: " + format);
      try {
        log.debug("NavDoc retrived:\n" + XMLFormatHelper.toXml(navDoc));
      } catch (IOException e) {
        log.error("Error parsing xml", e);
      }
      log.debug("FIND_NAV_VALUES_FROM_OBJECT: " + finNavValuesFromObject);
      log.debug("FIND_OBJECT_ID: " + findObjectId);
    }

    // Figure out if we are dealing with group model or navigator model
    boolean isGroupModel = true;
    // Group models are recognized by a GROUP_TYPE property; without one the NAV_MODEL property is
    // used.
    Element navModelElement = (Element) navDoc.selectSingleNode("/data/object/property[@name='GROUP_TYPE']");
    if (navModelElement == null) {
      isGroupModel = false;
      navModelElement = (Element) navDoc.selectSingleNode("/data/object/property[@name='NAV_MODEL']");
    }
    String navModel = navModelElement.attributeValue("datavalue");

    // Find mode ignores the session cache and returns early, so no date resolution property is
    // added on this path.
    if ("true".equals(finNavValuesFromObject)) {

      // We are dealing with a request to retrieve nav values based on parameters.
      // This will overwrite the navDoc object

      try {
        if (isGroupModel) {
          findNavValuesFromParameterGroupModel(navDoc, findObjectId, navModel, findNavDate);
        } else {
          findNavValuesFromParameterNavModel(navDoc, findObjectId, navModel, findNavDate);
        }

        // The find date replaces DATE, FROMDATE and TODATE alike. These updates are skipped when
        // the hierarchy lookup throws, since the catch blocks follow them.
        updatePropertyValue(PROPERTY_DATE, findNavDate, navDoc);
        updatePropertyValue(PROPERTY_FROMDATE, findNavDate, navDoc);
        updatePropertyValue(PROPERTY_TODATE, findNavDate, navDoc);

      } catch (SQLException e) {
        log.warn("Could not load nav values based on parameters", e);
      } catch (NamingException e) {
        log.warn("Could not load nav values based on parameters", e);
      }

      return navDoc;
    }

    // Without a format the resolution defaults to DAY; it is always recorded in the document as
    // TMP_DATE_RESOLUTION before the cache is consulted.
    String dateResolution = format == null ? FORMAT_DAY : format;
    addDateResolutionToNavDoc(dateResolution, navDoc);

    // Cache entries are separated by date format and model, for example a format "X" and model "M"
    // give the key "X&M".
    String navKey = dateFormat + "&" + navModel;

    HttpSession session = viewEvent.getSession();
    @SuppressWarnings("unchecked")
    Map<String, Map<String, String>> sessionValues = (Map<String, Map<String, String>>) session.getAttribute("SESSION_GM_DEFAULT_VALUES");

    // Without a matching cache entry the document is returned with only the date resolution added.
    if (sessionValues != null && sessionValues.containsKey(navKey)) {

      // Clear content of navDoc where object names exists and where there are some predefined values
      clearDefaultValues(navDoc);

      Map<String, String> navValues = sessionValues.get(navKey);

      if (log.isDebugEnabled()) {
        Iterator<String> it = navValues.keySet().iterator();
        while (it.hasNext()) {
          String key = it.next();
          log.debug("Navigator cache: " + key + " - " + navValues.get(key));
        }
      }

      // State carried across the property loop: the id that failed the target check, the last
      // accepted object (which becomes the parent of the next one) and a flag that stops plain
      // cached values from being copied once a slot is rejected.
      String invalidObjectID = null;
      String parentClassName = "";
      String parentObjectID = "";
      String parentObjectName = "";
      boolean clearAdditionalFields = false;
      Iterator<Element> navDocIt = navDoc.selectNodes("/data/object/property").iterator();
      while (navDocIt.hasNext()) {

        Element propertyElm = navDocIt.next();
        String propertyName = propertyElm.attributeValue("name");
        String propertyValue = propertyElm.attributeValue("datavalue");

        if (log.isDebugEnabled()) {
          log.debug("navValues.get('" + propertyName + "'): " + navValues.get(propertyName));
        }

        // Bookkeeping properties are filled after the loop, not from the cache.
        if (isSpecialGroupNavigatorAttribute(propertyName)) {
          continue;
        }

        // The first ordinary property that has no cached value ends the loop, so every later
        // property keeps its document value.
        if (navValues.get(propertyName) == null) {
          break;
        }

        // FROMDATE has to come before TODATE in the document, because the target check made for
        // TODATE uses the fromDate set here; otherwise it runs with an empty from date.
        if (PROPERTY_FROMDATE.equals(propertyName)) {

          fromDate = resolveDatePropertyValue(propertyName, propertyValue, propertyElm, dateResolution, navValues);

        } else if (PROPERTY_TODATE.equals(propertyName)) {

          // The target condition is evaluated once the range is complete, and the failing id, if
          // any, is then compared against every later object slot.
          toDate = resolveDatePropertyValue(propertyName, propertyValue, propertyElm, dateResolution, navValues);
          invalidObjectID = getInvalidTargetObjectID(fromDate, toDate, targetCondition, navDoc, navValues);

        } else if (PROPERTY_DATE.equals(propertyName)) {

          justDate = resolveDatePropertyValue(propertyName, propertyValue, propertyElm, dateResolution, navValues);
          // A single DATE is used as both ends of the range for the target check.
          invalidObjectID = getInvalidTargetObjectID(justDate, justDate, targetCondition, navDoc, navValues);

        } else if (propertyName != null && propertyName.startsWith("OBJECT_NAME")) {

          // Each OBJECT_NAMEn property is expected to be followed directly by its CLASS_NAMEn and
          // OBJECT_IDn properties; both are consumed here so the outer loop does not visit them
          // again.
          Element classNameElm = navDocIt.next();
          Element objectIDElm = navDocIt.next();

          String classNameName = classNameElm.attributeValue("name");
          // The class list loses its surrounding "('" and "')" so it can be passed to the
          // database. Example: "('WELL')" becomes "WELL", while "('A','B')" becomes "A','B", which
          // still contains a comma.
          String classNameClass = classNameElm.attributeValue("datavalue").replace("('", "").replace("')", "");
          String objectIDName = objectIDElm.attributeValue("name");

          if (log.isDebugEnabled()) {
            log.debug("classNameName : " + classNameName);
            log.debug("classNameClass: " + classNameClass);
            log.debug("objectIDName  : " + objectIDName);
          }

          if (classNameName != null && classNameName.startsWith("CLASS_NAME")) {

            if (objectIDName != null && objectIDName.startsWith("OBJECT_ID")) {

              String currObjectID = navValues.get(objectIDName);
              // A slot with no cached object id is left as it is and does not change the current
              // or parent object.
              if (currObjectID != null && !"".equals(currObjectID)) {

                boolean isValidClassReference = false;
                try {
                  isValidClassReference = isValidClassReference(classNameClass, currObjectID);
                } catch (SQLException e) {
                  log.warn("Got SQL exception when getting calss of navigator object.", e);
                } catch (NamingException e) {
                  log.warn("Got Naming exception when getting calss of navigator object.", e);
                }

                // The cached object must still belong to the slot's classes; otherwise the slot is
                // not filled and copying of later plain properties stops.
                if (classNameClass != null && isValidClassReference) {

                  // The object that failed the target condition is not written; the current object
                  // falls back to the last accepted one, which is its parent, and later plain
                  // properties keep their document values.
                  if (invalidObjectID != null && invalidObjectID.equals(currObjectID)) {

                    clearAdditionalFields = true;
                    nav_object_class = parentClassName;
                    nav_object_id = parentObjectID;
                    nav_object_name = parentObjectName;

                  } else {

                    // Accepted object: the cached id and name go into the document and the
                    // previous object becomes the parent.
                    objectIDElm.addAttribute("datavalue", navValues.get(objectIDName));
                    propertyElm.addAttribute("datavalue", navValues.get(propertyName));

                    nav_parent_object_class = parentClassName;
                    nav_parent_object_id = parentObjectID;
                    nav_object_class = classNameClass;
                    nav_object_id = objectIDElm.attributeValue("datavalue");
                    nav_object_name = propertyElm.attributeValue("datavalue");

                  }

                  // A slot that allows several classes gives a comma-separated list, so the
                  // object's actual class is looked up in the database; on error the list remains.
                  if (nav_object_class.contains(",")) {
                    try {
                      nav_object_class = getClassType(nav_object_id);
                    } catch (SQLException e) {
                      log.warn("Got SQL exception when getting calss of navigator object.", e);
                    } catch (NamingException e) {
                      log.warn("Got Naming exception when getting calss of navigator object.", e);
                    }
                  }

                  // TARGETDEFAULTCLASSES becomes the comma-joined classes of the accepted chain
                  // from top to bottom.
                  if (targetClasses == null) {
                    targetClasses = nav_object_class;
                  } else {
                    targetClasses = targetClasses + "," + nav_object_class;
                  }

                  // The current object becomes the parent candidate for the next slot.
                  parentClassName = nav_object_class;
                  parentObjectID = nav_object_id;
                  parentObjectName = nav_object_name;

                  if (log.isDebugEnabled()) {
                    log.debug("-----------------------------------------------------");
                  }
                } else {
                  log.warn("Current object class not part of current navigator field. Skipping cached navigator values.");
                  clearAdditionalFields = true;
                }
              }

            } else {
              log.warn("Expected property OBJECT_ID was not fould. Found " + objectIDName + ". Skipping cached navigator values.");
              clearAdditionalFields = true;
            }

          } else {
            log.warn("Expected property CLASS_NAME was not fould. Found " + classNameName + ". Skipping cached navigator values.");
            clearAdditionalFields = true;
          }

        } else {
          // Other properties take their cached value unless a slot was rejected earlier in the
          // loop.
          if (!clearAdditionalFields) {
            propertyValue = navValues.get(propertyName);
            if (propertyValue != null) {
              propertyElm.addAttribute("datavalue", propertyValue);
            }
          }
        }

      }

      // Values that stayed null are written as empty strings by updatePropertyValue, and names the
      // document lacks are skipped.
      updatePropertyValue("NAV_CLASS_NAME", nav_object_class, navDoc);
      updatePropertyValue("NAV_OBJECT_ID", nav_object_id, navDoc);
      updatePropertyValue("NAV_OBJECT_NAME", nav_object_name, navDoc);
      updatePropertyValue("NAV_PARENT_CLASS_NAME", nav_parent_object_class, navDoc);
      updatePropertyValue("NAV_PARENT_OBJECT_ID", nav_parent_object_id, navDoc);
      // The ancestor properties receive the same values as the parent properties on this path.
      updatePropertyValue("NAV_ANCESTOR_CLASS_NAME", nav_parent_object_class, navDoc);
      updatePropertyValue("NAV_ANCESTOR_OBJECT_ID", nav_parent_object_id, navDoc);

      updatePropertyValue("TARGETDEFAULTCLASSES", targetClasses, navDoc);

      updatePropertyValue("TMP_CLASS_NAME", nav_object_class, navDoc);
      updatePropertyValue("TMP_OBJECT_ID", nav_object_id, navDoc);
      updatePropertyValue("TMP_OBJECT_NAME", nav_object_name, navDoc);
      updatePropertyValue("TMP_PARENT_CLASS_NAME", nav_parent_object_class, navDoc);
      updatePropertyValue("TMP_PARENT_OBJECT_ID", nav_parent_object_id, navDoc);
      updatePropertyValue("TMP_ANCESTOR_CLASS_NAME", nav_parent_object_class, navDoc);
      updatePropertyValue("TMP_ANCESTOR_OBJECT_ID", nav_parent_object_id, navDoc);


      if (log.isDebugEnabled()) {
        try {
          log.debug("Modified NavDoc returned:\n" + XMLFormatHelper.toXml(navDoc));
        } catch (IOException e) {
          log.error("Error parsing xml", e);
        }
      }

    }

    return navDoc;
  }

  /**
   * Sets the datavalue of the named property under /data/object, writing an empty string for null.
   * A missing property is ignored. The name is put directly into the XPath expression, so it must
   * not contain a single quote.
   */
  private void updatePropertyValue(String propertyName, String propertyValue, Document navDoc) {
    Element property = (Element) navDoc.selectSingleNode("/data/object/property[@name='" + propertyName + "']");
    if (property != null) {
      property.addAttribute("datavalue", propertyValue == null ? "" : propertyValue);
    }
  }

  /**
   * This method empties the datavalue attribute of all properties in the navigation
   * object view xml that have a datavalue attribute and a name starting with 'OBJECT_'.
   */
  @SuppressWarnings("unchecked")
  private void clearDefaultValues(Document navDoc) {
    if (log.isDebugEnabled()) {
      log.debug("Empty default data if any in elements with OBJECT names");
    }

    // Matches properties at any depth that carry a datavalue, not only those under /data/object.
    List<Element> properties = navDoc.selectNodes("//property[@datavalue]");
    for (Element element : properties) {
      if (element.attributeValue("name").startsWith("OBJECT_")) {
        element.addAttribute("datavalue", "");
      }
    }
  }

  /**
   * Fills the slots of a group model from the group hierarchy of findObjectId as valid on
   * findNavDate, with the topmost group first. Slot 1 can receive the parent of the topmost row,
   * and every row moves the slot number up by one whether or not it was written. Example with rows
   * A (parent P), B, C: P may go to slot 1, then A, B and C to slots 2, 3 and 4. Database errors
   * propagate to the caller, after the resources are released.
   */
  @SuppressWarnings("unchecked")
  private void findNavValuesFromParameterGroupModel(Document doc, String findObjectId, String navModel, String findNavDate) throws SQLException, NamingException {

    // Eleven placeholders: the date for the validity checks, the model for both the CONNECT BY and
    // START WITH filters and the object id for START WITH. A missing end date is replaced by the
    // date plus one day and an end date is made exclusive by subtracting one second. Sorting by
    // level descending puts the highest ancestor first.
    final String sql = "SELECT p.OBJECT_ID, p.CLASS_NAME, ecdp_objects.GetObjName(p.object_id, to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS')) OBJECT_NAME, p.PARENT_OBJECT_ID, p.PARENT_CLASS_NAME, "
        + "ecdp_objects.GetObjName(p.PARENT_OBJECT_ID, to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS')) PARENT_OBJECT_NAME, level "
        + "FROM tv_groups p "
        + "WHERE to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS') between NVL(p.START_DATE, (to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS') - 1))  AND NVL(p.END_DATE - (1/86400),(to_date(?,'YYYY-MM-DD\"T\"HH24:MI:SS') + 1 )) "
        + "CONNECT BY PRIOR p.PARENT_OBJECT_ID = p.OBJECT_ID and p.PARENT_OBJECT_ID is not null and p.GROUP_TYPE = ?  and to_date(?,'YYYY-MM-DD\"T\"HH24:MI:SS') "
        + "BETWEEN NVL(PRIOR p.START_DATE, (to_date(?,'YYYY-MM-DD\"T\"HH24:MI:SS') - 1 ))  and NVL(PRIOR p.END_DATE - (1/86400),(to_date(?,'YYYY-MM-DD\"T\"HH24:MI:SS') + 1 )) "
        + "START WITH p.object_id = ? and p.group_type = ? order by level desc";

    String i_navLevel = "?";
    String className = "";
    String objectId = "";
    String objectName = "";
    String parentClassName = "";
    String parentObjectId = "";
    String parentObjectName = "";

    String defaultTargetClasses = null;

    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    String newTarget = doc.valueOf("/data/object/property[@name='TARGET']/@datavalue");
    String newTargetCondition = doc.valueOf("/data/object/property[@name='TARGETCONDITION']/@datavalue");

    if(log.isDebugEnabled()){
      log.debug("selecting from groups: sql = " + sql + "\nfindObjectId: " + findObjectId + ", navModel: " + navModel + ", date: " + findNavDate);
    }

    try {
      conn = ConnectionFactory.getConnection();
      pstmt = conn.prepareStatement(sql);
      // Binding order: date at 1 to 5 and 7 to 9, model at 6 and 11, object id at 10.
      pstmt.setString(1, findNavDate);
      pstmt.setString(2, findNavDate);
      pstmt.setString(3, findNavDate);
      pstmt.setString(4, findNavDate);
      pstmt.setString(5, findNavDate);
      pstmt.setString(6, navModel);
      pstmt.setString(7, findNavDate);
      pstmt.setString(8, findNavDate);
      pstmt.setString(9, findNavDate);
      pstmt.setString(10, findObjectId);
      pstmt.setString(11, navModel);

      rs = pstmt.executeQuery();
      // The slot counter is kept as a string because it is appended to the property names.
      i_navLevel = "1";
      String lastObjectId = "";
      String lastObjectName = "";
      String lastClassName = "";
      String lastParentId = "";
      String lastParentClassName = "";

      while (rs.next()) {
        className = rs.getString("CLASS_NAME");
        objectId = rs.getString("OBJECT_ID");
        objectName = rs.getString("OBJECT_NAME");
        parentClassName = rs.getString("PARENT_CLASS_NAME");
        parentObjectId = rs.getString("PARENT_OBJECT_ID");
        parentObjectName = rs.getString("PARENT_OBJECT_NAME");

        log.debug("className: " + className + ", objectId: " + objectId + ", objectName: " + objectName + ", parentClassName: " + parentClassName + ", parentObjectId: "
            + parentObjectId + ", parentObjectName: " + parentObjectName);


        Element objectIdEl = null;
        Element objectNameEl = null;
        Element classNameEl = null;

        // Only on the first row, slot 1 is offered the row's parent, which is the top of the
        // chain; slot 1 is then used and the row itself goes to slot 2.
        if (i_navLevel.equals("1")) {

          objectIdEl = (Element) doc.selectSingleNode("/data/object/property[@name='OBJECT_ID" + i_navLevel + "']");
          objectNameEl = (Element) doc.selectSingleNode("/data/object/property[@name='OBJECT_NAME" + i_navLevel + "']");
          classNameEl = (Element) doc.selectSingleNode("/data/object/property[@name='CLASS_NAME" + i_navLevel + "']");

          if (objectNameEl != null) {

            // The parent is written only if the slot's class list contains the parent's class in
            // quotes.
            if (classNameEl.attributeValue("datavalue").contains("'" + parentClassName + "'")) {
              objectIdEl.addAttribute("datavalue", parentObjectId);
              objectNameEl.addAttribute("datavalue", parentObjectName);
              lastObjectId = parentObjectId;
              lastObjectName = parentObjectName;
              lastClassName = parentClassName;
            }
          }
          i_navLevel = Integer.toString(Integer.parseInt(i_navLevel) + 1);
        }

        objectIdEl = (Element) doc.selectSingleNode("/data/object/property[@name='OBJECT_ID" + i_navLevel + "']");
        objectNameEl = (Element) doc.selectSingleNode("/data/object/property[@name='OBJECT_NAME" + i_navLevel + "']");
        classNameEl = (Element) doc.selectSingleNode("/data/object/property[@name='CLASS_NAME" + i_navLevel + "']");

        if (classNameEl != null) {
          // A row is written only if its class appears quoted in the slot's class list; otherwise
          // the slot keeps its value but is still used up.
          if (classNameEl.attributeValue("datavalue").contains("'" + className + "'")) {

            boolean isValid = true;
            // Only objects of the TARGET class are checked against TARGETCONDITION, with the find
            // date as both ends of the range; a failing object leaves the slot unchanged.
            if ( newTarget.equals(className ) && newTargetCondition != null && !newTargetCondition.equals("")) {
              isValid = checkTargetCondition(findNavDate, findNavDate, objectId, newTarget, newTargetCondition);
            }

            if (isValid) {
              objectIdEl.addAttribute("datavalue", objectId);
              objectNameEl.addAttribute("datavalue", objectName);
              // The previous last object becomes the parent, so after the loop the parent is the
              // object just above the deepest written one.
              lastParentId = lastObjectId;
              lastParentClassName = lastClassName;
              lastObjectId = objectId;
              lastObjectName = objectName;
              lastClassName = className;
            } else {
              log.info("Find object id is not valid due to target condition");
            }
          }
        }

        // TARGETDEFAULTCLASSES here collects the parent class of every row, including rows that
        // were not written.
        if (defaultTargetClasses == null) {
          defaultTargetClasses = parentClassName;
        } else {
          defaultTargetClasses = defaultTargetClasses + ',' + parentClassName;
        }


        i_navLevel = Integer.toString(Integer.parseInt(i_navLevel) + 1);
      }
      // The NAV_, TMP_ and GROUP_TYPE properties are written without a presence check, so the
      // document must contain all of them; only TARGETDEFAULTCLASSES may be absent. With no rows
      // they all get empty strings.
      Element el = (Element) doc.selectSingleNode("/data/object/property[@name='NAV_OBJECT_ID']");
      el.addAttribute("datavalue", lastObjectId);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='NAV_PARENT_OBJECT_ID']");
      el.addAttribute("datavalue", lastParentId);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='NAV_CLASS_NAME']");
      el.addAttribute("datavalue", lastClassName);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='NAV_PARENT_CLASS_NAME']");
      el.addAttribute("datavalue", lastParentClassName);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='NAV_OBJECT_NAME']");
      el.addAttribute("datavalue", lastObjectName);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='GROUP_TYPE']");
      el.addAttribute("datavalue", navModel);

      el = (Element) doc.selectSingleNode("/data/object/property[@name='TMP_OBJECT_ID']");
      el.addAttribute("datavalue", lastObjectId);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='TMP_PARENT_OBJECT_ID']");
      el.addAttribute("datavalue", lastParentId);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='TMP_CLASS_NAME']");
      el.addAttribute("datavalue", lastClassName);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='TMP_PARENT_CLASS_NAME']");
      el.addAttribute("datavalue", lastParentClassName);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='TMP_OBJECT_NAME']");
      el.addAttribute("datavalue", lastObjectName);

      el = (Element) doc.selectSingleNode("/data/object/property[@name='TARGETDEFAULTCLASSES']");
      if(el!=null){
        el.addAttribute("datavalue", defaultTargetClasses);
      }

    } finally {
      ConnectionFactory.cleanUp(conn, pstmt, rs);
    }

    if (log.isDebugEnabled()) {
      try {
        log.debug("Modified NavDoc returned:\n" + XMLFormatHelper.toXml(doc));
      } catch (IOException e) {
        log.error("Error parsing xml", e);
      }
    }
  }

  /**
   * Same slot filling as the group variant, over the navigator-model relation view, with ancestors
   * instead of parents. Rows whose ancestor class was already handled are skipped and do not use a
   * slot. The results go into the NAV_ANCESTOR_ and TMP_ANCESTOR_ properties instead of the parent
   * properties.
   */
  @SuppressWarnings("unchecked")
  private void findNavValuesFromParameterNavModel(Document doc, String findObjectId, String navModel, String findNavDate) throws SQLException, NamingException {

    // Nine placeholders: the date at 1 to 3 and 5 to 7, the model at 4 and 9 and the object id at
    // 8, with the same validity rules and top-first ordering as the group query.
    final String sql = "SELECT n.object_id, n.CLASS_NAME, n.OBJECT_NAME, n.ANCESTOR_OBJECT_ID, n.ANCESTOR_CLASS_NAME, n.ANCESTOR_OBJECT_NAME, level "
        + "from tv_nav_model_obj_relation n WHERE to_date(?, 'YYYY-MM-DD\"T\"HH24:mi:ss') between NVL(n.daytime, (to_date(?, 'YYYY-MM-DD\"T\"HH24:mi:ss') - 1)) "
        + "AND NVL(n.END_DATE - (1 / 86400),(to_date(?, 'YYYY-MM-DD\"T\"HH24:mi:ss') + 1)) "
        + "CONNECT BY PRIOR n.ANCESTOR_OBJECT_ID = n.object_id "
        + "AND n.model = ? AND n.ANCESTOR_CLASS_NAME is not null "
        + "AND to_date(?, 'YYYY-MM-DD\"T\"HH24:mi:ss') BETWEEN NVL(PRIOR n.DAYTIME,(to_date(?, 'YYYY-MM-DD\"T\"HH24:mi:ss') - 1)) "
        + "AND NVL(PRIOR n.END_DATE - (1 / 86400),(to_date(?, 'YYYY-MM-DD\"T\"HH24:mi:ss') + 1)) "
        + "START WITH n.object_id = ? and n.model = ? order by level desc";

    String i_navLevel = "?";
    String className = "";
    String objectId = "";
    String objectName = "";
    String ancestorClassName = "";
    String ancestorObjectId = "";
    String ancestorObjectName = "";

    String defaultTargetClasses = null;

    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    String newTarget = doc.valueOf("/data/object/property[@name='TARGET']/@datavalue");
    String newTargetCondition = doc.valueOf("/data/object/property[@name='TARGETCONDITION']/@datavalue");

    if(log.isDebugEnabled()){
      log.debug("selecting from navs: sql = " + sql + "\nfindObjectId: " + findObjectId + ", navModel: " + navModel + ", date: " + findNavDate);
    }

    try {
      conn = ConnectionFactory.getConnection();
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, findNavDate);
      pstmt.setString(2, findNavDate);
      pstmt.setString(3, findNavDate);
      pstmt.setString(4, navModel);
      pstmt.setString(5, findNavDate);
      pstmt.setString(6, findNavDate);
      pstmt.setString(7, findNavDate);
      pstmt.setString(8, findObjectId);
      pstmt.setString(9, navModel);


      rs = pstmt.executeQuery();
      i_navLevel = "1";
      String lastObjectId = "";
      String lastObjectName = "";
      String lastClassName = "";
      String lastParentId = "";
      String lastParentClassName = "";
      // Ancestor classes already handled; a second row with the same ancestor class is treated as
      // a shortcut and skipped.
      List<String> usedAncestorList = new LinkedList<String>();

      while (rs.next()) {
        className = rs.getString("CLASS_NAME");
        objectId = rs.getString("OBJECT_ID");
        objectName = rs.getString("OBJECT_NAME");
        ancestorClassName = rs.getString("ANCESTOR_CLASS_NAME");
        ancestorObjectId = rs.getString("ANCESTOR_OBJECT_ID");
        ancestorObjectName = rs.getString("ANCESTOR_OBJECT_NAME");

        log.debug("className: " + className + ", objectId: " + objectId + ", objectName: " + objectName + ", ancestorClassName: " + ancestorClassName + ", ancestorObjectId: "
            + ancestorObjectId + ", ancestorObjectName: " + ancestorObjectName);

        if (!usedAncestorList.contains(ancestorClassName)) {

          Element objectIdEl = null;
          Element objectNameEl = null;
          Element classNameEl = null;

          if (i_navLevel.equals("1")) {

            objectIdEl = (Element) doc.selectSingleNode("/data/object/property[@name='OBJECT_ID" + i_navLevel + "']");
            objectNameEl = (Element) doc.selectSingleNode("/data/object/property[@name='OBJECT_NAME" + i_navLevel + "']");
            classNameEl = (Element) doc.selectSingleNode("/data/object/property[@name='CLASS_NAME" + i_navLevel + "']");

            if (objectNameEl != null) {

              if (classNameEl.attributeValue("datavalue").contains("'" + ancestorClassName + "'")) {
                objectIdEl.addAttribute("datavalue", ancestorObjectId);
                objectNameEl.addAttribute("datavalue", ancestorObjectName);
                lastObjectId = ancestorObjectId;
                lastObjectName = ancestorObjectName;
                lastClassName = ancestorClassName;
              }
            }
            i_navLevel = Integer.toString(Integer.parseInt(i_navLevel) + 1);
          }

          objectIdEl = (Element) doc.selectSingleNode("/data/object/property[@name='OBJECT_ID" + i_navLevel + "']");
          objectNameEl = (Element) doc.selectSingleNode("/data/object/property[@name='OBJECT_NAME" + i_navLevel + "']");
          classNameEl = (Element) doc.selectSingleNode("/data/object/property[@name='CLASS_NAME" + i_navLevel + "']");

          if (classNameEl != null) {
            if (classNameEl.attributeValue("datavalue").contains("'" + className + "'")) {

              boolean isValid = true;
              if ( newTarget.equals(className ) && newTargetCondition != null && !newTargetCondition.equals("")) {
                isValid = checkTargetCondition(findNavDate, findNavDate, objectId, newTarget, newTargetCondition);
              }

              if (isValid) {
                objectIdEl.addAttribute("datavalue", objectId);
                objectNameEl.addAttribute("datavalue", objectName);
                lastParentId = lastObjectId;
                lastParentClassName = lastClassName;
                lastObjectId = objectId;
                lastObjectName = objectName;
                lastClassName = className;
              } else {
                log.info("Find object id is not valid due to target condition");
              }
            }
          }

          // The ancestor class is recorded only for rows that were handled, so each ancestor class
          // appears once in TARGETDEFAULTCLASSES.
          usedAncestorList.add(ancestorClassName);

          if (defaultTargetClasses == null) {
            defaultTargetClasses = ancestorClassName;
          } else {
            defaultTargetClasses = defaultTargetClasses + ',' + ancestorClassName;
          }

          i_navLevel = Integer.toString(Integer.parseInt(i_navLevel) + 1);

        } else {
          log.info("Ancestorclass" + ancestorClassName + " has already been registered. Skipping record since it is a shortcut");
        }

      }
      // As in the group variant, these properties must exist in the document; only
      // TARGETDEFAULTCLASSES is optional.
      Element el = (Element) doc.selectSingleNode("/data/object/property[@name='NAV_OBJECT_ID']");
      el.addAttribute("datavalue", lastObjectId);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='NAV_ANCESTOR_OBJECT_ID']");
      el.addAttribute("datavalue", lastParentId);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='NAV_CLASS_NAME']");
      el.addAttribute("datavalue", lastClassName);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='NAV_ANCESTOR_CLASS_NAME']");
      el.addAttribute("datavalue", lastParentClassName);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='NAV_OBJECT_NAME']");
      el.addAttribute("datavalue", lastObjectName);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='NAV_MODEL']");
      el.addAttribute("datavalue", navModel);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='TMP_OBJECT_ID']");
      el.addAttribute("datavalue", lastObjectId);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='TMP_ANCESTOR_OBJECT_ID']");
      el.addAttribute("datavalue", lastParentId);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='TMP_CLASS_NAME']");
      el.addAttribute("datavalue", lastClassName);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='TMP_ANCESTOR_CLASS_NAME']");
      el.addAttribute("datavalue", lastParentClassName);
      el = (Element) doc.selectSingleNode("/data/object/property[@name='TMP_OBJECT_NAME']");
      el.addAttribute("datavalue", lastObjectName);

      el = (Element) doc.selectSingleNode("/data/object/property[@name='TARGETDEFAULTCLASSES']");
      if(el!=null){
        el.addAttribute("datavalue", defaultTargetClasses);
      }

    } finally {
      ConnectionFactory.cleanUp(conn, pstmt, rs);
    }

    if (log.isDebugEnabled()) {
      try {
        log.debug("Modified NavDoc returned:\n" + XMLFormatHelper.toXml(doc));
      } catch (IOException e) {
        log.error("Error parsing xml", e);
      }
    }

  }
  /**
   * Adds a hidden STRING property definition to the first /data/class element and its value to the
   * first /data/object element. Both elements must exist. Each call appends new properties without
   * removing earlier ones.
   */
  private void addDateResolutionToNavDoc(String dateResolution, Document navDoc) {
    // Add date resolution property for navigator model in class definition and object values
    Element classProperty = DocumentHelper.createElement("property");
    classProperty.addAttribute("name", PROPERTY_TMP_DATE_RESOLUTION);
    classProperty.addAttribute("datatype", "STRING");
    classProperty.addAttribute("viewhidden", "true");
    Element classElement = (Element) navDoc.selectNodes("/data/class").get(0);
    classElement.add(classProperty);

    Element objectProperty = DocumentHelper.createElement("property");
    objectProperty.addAttribute("name", PROPERTY_TMP_DATE_RESOLUTION);
    objectProperty.addAttribute("datavalue", dateResolution);
    Element objectElement = (Element) navDoc.selectNodes("/data/object").get(0);
    objectElement.add(objectProperty);
  }

  /**
   * Picks a date for a date property and writes it into the element. The value cached for the
   * current resolution wins, then the document's own value, then the plain cached value; the
   * result is normalized with formatDate. Example: for FROMDATE with MONTH, a cached
   * FROMDATE_MONTH is used if present. A null result leaves the element unchanged.
   */
  private String resolveDatePropertyValue(String propertyName, String propertyValue, Element propertyElm, String dateResolution,
      Map<String, String> navValues) {

    String date = navValues.get(propertyName + "_" + dateResolution);
    if (date == null) {
      date = propertyValue;
    }
    if (date == null) {
      date = navValues.get(propertyName);
    }

    date = formatDate(date, dateResolution);
    if (date != null) {
      propertyElm.addAttribute("datavalue", date);
    }

    if (log.isDebugEnabled()) {
      log.debug(propertyName + " (cached): " + navValues.get(propertyName));
      log.debug(propertyName + " (adjusted): " + date);
    }

    return date;
  }

  /**
   * Builds the date entries for the session cache. All resolution-suffixed dates from the previous
   * cache are carried over, then the current dates are stored under the current resolution and
   * replace any carried-over value with the same key. Example: navMap with TMP_DATE_RESOLUTION
   * YEAR and FROMDATE set stores that value as FROMDATE_YEAR.
   */
  public static void storeNavDates(Map<String, String> cachedNavMap, Map<String, String> storeNavMap, Map<String, String> navMap) {

    storeCachedNavValues(PROPERTY_FROMDATE, cachedNavMap, storeNavMap);
    storeCachedNavValues(PROPERTY_TODATE, cachedNavMap, storeNavMap);
    storeCachedNavValues(PROPERTY_DATE, cachedNavMap, storeNavMap);

    // Without a resolution in the current values, only the carried-over dates are stored.
    String dateResolution = navMap.get(PROPERTY_TMP_DATE_RESOLUTION);
    if (dateResolution != null) {
      storeCurrentNavDate(PROPERTY_FROMDATE, cachedNavMap, storeNavMap, navMap, dateResolution);
      storeCurrentNavDate(PROPERTY_TODATE, cachedNavMap, storeNavMap, navMap, dateResolution);
      storeCurrentNavDate(PROPERTY_DATE, cachedNavMap, storeNavMap, navMap, dateResolution);
    }

  }

  /**
   * Copies every entry whose key starts with the property name and an underscore; null keys are
   * skipped. The underscore keeps DATE_ keys apart from FROMDATE_ and TODATE_ keys.
   */
  private static void storeCachedNavValues(String propertyName, Map<String, String> cachedNavMap, Map<String, String> storeNavMap) {
    for (String key : cachedNavMap.keySet()) {
      if (key != null && key.startsWith(propertyName + "_")) {
        storeNavMap.put(key, cachedNavMap.get(key));
      }
    }
  }

  /**
   * Stores the current value under the suffixed key only if the property is present in navMap; a
   * present key with a null value is stored as null.
   */
  private static void storeCurrentNavDate(String propertyName, Map<String, String> cachedNavMap, Map<String, String> storeNavMap, Map<String, String> navMap,
      String dateResolution) {
    if (navMap.containsKey(propertyName)) {
      storeNavMap.put(propertyName + "_" + dateResolution, navMap.get(propertyName));
    }
  }

}
