/*
 * Business action for control points: execute runs the subclass's executeAction on the connection,
 * then hands any task records in the response to the task list bean, and returns the same
 * response. The response must not be null, since its TASK_LIST attribute is always read. Lookup or
 * insertion failures become BusinessActionExecuteException.
 */
package com.ec.eccore.controller.event;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.TaskListEJB;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public abstract class AbstractControlPointAction extends
		AbstractBusinessActionTrigger {

	/**
	 * This field hides the inherited log field, and getLogger below returns this one.
	 */
	@Deprecated
	protected final Logger log = Logger.getLogger(getClass());

	public void init(UserEvent userEvent) throws UnableToMakeBusinessAction {
		super.init(userEvent);
	}

	public abstract EventResponse executeAction(Connection conn)
			throws BusinessActionExecuteException;

	public Object execute(Connection conn) throws BusinessActionExecuteException {
		EventResponse response = executeAction(conn);
		handleControlPointResponse(response);
		return response;
	}

	public void handleControlPointResponse(EventResponse controlPointResponse)
			throws BusinessActionExecuteException {
		// Retrieve task records built by the control point action and
		// hand them to the task list bean
		List<TaskRecord> tasks = (List) controlPointResponse
				.getAttribute("TASK_LIST");
		// A missing or empty TASK_LIST attribute means no bean lookup and no insert.
		if (tasks != null && !tasks.isEmpty()) {
			TaskListEJB taskList = null;
			if (log.isDebugEnabled()) {
				log.debug("Received " + tasks.size()
						+ " task records from Control Point execution.");
			}
			try {
				// A new JNDI context and lookup are made on each call that has tasks.
				InitialContext init = new InitialContext();
				taskList = (TaskListEJB) init
						.lookup(TaskListEJB.JNDI_APP_NAME);
			} catch (NamingException ne) {
				throw new BusinessActionExecuteException(
						"NamingExceprion during creation of TaskList session bean: "
								+ ne.getMessage());
			} catch (EJBException ree) {
				throw new BusinessActionExecuteException(
						"EJBException during creation of TaskList session bean: "
								+ ree.getMessage());
			}
			// Exceptions from the insert keep their cause; the lookup errors above pass only the
			// message.
			try {
				taskList.addTasks(tasks);
			} catch (EJBException ree) {
				throw new BusinessActionExecuteException(
						"RemoteException during insertion of task list details: "
								+ ree.getMessage(), ree);
			} catch (SQLException sqle) {
				throw new BusinessActionExecuteException(
						"SQLException during insertion of task list details: "
								+ sqle.getMessage(), sqle);
			} catch (NamingException ne) {
				throw new BusinessActionExecuteException(
						"NamingException during insertion of task list details: "
								+ ne.getMessage(), ne);
			}
		}
	}

	protected Logger getLogger() {
		return log;
	}
}
