/*
 * Runs a named database procedure for a context-menu action, either once with the literal
 * procedure.arg1, procedure.arg2, ... parameters or once per selected row. For selected rows,
 * execute splits the comma-separated row keys and turns each into a key map through DAOHelper. It
 * then swaps any ROW_KEY.-prefixed argument for that row's key value and hands the list to
 * callProcedure, which builds and runs a JDBC call on the given connection. Failures become a
 * status-2 response whose text cleanMessage turns into a single line.
 */
package com.ec.eccommon.genericmodel.model.ejb;

import com.ec.eccommon.dao.model.ejb.DAOHelper;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;
import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

public class GenericContextMenuProcedure extends AbstractBusinessAction {

	@Override
	public Object execute(Connection conn)
			throws BusinessActionExecuteException {
		UserEventResponse response = new UserEventResponse();
		response.setStatusCode(0);
		log
				.info("--==--==--==--==--==--==--==--==--==--==--==--==");

		String procedureName = userEvent.getParameter("procedure.name");
		log.info("Procedure name: "
				+ TextResourceHelper.removeCRLF(procedureName));
		// The name goes straight into the call text, so a name that fails this check ends the
		// action with status 2 before any statement runs.
		if (!TextResourceHelper.isValidSqlFunctionName(procedureName)) {
			String msg = "Invalid procedure name: "
					+ TextResourceHelper.removeCRLF(procedureName);
			log.error(msg);
			response.setStatusCode(2);
			response.setText(msg);
			return response;
		}
		log.debug("Iterating parameters.....");

		try {

			String selected_rows_key = userEvent
					.getParameter("selected_rows_key");
			log.debug("selected_rows_key:" + selected_rows_key);

			if (selected_rows_key.equals("")) {
				log.debug("--== No records selected ==--");
				log.debug("--== Adding parameters ==--");
				ArrayList<String> paramList = new ArrayList<String>();
				// Arguments are read from procedure.arg1 upward and stop at the first missing
				// number, so a gap such as arg1, arg3 passes only arg1.
				for (int i = 1; userEvent.getParameter("procedure.arg" + i) != null; i++) {
					String temp_param = userEvent.getParameter("procedure.arg"
							+ i);
					log.debug("Adding param " + i + " to list: " + temp_param);
					paramList.add(temp_param);
				}
				log.debug("--== Adding parameters finished ==--");
				callProcedure(conn, procedureName, paramList);

			} else {
				// Each comma-separated token is one row and gets its own call. A failing call
				// stops the loop, and calls already made for earlier rows are not undone here.
				StringTokenizer st = new StringTokenizer(selected_rows_key, ",");
				while (st.hasMoreTokens()) {
					ArrayList<String> paramList = new ArrayList<String>();
					String className = userEvent.getParameter("class");
					String item = st.nextToken();
					Map<String, String> keyMap = DAOHelper.convertIDToMap(
							className, item);
					log.debug("keyMap " + keyMap);
					log.info("--== Adding parameters ==--");
					for (int i = 1; userEvent.getParameter("procedure.arg" + i) != null; i++) {
						String temp_param = userEvent
								.getParameter("procedure.arg" + i);
						// The prefix test ignores case, but the attribute keeps its case:
						// ROW_KEY.ID and row_key.ID both look up ID. A key map without that
						// attribute yields null as the parameter.
						if (temp_param.toUpperCase().startsWith("ROW_KEY.")) {
							String keyAttribute = temp_param
									.substring("ROW_KEY.".length());
							temp_param = keyMap.get(keyAttribute);
						}
						log.info("Adding param " + i + " to list: "
								+ temp_param);
						paramList.add(temp_param);
					}
					log.debug("--== Adding parameters finished ==--");
					callProcedure(conn, procedureName, paramList);

				}
			}

		} catch (SQLException e) {
			log.error("Error running sql", e);
			response.setStatusCode(2);
			response.setText(cleanMessage(e.getMessage()));

		} catch (ParseException e) {
			log.error("Error parsing date", e);
			response.setStatusCode(2);
			response.setText(cleanMessage(e.getMessage()));

		} catch (DAOException e) {
			log.error("Error parsing reading row keys", e);
			response.setStatusCode(2);
			response.setText(cleanMessage(e.getMessage()));
		}

		return response;

	}

	/**
	 * Replaces CR and LF with spaces so the message fits on one line of the response text.
	 */
	private String cleanMessage(String msg) {
		msg = msg.replace('\n', ' ');
		msg = msg.replace('\r', ' ');
		return msg;
	}

	private void callProcedure(Connection conn, String procedureName,
			ArrayList<String> paramList) throws SQLException, ParseException {
		// Comma-joined values, used only in the debug log.
		String parameters = "";
		// For three parameters the text becomes call p(?,?,?), wrapped in braces as JDBC escape
		// syntax; with none it is call p().
		String sql = "call " + procedureName + "(";
		for (int i = 0; i < paramList.size(); i++) {
			sql += (paramList.size() - 1 == i ? "?" : "?,");
			parameters += paramList.get(i)
					+ (paramList.size() - 1 == i ? "" : ",");
		}
		sql += ")";

		CallableStatement cstmt = null;
		try {
			cstmt = conn.prepareCall("{" + sql + "}");
			for (int j = 0; j < paramList.size(); j++) {
				// JDBC positions start at 1, and every value is bound as a string whatever its
				// database type.
				cstmt.setString((j + 1), paramList.get(j));
			}
			
            if (log.isDebugEnabled()) {
                log.debug("Executing " + sql + " with parameters "
                        + parameters);
            }
            cstmt.execute();
		} finally {
			// Closes the statement even when execution fails; the caller's connection is not
			// passed here and remains the caller's to manage.
			ConnectionFactory.cleanUp(cstmt, null);
		}
	}

}
