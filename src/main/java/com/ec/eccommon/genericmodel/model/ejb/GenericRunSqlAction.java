/*
 * Calls a stored procedure or function named by the event's procedure.name, with procedure.type
 * choosing which. getSql builds the JDBC escape text and fills a list of typed values in
 * placeholder order. execute binds those values with DAOHelper, runs the statement and, for a
 * function, returns its result as the returnValue response attribute. The caller's connection is
 * used when open; otherwise a new one is opened and closed afterwards. Statement failures give a
 * status-2 response with single-line text, while a failed connection lookup is thrown.
 */
package com.ec.eccommon.genericmodel.model.ejb;

import com.ec.eccommon.dao.model.ejb.DAOHelper;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOColValue;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;
import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.unitconversion.UnitConversionException;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public class GenericRunSqlAction extends AbstractBusinessAction {

	/**
	 * Response attribute key under which a function's string result is returned.
	 */
	protected final static String RETURN_VALUE = "returnValue";

	private static final String MISSING_PROCEDURE_NAME = "Missing procedure.name or procedure.type";

	@Override
	public Object execute(Connection transConn)
			throws BusinessActionExecuteException {

		UserEventResponse response = new UserEventResponse();

		String procName = getUserEvent().getParameter("procedure.name");
		String procType = getUserEvent().getParameter("procedure.type");
		if (procName == null || procType == null) {
			getLogger().error(MISSING_PROCEDURE_NAME);
			response.setStatusCode(2);
			response.setText(MISSING_PROCEDURE_NAME);
			return response;
		}
		// The procedure name is put into the statement text, so it must be a plain name
		if (!TextResourceHelper.isValidSqlFunctionName(procName)) {
			String msg = "Invalid procedure name: "
					+ TextResourceHelper.removeCRLF(procName);
			getLogger().error(msg);
			response.setStatusCode(2);
			response.setText(msg);
			return response;
		}
		// Any procedure.type other than exactly "function" is treated as a procedure with no
		// return value.
		boolean isFunction = "function".equals(procType);
		List<DAOColValue> sortedValues = new ArrayList<DAOColValue>();
		String sql = getSql(procName, isFunction, sortedValues);

		if (getLogger().isDebugEnabled())
			getLogger().debug("executing with this sql:\n\t" + sql);

		Connection conn = null;
		try {
			if (transConn == null || transConn.isClosed())
				conn = ConnectionFactory.getConnection();
			else
				conn = transConn;
			
			// try-with-resources closes the statement; the connection is handled in the finally
			// block below.
			try (CallableStatement cstmt = conn.prepareCall(sql)) {
				DAOHelper.setValues(cstmt, sortedValues);
				// For a function the first placeholder is the ?= result, which matches the
				// outParameter entry that getSql put first in the value list.
				if (isFunction)
					cstmt.registerOutParameter(1, Types.VARCHAR);
				cstmt.execute();
				if (isFunction) {
					String returnValue = cstmt.getString(1);
					if (getLogger().isDebugEnabled()) {
						getLogger().debug(
								"ReturnValue from the function is: "
										+ returnValue);
					}
					response.setAttribute(RETURN_VALUE, returnValue);
				}
				response.setStatusCode(0);
				getLogger().debug("OK response from the execution\n\t");
			}
		} catch (NamingException ne) {
			getLogger().fatal("Failed to get connection", ne);
			response.setStatusCode(2);
			throw new BusinessActionExecuteException("Failed to get connection ");
		} catch (DAOException | SQLException | UnitConversionException | ParseException e) {
			getLogger().error("Statement failed ", e);
			String msg = e.getMessage();
			msg = msg.replace('\n', ' ');
			msg = msg.replace('\r', ' ');
			response.setStatusCode(2);
			response.setText(msg);
		} finally {
			// Only a connection opened here is closed; the caller's transaction connection is left
			// open.
			if (conn != transConn)
				ConnectionFactory.cleanUp(conn);
		}

		return response;
	}

	private String getSql(String procName, boolean isFunction,
			List<DAOColValue> values) {

		StringBuilder sql = new StringBuilder();
		if (isFunction) {
			sql.append("{?= ");
			// Placeholder entry for the ?= result, so that list positions stay aligned with the
			// statement's placeholders.
			DAOHelper.addValue(values, "outParameter", null, Types.VARCHAR);
		} else {
			sql.append("{ ");
		}
		sql.append(" call ").append(procName).append("(");
		String arg = "procedure.arg";
		int argNum = 1;
		while (getUserEvent().getParameter(arg + argNum) != null) {
			String argName = arg + argNum;
			String argValue = getUserEvent().getParameter(argName);
			String argType = getUserEvent().getParameter(argName + ".type");
			int sqlType = Types.VARCHAR;
			// DATE values are passed as text and converted by to_date, so the value must match the
			// YYYY-MM-DD"T"HH24:MI:SS pattern. NULL binds null, NUMBER binds as DOUBLE, and any
			// other or missing type binds as VARCHAR.
			if (argType != null) {
				if ("DATE".equals(argType)) {
					sqlType = Types.DATE;
					sql.append("to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS'),");
				} else if ("NULL".equals(argType)) {
					argValue = null;
					sql.append(" ?,");
				} else if ("NUMBER".equals(argType)) {
					sqlType = Types.DOUBLE;
					sql.append(" ?,");
				} else {
					sql.append(" ?,");
				}
			} else {
				sql.append(" ?,");
			}
			DAOHelper.addValue(values, argName, argValue, sqlType);
			argNum++;
		}
		// Strips the last comma. Example: a function with a DATE arg1 and an untyped arg2 yields
		// {?=  call p(to_date(?, 'YYYY-MM-DD"T"HH24:MI:SS'), ?) } with the values outParameter,
		// arg1 and arg2; no arguments gives call p().
		return sql.toString().replaceAll(",$", "") + ") }";
	}

	@Override
	public void init(UserEvent userEvent) throws UnableToMakeBusinessAction {
		super.init(userEvent);
		if (getLogger().isDebugEnabled()) {
			try {
				getLogger().debug(
						"UserEvent xml = "
								+ XMLFormatHelper.toXml(userEvent.getDocument()));
			} catch (IOException e) {
				throw new UnableToMakeBusinessAction("Error parsing document");
			}
		}

	}

}
