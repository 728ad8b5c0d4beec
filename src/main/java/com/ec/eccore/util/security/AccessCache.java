package com.ec.eccore.util.security;

import com.ec.eccore.util.OperationFailedException;
import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.customise.model.ejb.CustomiseProperty;
import com.ec.eccore.util.customise.model.ejb.CustomiseView;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds one user's object access data for one application: the user's roles, whether access is
 * positive or negative, the application id and one ObjectAccessDetails per object key. Filled by
 * init; until then the map and role set are null.
 */
public class AccessCache {
  
  private static final Logger log = Logger.getLogger(AccessCache.class);
  
  private long appId;
  private boolean positiveAccess;
  private Set<String> userRoles;
  private Map<String, ObjectAccessDetails> objectAccessDetailMap;
  
  public long getAppId() {
    return appId;
  }

  public boolean isPositiveAccess() {
    return positiveAccess;
  }

  public Set<String> getUserRoles() {
    return userRoles;
  }

  public Map<String, ObjectAccessDetails> getObjectAccessDetails() {
    return objectAccessDetailMap;
  }
  
  /**
   * Initializes this access cache with the access control information for the given user
   * and application name.
   * @param userId the user ID.
   * @param appName the application name.
   * @throws OperationFailedException in case the data could not be initialized.
   */
  public void init(String userId, String appName) throws OperationFailedException {
    if (log.isDebugEnabled()) {
      log.debug("Initializing object access for [" + userId + "][" + appName + "]");
    }
    
    // Roles must be read before any query is built, because every role becomes one bind
    // placeholder in the IN lists. With an empty role set the IN list is empty, which the database
    // rejects as invalid SQL.
    userRoles = ECSessionContext.getUserRoles();
    
    // Get the access type
    positiveAccess = getAccessType();
    
    Connection conn = null;
    // The connection is shared by all lookups below and is released in the finally block, whether
    // the queries succeed or fail.
    try {
      conn = ConnectionFactory.getConnection();

      // First get the app, then the object that is needed for further processing
      // in the client. Note that the app.app_id returned is needed for further processing
      String sql = "select distinct app.app_id, app.app_name, obj.object_id, obj.object_name, obj.object_type, obj.object_descr, "+
        "pobj.object_name parent_object_name "+
        "from t_basis_object pobj, t_basis_object obj, t_basis_application app, t_basis_access a "+
        "where pobj.object_id (+) = obj.func_object_id "+
        "and obj.app_id = app.app_id "+
        "and app.app_name = ? "+
        "and obj.object_id = a.object_id "+
        "and a.role_id in (" + StringUtils.repeat("?", ",", getUserRoles().size()) + ")"; 
      
      // Debug logging
      if (log.isDebugEnabled()) {
        log.debug("Running sql: " + sql);
        log.debug("With params: [" + appName + "]," + getUserRoles());
      }
      
      // Execute query
      try (PreparedStatement ps = conn.prepareStatement(sql)) {
          // Bind order must follow the placeholders: the application name first, then one value
          // per role in the set's iteration order, e.g. 3 roles give parameters 1 to 4.
          int i = 1;
          ps.setString(i++, appName);
          for (String role : getUserRoles()) {
            ps.setString(i++, role);
          }
          
          Map<String, ObjectAccessDetails> objectAccessDetailMap = new HashMap<>();
          // Lives only for this init call. Each table lookup loads once per init on first use and
          // is then served from memory, so the row loop does not run a query per object.
          Map<String, Map<Long, Object>> queryCache = new HashMap<>();

          try (ResultSet rs = ps.executeQuery()) {
            // Collect object names and Ids
            while (rs.next()) {
              // Every row carries the same app_id because the query filters on one application
              // name, so the last row's value is kept. With no rows appId keeps its former value.
              appId = rs.getLong("app_id");
              long objectId = rs.getLong("object_id");
              String objectName = rs.getString("object_name");
              String parentObjectName = rs.getString("parent_object_name");

              // May be null when the object id is not in the object lookup; the null is still
              // stored under the key.
              ObjectAccessDetails objectAccessDetail = getObjectAccessDetails(conn, objectId, queryCache);
              
              // Objects with a parent are keyed "parent;object", e.g. "FUNC1;OBJ1", using the same
              // ';' as ObjectAccessInfo.SEPARATOR. Objects without a parent are keyed by their own
              // name. A repeated key keeps the last row.
              String key = "";
              if (parentObjectName == null) {
                key = objectName;
              }
              else {
                key = parentObjectName + ";" + objectName;
              }
              objectAccessDetailMap.put(key, objectAccessDetail);
            }
          }
          // and now set the collected information in the member field
          this.objectAccessDetailMap = objectAccessDetailMap;
        }
    }
    catch (SQLException | NamingException e) {
      throw new OperationFailedException("Failed to get object access info.", e);
    }
    finally {
      ConnectionFactory.cleanUp(conn);
    }
    if (log.isDebugEnabled()) {
      log.debug("Access info xml:\n" + toXML());
    }

  }
  
  /**
   * Uses the given query cache to populate the supplied objects access details for the object given by objectId.
   * @param objectId the object Id.
   * @param queryCache the query cache.
   * @return the {@link ObjectAccessDetails} for the object.
   * @throws SQLException in case of SQL errors.
   */
  private ObjectAccessDetails getObjectAccessDetails(Connection conn, long objectId, Map<String, Map<Long, Object>> queryCache) throws SQLException {
    // All lookups share one Map<Long,Object> value type, so each reader casts the values back to
    // the type its builder stored.
    @SuppressWarnings("unchecked")
    Map<Long, Object> cache = (Map<Long, Object>)queryCache.get("createObjectAccessDetails");
    if (cache == null) {
      // Populate the cache
      cache = createObjectAccessDetails(conn);
      queryCache.put("createObjectAccessDetails", cache);
    }
    ObjectAccessDetails objectAccessDetails = null;
    String objectName = (String)cache.get(objectId);
    if (objectName != null) {
      // Class partitions are looked up only for objects found in the full object table, so a
      // missing object gets no partition lookup at all.
      objectAccessDetails = new ObjectAccessDetails(objectName, getClassPartitionList(conn, objectId, queryCache));
    }
    return objectAccessDetails;
  }

  
  /**
   * Gets all available objects with the name.
   * @param conn the connection on which the query should be executed.
   * @return the map of object Id to object name.
   * @throws SQLException in case of SQL errors.
   */
  private Map<Long, Object> createObjectAccessDetails(Connection conn) throws SQLException {
      // Reads every row of t_basis_object, with no application or role filter. Only object id to
      // name is kept.
      Map<Long, Object> cache = new HashMap<>();
      
      log.info("Collecting information about all objects in t_basis_object..." );
      String sql = "select app_id, object_name, object_type, object_descr, object_id from t_basis_object";
      try (Statement ps = conn.createStatement()) {

        try (ResultSet rs = ps.executeQuery(sql)) {
          // Collect object names and Ids
          while (rs.next()) {
            cache.put(rs.getLong("object_id"), rs.getString("object_name"));
          }
        }
      }
      return cache;
  }

  /**
   * Returns the list of {@link ClassPartition} instances for the given object
   * Id. Uses the query cache entry "ClassPartitionList". If the query cache does
   * not yet exist, the method will create it.
   * 
   * @param objectId
   *          the object Id
   * @param queryCache
   *          the query cache.
   * @return the {@link List} of {@link ClassPartition} instances.
   * @throws SQLException
   *           in case of SQL errors.
   */
  private List<ClassPartition> getClassPartitionList(Connection conn, long objectId,
      Map<String, Map<Long, Object>> queryCache) throws SQLException {
    @SuppressWarnings("unchecked")
    Map<Long, Object> cache = (Map<Long, Object>) queryCache.get("ClassPartitionList");
    if (cache == null) {
      // Populate the cache
      cache = createClassPartitionList(conn);
      queryCache.put("ClassPartitionList", cache);
    }
    @SuppressWarnings("unchecked")
    List<InternalClassPartition> entries = (List<InternalClassPartition>)cache.get(objectId);
    List<ClassPartition> classPartitionList = new LinkedList<>();
    if (entries != null) {
      for (InternalClassPartition cp : entries) {
        // Properties are matched by the access row id, so each partition carries only the
        // properties of its own t_basis_access row.
        List<PartitionProperty> ppl = getPartitionPropertyList(conn, cp.getBasisAccessId(), queryCache);
        classPartitionList.add(new ClassPartition(cp.getRoleId(), cp.getOwningClass(), 
            cp.getPropertyClass(), cp.getAccessLevel(), cp.getProcessLevel(), ppl));
      }
    }
    return classPartitionList;
  }

  /**
   * Populates the object id to ClassPartition map.
   * 
   * @param conn
   *          the database connection to be used for the query.
   * @return the Map containing object ID to ClassPartition instances as its
   *         values.
   * @throws SQLException
   *           in case an sql exception occurs.
   */
  private Map<Long, Object> createClassPartitionList(Connection conn) throws SQLException {
    Map<Long, Object> cache = new HashMap<>(); 
    String sql = "select obj.app_id, obj.object_name, obj.object_type, obj.object_descr, acc.t_basis_access_id, "
          + "acc.class_name, acc.role_id, acc.app_id, acc.level_id, acc.record_status_level, obj.object_id "
          + "from t_basis_access acc, t_basis_object obj "
          + "where acc.role_id in (" + StringUtils.repeat("?", ",", getUserRoles().size()) + ")" 
          + "and acc.object_id = obj.object_id";
      log.info("Collecting information about class partitions..." );
      if (log.isDebugEnabled()) {
        log.debug("Running sql: " + sql);
        log.debug("With params: " + getUserRoles());
      }
      try (PreparedStatement ps = conn.prepareStatement(sql)) {
        int i = 1;
        for (String role : getUserRoles()) {
          ps.setString(i++, role);
        }
        try (ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            // Property access.
            Long objectId = rs.getLong("object_id");
            // level_id is read as an int and record_status_level becomes the process level.
            InternalClassPartition cp = new InternalClassPartition(objectId,
                rs.getLong("t_basis_access_id"), rs.getString("role_id"), rs.getString("object_name"), 
                rs.getString("class_name"), rs.getInt("level_id"), rs.getString("record_status_level"));
            @SuppressWarnings("unchecked")
            List<InternalClassPartition> list = (List<InternalClassPartition>) cache.get(objectId);
            if (list == null) {
              list = new LinkedList<>();
              cache.put(objectId, list);
            }
            list.add(cp);
          }
        }
      }
      return cache;
  }

  /**
   * Returns the list of PartitionProperty* instances for the given accessID. Uses the query cache entry "PartitionPropertyList".
   * If the query cache does not yet exist, the method will create it.
   * @param accessId the access ID.
   * @param queryCache the query cache.
   * @return the {@link List} of PartitionProperty-* instances.
   * @throws SQLException in case of SQL errors.
   */
  private List<PartitionProperty> getPartitionPropertyList(Connection conn, long accessId, Map<String, Map<Long, Object>> queryCache) throws SQLException {
      @SuppressWarnings("unchecked")
      Map<Long, Object> cache = (Map<Long, Object>)queryCache.get("PartitionPropertyList");
      if (cache == null) {
        // Populate the cache
        cache = createPartitionPropertyMap(conn);
        queryCache.put("PartitionPropertyList", cache);
      }
      @SuppressWarnings("unchecked")
      List<PartitionProperty> entries = (List<PartitionProperty>)cache.get(accessId);
      List<PartitionProperty> partitionPropertyList = new LinkedList<>();
      if (entries != null) {
        for (PartitionProperty pp : entries) {
          // A fresh copy is made for each call, so partitions sharing an access id never share
          // PartitionProperty instances.
          partitionPropertyList.add(new PartitionProperty(pp.getAttribute(), pp.getValue(), pp.getOperator()));
        }
      }
      return partitionPropertyList;
  }

  /**
   * Populates the access id to PartitionProperty map.
   * 
   * @param conn
   *          the database connection to be used for the query.
   * @return the Map containing access ID to lists of PartitionProperty instances as its
   *         values.
   * @throws SQLException
   *           in case an sql exception occurs.
   */
  private Map<Long, Object> createPartitionPropertyMap(Connection conn) throws SQLException {
    Map<Long, Object> cache = new HashMap<>();
    // get all partitions of all access records
    String sql = "select attribute_name, attribute_text, attribute_value, attribute_date, operator, "
        + "t_basis_access_id " + "from t_basis_object_partition";

    log.info("Collecting information about all partitions..." );

    try (Statement ps = conn.createStatement()) {
      try (ResultSet rs = ps.executeQuery(sql)) {
        while (rs.next()) {
          // Partition property access.
          String attrName = rs.getString("attribute_name");
          String operator = rs.getString("operator");
          // The value is taken from the first non-null of text, then numeric value, then date,
          // each read as a string. wasNull refers to the column read just before it. If all three
          // are null the value is null.
          String attrValue = rs.getString("attribute_text");
          if (rs.wasNull()) {
            attrValue = rs.getString("attribute_value");
            if (rs.wasNull()) {
              attrValue = rs.getString("attribute_date");
            }
          }
          // getLong gives 0 for a null id, so such rows are grouped under key 0.
          Long accessId = rs.getLong("t_basis_access_id");
          @SuppressWarnings("unchecked")
          List<PartitionProperty> list = (List<PartitionProperty>) cache.get(accessId);
          if (list == null) {
            list = new LinkedList<>();
            cache.put(accessId, list);
          }
          list.add(new PartitionProperty(attrName, attrValue, operator));

        }
      }

    }
    return cache;
  }
  
  /**
   * Gets the access type.
   * @return positive or negative access.
   */
  private boolean getAccessType() {
    try {
      CustomiseView view = CustomiseMgr.getCustomiseView();
      CustomiseProperty property = view.getProperty("/com/ec/eccore/util/security/positiveAccess");

      // The property is read for today's date.
      java.sql.Date theDate = new java.sql.Date(new java.util.Date().getTime());

      //return text value as it is

      String value = property.getValueString(theDate);
      // Only "Y" in any case enables positive access. Any other value, no value, or a lookup
      // failure gives negative access.
      if ((value != null) && (value.equalsIgnoreCase("Y") == true)) {
        log.info("The user has positive access to the system");
        return true;
      }
    }
    catch (NamingException | FinderException e) {
      log.info("Missing /com/ec/eccore/util/security/positiveAccess property in ctrl_property_meta and ctrl_property. Default is NEGATIVE security");
    }
    log.info("THE USER HAS NEGATIVE ACCESS TO THE SYSTEM");
    return false;
  }
  
  /**
   * @return the cached object access details in XML format.
   */
  public String toXML() {
    StringBuilder sb = new StringBuilder();
    sb.append("<objectaccessinfo>\n");
    for (ObjectAccessDetails oad : getObjectAccessDetails().values()) {
      sb.append(oad.toXML());
      sb.append("\n");
    }
    sb.append("</objectaccessinfo>\n");
    return sb.toString();
  }

}
