/*
 * Stateless session bean, callable only in the WEB role, that builds context-menu data for a
 * component id from the items returned by the injected ContextMenuEntityHelper. Each method reads
 * the items afresh through findByComponentID, and nothing is kept between calls. An item can
 * supply a screen service element, which is collected only when the item offers an
 * execute-business-action service. An item can also supply XML elements, which are merged under
 * one menu document.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.model.entities.ContextMenuEntityHelper;
import com.ec.eccore.model.entities.ContextMenuItem;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

@Stateless(name="ContextMenuSession")
@RolesAllowed("WEB")
public class ContextMenuSession implements IContextMenuSession {

    /**
     * Lookup names for this bean at global, application and module scope, each ending in the
     * simple class name ContextMenuSession.
     */
    public final static String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + ContextMenuSession.class.getSimpleName();
    public final static String JNDI_APP_NAME = "java:app/frmw-core/" + ContextMenuSession.class.getSimpleName();
    public final static String JNDI_MODULE_NAME = "java:module/" + ContextMenuSession.class.getSimpleName();

    private static final Logger log = Logger.getLogger(ContextMenuSession.class);

    @Resource private SessionContext ctx;

    @EJB(name="ContextMenuEntity") private ContextMenuEntityHelper contextMenuHelper;

    @Override
    public Collection<Element> getScreenServices(String componentId) throws RemoteException {
        List<Element> services = new ArrayList<>();

        // Only items that report an execute-business-action service contribute; the order follows
        // findByComponentID, and when nothing matches an empty list is returned.
        for (ContextMenuItem item : contextMenuHelper.findByComponentID(componentId) ) {
            if( item.hasExecuteBusinessActionService() ) {
                if(log.isDebugEnabled())
                    log.debug("Getting execute business action service for: " + item.getId().getItemCode() );
                services.add(item.getScreenService());
            }
        }

        return services;
    }

    @Override
    public Document getContextMenuXML(String componentId) {
        Document doc = null;
        try {
            // Starts from a fixed root menu element titled Options; every element of every item is
            // appended directly under it, in item order.
            doc = DocumentHelper.parseText("<?xml version='1.0' encoding='UTF-8'?><menu title='Options'/>");
            Element rootElm = doc.getRootElement();

            for (ContextMenuItem item : contextMenuHelper.findByComponentID(componentId) ) {
                if(log.isDebugEnabled())
                    log.debug("Getting execute business action service for: " + item.getId().getItemCode() );

                for (Element element: item.getContextMenuXMLElements()) {
                    rootElm.add(element);
                }
            }
            if(log.isDebugEnabled())
                log.debug("context menu XML:\n" + doc.asXML() );

        } catch (DocumentException e) {
            // A parse failure is only logged, so the caller then receives null instead of a
            // document.
            log.fatal("Got an exception: " + e.getMessage(), e);
        }
        return doc;
    }

    @Override
    public boolean hasContextMenu(String componentId) throws RemoteException {
        List<ContextMenuItem> items = contextMenuHelper.findByComponentID(componentId);
        // A null result and an empty list both mean the component has no menu.
        return items != null && !items.isEmpty();
    }

    @Override
    public Set<String> getContextMenuURLS() {
        // Delegates entirely to the helper, with no filtering here.
        return contextMenuHelper.getContextMenuURLS();
    }
}
