package com.ec.eccommon.dao.model.ejb.ecdb;

import com.ec.eccommon.dao.model.ejb.DAOHelper;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.security.ClassPartition;
import com.ec.eccore.util.security.ObjectAccessDetails;
import com.ec.eccore.util.security.ObjectAccessInfo;
import com.ec.eccore.util.security.ObjectAccessMgr;
import com.ec.eccore.util.security.PartitionProperty;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.ejb.EJBException;
import javax.naming.NamingException;
import javax.validation.constraints.NotNull;

import org.apache.log4j.Logger;

/**
 * This class handles the securitychecks in the DAO
 *
 *
 */
public class DAOSecurity {
  private final static Logger log = Logger.getLogger(DAOSecurity.class);
  private final String functionalObject;
  /**
   * SQL fragment binding an ISO timestamp string such as 2020-01-31T10:15:00 as a date; getIsoDate
   * provides a string of that shape.
   */
  private static final String TODATE = "to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS')";
  /**
   * Whitelist for operatorValue, because the operator is written into the SQL text while the class
   * names are bound as parameters.
   */
  private static final Pattern CLASS_FILTER_OPERATOR = Pattern
      .compile("(?i)\\s*(=|<>|!=|\\^=|<|>|<=|>=|(NOT\\s+)?LIKE|(NOT\\s+)?IN)\\s*");

  /**
   * default constructor which should be used only in select statement. Stored procedure should use constructor with
   * String as parameter.
   */
  public DAOSecurity() throws NamingException {
    this(null);
  }

  /**
   * Constructor with functional object. Please pass in the functional object, see com.ec.eccore.util.security.
   * ObjectAccessMgr.getObjectAccessInfo().getFuncObject() for retrieving the appropriate string.
   *
   * @param pFunctionalObject
   *          functional object (from object access mgr handles)
   */
  public DAOSecurity(String pFunctionalObject) {
    // An empty functional object is treated as none, so the no-argument getAccessLevel then
    // throws.
    if ("".equals(pFunctionalObject)) {
      functionalObject = null;
    } else {
      functionalObject = pFunctionalObject;
    }
  }

  /**
   * Returns the access level for the class for the given function object.
   *
   * @param funcObject
   *          Calling URL for class.
   * @return the access level for the class for access rights
   */
  public int getAccessLevel(String funcObject) throws NamingException, EJBException {
    if (funcObject == null) {
      throw new NullPointerException("Functional object (url) is null");
    }

    return ObjectAccessMgr.getObjectAccessInfo().getAccessLevel(funcObject);
  }

  /**
   * Returns the access level for the class for the function object passed in the constructor.
   *
   * @return the access level for the class for access rights
   */
  public int getAccessLevel() throws NamingException, EJBException {
    if (functionalObject == null) {
      throw new NullPointerException("Functional object (url) is null");
    }
    return ObjectAccessMgr.getObjectAccessInfo().getAccessLevel(functionalObject);
  }

  /**
   * This method returns a part of a SQL WHERE clause (without control words) restricting the selected objects by the
   * class partitions the user has access to. Bind values needed by the clause are added to the given values list.
   *
   * @param type
   *          the DAO Class
   * @param filteredClassNames
   *          names of classes contained in a class hierarchy - may be interesting if access control is done not on the
   *          basis of a stored procedure but instead directly generic in SQL
   * @param operatorValue
   *          operator for filteredClassNames
   * @param values
   *          list the bind values of the clause are added to
   * @param conn
   *          the connection to be passed through
   * @return the SQL-WHERE clause without control words
   */
  public String getSelectAccess(DAOClass type, List<String> filteredClassNames, String operatorValue,
      List<DAOColValue> values, Connection conn) throws DAOException, NamingException, EJBException {
    String className = type.getClassName();
    StringBuilder where = new StringBuilder();
    // A null connection makes the lookup open and close its own connection.
    List<String> childClasses = getChildClasses(className, filteredClassNames, operatorValue, conn);
    List<String> partitions = new ArrayList<>();
    Map<String, ObjectAccessDetails> details = createDetailsMap(className, childClasses);
    ObjectAccessInfo accessInfo = ObjectAccessMgr.getObjectAccessInfo();
    for (Map.Entry<String, ObjectAccessDetails> detailEntry : details.entrySet()) {
      String childClass = detailEntry.getKey();
      ObjectAccessDetails detail = detailEntry.getValue();
      // Classes without partition details fall back to the user's default access level; detail is
      // null in that case.
      int accessLevel = detail != null ? detail.getMaxAccessLevel() : accessInfo.getDefaultAccessLevel();
      if (log.isDebugEnabled()) {
        log.debug("Accesslevel " + accessLevel + " for class " + childClass);
      }

      // Check for accessControlInd = "Y"
      if ("Y".equalsIgnoreCase(type.getAccessControlInd())) {
        if (log.isDebugEnabled())
          log.debug("Ignoring partition for class " + childClass + ".");
      }
      else if (accessLevel >= 10) {
        List<PartitionProperty> notIns = new ArrayList<>();
        List<PartitionProperty> ins = new ArrayList<>();
        addInsAndNotins(type, detail, notIns, ins, className);
        // An "ALL" partition empties both lists, so the class is left unrestricted and is not
        // recorded in partitions.
        if (notIns.isEmpty() && ins.isEmpty()) {
          continue;
        }

        partitions.add(childClass);
        if (where.length() > 0) {
          where.append(" or ");
        } // endif just replacement for a comma

        where.append("(class_name = ? and ");
        // The class_name bind value must be added before those of the partition clauses so that it
        // matches the placeholder order in the text.
        DAOHelper.addValue(values, "class_name", childClass, java.sql.Types.VARCHAR);

        // When any IN-type rule exists the NOT IN rules of the class are ignored.
        if (ins.isEmpty()) {
          appendNotInPartitionClauses(where, notIns);
        } else {
          appendInPartitionClauses(type, values, where, ins);
        } // endif not ins.isEmpty()

        where.append(')');
      } // endif accessLevel >= view level
    } // endfor detailEntry

    // Child classes without their own partition clause are added only as a whole; if no partition
    // clause was built at all, an empty string is returned and nothing is restricted.
    if (!childClasses.isEmpty() && (where.length() > 0)) {
      String inList = genInList(childClasses, partitions);
      // all child classes may already be covered by partitions
      if (inList != null) {
        where.append(" or class_name in ").append(inList);
        for (String childClass : childClasses) {
          if (!partitions.contains(childClass)) {
            DAOHelper.addValue(values, "class_name", childClass, java.sql.Types.VARCHAR);
          }
        }
      }
    } // endif !childClasses.isEmpty()

    if (where.length() > 0) {
      return '(' + where.toString() + ')';
    }
    return "";
  }

  private void appendInPartitionClauses(DAOClass type, List<DAOColValue> values, StringBuilder where,
      List<PartitionProperty> ins) {
    boolean firstIn = true;
    for (PartitionProperty partitionProp : ins) {
      if (firstIn) {
        where.append('(');
        firstIn = false;
      } else {
        where.append(" OR ");
      } // endif firstIn

      if ("IN".equalsIgnoreCase(partitionProp.getOperator())) {
        where.append(partitionProp.getAttribute()).append(" IN ").append(partitionProp.getValue());
      } else {
        String name = partitionProp.getAttribute();
        String value = partitionProp.getValue();
        // addInsAndNotins has already checked that every attribute exists, so this lookup is not
        // null here.
        DAOProperty property = type.getProperty(name);
        int datatype = property.getSqlDataType();
        if (datatype == java.sql.Types.DATE) {
          value = getIsoDate(value);
          where.append(name).append(" = ").append(TODATE);
          // Date partitions bind the ISO text as VARCHAR, and TODATE converts it in SQL.
          DAOHelper.addValue(values, name, value, java.sql.Types.VARCHAR);
        } else {
          where.append(name).append(" = ?");
          DAOHelper.addValue(values, name, value, datatype);
        } // endifelse datatype == DATE
      } // endifelse = "IN"
    } // endfor PartitionProperty

    if (!firstIn) {
      where.append(')');
    }
  }

  private void appendNotInPartitionClauses(StringBuilder where, List<PartitionProperty> notIns) {
    boolean firstNotIn = true;
    for (PartitionProperty notInProp : notIns) {
      if (firstNotIn) {
        where.append('(');
        firstNotIn = false;
      } else {
        where.append(" AND ");
      } // endif firstNotIn

      where.append(notInProp.getAttribute()).append(" NOT IN ").append(notInProp.getValue());
    } // endfor PartitionProperty

    if (!firstNotIn) {
      where.append(')');
    }
  }

  private Map<String, ObjectAccessDetails> createDetailsMap(String className, List<String> childClasses)
      throws NamingException, EJBException {
    Map<String, ObjectAccessDetails> details = new HashMap<>();
    ObjectAccessInfo accessInfo = ObjectAccessMgr.getObjectAccessInfo();

    /*
     * building of HashMap to examine whether there are class partitions for which user has no specific rights. Also
     * added simple classes if no interface classes exist.
     */
    if (!childClasses.isEmpty()) {
      if (log.isDebugEnabled()) {
        log.debug("Dependent classes: " + childClasses);
      }
      for (String childClass : childClasses) {
        ObjectAccessDetails detail = accessInfo.getPartition(functionalObject, childClass);
        if (detail != null) {
          details.put(childClass, detail);
        }
      } // endfor String
    } else {
      ObjectAccessDetails detail = accessInfo.getPartition(functionalObject, className);
      if (detail != null) {
        details.put(className, detail);
      }
    } // endif !childClasses.isEmpty()
    return details;
  }

  private void addInsAndNotins(DAOClass type, ObjectAccessDetails detail, List<PartitionProperty> notIns,
      List<PartitionProperty> ins, String className) throws DAOException {
    // Only partitions for access level 10 are read.
    for (ClassPartition partition : detail.getClassPartition(10)) {
      List<PartitionProperty> partitionProperties = partition.getPartionProperties();

      for (PartitionProperty prop : partitionProperties) {
        String name = prop.getAttribute();
        DAOProperty property = type.getProperty(name);
        if (property == null) {
          // Every partition attribute must be a property of the class; otherwise the whole query
          // is rejected.
          throw new DAOException("Attribute/Property " + name + " not found in class " + className);
        }
        // A missing operator counts as "="; the comparison ignores case.
        String op = prop.getOperator() != null ? prop.getOperator().toUpperCase() : "=";

        if ("ALL".equals(op)) {
          ins.clear();
          notIns.clear();
          // "ALL" clears the rules gathered so far and ends the search, so the class stays
          // unrestricted.
          return;
        }

        if ("NOT IN".equals(op)) {
          notIns.add(prop);
          continue;
        }
        ins.add(prop);
      } // endfor PartitionProperty
    } // endfor ClassPartition
  }

  /*
   * Changes the given date string into ISO DATE format
   */
  private String getIsoDate(String value) {
    ParsePosition pPos = new ParsePosition(0);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // Lenient parsing lets values outside the normal range roll over, e.g. month 13 becomes
    // January of the next year. A value with the date alone is read as midnight of that day.
    formatter.setLenient(true);
    Date d = formatter.parse(value, pPos);
    if (d == null) {
      d = new SimpleDateFormat("yyyy-MM-dd").parse(value, new ParsePosition(0));
    }

    Calendar cal = Calendar.getInstance();
    cal.setTime(d);
    return DateHelper.toIsoDate(cal);
  }

  /**
   * Get all implements classes. The Method does not check if the type is an interface or not.
   * <p>
   * The class table need to be filled.
   * <p>
   *
   * @param parent
   *          the base class to get all implements
   * @param conn
   *          the connection to be passed through
   * @return the List
   * @throws DAOException
   *           from other DB exceptions
   */
  public static List<String> getChildClasses(String parent, @NotNull Connection conn) throws DAOException {
    return internalGetChildClasses(parent, null, null, conn);
  }

  /**
   * Get child classes either via DB or with connection handed over
   *
   * @param parent
   *          class with children
   * @param filteredClassNames
   *          filtered out classes
   * @param operatorValue
   *          operator for class filter
   * @param conn
   *          connection or null
   * @return list of child classes
   * @throws DAOException
   */
  private static List<String> getChildClasses(String parent, List<String> filteredClassNames, String operatorValue,
      Connection conn) throws DAOException {
    if (conn == null) {
      return internalGetChildClasses(parent, filteredClassNames, operatorValue);
    } // endif conn = null
    return internalGetChildClasses(parent, filteredClassNames, operatorValue, conn);
  }

  /**
   * same as internalGetChildClasses, but with own connection
   *
   * @param parent
   *          class with children
   * @param filteredClassNames
   *          filtered out classes
   * @param operatorValue
   *          operator for class filter
   * @return list of child classes
   * @throws DAOException
   */
  private static List<String> internalGetChildClasses(String parent, List<String> filteredClassNames,
      String operatorValue) throws DAOException {
    try (Connection conn = ConnectionFactory.getConnection()) {
      return internalGetChildClasses(parent, filteredClassNames, operatorValue, conn);
    } catch (NamingException | SQLException e) {
      throw new DAOException(e.getMessage(), e);
    }
  }

  /**
   * Get child classes with given db connections.
   *
   * @param parent
   *          class with children
   * @param filteredClassNames
   *          filtered out classes
   * @param operatorValue
   *          operator for class filter
   * @param conn
   *          connection (not null)
   * @return list of child classes
   * @throws DAOException
   *           if the sql failed
   */
  private static List<String> internalGetChildClasses(String parent, List<String> filteredClassNames,
      String operatorValue, @NotNull Connection conn) throws DAOException {
    List<String> children = new ArrayList<>();
    boolean hasFilteredClasses = filteredClassNames != null && !filteredClassNames.isEmpty();

    StringBuilder sql = new StringBuilder(
        "select CHILD_CLASS, CLASS_TYPE from dao_class_dependency where PARENT_CLASS = ?");
    if (hasFilteredClasses) {
      // The operator is checked only when filter names are present; otherwise it is ignored even
      // if null.
      if (!CLASS_FILTER_OPERATOR.matcher(operatorValue).matches()) {
        throw new DAOException("Unsupported class filter operator: " + operatorValue);
      }
      sql.append(" and ");
      //fill filteredClassNames into list
      if (operatorValue.trim().toUpperCase().endsWith("IN")) {
        sql.append(" ( CHILD_CLASS ").append(operatorValue).append(" (");
        for (int i = 0; i < filteredClassNames.size(); i++) {
          if (i > 0) {
            sql.append(",");
          }
          sql.append("?");
        }
        sql.append(") )");
      } else {
        // Each name gets its own comparison; negated operators must hold for every name.
        String join = operatorValue.trim().matches("(?i)<>|!=|\\^=|NOT\\s+LIKE") ? " AND " : " OR ";
        sql.append(" ( ");
        for (int i = 0; i < filteredClassNames.size(); i++) {
          if (i > 0) {
            sql.append(join);
          }
          sql.append("CHILD_CLASS ").append(operatorValue).append(" ?");
        }
        sql.append(" )");
      }
    }
    if (log.isDebugEnabled()) {
      log.debug("sql used to class dependency: " + sql + "\nparent: " + parent
          + (hasFilteredClasses ? "\nfilteredClassNames: " + filteredClassNames : ""));
    }
    try (PreparedStatement pstmt = conn.prepareStatement(sql.toString())) {
      int argN = 1;
      pstmt.setString(argN++, parent);
      if (hasFilteredClasses) {
        for (String filteredClass : filteredClassNames) {
          pstmt.setString(argN++, filteredClass);
        }
      }
      try (ResultSet rs = pstmt.executeQuery()) {
        while (rs.next()) {
          String child = rs.getString(1);
          String type = rs.getString(2);

          if ("INTERFACE".equals(type)) {
            // Interface children are expanded recursively, and unfiltered, before the interface
            // itself is added; a cycle in dao_class_dependency would recurse without end.
            children.addAll(DAOSecurity.getChildClasses(child, conn));
          }
          children.add(child);
        } // endwhile rs.next()
      }
    } catch (SQLException | DAOException e) {
      // A DAOException from a nested lookup is wrapped again, so each level adds one cause.
      throw new DAOException("Failed to run the sql", e);
    }
    return children;
  }

  /**
   * Builds "(?, ?)" with one placeholder for each class not in noclasses, in list order, and
   * returns null when none remain; the caller binds in the same order.
   */
  private String genInList(List<String> classes, List<String> noclasses) {
    String in = null;
    boolean first = true;
    for (String className : classes) {
      if (noclasses.contains(className)) {
        continue;
      } // endif noclasses.contains

      if (first) {
        first = false;
        in = "(";
      } else {
        in += ", ";
      } // endif ( first )

      in += "?";
    } // endfor className
    if (!first) {
      in += ")";
    } // endif !first
    return in;
  }
}
