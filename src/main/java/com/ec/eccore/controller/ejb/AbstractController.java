/*
 * Base class for controllers that build view and user events and pass them to EJBs looked up
 * through JNDI. For rendering, executeRenderer makes the view id specific to the functional object
 * and its suffix, then delegates to QueryControllerBean. For business logic, createUserEvent
 * assembles a UserEvent whose Action comes from the config element's "action" children, and
 * executeBusinessAction hands it to the BusinessController bean. The class holds no per-request
 * state; its only fields are a logger and a constant.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.controller.event.ViewEventResponse;
import com.ec.eccore.controller.model.Action;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.unitconversion.UnitConversionException;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Principal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpSession;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public abstract class AbstractController {
    private static final Logger log = Logger.getLogger(AbstractController.class);

    /**
     * Parameter key whose value, when present, is appended to the view id.
     */
    public static final String FUNCTIONAL_OBJECT_SUFFIX = "FUNCTIONAL_OBJECT_SUFFIX";

    public Document executeRenderer(Element renderer, Map<String, String> params, ViewEvent viewEvent) 
    throws ClassNotFoundException, InstantiationException, IllegalAccessException, TransformerException, WebModelInitException, ViewEventException, com.ec.eccore.util.transform.TransformerException, UnitConversionException, IOException{
        // Delegates with a null output stream.
        return executeRenderer(renderer, params, viewEvent, null);
    }

    public Document executeRenderer(Element renderer, Map<String, String> params, ViewEvent viewEvent, OutputStream os) 
    throws ClassNotFoundException, InstantiationException, IllegalAccessException, TransformerException, WebModelInitException, ViewEventException, com.ec.eccore.util.transform.TransformerException, UnitConversionException, IOException{

        // Add the functional object id to the view id
        String viewId = viewEvent.getViewID();
        // With view id "view", parent id "fo" and suffix "_2", the final id is "viewfo_2"; a
        // missing parent or suffix is simply not appended.
        if (renderer.getParent() != null) {
            viewId += renderer.getParent().attributeValue("id");
        }
        if (params.containsKey(FUNCTIONAL_OBJECT_SUFFIX))
        {
            viewId += params.get(FUNCTIONAL_OBJECT_SUFFIX);
        }

        // The caller's event is changed in place, so it keeps the extended id after this call.
        viewEvent.setViewID(viewId);

        QueryControllerBean queryControllerBean = null;
        try {
            // The bean is looked up by its java:app name on each call.
            queryControllerBean = (QueryControllerBean) InitialContext.doLookup(QueryControllerBean.JNDI_APP_NAME);
        } catch (NamingException e) {
            log.fatal("Error looking up the queryController "+e.getMessage(),e);
        }
        return queryControllerBean.executeRenderer(renderer, params, viewEvent, os);
    }
    
    /**
     * Builds a ViewEventImpl with a fresh ViewEventResponse, the given parameters, session and
     * principal.
     */
    public ViewEvent createViewEvent(String stateId, Map<String, String> params, HttpSession session, Principal principal)
    {

        ViewEventImpl viewEvent = new ViewEventImpl();

        viewEvent.setViewID(stateId);
        viewEvent.setEventResponse(new ViewEventResponse());
        viewEvent.addParameters(params);
        viewEvent.setSession(session);
        viewEvent.setUserPrincipal(principal);

        return viewEvent;
    }
    
    protected UserEventResponse executeBusinessAction(UserEvent userEvent) 
    {
        log.debug("NEW UserEvent Handler[executeBusinessAction()]");
        if (log.isDebugEnabled())
        {
            // The debug dump reports only the first business action class name, or null when there
            // is no action or no configs.
            List<BusinessActionConfig> bac = userEvent.getAction() != null ? userEvent.getAction().getBusinessActionClassConfigs() : null;
            
            log.debug("\n");
            log.debug("*** ======================================== ***");
            log.debug("***   AbstractController.executeBusinessAction()  ***");
            log.debug("*** userEvent.getStateID()       : ["+userEvent.getStateID()+"]");
            log.debug("*** userEvent.getAction()        : [" + (bac!=null && !bac.isEmpty()?bac.get(0).getBusinessActionClassName():null) + "]");
            log.debug("*** userEvent.getUserPrincipal() : ["+userEvent.getUserPrincipal()+"]");
            log.debug("*** ======================================== ***");
        }
        UserEventResponse uer = new UserEventResponse();
        try {
            // A failed lookup returns a response with the error text and status code 2, the code
            // the EJBs below treat as failure.
            UserEventHandler userEventHandler = (UserEventHandler) InitialContext.doLookup(BusinessController.JNDI_APP_NAME);
            uer = userEventHandler.handleEvent(userEvent);
        } catch (NamingException ex) {
            uer.setText(ex.toString());
            uer.setStatusCode(2);
        }
        return uer;
    }
    
    public UserEvent createUserEvent(String stateId, Element configElement, Map<String, ?> params, Document ecDataXml,
            Principal principal) {
        
        UserEvent event = new UserEvent();
        event.setUserPrincipal(principal);
        event.setDocument(ecDataXml);
        event.addParameters(params);
        
        // The action is null when the config element has no "action" children.
        event.setAction(createAction(configElement));
        event.setStateID(stateId);

        return event;
    }
    
    private Action createAction(Element configElement) {

        Action action = null;
        
        // Relative XPath, so only direct children named "action" are taken, in document order.
        List<Element> actionList = configElement.selectNodes("action");
        if( !actionList.isEmpty() ) {

            action = new Action();
            List<BusinessActionConfig> actionClassConfigList = new LinkedList<BusinessActionConfig>();
            for (Element actionElm : actionList) {
                
                BusinessActionConfig businessActionConfig = new BusinessActionConfig(actionElm);
                actionClassConfigList.add(businessActionConfig);
            }
            action.setBusinessActionClassConfigs(actionClassConfigList);
        }
        return action;
    }
}
