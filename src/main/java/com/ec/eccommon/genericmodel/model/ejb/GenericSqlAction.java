/*
 * Runs SQL statements described in an XML document against a database connection, binding values
 * resolved from the user event's arguments. execute loads the sql document named by each sqlXml
 * screen arg. With ignoreRows it resolves the nested args once into the retrieveArguments field;
 * otherwise it resolves them once per /data/object row into a fresh map. Each sql element is then
 * dispatched by its type to the update, function or procedure runner. Those runners turn $NAME$
 * markers into JDBC placeholders through reformatActionSQL and reuse prepared statements from a
 * map keyed by the rewritten SQL, which execute closes when it finishes.
 */
package com.ec.eccommon.genericmodel.model.ejb;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * <p>
 * Use the sqlXml argument to specify SQL instructions to be executed.
 * <p>
 * In the sqlXML argument entry there are 2 child elements: arg and sql.
 *
 * <ul>
 *  <li><em><strong>arg</strong> elements</em> are used to instruct how
 *  params are resolved.
 *  <p>Each arg entry present in the <em>sqlXML</em> element
 *  is equivalent to an arg declaration in the <em>args</em> element.
 *  <li><em><strong>sql</strong> element</em> contains the statement to execute.
 *  <p>The type attribute can be: <em>update</em>, <em>function</em> or <em>procedure</em>.
 *  <p>If type attribute is not <strong>update</strong>, the <strong>function</strong> or <strong>procedure</strong> keywords (case insensitive)
 *  may be used to specify the SQL statement to execute. <em>DO NOT</em> specify the
 *  SQL detailed statement, only insert the needed parameters. For example:<br>
 *  "Example of stored procedure: TO_RECV_NOTIFY($ID$, $ACTION_CODE$, $STATUS$)"<br>
 * </ul>
 *
 * <p>
 * With the ignoreRows argument set to true the statements run once, otherwise
 * once per data object of the user event.
 *
 * <p>
 * Note: parameters written as $NAME$ are bound as java.sql.PreparedStatement parameters.
 *
 * <p>
 * Resolved static values are available through getRetrieveArguments()
 */
public class GenericSqlAction extends AbstractBusinessAction {

  /**
   * Static argument values keyed by the arg name attribute; filled only by setRetrieveArguments on
   * the ignoreRows path and read by executeSqlActions.
   */
  private final Map<String,Object> retrieveArguments = new HashMap<String,Object>();

  /**
   * An SQLException from any statement stops all further processing and is returned as status code
   * 2 with a one-line message. Naming and document errors, and an unknown statement type, are
   * thrown as BusinessActionExecuteException instead.
   */
  public Object execute(Connection transConn) throws BusinessActionExecuteException {

    UserEventResponse response = new UserEventResponse();
    XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
    Map<String,PreparedStatement> statementMap = new HashMap<String,PreparedStatement>();

    Connection conn = null;
    try {
      // An open caller connection is used so the statements join its work; a null or closed one
      // falls back to a new connection from ConnectionFactory.
      conn =
        (transConn != null && !transConn.isClosed())?transConn:ConnectionFactory.getConnection();

      Element ignoreRowsElement = (Element)getScreenArgXML().selectSingleNode("arg[@name='ignoreRows']");
      // Read once for the whole action: only the value true, in any case, selects the single run;
      // a missing arg or any other value means one run per row.
      boolean ignoreRows = (ignoreRowsElement!=null && "true".equalsIgnoreCase(ignoreRowsElement.attributeValue("value")));

      // Every sqlXml arg is handled in turn, all sharing one statement map, so SQL text already
      // prepared for an earlier arg is reused.
      Iterator i = getScreenArgXML().elementIterator("arg");
      while (i.hasNext()) {
        Element param = (Element)i.next();
        if ("sqlXml".equalsIgnoreCase(param.attributeValue("name"))) {
          // Create the XML SQL actions to be run
          XMLFormatHelper sqlActionXml = new XMLFormatHelper();
          // The resolved value of the sqlXml arg is taken as the location of the XML that holds
          // the sql elements.
          sqlActionXml.getDocumentFromUrl((String)
            xmlResolveArgs.resolveArgumentValue(param, getUserEvent()), true);
          Document sqlActionXmlDoc = sqlActionXml.getDocument();

          // The whole data object
          Document eventXmlDoc = getUserEvent().getDocument();


          // The arg children nested inside the sqlXml arg, not the top-level screen args, supply
          // the values for the $NAME$ markers.
          Iterator sqlXML_args = param.selectNodes("arg").iterator();
          Iterator sqlIterator = sqlActionXmlDoc.getRootElement().selectNodes("/data/sql").iterator();

          if (ignoreRows) {
            if (getLogger().isDebugEnabled()) {
              getLogger().debug("Ignoring rows in component, executing sql actions");
            }
            setRetrieveArguments(sqlXML_args, xmlResolveArgs);
            executeSqlActions(sqlIterator, statementMap, conn);
          } else {

            if (getLogger().isDebugEnabled()) {
              getLogger().debug("Traversing rows in component, executing sql actions");
            }

            // Each object element of the event document is one row; with no objects no statement
            // runs.
            Iterator eventXmlIterator = eventXmlDoc.getRootElement().selectNodes("/data/object").iterator();
            while (eventXmlIterator.hasNext()) {
              Element objectElm = (Element)eventXmlIterator.next();
              Iterator j = param.selectNodes("arg").iterator();
              // A fresh map per row shadows the field, so one row's values never carry into the
              // next and the field stays empty on this path.
              Map<String,Object> retrieveArguments = new HashMap<String,Object>();
              while (j.hasNext()) {
                // Resolve parameters for each row's data
                Element arg = (Element)j.next();
                String name = arg.attributeValue("name");
                // Passing objectElm lets an arg take its value from the current row.
                Object value = xmlResolveArgs.resolveArgumentValue(arg,
                  getUserEvent(), objectElm);
                retrieveArguments.put(name, value);
                if (getLogger().isDebugEnabled()) {
                  getLogger().debug("Resolving param: [" + name + "], old value [" +
                   arg.attributeValue("value") + "] with new value [" + value + "]");
                }
              }

              // Go through the sql actions, resolving its arguments
              Iterator sqlIt = sqlActionXmlDoc.getRootElement().selectNodes("/data/sql").iterator();
              while (sqlIt.hasNext()) {
                Element sqlElm = (Element)sqlIt.next();
                String statementType = sqlElm.attributeValue("type");
                getLogger().debug("Statement type: " + statementType);

                String actionSql = sqlElm.getText();
                getLogger().debug("Action SQL: " + actionSql);

                if ("update".equalsIgnoreCase(statementType)) {
                  executeUpdateStatement(conn, statementMap, retrieveArguments, actionSql);
                } else if ("function".equalsIgnoreCase(statementType)) {
                  executeFunctionStatement(conn, statementMap, retrieveArguments, actionSql);
                } else if ("procedure".equalsIgnoreCase(statementType)) {
                  executeProcedureStatement(conn, statementMap, retrieveArguments, actionSql);
                } else {
                  getLogger().error("Unknown statement type: " + statementType);
                  throw new BusinessActionExecuteException("Unknown statement type: " + statementType);
                }
              }
            }
          }
        }
      }
    } catch (SQLException e) {
      getLogger().error("Got an exception: " + e.getMessage(), e);
      String msg = e.getMessage();
      msg = msg.replace('\n', ' ');
      msg = msg.replace('\r', ' ');
      response.setStatusCode(2);
      response.setText(msg);
    } catch (NamingException t) {
      getLogger().error("Got an exception: " + t.getMessage(), t);
      throw new BusinessActionExecuteException(t.getMessage());
    } catch (DocumentException t) {
      getLogger().error("Got an exception: " + t.getMessage(), t);
      throw new BusinessActionExecuteException(t.getMessage());
    } finally {
      // Statements are shared across rows and closed only here, once the whole action has finished
      // or failed; a connection taken from the factory is closed here, the caller's is not.
      for (Map.Entry<String,PreparedStatement> stmEntry : statementMap.entrySet()) {
        getLogger().debug("Closing statement: " + stmEntry.getKey());
        ConnectionFactory.cleanUp(stmEntry.getValue(), null);
      }
      if (conn != null && conn != transConn) {
        ConnectionFactory.cleanUp(conn);
      }
    }

    return response;
  }

  /**
   * Each sql element runs once, in document order, against the retrieveArguments field; an unknown
   * type throws after the earlier statements have already run.
   */
  protected void executeSqlActions(Iterator i, Map<String,PreparedStatement> statementMap, Connection conn)
    throws SQLException, BusinessActionExecuteException {

    // Go through the sql actions, resolving its arguments
    while (i.hasNext()) {
      Element sqlElm = (Element)i.next();
      String statementType = sqlElm.attributeValue("type");
      getLogger().debug("Statement type: " + statementType);

      String actionSql = sqlElm.getText();
      getLogger().debug("Action SQL: " + actionSql);

      if ("update".equalsIgnoreCase(statementType)) {
        executeUpdateStatement(conn, statementMap, retrieveArguments, actionSql);
      } else if ("function".equalsIgnoreCase(statementType)) {
        executeFunctionStatement(conn, statementMap, retrieveArguments, actionSql);
      } else if ("procedure".equalsIgnoreCase(statementType)) {
        executeProcedureStatement(conn, statementMap, retrieveArguments, actionSql);
      } else {
        getLogger().error("Unknown statement type: " + statementType);
        throw new BusinessActionExecuteException("Unknown statement type: " + statementType);
      }
    }
  }

  /**
   * Resolves each nested arg against the whole user event, with no row; a repeated name keeps the
   * last value.
   */
  protected void setRetrieveArguments(Iterator i, XMLResolveArgs xmlResolveArgs) {
    while (i.hasNext()) {
      Element arg = (Element)i.next();
      String name = arg.attributeValue("name");
      Object value = xmlResolveArgs.resolveArgumentValue(arg, userEvent);
      retrieveArguments.put(name, value);
      if (getLogger().isDebugEnabled()) {
        getLogger().debug("Resolving static param: [" + name + "], old value [" +
         arg.attributeValue("value") + "] with new value [" + value + "]");
      }
    }
  }

  /**
   * Statements are cached by their rewritten SQL, so a later row or a repeat of the same text
   * rebinds and re-executes the cached statement instead of preparing it again.
   */
  protected void executeUpdateStatement(Connection conn, Map<String,PreparedStatement> preparedStatementMap,
    Map retrieveArguments, String actionSql)
    throws SQLException {

    List<String> sqlParamList = new ArrayList<String>();
    actionSql = reformatActionSQL(actionSql, sqlParamList);
    if (getLogger().isDebugEnabled()) {
      logPreparedSQL(actionSql, sqlParamList);
    }
    getLogger().debug("Prepared SQL statement: " + actionSql);

    PreparedStatement stmt = null;
    stmt = preparedStatementMap.get(actionSql);
    if (stmt == null) {
      stmt = conn.prepareStatement(actionSql);
      preparedStatementMap.put(actionSql, stmt);
    }

    // Markers bind in order of appearance from position 1. Each tag keeps its dollar signs, so an
    // arg must be named like $ID$ to match, and a tag with no entry binds null. Values are cast to
    // String, so each must be a String or null.
    int pos = 1;
    for (Iterator it = sqlParamList.iterator(); it.hasNext();) {
      String tag = (String)it.next();
      String value = (String)retrieveArguments.get(tag);
      getLogger().debug(" stmt.setString(" + pos + ", " + value + ")");
      stmt.setString(pos, value);
      pos++;
    }


    stmt.executeUpdate();
  }

  /**
   * Wraps the text in the JDBC escape {?= call ...}, so position 1 is the function result and the
   * markers start at position 2.
   */
  protected void executeFunctionStatement( Connection conn, Map<String,PreparedStatement> statementMap,
    Map retrieveArguments, String actionSql)
    throws SQLException {

    // Make this a function call
    actionSql = "{?= call " + actionSql + "}";

    List<String> sqlParamList = new ArrayList<String>();
    actionSql = reformatActionSQL(actionSql, sqlParamList);
    if (getLogger().isDebugEnabled()) {
      logPreparedSQL(actionSql, sqlParamList);
    }
    getLogger().debug("Prepared function  SQL statement: " + actionSql);

    CallableStatement stmt = null;
    stmt = (CallableStatement)statementMap.get(actionSql);
    if (stmt == null) {
      stmt = conn.prepareCall(actionSql);
      statementMap.put(actionSql, stmt);
    }
    // Registered again on every execution, including when a cached statement is reused.
    stmt.registerOutParameter(1, Types.VARCHAR);

    // Example: TO_RECV_NOTIFY($ID$, $STATUS$) becomes {?= call TO_RECV_NOTIFY(?, ?)}, binding $ID$
    // at 2 and $STATUS$ at 3.
    int pos = 2;
    for (Iterator it = sqlParamList.iterator(); it.hasNext();) {
      String tag = (String)it.next();
      String value = (String)retrieveArguments.get(tag);
      getLogger().debug(" stmt.setString(" + pos + ", " + value + ")");
      stmt.setString(pos, value);
      pos++;
    }

    stmt.execute();
  }

  /**
   * Binds like an update but inside the JDBC escape {call ...}, which has no result slot, so
   * markers start at position 1.
   */
  protected void executeProcedureStatement( Connection conn, Map<String,PreparedStatement> statementMap,
    Map retrieveArguments, String actionSql)
    throws SQLException {

    // Make this a procedure call
    actionSql = "{call " + actionSql + "}";

    List<String> sqlParamList = new ArrayList<String>();
    actionSql = reformatActionSQL(actionSql, sqlParamList);
    if (getLogger().isDebugEnabled()) {
      logPreparedSQL(actionSql, sqlParamList);
    }
    getLogger().debug("Prepared SQL statement: " + actionSql);

    CallableStatement stmt = null;
    stmt = (CallableStatement)statementMap.get(actionSql);
    if (stmt == null) {
      stmt = conn.prepareCall(actionSql);
      statementMap.put(actionSql, stmt);
    }

    int pos = 1;
    for (Iterator it = sqlParamList.iterator(); it.hasNext();) {
      String tag = (String)it.next();
      String value = (String)retrieveArguments.get(tag);
      if (getLogger().isDebugEnabled()) {
        getLogger().debug(" stmt.setString(" + pos + ", " + value + ")");
      }
      stmt.setString(pos, value);
      pos++;
    }


    stmt.execute();
  }

  private void logPreparedSQL(String actionSql, List sqlParamList){
    // Log the results of the action SQL translation
    getLogger().debug("Prepared SQL: " + actionSql);
    // Numbering starts at 1, matching bind positions for updates and procedures; for functions the
    // real positions are one higher.
    int pos = 0;
    for (Iterator iter = sqlParamList.iterator(); iter.hasNext(); ) {
      String tag = (String)iter.next();
      getLogger().debug(++pos + " - " + tag);
    }
  }

  /**
   * Finds a $ and the next $ after it, records the whole marker with both dollars, replaces it
   * with ?, then searches again from the start; because the marker is gone, the next $ found
   * belongs to the following marker. Every $ needs a closing partner. Example: X($A$, $B$) gives
   * X(?, ?) with the list [$A$, $B$].
   */
  private String reformatActionSQL(String actionSql, List<String> sqlParamList){
    // Remove the parameters around the $ ... $ delimiters
    // and replace them by a question mark ?
    int pos = actionSql.indexOf('$');
    while (pos >= 0) {
      int endPos = actionSql.indexOf('$', pos + 1);
      sqlParamList.add(actionSql.substring(pos, endPos + 1));
      actionSql = actionSql.substring(0, pos) + '?' +
        actionSql.substring(endPos + 1);

      pos = actionSql.indexOf('$');
    }

    return actionSql;
  }

  /**
   * With debug on, the whole event document is logged, and a serialization failure aborts
   * initialization.
   */
  public void init(UserEvent userEvent) throws UnableToMakeBusinessAction {
    super.init(userEvent);
    if (getLogger().isDebugEnabled()) {
      try {
        getLogger().debug("UserEvent xml = "+XMLFormatHelper.toXml(userEvent.getDocument()));
      } catch (IOException e) {
        throw new UnableToMakeBusinessAction("Error parsing document");
      }
    }
  }

  /**
   * Returns the field itself; it holds values only after an ignoreRows run.
   */
  public Map<String, Object> getRetrieveArguments() {
    return retrieveArguments;
  }
}
