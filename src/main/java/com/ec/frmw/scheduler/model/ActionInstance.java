package com.ec.frmw.scheduler.model;

import com.ec.eccore.util.quartz.SchedulerConstants;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** Contains information about an ActionInstance. Is directly based on a 'action_instance' record in the database. 
 * ActionInstance is used to internally control the execution of a Schedule.
 *  
 */
public class ActionInstance implements IScreenXMLGenerator, Comparable, SchedulerConstants {
	
	private static final Logger log = Logger.getLogger(ActionInstance.class);
	
	/** The parameters associated with this ActionInstance */
	private ActionParameter[] params;
	/** This ActionInstance's primary key */
	private int no;
	/** The class name of the action behind the ActionInstance */
	private String javaClass;
	/** Flag indicating whether or not to use a seperate transaction for this instance */
	private boolean isolatedTx;
	/** The execution order within the Schedule */
	private int execOrder;
	/** The name of the BusinessAction that is underlying this instance */
	private String businessActionName;
	/** The primary key of the BusinessAction underlying this instance */
	private String businessActionNo;
	/** The description of the instance */
	private String description;
	/** The JBPM process name if applicable */
	private String jbpmProcessName;
	/** The deploymentID of the jbpm process */
	private String jbpmDeploymentID;
	/** The specific version of the JBPM process */
	private int jbpmProcessVersion = -1;

	/** Construct a new ActionInstance */
	public ActionInstance(int actionInstanceNo, int execOrder, boolean isolated, String javaClass, String busActName, String description, String businessActionNo, String jbpmName, String jbpmDeploymentID, int jbpmVer) {
		this.execOrder = execOrder;
		this.no = actionInstanceNo;
		this.isolatedTx = isolated;
		this.javaClass = javaClass;
		this.businessActionName = busActName;
		this.businessActionNo = businessActionNo;
		this.description = description;
		this.jbpmProcessName = jbpmName;
		this.jbpmDeploymentID = jbpmDeploymentID;
		this.jbpmProcessVersion = jbpmVer;
	}

	/** Get all ActionInstances for a Schedule */
	public static ActionInstance[] GetInstancesForSchedule(Schedule sched) throws SchedulerExecutionException {
		List list = new ArrayList(5);
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = ConnectionFactory.getConnection();
			ps = conn.prepareStatement("SELECT " +
				"ai.action_instance_no, " +
				"ai.exec_order, " +
				"ai.isolated_tx_ind, " +
				"ba.action_class_name, " +
				"ba.name, " +
				"ai.description, " +
				"ba.business_action_no, " +
				"ba.jbpm_process_name, " +
				"ba.jbpm_deployment_id, " +
				"ba.jbpm_process_version " +
			  	"FROM action_instance ai, business_action ba "+
			  	"WHERE ai.business_action_no = ba.business_action_no AND schedule_no = ? order by ai.exec_order asc");
			// Rows come back sorted by exec_order ascending, so the returned array is already in
			// execution order.
			ps.setInt(1, sched.getScheduleNo());
			rs = ps.executeQuery();
			while (rs.next()) {
				int ano = rs.getInt(1);
				int eorder = rs.getInt(2);
				String iso = rs.getString(3);
				String cl = rs.getString(4);
				String name = rs.getString(5);
				String descr = rs.getString(6);
				String ba_no = rs.getString(7);
                String jbpmName = rs.getString(8);
                String jbpmDeploymentID = rs.getString(9);
                // A NULL jbpm_process_version reads as 0 here, not as the -1 field default.
                int jbpmVer = rs.getInt(10);
				// The isolated flag is stored as text in the table and converted by
				// SchedulerUtil.isTrue.
				ActionInstance out = new ActionInstance(ano, eorder, SchedulerUtil.isTrue(iso), cl, name, descr, ba_no, jbpmName, jbpmDeploymentID, jbpmVer);
				list.add(out);
			}
		} catch (SQLException e) {
			log.debug("Couldn't create instances for schedule :" +e.getMessage(), e);
			throw new SchedulerExecutionException("Couldn't create instances for schedule", e);
		} catch (NamingException e) {
			log.debug("Couldn't create instances :" +e.getMessage(), e);
			throw new SchedulerExecutionException("Couldn't create instances", e);
		} finally {
			ConnectionFactory.cleanUp(conn,ps,rs);
		}
		// An empty array, never null, is returned when the schedule has no instances.
		ActionInstance[] instances = new ActionInstance[list.size()];
		instances = (ActionInstance[]) list.toArray(instances);
		return instances;
		
	}

	/** Get the PK of the ActionInstance */
	public int getInstanceNo() {
		return no;
	}

	/** Get the PK of the underlying BusinessAction */
	public String getBusinessActionNo() {
		return businessActionNo;
	}

	/** Get the name of the underlying BusinessAction */
	public String getBusinessActionName() {
		return businessActionName;
	}
	
	public String getJbpmProcessName() {
		return jbpmProcessName;
    }
	
	public String getJbpmDeploymentID() {
		return jbpmDeploymentID;
    }
	
	public int getJbpmProcessVersion() {
		return jbpmProcessVersion;
    }

	/** Get all ActionParameters for this instance */
	public ActionParameter[] getActionParameters() throws SchedulerExecutionException {
		// Parameters are loaded lazily once and then cached; a load that returns an empty array is
		// not repeated.
		if (null == params) {
			loadParameters();
		}
		return params;
	}

	/** Load all ActionParameters for this instance */
	private void loadParameters() throws SchedulerExecutionException {
		params = ActionParameter.GetParametersForInstance(this);
	}

	/** Generate the XML that correctly identifies an action that has to be executed */
	public Element generateXML() throws SchedulerExecutionException {
		ActionParameter[] pars = getActionParameters();
		Document doc = DocumentHelper.createDocument();
		Element action = doc.addElement("action");
		// isolated_tx is written only when true; its absence means the shared transaction.
		if (isolatedTx) {
			action.addAttribute("isolated_tx", "true");
		}
		action.addAttribute("class", javaClass);
		// Numbers are turned into attribute text by concatenating with the empty string.
		action.addAttribute("execorder", ""+execOrder);
		action.addAttribute("action_instance_no", ""+no);
		action.addAttribute("name", businessActionName);
		action.addAttribute("business_action_no", businessActionNo);
		action.addAttribute("description", description);
        action.addAttribute("jbpmProcessName", jbpmProcessName);
        action.addAttribute("jbpmProcessVersion", "" + jbpmProcessVersion);
		// Parameter elements that come back null are skipped.
		for (int i=0; i<pars.length;i++) {
			Element x = pars[i].generateXML();
			if (x!=null) {
				action.add(x);
			}
		}
		// A detached copy is returned so the caller can add it to another document.
		return action.createCopy();
	}

	/** Get the execution order of the ActionInstance in the Schedule */
	public int getExecOrder() {
		return execOrder;
	}
	
	/** Method needed to sort the array of ActionInstances. SortOrder : ascending */
	public int compareTo(Object o) {
		ActionInstance to = (ActionInstance) o;
		// Orders by execOrder ascending; equal orders compare as 0, consistent with Arrays.sort.
		int ret = -1;
		if (execOrder > to.getExecOrder()) {
			ret = 1;
		} else if (execOrder == to.getExecOrder()) {
			ret = 0;
		}
		return ret;
	}
	
}
