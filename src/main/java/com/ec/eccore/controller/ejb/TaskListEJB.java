/*
 * Stateless local session bean that persists task records and their detail rows on a database
 * connection obtained for the calling principal, open only to callers in the WEB role. With
 * REQUIRES_NEW, each addTasks call runs in its own container transaction, suspending any
 * transaction the caller holds. The injected session context supplies the principal. Per task, a
 * number is drawn from the database key generator, the task row is inserted under it, and every
 * detail record becomes a task_detail row with that number.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.TaskDetailRecord;
import com.ec.eccore.controller.event.TaskRecord;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBException;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
@DeclareRoles({"WEB"})
@RolesAllowed({"WEB"})
public class TaskListEJB {

  // JNDI lookup names under the global, application and module namespaces, each ending in the
  // simple class name TaskListEJB.
  public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + TaskListEJB.class.getSimpleName();
  public static final String JNDI_APP_NAME    = "java:app/frmw-core/" + TaskListEJB.class.getSimpleName();
  public static final String JNDI_MODULE_NAME = "java:module/" + TaskListEJB.class.getSimpleName();

  private Logger log = Logger.getLogger(this.getClass());
  
  @Resource
  private SessionContext ctx;
  
  public TaskListEJB() {
  }


  public void addTasks(List<TaskRecord> tasks) 
  throws SQLException, NamingException, EJBException {

    PreparedStatement pstm = null;
    ResultSet rs = null;
    Connection conn = null;
    try {
      // The whole list goes through this one connection in list order; if a statement fails
      // midway, the rows of tasks already processed have been executed on it.
      conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
      Iterator iter = tasks.iterator();
      while (iter.hasNext()) {
        TaskRecord taskRecord = (TaskRecord)iter.next();
        String taskNo = null;
        // to_char turns the generated number into text, which the inserts turn back with
        // to_number; with no result row taskNo remains null.
        pstm = conn.prepareStatement("select to_char(EcDp_System_Key.assignNextNumber('TASK')) from dual");
        rs = pstm.executeQuery();
        if (rs.next()) {
          taskNo = rs.getString(1);
        }
        if(log.isDebugEnabled()) {
          log.debug("Found new task no " + taskNo + " for task record " + taskRecord);
        }
        // Closing each statement right after use and nulling the variable means the finally block
        // releases only the statement or result set that was open at a failure.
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
        // Parameters 2 and 3 both take the task type: the first is stored as is, the second
        // resolves task_process_id through the unique-key lookup. Parameter 6 is parsed as
        // yyyy-MM-dd; a null status in parameter 7 becomes OPEN.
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
        // Prepared once per task and run again for each detail record; a task with no detail
        // records inserts only its task row.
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
          // A missing detail status defaults to O.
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
