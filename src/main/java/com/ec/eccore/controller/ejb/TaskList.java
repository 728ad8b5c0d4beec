package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.TaskRecord;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

import javax.ejb.EJBObject;
import javax.naming.NamingException;

/**
 * Remote interface of the task list session bean.
 */
public interface TaskList extends EJBObject {
  
  /** Adds a new task for each TaskRecord. */
  public void addTasks(List<TaskRecord> tasks) throws SQLException, NamingException, RemoteException;
}
