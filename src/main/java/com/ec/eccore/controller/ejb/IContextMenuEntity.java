/*
 * Contract for one context-menu item: its screen service element, whether it offers an
 * execute-business-action service, and its menu XML elements.
 */
package com.ec.eccore.controller.ejb;

import java.rmi.RemoteException;
import java.util.Collection;

import org.dom4j.Element;

public interface IContextMenuEntity {
    public Element getScreenService() throws RemoteException;
    public boolean hasExecuteBusinessActionService() throws RemoteException;
    public Collection getContextMenuXMLElements() throws RemoteException;
}
