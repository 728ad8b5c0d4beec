/*
 * Stateless EJB that reads the class tree of one group type from the class_relation and class
 * tables and returns it as a GroupModel. getGroupModel opens a connection for the current caller
 * principal and runs a single two-branch query. It passes each row's class, parent class and label
 * to GroupModel.addObject, in the order the rows arrive. Calls run in a container-managed
 * transaction and only for callers in the WEB role. SQL and naming failures reach the caller as
 * EJBException.
 */
package com.ec.eccommon.dao.model.ejb.tree;

import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.Resource;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBException;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.REQUIRED)
@TransactionManagement(TransactionManagementType.CONTAINER)
@DeclareRoles({"WEB"})
@RolesAllowed({"WEB"})
public class GroupModelMeta {

  // Lookup names for this bean at global, application and module scope; each ends with the simple
  // class name, so renaming the class changes all three.
  public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + GroupModelMeta.class.getSimpleName();
  public static final String JNDI_APP_NAME = "java:app/frmw-core/" + GroupModelMeta.class.getSimpleName();
  public static final String JNDI_MODULE_NAME = "java:module/" + GroupModelMeta.class.getSimpleName();


  private static final Logger log = Logger.getLogger(GroupModelMeta.class);

  // Injected by the container; getGroupModel uses its caller principal to choose the database
  // connection.
  @Resource
  private SessionContext ctx;


  // Only pk's group type reaches the query; its dbPool is not read here. pk must not be null,
  // since its group type is read before the try. If no rows match, the model is returned without
  // any addObject call.
  public GroupModel getGroupModel(final GroupModelMetaPK pk) throws EJBException {
    if (log.isDebugEnabled()) {
      log.debug("Load GroupModelMeta: " + pk);
    }

    PreparedStatement pstmt = null;
    Connection conn = null;
    ResultSet rs = null;

    GroupModel model = new GroupModel(pk.getGroupType());
    try {
      // The connection depends on the caller, so the same pk can give different results for
      // different principals.
      conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
      // Top-level classes of the group type (never a relation target) without parent,
      // followed by every enabled relation with its parent class
      String sql = "" + "select " + "g.FROM_CLASS_NAME AS OBJECT_TYPE, "
          + "g.GROUP_TYPE as PARENT_GROUP_TYPE, " + "NULL as PARENT_OBJECT_TYPE, "
            + "decode(g.GROUP_TYPE,'operational','OP_TOP','geographical','GEO_TOP','GROUP_MODEL_TOP') as ROLE_NAME, " + "c.label "
          + "from class_relation g, class c  " + "where group_type = ? " + "and g.FROM_CLASS_NAME = c.class_name "
          + "and nvl(g.disabled_ind,'N') = 'N' " + "and g.from_class_name "
          + "in ( select FROM_CLASS_NAME as OBJECT_TYPE from class_relation where group_type = g.group_type " + "minus "
          + "select TO_CLASS_NAME as OBJECT_TYPE from class_relation where group_type = g.group_type " + ") "
          + "union all " + "select g.TO_CLASS_NAME AS OBJECT_TYPE, " + "g.GROUP_TYPE as PARENT_GROUP_TYPE, "
          + "g.FROM_CLASS_NAME as PARENT_OBJECT_TYPE, " + "g.ROLE_NAME, " + "c.label "
          + "from class_relation g, class c  " + "where group_type = ? " + "and g.TO_CLASS_NAME = c.class_name "
          + "and nvl(g.disabled_ind,'N') = 'N'";
      if (log.isDebugEnabled()) {
        log.debug("sql used to load group model: " + sql);
      }

      pstmt = conn.prepareStatement(sql);
      // Both placeholders take the same group type, one for each branch of the union all; leaving
      // one unset makes the query fail.
      pstmt.setString(1, pk.getGroupType());
      pstmt.setString(2, pk.getGroupType());
      rs = pstmt.executeQuery();

      // For relations A to B and B to C, where A is never a target, rows come out as (A, null),
      // (B, A) and (C, B). ROLE_NAME and PARENT_GROUP_TYPE are selected but not read here.
      while (rs.next()) {
        String objectType = rs.getString("OBJECT_TYPE");
        String parentObjectType = rs.getString("PARENT_OBJECT_TYPE");
        String label = rs.getString("LABEL");
        model.addObject(objectType, parentObjectType, label);
      }

    }
    catch (SQLException | NamingException e) {
      // EJBException is a system exception, so under container-managed transactions the current
      // transaction is marked for rollback.
      throw new EJBException("Failed to load class " + pk.toString() + " from database", e);
    }
    finally {
      // Runs on both success and failure; after an early failure some of these arguments are still
      // null.
      ConnectionFactory.cleanUp(conn, pstmt, rs);
    }

    return model;
  }

}
