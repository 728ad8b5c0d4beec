/*
 * Runs a user-exit PL/SQL procedure named by the event's plSQLProcedure parameter and turns its
 * outputs into a UserEventResponse. The name is checked first, the event's parameters go in as two
 * parallel Oracle collections of names and values, and the procedure's numeric and text outputs
 * become the response's status code and text.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.AbstractControlPointAction;
import com.ec.eccore.controller.event.EventResponse;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.security.validation.TextValidator;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import oracle.jdbc.OracleConnection;

public class UeControlPointAction extends AbstractControlPointAction {


    @Override
    public EventResponse executeAction(Connection conn) throws BusinessActionExecuteException {
        UserEventResponse response = new UserEventResponse();
        String uePackageName = getUserEvent().getParameter("plSQLProcedure");
        // A missing or empty name, or one failing the function-name check below, returns status 2
        // with a message and makes no database call.
        if (uePackageName == null || uePackageName.length() == 0) {
            getLogger().error("Unable to execute user exit control point - provided PL/SQL Procedure is null.");
            response.setStatusCode(2);
            response.setText("Unable to execute user exit control point - provided PL/SQL Procedure is null.");
           return response;
        }
        // One leading asterisk is dropped before validation, so *pkg.proc is called as pkg.proc.
        if (uePackageName.startsWith("*")) {
            uePackageName = uePackageName.substring(1);
        }
        if (!TextValidator.isValidSqlFunctionName(uePackageName)) {
            getLogger().error("Unable to execute user exit control point - provided PL/SQL Procedure is invalid.");
            response.setStatusCode(2);
            response.setText("Unable to execute user exit control point - provided PL/SQL Procedure is invalid.");
           return response;
        }

        // The name is concatenated into the block, which is why it must pass the check first; the
        // placeholders are names, values, status out and text out.
        String sql = "begin " + uePackageName + "(?,?,?,?); end;";

        
        CallableStatement stmt = null;
        int statusCode = 0;
        String text = null;
        
        getLogger().debug("Size of parameters = " + getUserEvent().getParmeters().size());
        
        try {
            OracleConnection con = conn.unwrap(oracle.jdbc.OracleConnection.class);        
            Map userEventParmeters = getUserEvent().getParmeters();
            // Relies on keySet and values of the same map iterating in the same order, so index i
            // of both arrays describes one parameter.
            Array names  = con.createOracleArray("VARCHAR2000L_T", userEventParmeters.keySet().toArray());
            Array values = con.createOracleArray("VARCHAR2000L_T", userEventParmeters.values().toArray());
            
            stmt = conn.prepareCall(sql);
            stmt.setArray(1, names);
            stmt.setArray(2, values);
            stmt.registerOutParameter(3, Types.NUMERIC);
            stmt.registerOutParameter(4, Types.VARCHAR);
           
            stmt.execute();
            statusCode = stmt.getInt(3);
            text = stmt.getString(4);
            // Nulling after close leaves cleanUp nothing to do on success; the connection is
            // passed to it as null because the caller owns it.
            stmt.close();
            stmt = null;
            
        } catch (SQLException e) {
            throw new BusinessActionExecuteException("Exception occured in call to user exit procedure: " + sql + ". " + e.getMessage(), e);
        }
        finally {
            ConnectionFactory.cleanUp(null, stmt, null);

       }       

        response.setStatusCode(statusCode);
        response.setText(text);
        if (getLogger().isDebugEnabled()) {
            getLogger().debug("StatusCode=" + statusCode + ", Text='" + text + "'");            
        }
        return response;
    }

}
