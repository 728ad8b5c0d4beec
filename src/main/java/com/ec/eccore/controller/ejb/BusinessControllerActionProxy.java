/*
 * Contract for running one business action, either from an advanced config alone or from a config
 * together with the user event, returning the action's result object.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.BusinessActionAdvancedConfig;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.UserEvent;

import java.sql.SQLException;

import javax.ejb.EJBException;
import javax.naming.NamingException;

public interface BusinessControllerActionProxy{

    public Object doInitAndExecute(BusinessActionAdvancedConfig action) throws EJBException;
    public Object doInitAndExecute(BusinessActionConfig actionConfig, UserEvent userEvent) throws UnableToMakeBusinessAction, BusinessActionExecuteException, NamingException, SQLException, EJBException;
}
