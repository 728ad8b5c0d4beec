/*
 * Session bean that stores a batch of task records, each with its detail rows, through a
 * connection obtained for the caller's principal. The container passes in the session context
 * through setSessionContext, and addTasks reads the caller principal from it. For every task it
 * draws a new task number from the database, inserts the task row under that number, then inserts
 * one task_detail row per detail record with the same number.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.TaskDetailRecord;
import com.ec.eccore.controller.event.TaskRecord;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class TaskListBean implements SessionBean {

  private static Logger log = Logger.getLogger(TaskListBean.class);
  private static final long serialVersionUID = 1L;

  private SessionContext ctx;


  public void ejbActivate() throws EJBException, RemoteException {
  }

  public void ejbPassivate() throws EJBException, RemoteException {
     ctx = null;

  }

  public void ejbRemove() throws EJBException, RemoteException {
  }

  public void setSessionContext(SessionContext context)
                          throws EJBException, RemoteException {
    this.ctx = context;
  }

  public void ejbCreate() throws CreateException {
  }


  public void addTasks(List<TaskRecord> tasks) throws SQLException, NamingException, RemoteException {

    PreparedStatement pstm = null;
    ResultSet rs = null;
    Connection conn = null;
    try {
      // One connection serves the whole batch and tasks are written in list order; an exception
      // part-way leaves the earlier tasks' statements already executed on that connection.
      conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
      Iterator iter = tasks.iterator();
      while (iter.hasNext()) {
        TaskRecord taskRecord = (TaskRecord)iter.next();
        String taskNo = null;
        // The number comes from the TASK key generator as text; if the query returns no row,
        // taskNo stays null and the inserts below bind null for it.
        pstm = conn.prepareStatement("select to_char(EcDp_System_Key.assignNextNumber('TASK')) from dual");
        rs = pstm.executeQuery();
        if (rs.next()) {
          taskNo = rs.getString(1);
        }
        if(log.isDebugEnabled()) {
          log.debug("Found new task no " + taskNo + " for task record " + taskRecord);
        }
        // Each statement is closed as soon as it is done and its variable nulled, so the finally
        // block only closes what was open when an exception struck and never closes anything
        // twice.
        ConnectionFactory.cleanUp(pstm,rs);
        pstm = null;
        rs = null;

        pstm = conn.prepareStatement("insert into task (task_no, task_type, " +
                                           "task_process_id, task_description, " +
                                           "business_function_no, task_due_date," +
                                           " task_status, responsible, comments) " +
                                           "values (to_number(?), ?, " +
                                           "ec_task_process.object_id_by_uk(?)," +
                                           " ?, " +
                                           "(select business_function_no from business_function where bf_code = ?), " +
                                           "to_date(?, 'yyyy-MM-dd'), Nvl(?,'OPEN'), ?, ?)");
        // The task type is bound twice, once as task_type and once as the key for looking up
        // task_process_id. The due date text must match the yyyy-MM-dd pattern, and a null status
        // is stored as OPEN by the Nvl.
        pstm.setString(1, taskNo);
        pstm.setString(2, taskRecord.getTaskType());
        pstm.setString(3, taskRecord.getTaskType());
        pstm.setString(4, taskRecord.getTaskDescription());
        pstm.setString(5, taskRecord.getBfCode());
        pstm.setString(6, taskRecord.getTaskDueDate());
        pstm.setString(7,taskRecord.getTaskStatus());
        pstm.setString(8, taskRecord.getResponsible());
        pstm.setString(9, taskRecord.getComments());
        pstm.executeUpdate();

        ConnectionFactory.cleanUp(pstm, null);
        pstm = null;
        // One prepared detail insert is reused for every detail record of this task, rebinding all
        // five parameters each time.
        pstm = conn.prepareStatement("INSERT INTO task_detail (task_no, record_ref_id, class_name, status, detail_description) " +
                                           "VALUES (to_number(?), ?, ?, ?, ?)");
        Iterator<TaskDetailRecord> recIt = taskRecord.getTaskDetailRecords().iterator();
        while (recIt.hasNext()) {
          TaskDetailRecord record = recIt.next();
          if(log.isDebugEnabled()) {
            log.debug(new StringBuilder().append("Processing Record: [ClassName=")
              .append(record.getClassName()).append("], [RecordID=").append(record.getRecordID()).append("], ")
              .append("[Status=").append(record.getStatus()).append("], [Comments=")
              .append(record.getComments()).append("], [DetailDescription=").append(record.getDetailDescription()).append("]").toString());
          }
          pstm.setString(1, taskNo);
          pstm.setString(2, record.getRecordID());
          pstm.setString(3, record.getClassName());
          // A detail record without a status is stored with status O.
          if(record.getStatus() != null) {
            pstm.setString(4,record.getStatus());
          } else {
            pstm.setString(4,"O");
          }
          pstm.setString(5,record.getDetailDescription());
          pstm.executeUpdate();
        }
        ConnectionFactory.cleanUp(pstm, null);
        pstm = null;
      }


    } finally {
      ConnectionFactory.cleanUp(conn, pstm, rs);
    }
  }
}
