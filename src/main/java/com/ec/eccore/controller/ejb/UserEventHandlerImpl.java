/*
 * Runs the business action classes configured for a user event or a scheduler event. Control
 * points run before and after the actions: for a user event they are looked up by the event's
 * state ID, and for a scheduler event by each action's name. Non-isolated actions and control
 * points share one connection from ConnectionFactory, which is released in every finally block.
 * Isolated actions go through the BusinessControllerActionProxy given to the constructor. A status
 * code of 2 counts as an error: a control point returning it ends the call at once, and an action
 * returning it stops later non-isolated actions and skips the after control points. Checked
 * failures are logged as fatal and rethrown as EJBException.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.AbstractControlPointAction;
import com.ec.eccore.controller.event.BusinessAction;
import com.ec.eccore.controller.event.BusinessActionAdvancedConfig;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.BusinessActionTxIsolated;
import com.ec.eccore.controller.event.BusinessEvent;
import com.ec.eccore.controller.event.SchedulerUserEvent;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventCollector;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.event.UserEventTracker;
import com.ec.eccore.controller.model.Action;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 
 * The Class Controller UserEventHandlerImpl Implementation
 */
public class UserEventHandlerImpl implements UserEventHandler {
	/**
	 * Both handleEvent overloads, executeAction and executeIsolated reassign this logger on entry;
	 * executeControlPointActions uses whatever value it holds.
	 */
	private Logger log = Logger.getLogger(this.getClass());
	private BusinessControllerActionProxy actionProxy;
	/**
	 * Key under which the scheduler path stores its UserEventCollector of per-action trackers on
	 * the returned response.
	 */
	public static final String TRACK_KEY = "EC_BUSINESS_CONTROLLER_TRACKING";
	
	/**
	 * The proxy is used only for isolated actions, which do not receive the shared connection.
	 */
	public UserEventHandlerImpl(BusinessControllerActionProxy actionProxy){
		this.actionProxy = actionProxy;
	}


	/**
	 * Event handler for USER's events. Finds the action/event and executes it.
	 * 
	 * @param userEvent
	 *            wraps references to user, request and action objects.
	 * @return UserEventResponse indicating if everything was OK.
	 */
	public UserEventResponse handleEvent(UserEvent userEvent) {
		log = Logger.getLogger(this.getClass());
		UserEventResponse response = new UserEventResponse();
		String className = null;
		Connection conn = null;

		long startTime = 0;
		StringBuilder warningText = new StringBuilder();
		try {

			// findBusinessActions gives an empty list when the event has no Action; the loop then
			// does nothing, but the before and after control points still run.
			List businessEventList = findBusinessActions(userEvent);
			if (log.isDebugEnabled())
				log.debug("Found " + businessEventList.size()
						+ " businessEvents/businessActions/BusinessActionTxIsolated");

			// This one connection is shared by the control points and every non-isolated action;
			// the finally block releases it, including on the early control-point returns.
			conn = ConnectionFactory.getConnection();

			// Here's where we first check for URL level Control Points that may
			// need to be fired....
			List<ControlPointActionItems> controlPoints = ControlPointDAO.getBeforeCtrlPtByUrl(
					conn, DateHelper.getToday(), userEvent.getStateID());

			// executeControlPointActions returns null unless some control point answers with
			// status 2, and in that case no business action runs at all.
			UserEventResponse cpResponse = executeControlPointActions(conn, controlPoints,
					userEvent);
			if (cpResponse != null
					&& cpResponse.getStatusCode() == 2) {
				return cpResponse;
			}

			boolean errorHasOccured = false;
			// This flag is cleared by any action that returns status 2, isolated ones included,
			// and it decides whether the after control points run.
			boolean execPostCP = true;
			for (Iterator i = businessEventList.iterator(); i.hasNext();) {
				BusinessActionConfig businessActionConfig = (BusinessActionConfig) i
						.next();
				className = businessActionConfig
						.getBusinessActionClassName();
				// A bad class name or a class that cannot be instantiated ends the whole call
				// through the ClassNotFoundException, InstantiationException or
				// IllegalAccessException handlers below.
				Class cls = Class.forName(className);
				Object business = cls.newInstance();
				Object result = null;

				// This branch does not test errorHasOccured, so isolated actions still run after
				// an earlier failure. The two proxy exceptions caught here are only logged, and
				// the isolated response never becomes the returned response.
				if (business instanceof BusinessActionTxIsolated) {
					try {
						UserEventResponse resp = (UserEventResponse) actionProxy.doInitAndExecute(businessActionConfig, userEvent);
						if (resp.getStatusCode() == 2)
							execPostCP = false;

					} catch (UnableToMakeBusinessAction e) {
						log.warn("Error when initializing BusinessActionTxIsolated: ["+className+"]: " + e.getMessage());
					} catch (BusinessActionExecuteException e) {
						log.warn("Error when executing BusinessActionTxIsolated: ["+className+"]: " + e.getMessage());
					}
				} else if (business instanceof BusinessAction
						&& !(errorHasOccured)) {
					BusinessAction event = (BusinessAction) business;
					// Only subclasses of AbstractBusinessAction receive the screen argument XML
					// from the configuration.
					if (event instanceof AbstractBusinessAction) {
						((AbstractBusinessAction) event)
								.setScreenArgXML(businessActionConfig.getScreenArgXml());
					}
					if (log.isDebugEnabled()) {
						log.debug("Executing BusinessAction: [" + className + "]");
						// startTime is set only when debug logging is on, which matches the only
						// place it is read.
						startTime = System.currentTimeMillis();
					}
					event.init(userEvent);
					result = event.execute(conn);
					if (result != null && ((UserEventResponse) result).getStatusCode() == 2)
						execPostCP = false;

					if (log.isDebugEnabled()) {
						log.debug("Done executing BusinessAction: [" + className
								+ "] in [" + (System.currentTimeMillis() - startTime)
								+ "ms]");
					}
					// Actions must leave the shared connection open. A closed connection raises
					// BusinessActionExecuteException, which the multi-catch below turns into
					// EJBException.
					if (conn.isClosed()) {
						throw new BusinessActionExecuteException("Connection is "
								+ "closed by the BusinessAction. This is not alowed. "
								+ "\nConnection cleanup is handles by this class");
					}
				} else if (!errorHasOccured) {
					BusinessEvent event = (BusinessEvent) business;
					if (log.isDebugEnabled()) {
						log.debug("Executing BusinessEvent: [" + className + "]");
					}
					log.warn("BusinessEvent: [" + className
							+ "] is depricated. "
							+ "Please use the BusinessAction interface.");

					event.initialise(userEvent);
					result = event.execute();
					if (((UserEventResponse) result).getStatusCode() == 2)
						execPostCP = false;

					if (log.isDebugEnabled()) {
						log.debug("Done executing BusinessEvent: ["
								+ className + "]");
					}
				}
				// Once an error has occurred, skipped actions leave result null and this block is
				// bypassed, so response keeps the failing action's response with its status of 2.
				if (!errorHasOccured && !(business instanceof BusinessActionTxIsolated)) {
					response = (UserEventResponse) result;
					// A null result counts as success here, and the warning merge after the try
					// block skips a null response.
					errorHasOccured = response != null ? response
							.getStatusCode() == 2
							: false;
					if (errorHasOccured) {
						log.info("BusinessAction [" + className
								+ "] returned an error. Other BusinessAction actions "
								+ "will NOT execute, BusinessActionTxIsolated "
								+ "actions will execute.  Rollback flag is set for "
								+ "BusinessAction Tx.");
					}
					// on the next loop no more actions will execute unless it is
					// BusinessActionTxIsolated
					if (response != null
							&& response.getStatusCode() == 1) {
						log.info("BusinessAction [" + className
								+ "] returned a warning. Message: "
								+ response.getText());
						if (response.getText() != null) {
							warningText.append(response.getText()).append("\n");
						} else {
							warningText.append(
									"BusinessAction [").append(className)
									.append("] returned a warning. \n");
						}
					}
				}

				if (log.isDebugEnabled() && result != null) {
					log.debug("Response from [" + className + "] ["
							+ ((UserEventResponse) result).getStatusCode()
							+ "] statusText: [" + ((UserEventResponse) result).getText()
							+ "]");
				}
			}
			
			// The after control points are skipped when any action, isolated or not, returned
			// status 2.
			if (execPostCP) {
				// URL level Control Points that fire after the business actions
				controlPoints = ControlPointDAO.getAfterCtrlPtByUrl(
						conn, DateHelper.getToday(), userEvent.getStateID());

				cpResponse = executeControlPointActions(conn, controlPoints,
						userEvent);
				if (cpResponse != null
						&& cpResponse.getStatusCode() == 2) {
					return cpResponse;
				}
			}
		} catch (NamingException ne) {
			log.fatal("Business Event/Action could not be found",
					ne);
			throw new EJBException(ne);
		} catch (ClassNotFoundException cne) {
			log.fatal("BusinessClass " + className + " not found",
					cne);
			throw new EJBException(cne);
		} catch (java.lang.ClassCastException e) {
			log.fatal("Business Event/Action could not be created",
					e);
			throw new EJBException(
					"Business Event/Action could not be executed due to ClassCastException.\nIf the application (xxx.ear files) has recently been updated, then a restart of the JBoss application server may be needed.",
					e);
		} catch (InstantiationException ie) {
			log.fatal("BusinessClass " + className
					+ " could not be instantiated", ie);
			throw new EJBException(ie);
		} catch (IllegalAccessException iae) {
			log.fatal("BusinessClass " + className
					+ " could not be accessed", iae);
			throw new EJBException(iae);
		} catch (SQLException sqle) {
			log.fatal("SQLException in BusinessClass " + className + ".",
					sqle);
			throw new EJBException(sqle);
		} catch (UnableToMakeBusinessEvent | BusinessEventExecuteException | UnableToMakeBusinessAction | BusinessActionExecuteException e) {
			log.fatal("Got an Exception", e);
			throw new EJBException(e);
		} catch (ExecutionException ex) {
			log.fatal("Error executing business action " + className, ex);
			throw new EJBException(ex);
		} finally {
			ConnectionFactory.cleanUp(conn);
		}
		// unless an error occurred, report the collected warnings.
		if (response != null && response.getStatusCode() != 2
				&& warningText.length() > 0) {
			// The last non-isolated response is changed in place. For example, if the last action
			// returned 0 and an earlier one returned 1 with "low stock", the caller gets status 1
			// with "low stock\n".
			response.setStatusCode(1);
			response.setText(warningText.toString());
		}
		return response;
	}

	/**
	 * Each action for a scheduler event is an action element in the event's XML document. The
	 * response starts as status 0 "OK" and is set to 2 only if a non-isolated action failed;
	 * per-action results travel in the collector.
	 */
	public UserEventResponse handleEvent(SchedulerUserEvent userEvent) {
		log = Logger.getLogger(this.getClass());
		UserEventResponse response = new UserEventResponse();
		response.setText("OK");
		response.setStatusCode(0);
		String className = "";
		boolean errorOccured = false;
		UserEventCollector collector = new UserEventCollector();
		Connection conn = null;
		try {
			conn = ConnectionFactory.getConnection();

			UserEventTracker tracker = null;
			Document doc = userEvent.getDocument();
			// Only action elements directly under the root data element are processed, in document
			// order.
			List list = doc.selectNodes("/data/action");
			for (Iterator it = list.iterator(); it.hasNext();) {
				Element actionElement = (Element) it.next();
				tracker = new UserEventTracker(actionElement);
				BusinessActionAdvancedConfig action = new BusinessActionAdvancedConfig(
						actionElement, userEvent);
				className = action.getBusinessActionClassName();
				UserEventResponse actionResponse = null;
				UserEventResponse cpResponse = null;
				List<ControlPointActionItems> controlPoints = null;
				
				// ACTION TRIGGER
				String businessActionName = actionElement.attributeValue("name");
				controlPoints = ControlPointDAO
				.getBeforeCtrlPtByBaName(conn,
						DateHelper.getToday(), businessActionName);
				
				cpResponse = executeControlPointActions(conn, controlPoints,
						userEvent);
				if (cpResponse != null
						&& cpResponse.getStatusCode() == 2) {
					return cpResponse;
				}
				
				// Isolated actions run even after an earlier failure. Their status 2 or
				// SQLException is recorded in their tracker but never sets errorOccured.
				if (action.isIsolated()) {
					try {
						log.debug("Execute Isolated : " + className);
						actionResponse = executeIsolated(action);

						// The after control points for an action run only when that action did not
						// return status 2.
						if (actionResponse.getStatusCode() != 2) {
							// ACTION TRIGGER
							controlPoints = ControlPointDAO
							.getAfterCtrlPtByBaName(conn,
									DateHelper.getToday(), businessActionName);
							cpResponse = executeControlPointActions(conn, controlPoints,
									userEvent);
							if (cpResponse != null
									&& cpResponse.getStatusCode() == 2) {
								return cpResponse;
							}
						}
					} catch (SQLException e) {
						actionResponse = SchedulerUtil.setResponse(
								actionResponse, e);
					}
				} else {
					if (errorOccured) {
						// A skipped action gets no tracker, so the collector holds only the
						// actions that were attempted.
						continue;
					}
					log.debug("Execute NonIsolated : " + className);
					try {
						actionResponse = executeAction(conn, action);
						if (actionResponse != null
								&& actionResponse.getStatusCode() != 2) {
							// ACTION TRIGGER
							controlPoints = ControlPointDAO
							.getAfterCtrlPtByBaName(conn,
									DateHelper.getToday(), businessActionName);
							cpResponse = executeControlPointActions(conn, controlPoints,
									userEvent);
							if (cpResponse != null
									&& cpResponse.getStatusCode() == 2) {
								return cpResponse;
							}
						}
					} catch (SQLException e) {
						// An SQLException from a non-isolated action becomes an error response
						// through SchedulerUtil.setResponse instead of ending the loop; later
						// isolated actions still run.
						errorOccured = true;
						actionResponse = SchedulerUtil.setResponse(
								actionResponse, e);
					}
					// A null response is replaced by a generated status-2 response, so the tracker
					// always holds a response and later non-isolated actions are skipped.
					if (null == actionResponse) {
						errorOccured = true;
						actionResponse = new UserEventResponse();
						actionResponse.setStatusCode(2);
						actionResponse
								.setText("Event Response From Action was null, This was created By Business Controller");
					} else if (2 == actionResponse
							.getStatusCode()) {
						errorOccured = true;
					}
				}

				// This check covers isolated actions as well. The exception is not among this
				// method's catch clauses, so it leaves the method after the finally cleanup.
				if (conn.isClosed()) {
					throw new BusinessActionExecuteException(
							"Connection is closed by the BusinessAction. This is not alowed. \nConnection cleanup is handles by this class");
				}
				// Each tracker is built from its action element and records that action's final
				// response.
				tracker.setResponse(actionResponse);
				collector.add(tracker);
				if (log.isDebugEnabled() && actionResponse != null) {
					log.debug("Response from [" + className + "] ["
							+ actionResponse.getStatusCode() + "] statusText: ["
							+ actionResponse.getText() + "]");
				}
			}

		} catch (NamingException ne) {
			log.fatal("Business Event/Action could not be found",
					ne);
			throw new EJBException(ne);
		} catch (SQLException sqle) {
			log.fatal("SQLException in BusinessClass " + className + ".",
					sqle);
			throw new EJBException(sqle);
		} catch (ReflectiveOperationException | RemoteException
				| CreateException | UnableToMakeBusinessAction e) {
			log.fatal("Got an Exception", e);
			throw new EJBException(e);
		} finally {
			ConnectionFactory.cleanUp(conn);
		}
		// Per-action results are found in the collector; when a non-isolated action failed the
		// top-level status is set to 2 so the caller-side rollback check fires.
		response.setAttribute(TRACK_KEY, collector);
		if (errorOccured) {
			log.debug("Error Occured RollBack Transaction");
			response.setStatusCode(2);
		}
		return response;
	}
	
	/**
	 * Builds the action through createAndInitBusinessAction and runs it on the shared connection.
	 * ExecutionException or BusinessActionExecuteException from execute becomes an error response
	 * built on the initial "OK" response, so these do not propagate. The method can return null
	 * when execute itself returns null.
	 */
	private UserEventResponse executeAction(Connection conn,
			BusinessActionAdvancedConfig action) throws NamingException,
			RemoteException, CreateException, SQLException,
			UnableToMakeBusinessAction, InstantiationException,
			IllegalAccessException, ClassNotFoundException {
		log = Logger.getLogger(this.getClass());
		UserEventResponse response = new UserEventResponse();
		response.setText("OK");
		response.setStatusCode(0);

		long startTime = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug("Executing BuisnessAction: ["
					+ action.getBusinessActionClassName() + "]");
		}
		BusinessAction busAction = action.createAndInitBusinessAction();
		// An isolated action reaching this point only triggers a warning and still runs on the
		// shared connection.
		if (busAction instanceof BusinessActionTxIsolated) {
			log.warn("Executing BusinessActionTxIsolated in a non-isolated Transaction");
		}
		try {
			response = (UserEventResponse) busAction.execute(conn);
		} catch (ExecutionException | BusinessActionExecuteException e) {
			response = SchedulerUtil.setResponse(response, e);
			log.warn("Business action Exception:" + e.getMessage());
		}
		if (log.isDebugEnabled()) {
			log.debug("Done executing BusinessAction: ["
					+ action.getBusinessActionClassName() + "] in ["
					+ (System.currentTimeMillis() - startTime) + "ms]");
		}
		return response;
	}

	/**
	 * Hands the configuration to the proxy, which creates, initialises and runs the action away
	 * from the shared connection.
	 */
	private UserEventResponse executeIsolated(
			BusinessActionAdvancedConfig action) throws NamingException,
			RemoteException, CreateException, SQLException,
			InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		log = Logger.getLogger(this.getClass());
		if (log.isDebugEnabled()) {
			log.debug("Executing Isolated BusinessAction: ["
					+ action.getBusinessActionClassName() + "]");
		}
		return (UserEventResponse) actionProxy.doInitAndExecute(action); 
	}

	/**
	 * For each control point it runs the configured Java action class, then the configured
	 * SQL-syntax action, and both can run for the same control point. It returns the first
	 * response with status 2, or null when none fails, including for an empty list.
	 */
	private UserEventResponse executeControlPointActions(Connection conn,
			List<ControlPointActionItems> controlPoints, UserEvent userEvent)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, UnableToMakeBusinessAction,
			BusinessActionExecuteException {

		if (log.isDebugEnabled()) {
			log.debug("Found " + controlPoints.size()
					+ " action trigger(s).");
		}

		Iterator<ControlPointActionItems> iter = controlPoints.iterator();
		while (iter.hasNext()) {
			ControlPointActionItems controlPoint = iter.next();
			boolean executed = false;

			String actionClass = controlPoint.getCpActionClass();
			if (actionClass != null) {
				// The control point's parameters are copied onto the event before init so that the
				// action can read them. They are removed again only when execute returns normally,
				// and that removal happens before the status check.
				Map contextParameters = controlPoint.getParameters();
				Iterator iterator = contextParameters.keySet().iterator();
				while (iterator.hasNext()) {
					String name = (String) iterator.next();
					userEvent.setParameter(name, (String) contextParameters
							.get(name));
				}

				Class clazz = Class.forName(controlPoint.getCpActionClass());
				BusinessAction controlPointActionClass = (BusinessAction) clazz
						.newInstance();
				controlPointActionClass.init(userEvent);
				try {
					UserEventResponse controlPointResponse = (UserEventResponse) controlPointActionClass
							.execute(conn);
					// Remove each param added by this CP.
					Iterator iterator1 = contextParameters.keySet().iterator();
					while (iterator1.hasNext()) {
						String name = (String) iterator1.next();
						userEvent.getParmeters().remove(name);
					}
					if (log.isDebugEnabled()) {
						log.debug("Done executing action trigger ("
								+ controlPoint.getType() + "). Response was ["
								+ controlPointResponse.getStatusCode()
								+ "] with statusText: "
								+ controlPointResponse.getText());
					}
					if (controlPointResponse.getStatusCode() == 2) {
						return controlPointResponse;
					}
					executed = true;					
				} catch (ExecutionException ex) {
					throw new BusinessActionExecuteException(new StringBuilder(
							512).append("Error executing class ").append(
							clazz.getName()).toString(), ex);
				}
			}

			String cpDbSqlSyntax = controlPoint.getCpDbSqlSyntax();
			if (cpDbSqlSyntax != null) {
				// The SQL text reaches the fixed UeControlPointAction class through this event
				// parameter, which is not removed afterwards.
				userEvent.setParameter("plSQLProcedure", cpDbSqlSyntax);
				Class clazz = Class
						.forName("com.ec.eccore.controller.ejb.UeControlPointAction");
				AbstractControlPointAction controlPointActionClass = (AbstractControlPointAction) clazz
						.newInstance();
				controlPointActionClass.init(userEvent);
				UserEventResponse controlPointResponse = (UserEventResponse) controlPointActionClass
						.execute(conn);
				if (log.isDebugEnabled()) {
					log.debug("Done executing action trigger ("
							+ controlPoint.getType() + "). Response was ["
							+ controlPointResponse.getStatusCode()
							+ "] with statusText: "
							+ controlPointResponse.getText());
				}
				if (controlPointResponse.getStatusCode() == 2) {
					return controlPointResponse;
				}
				executed = true;
			}

			// The warning is logged when a control point has neither an action class nor SQL
			// syntax.
			if (!executed) {
				log.warn("There were no business action or PL/SQL "
						+ "Procedure to execute for action trigger.");
			}
		}
		return null;
	}

	/**
	 * find the action/event that corresponds to using the Action class of the
	 * UserEvent's ActionConfig object
	 * 
	 * @param userEvent
	 *            UserEvent to execute.
	 */
	private List findBusinessActions(UserEvent userEvent)
			throws EJBException {

		// The configs come from the event's Action; a null Action gives an empty list instead of
		// an exception.
		Action action = userEvent.getAction();
		List events;
		if (action != null)
			events = action.getBusinessActionClassConfigs();
		else {
			log.debug("Action on user event is null.");
			events = new ArrayList();
		}
		return events;
	}
}
