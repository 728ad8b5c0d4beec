/*
 * Runs a set of SQL actions read from an XML document named by the SQL_XML event parameter,
 * ignoring any component rows. Every event parameter is first copied into the inherited retrieve
 * arguments under a $name$ key. The /data/sql nodes are then passed, with a statement map and the
 * connection, to the inherited executeSqlActions. Statements left in the map and any connection
 * opened here are closed at the end. SQL, document and naming failures become a status-2 response.
 */
package com.ec.eccommon.genericmodel.model.ejb;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;

public class GenericScheduledSqlAction extends GenericSqlAction {
	
	@Override
	public Object execute(Connection transConn) throws BusinessActionExecuteException {
		UserEventResponse response = new UserEventResponse();
		// Records whether the connection was opened here, so that only such a connection is closed
		// in the finally block.
		boolean isNewConnection = false;
		Connection conn = null;
		Map<String, PreparedStatement> statementMap = new HashMap<String, PreparedStatement>();
		try {
			if (transConn == null || transConn.isClosed()) {
				conn = ConnectionFactory.getConnection();
				isNewConnection = true;
			} else {
				conn = transConn;
			}
			// Without SQL_XML nothing runs, and the response is returned without a status code
			// being set here.
			if (userEvent.getParmeters().keySet().contains("SQL_XML")) {
				XMLFormatHelper sqlActionXml = new XMLFormatHelper();
				sqlActionXml.getDocumentFromUrl(userEvent.getParameter("SQL_XML"),true);
				Document sqlActionXmlDoc = sqlActionXml.getDocument();
				
	            for (Iterator paramIterator = userEvent.getParmeters().keySet().iterator(); paramIterator.hasNext();) {
	                String paramName = (String)paramIterator.next();
	                String extParamName = paramName;
	                // Example: userId is stored under the key $userId$, while a name that already
	                // starts with $ is kept as it is.
	                if (!paramName.startsWith("$")) {
	                	extParamName = "$"+paramName+"$";
	                }
	                getRetrieveArguments().put(extParamName, userEvent.getParameter(paramName));					                
	            }
	            
				Iterator iterator=sqlActionXmlDoc.getRootElement().selectNodes("/data/sql").iterator();
				
				if (log.isDebugEnabled()) {
					log.debug("Ignoring rows in component, executing sql actions");
				}
			    executeSqlActions(iterator, statementMap, conn);
							
			}
		} catch (SQLException e) {
			log.error("Got an exception: "+e.getMessage(), e);
			String msg = e.getMessage();
			msg = msg.replace('\n', ' ');
			msg = msg.replace('\r', ' ');
			response.setStatusCode(2);
			response.setText(msg);
		} catch (DocumentException e) {
			log.error("Got an exception: "+e.getMessage(), e);
			String msg = e.getMessage();
			msg = msg.replace('\n', ' ');
			msg = msg.replace('\r', ' ');
			response.setStatusCode(2);
			response.setText(msg);	
		} catch (NamingException e) {
			log.error("Got an exception: "+e.getMessage(), e);
			String msg = e.getMessage();
			msg = msg.replace('\n', ' ');
			msg = msg.replace('\r', ' ');
			response.setStatusCode(2);
			response.setText(msg);
		} finally {
			// Closes every statement the map holds once execution ends, whether or not it failed.
			for (Iterator stmtIt = statementMap.keySet().iterator() ; stmtIt.hasNext();) {
				String stmt = (String) stmtIt.next();
			    log.debug("Closing statement: " + stmt);
			    ConnectionFactory.cleanUp(statementMap.get(stmt), null);
			}
			if (isNewConnection) {
				ConnectionFactory.cleanUp(conn);
			}
		}
		return response;
	}
}
