/*
 * Home interface through which remote clients create TaskList session bean instances.
 */
package com.ec.eccore.controller.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;

public interface TaskListHome extends EJBHome {
  public TaskList create() throws CreateException, EJBException, RemoteException;
}
