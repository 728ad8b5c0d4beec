/*
 * Runs one business action against a database connection taken from ConnectionFactory, and
 * releases that connection in a finally block on every path. The first entry point lets the
 * advanced config build and initialise the action itself, and it turns any listed checked failure
 * into a response through SchedulerUtil, so it returns instead of throwing. The second loads the
 * action class by name and passes it the config's screen argument XML when it is an
 * AbstractBusinessAction. It then initialises the action with the user event, executes it and logs
 * its status, and rethrows reflective and execution failures as BusinessActionExecuteException.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.BusinessActionAdvancedConfig;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.BusinessActionTxIsolated;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import javax.ejb.EJBException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Proxy for BusinessController Actions.
 */
public class BusinessControllerActionProxyImpl implements BusinessControllerActionProxy {
    private final Logger log = Logger.getLogger(getClass());


    @Override
    public Object doInitAndExecute(BusinessActionAdvancedConfig action) throws EJBException {
        UserEventResponse response = null;
        Connection conn = null;
        try {
            conn = ConnectionFactory.getConnection();
            // The cast assumes execute returns a UserEventResponse; any other type raises
            // ClassCastException, which the catch below does not cover.
            response = (UserEventResponse) action
                    .createAndInitBusinessAction()
                    .execute(conn);
        } catch (NamingException | SQLException | UnableToMakeBusinessAction | ReflectiveOperationException | BusinessActionExecuteException | ExecutionException e) {
            // response is still null if the failure came before execute returned, and that null is
            // what SchedulerUtil.setResponse receives; whatever it returns becomes the result.
            response = SchedulerUtil.setResponse(response, e);
            log.debug("Error Occured In Isolated Transaction RollBack");
        } finally {
            ConnectionFactory.cleanUp(conn);
        }
        return response;
    }

    @Override
    public Object doInitAndExecute(BusinessActionConfig actionConfig, UserEvent userEvent) throws UnableToMakeBusinessAction, BusinessActionExecuteException, NamingException, SQLException, EJBException {
        String actionClassName = actionConfig.getBusinessActionClassName();
        UserEventResponse response = null;
        Connection conn = null;
        long startTime = 0;
        try {
            // newInstance needs an accessible no-argument constructor; a class that does not
            // implement BusinessActionTxIsolated fails at the cast with ClassCastException, which
            // is not caught here.
            Class cls = Class.forName(actionClassName);
            BusinessActionTxIsolated businessActionTxIsolated = (BusinessActionTxIsolated) cls.newInstance();
            // The screen argument XML is set before init is called, so the action already holds it
            // during initialisation.
            if (businessActionTxIsolated instanceof AbstractBusinessAction) {
                ((AbstractBusinessAction) businessActionTxIsolated).setScreenArgXML(actionConfig.getScreenArgXml());
            }
            // The connection is opened only after the class has been loaded and instantiated, so a
            // bad class name never takes a connection.
            conn = ConnectionFactory.getConnection();
            if (log.isDebugEnabled()) {
                log.debug("Executing BuinessAction: [" + actionClassName + "] in an isolated Tx.");
                // startTime is set only when debug is on, and it is read only in the matching
                // debug block below.
                startTime = System.currentTimeMillis();
            }
            businessActionTxIsolated.init(userEvent);
            response = (UserEventResponse) businessActionTxIsolated.execute(conn);

            if (log.isDebugEnabled()) {
                log.debug("Done executing BuinessAction: [" + actionClassName + "] in an isolated Tx in [" + (System.currentTimeMillis() - startTime) + "ms]");
            }
            // status code 2 = error, 1 = warning
            if (response.getStatusCode() == 2){
                log.info("The BusinessActionTxIsolated returned an error. Rollback flag is set for _this_ BusinessActionTxIsolated Tx.");
            } else if (response.getStatusCode() == 1){
                log.info("The BusinessActionTxIsolated returned a warning. No rollback");
            }
        } catch (ReflectiveOperationException | ExecutionException e) {
            String msg = "Error executing business class: " + actionClassName;
            log.error(msg, e);
            throw new BusinessActionExecuteException(msg, e);
        } finally {
            ConnectionFactory.cleanUp(conn);
        }
        return response;
    }


}
