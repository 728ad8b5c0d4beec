/*
 * Contract for context-menu lookups by component id (screen services, a menu XML document and a
 * presence check), plus the set of context-menu URLs; ContextMenuSession implements it.
 */
package com.ec.eccore.controller.ejb;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import org.dom4j.Document;

public interface IContextMenuSession {
    public Collection getScreenServices(String componentId) throws RemoteException;
    public Document getContextMenuXML(String componentId) throws RemoteException;
    public boolean hasContextMenu(String componentId) throws RemoteException;
    public Set<String> getContextMenuURLS();
}
