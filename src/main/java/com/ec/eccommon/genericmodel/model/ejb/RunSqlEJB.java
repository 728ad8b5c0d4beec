/*
 * Runs a parameterized query and returns its rows as a dom4j document under a data root, as a
 * stateless bean limited to the WEB role that joins the caller's transaction or starts one. getXml
 * binds each list element according to its runtime class, then hands the result set to
 * ResultSetToXMLConverter. A caller's open connection is reused and left open; otherwise a
 * connection is obtained for the caller principal and closed afterwards.
 */
package com.ec.eccommon.genericmodel.model.ejb;

import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.sql.ResultSetToXMLConverter;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;

@Stateless
@LocalBean
@DeclareRoles("WEB")
@RolesAllowed("WEB")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class RunSqlEJB {
  /**
   * Lookup names for this bean in the global, application and module JNDI namespaces, built from
   * the class's simple name.
   */
  public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/"
    + RunSqlEJB.class.getSimpleName();
  public static final String JNDI_APP_NAME = "java:app/frmw-core/"
    + RunSqlEJB.class.getSimpleName();
  public static final String JNDI_MODULE_NAME = "java:module/" + RunSqlEJB.class.getSimpleName();
  @Resource
  private SessionContext ctx;

  private Logger log = Logger.getLogger(this.getClass());

  /**
   * SimpleDateFormat is not thread-safe, so this static instance, shared by all bean instances, is
   * only used while holding its lock.
   */
  private static SimpleDateFormat isoFormatLong = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  /**
   * Passes no caller connection, so a new connection is obtained and closed on each call.
   */
  public Document getXml(final String sqlStmt, List argList) throws SQLException {
    return getXml(sqlStmt, argList, null);
  }

  public Document getXml(final String sqlStmt, List argList, Connection transConn)
    throws SQLException {

    Connection conn = null;
    PreparedStatement preparedStmnt = null;
    ResultSet rs = null;
    Document doc = null;

    try {

      if (transConn != null && !transConn.isClosed()) {
        conn = transConn;
      } else {
        conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
      }
      preparedStmnt = conn.prepareStatement(sqlStmt);

      int j = 1;

      // Positions follow list order from 1. An element that is not an Integer, Boolean or String
      // binds nothing, yet j still advances, so later elements keep their positions. Elements must
      // be non-null, because getClass is called on each one.
      Iterator i = argList.iterator();

      while (i.hasNext()) {
        Object obj = i.next();
        String datatype = obj.getClass().getName();
        if ("java.lang.Integer".equalsIgnoreCase(datatype)) {
          log.debug("integer" + obj + " type:" + datatype);
          preparedStmnt.setInt(j, ((Integer)obj).intValue());

        } else if ("java.lang.Boolean".equalsIgnoreCase(datatype)) {
          preparedStmnt.setBoolean(j, ((Boolean)obj).booleanValue());

        } else if ("java.lang.String".equalsIgnoreCase(datatype)) {
          String str = (String)obj;
          // A string that DateHelper accepts as ISO is parsed with the yyyy-MM-dd'T'HH:mm:ss
          // pattern and bound as a date; a parse failure surfaces as an SQLException from the
          // ParseException handler.
          if (DateHelper.validateIso(str)) {
            log.debug("---date");
            Date dt;
            synchronized (isoFormatLong) {
              dt = new Date(isoFormatLong.parse(str).getTime());
            }
            preparedStmnt.setDate(j, dt);
          } else {
            log.debug("---string");
            preparedStmnt.setString(j, str);
          }

        }

        j++;
      }

      log.debug("Statement prepared for execution: " + preparedStmnt.toString());
      rs = preparedStmnt.executeQuery();
      ResultSetToXMLConverter rsXml = new ResultSetToXMLConverter();
      rsXml.setResultSet(rs, "data");

      doc = rsXml.toXML(1);

    } catch (SQLException se) {

      throw new SQLException("Could not execute query successfully: " + se.getMessage());
    } catch (ParseException e) {
      log.error("Invalid date or wrong format", e);
      throw new SQLException("Invalid date or wrong format: " + e.getMessage(), e);
    } catch (NamingException t) {
      log.error("Got an exception: " + t.getMessage(), t);
      throw new SQLException("Could not obtain connection: " + t.getMessage(), t);
    } finally {
      // Repeats the check made when the connection was acquired: a caller connection that is still
      // open has only its statement and result set closed here.
      if (transConn != null && !transConn.isClosed()) {
        ConnectionFactory.cleanUp(preparedStmnt, rs);
      } else {
        ConnectionFactory.cleanUp(conn, preparedStmnt, rs);
      }
    }
    return doc;
  }
}
