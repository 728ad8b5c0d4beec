/*
 * Contract for a business event: initialise receives the user event, then execute runs with no
 * arguments and returns a result object.
 */
package com.ec.eccore.controller.event;

import com.ec.eccore.controller.ejb.BusinessEventExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessEvent;

public interface BusinessEvent {

	public abstract void initialise(UserEvent userEvent)
			throws UnableToMakeBusinessEvent;

	public abstract Object execute() throws BusinessEventExecuteException;
}
