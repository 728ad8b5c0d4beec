package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.UserEvent;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Looks up the business actions that apply to a given user event.
 */
public interface BusinessActionFinder {
    /**
     * Method finds business action from user event.
     * @param userEvent
     * @return
     * @throws RemoteException
     */
    List findBusinessActions(UserEvent userEvent) throws RemoteException;
}
