/*
 * Contract for a business action: init receives the user event, then execute runs the action on
 * the given JDBC connection and returns a result object.
 */
package com.ec.eccore.controller.event;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;

import java.sql.Connection;
import java.util.concurrent.ExecutionException;

public interface BusinessAction {

	public abstract void init(UserEvent userEvent)
			throws UnableToMakeBusinessAction;

	public abstract Object execute(Connection conn)
			throws BusinessActionExecuteException, ExecutionException;
}
