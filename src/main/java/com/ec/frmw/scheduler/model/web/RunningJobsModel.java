package com.ec.frmw.scheduler.model.web;

import com.ec.eccommon.genericmodel.model.web.GenericUtilModel;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.quartz.SchedulerConstants;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.quartz.SchedulerException;

public class RunningJobsModel extends AbstractWebModel implements DocumentModel, SchedulerConstants {
	private static final Logger log = Logger.getLogger(RunningJobsModel.class);
	
	private XMLFormatHelper jobs = new XMLFormatHelper();
	
	/**
	 * Stays null unless init finds a NODE_NAME argument; a null or empty value means jobs from
	 * every node are shown.
	 */
	private String nodeName = null;
	
	private XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
		
	@Override
	public void init(ViewEvent viewEvent) throws WebModelInitException {
		super.init(viewEvent);
		
		// If several NODE_NAME arguments are present, the last one wins.
		for(Element param : (List<Element>) getConfiguration().selectNodes("arg")) {
			if("NODE_NAME".equalsIgnoreCase(param.attributeValue("name"))) {
				String str = (String) xmlResolveArgs.resolveArgumentValue(param, viewEvent);
				log.debug("Got the Node Name : "+str);
				nodeName = str;
			}
			
		}
		
	}


	/**
	 * Each property starts as a STRING label column; callers override attributes afterwards, as
	 * FIRE_TIME does with its datatype. A null label is passed through as given.
	 */
	private Element createProperty(String name, String label, Element classElement){
		Element jobNameEl = classElement.addElement("property");
		jobNameEl.addAttribute("name",name);
		jobNameEl.addAttribute("datatype","STRING");
		jobNameEl.addAttribute("viewlabel",label);
		jobNameEl.addAttribute("viewtype","label");
		return jobNameEl;
	}

	@Override
	public String toXml() throws ViewEventException {
		return this.toDocument().asXML();
	}

	@Override
	public Document toDocument() throws ViewEventException {
		Document doc = jobs.createDocument();
		Element cls = jobs.createClass("CLUSTER_JOB");
		Element el = null;
		//Property to display the name
		el = createProperty("NAME", "Name", cls);
		el = createProperty("GROUP", "Group", cls);
		el = createProperty("FIRE_TIME", "Fire Time", cls);
		// dom4j replaces an existing attribute of the same name, so this turns FIRE_TIME into a
		// DATE column.
		el.addAttribute("datatype", "DATE");
		el = createProperty("NODE_NAME", "Node Name", cls);		
		// When the view is limited to one node every row would show that same node, so the column
		// is hidden.
		if(!SchedulerUtil.isNullOrEmpty(nodeName))
			el.addAttribute("viewhidden","true");
		// HASH_CODE is always hidden; it carries the job's hashCode entry into each row.
		el = createProperty("HASH_CODE", null, cls);
		el.addAttribute("viewhidden","true");
		
		// getJobs returns an empty list when the scheduler lookup fails.
		for (Iterator<Map<String, String>> it = getJobs().iterator(); it.hasNext(); ) {
			Map<String, String> jMap = it.next();
			// When a node filter is set, each job map needs a node entry because its value is
			// dereferenced; the node match ignores case.
			if (SchedulerUtil.isNullOrEmpty(nodeName) || jMap.get("node").equalsIgnoreCase(nodeName)) {
				addObject(jMap);
			}
        }
		
		Element param;
		GenericUtilModel genericUtilModel = new GenericUtilModel();
		// Merges run after all job objects are added. A TransformerException becomes a
		// ViewEventException that keeps only the message.
		for (Iterator i = this.getConfiguration().selectNodes("arg").iterator(); i.hasNext();) {
			param = (Element) i.next();

			if ("xmlMerge".equalsIgnoreCase(param.attributeValue("name"))) {
				String url = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
				try {
					genericUtilModel.performeXmlMerge(this.jobs, url, param, this.getViewEvent());
				} catch (TransformerException e) {
					throw new ViewEventException("Unable to perform xml merge "+e.getMessage());
				}
			}
		}
		
		return doc;
	}
	
	/**
	 * Expects the keys name, group, firetime, node and hashCode. The firetime value is epoch
	 * milliseconds in a string, shifted with LocalToECDate and then formatted as ISO. A
	 * non-numeric firetime throws NumberFormatException.
	 */
	private Element addObject(Map info) {
		Element objEl = jobs.createObject("CLUSTER_JOB","unchanged");
		
		log.debug("adding fields: " + info.keySet().toString());
		
		Element prop = objEl.addElement("property");
		prop.addAttribute("name", "NAME");
		prop.addAttribute("datavalue", (String)info.get("name"));

		prop = objEl.addElement("property");
		prop.addAttribute("name", "GROUP");
		prop.addAttribute("datavalue", getFunctionalAreaName((String)info.get("group")));
		
		prop = objEl.addElement("property");
		prop.addAttribute("name", "FIRE_TIME");
		prop.addAttribute("datavalue", 
				DateHelper.toIsoDate(
					SchedulerUtil.LocalToECDate(
						new Date(Long.parseLong((String)info.get("firetime")))
					)
				)
		);
		
		prop = objEl.addElement("property");
		prop.addAttribute("name", "NODE_NAME");
		prop.addAttribute("datavalue", (String)info.get("node"));
		
		prop = objEl.addElement("property");
		prop.addAttribute("name", "HASH_CODE");
		prop.addAttribute("datavalue", (String)info.get("hashCode"));
		
		return objEl;
	}
	
	private List<Map<String, String>> getJobs() {
		String sysName = ConnectionFactory.SYSTEM_NAME;
		log.debug("get nodes and states from jmx on system name ["+sysName+"]");
		List<Map<String, String>> completeClusterJobList = null;
		try {
			completeClusterJobList = SchedulerUtil.getRunningJobs(sysName);		
			
			log.debug("found "+completeClusterJobList.size()+" nodes");
			
		} catch (SchedulerException ex) {
			log.error("Error getting Scheduler running jobs: " + ex.toString(), ex);
			completeClusterJobList = Collections.emptyList();
		}
		
		return completeClusterJobList;
	}
	
    /**
     * Looks the code up with ecdp_objects.GetObjCode on a connection for the current user. It
     * returns the first column of the first row, which may be null. If there is no row, or the
     * lookup fails with an SQL or naming error, it logs the error and returns the code unchanged.
     * The connection, statement and result set are released in the finally block on every path.
     */
    public String getFunctionalAreaName( String code )
    {
      String sql = "SELECT ecdp_objects.GetObjCode(?) FROM dual";
      PreparedStatement pstmt = null;
      Connection conn = null;
      ResultSet rs = null;
      String id = code;
      try
      {
        if(log.isDebugEnabled())
        	log.debug("unit sql: "+sql+", code: "+code);
        conn = ConnectionFactory.getConnection(getViewEvent().getUserPrincipal()); 
        pstmt = conn.prepareStatement(sql);
        pstmt.setString(1,code);
        rs = pstmt.executeQuery();
        if ( rs.next() )
        {
          id = rs.getString(1);
        }
        return id;
      }
      catch( SQLException e )
      {
        log.error( "sql failed: " + sql, e );
      }
      catch( NamingException e)
      {
        log.error( "failed getting connection: " + sql, e );
      }
      finally
      {
          ConnectionFactory.cleanUp(conn, pstmt, rs);
      }
      return id;
    }

}
