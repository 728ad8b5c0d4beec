package com.ec.frmw.scheduler.model.web;

import com.ec.eccommon.genericmodel.model.web.GenericUtilModel;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.quartz.SchedulerConstants;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class ClusterNodesModel extends AbstractWebModel implements DocumentModel, SchedulerConstants {
	
	private static final Logger log = Logger.getLogger(ClusterNodesModel.class);

	private XMLFormatHelper clusterNodesXml = new XMLFormatHelper();

	public ClusterNodesModel() {
		super();
	}

	@Override
	public Document toDocument() throws ViewEventException {
		log.debug("\n\ntoDocument\n\n");
		
		XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
		GenericUtilModel genericUtilModel = new GenericUtilModel();
		
		// A new helper on each call keeps objects from earlier calls out of the result; the class
		// must be created after createDocument because it is added to that document.
		clusterNodesXml = new XMLFormatHelper();
		clusterNodesXml.createDocument();
		createClusterNodeClass();

		//list nodes here...
		String sysName = ConnectionFactory.SYSTEM_NAME;
		log.debug("get nodes and states from jmx on system name ["+sysName+"]");
		List<Map<String, String>> stateList;
		try {
			// Each map is read by createClusterNodeObject through the keys node, currentstate,
			// startstate, starttime, maxthreads, freethreads, execcount and systimeoffset.
			stateList = SchedulerUtil.getInfoFromAllNodes(sysName);
			
			log.debug("found "+stateList.size()+" nodes");
	
			for(Map<String, String> stateMap : stateList) {
				createClusterNodeObject(stateMap);
			}
			
			Element param;
			// Merges run in configuration order, only for args named xmlMerge in any letter case,
			// and after all node objects exist, so a merge sees the full node list.
			for (Iterator i = this.getConfiguration().elementIterator("arg"); i.hasNext();) {
				param = (Element) i.next();
	
				if ("xmlMerge".equalsIgnoreCase(param.attributeValue("name"))) {
					String url = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
					genericUtilModel.performeXmlMerge(this.clusterNodesXml, url, param, this.getViewEvent());
				}
			}
			
		} catch	(ExecutionException | TransformerException e) {
			// A failed node lookup or a failed merge becomes a ViewEventException that keeps the
			// message and the cause.
			throw new ViewEventException(e.getMessage(), e);
		}

		// Serialization happens only for debug logging, yet an IOException there still fails the
		// whole call.
		if (log.isDebugEnabled()) {
			try {
				log.debug( this.clusterNodesXml.toXml() );
			} catch (IOException e) {
				log.error("Got an exception: " + e.getMessage(), e);
				throw new ViewEventException(e.getMessage(), e);
			}
		}
		
		return clusterNodesXml.getDocument();
	}

	/**
	 * Maps a scheduler server state to its display name; unknown states are returned unchanged.
	 */
	private String serviceStateToScreen(String state){
		// The match ignores case, so "server_state_running" also gives RUNNING; null matches
		// nothing and is returned as null.
		if("SERVER_STATE_STANDBY".equalsIgnoreCase(state))
    	{
    		return "STANDBY";
    	}
    	if("SERVER_STATE_RUNNING".equalsIgnoreCase(state))
    	{
    		return "RUNNING";
    	}
    	if("SERVER_STATE_SHUTDOWN".equalsIgnoreCase(state))
    	{
    		return "SHUTDOWN";
    	}
    	return state;
	}


	private void createClusterNodeObject(Map<String, String> map) {
		Element clusterNodeObject = clusterNodesXml.createObject(
				"CLUSTER_NODES", "unchanged");
		this.addProp("NODE_NAME", map.get("node"), clusterNodeObject);
		String curState = this.serviceStateToScreen(map.get("currentstate"));
		this.addProp("STATUS", curState, clusterNodeObject);
		this.addProp("startstate",this.serviceStateToScreen(map.get("startstate")), clusterNodeObject);
		
		/**
		 * Only set these values for a none SHUTDOWN state
		 */
		if("SHUTDOWN".equalsIgnoreCase(curState))
    	{
    		return ;
    	}
		
		//Format the dates
		String starttime = map.get("starttime");
		// A missing starttime is written as null. Zero means no start and becomes an empty string.
		// Other values are epoch milliseconds, shifted with LocalToECDate and then formatted as
		// ISO. A non-numeric value throws NumberFormatException.
		if (starttime != null) {
			long l = Long.parseLong(starttime);
			if (l == 0) {
				starttime = "";
			} else {
				starttime = DateHelper.toIsoDate(SchedulerUtil.LocalToECDate(new Date(l)));
			}
		}
		this.addProp("starttime", starttime, clusterNodeObject);
		
		this.addProp(map, "maxthreads", clusterNodeObject);
		this.addProp(map, "freethreads", clusterNodeObject);
		this.addProp(map, "execcount", clusterNodeObject);
		
		// The difference is divided by 1000 so it is in seconds like systimeoffset. For example, a
		// 3600000 ms difference and an offset of 0 give 3600, which is shown as "+ 01:00:00".
		int currentDiff = SchedulerUtil.currentTimeZoneDiff()/1000;//This is in milli seconds.
		int offset = Integer.parseInt(map.get("systimeoffset"));//This is in seconds
		String diffStr = formatSecondsAsSignedTime(currentDiff-offset);
		
		this.addProp("systimeoffset", diffStr, clusterNodeObject);
	}
	
	/**
	 * For example, -3725 gives "- " and then 3725 splits into 1 hour, a remainder of 125, 2
	 * minutes and 5 seconds, giving "- 01:02:05". Zero gives "00:00:00" with no sign. Hours are
	 * not capped, so 90000 gives "25:00:00".
	 */
	private String formatSecondsAsSignedTime(int sec) {
		log.debug("Format seconds : "+sec);
		String out = "";
		if(sec < 0) {
			out = "- "; //note the space is required!!
		} else if (sec > 0) {
			out = "+ "; //note the space is required!!
		}
		sec = Math.abs(sec);
		out +=pad0(sec/3600) + ":";
		sec = sec%3600;
		out +=pad0(sec/60) + ":";
		sec = sec%60;
		out +=pad0(sec);
		return out;
	}
	
	/**
	 * Callers pass only non-negative values here; a value of 10 or more is returned without
	 * padding.
	 */
	private String pad0(int i) {
		if (Math.abs(i) < 10) {
			return "0"+i;
		} else {
			return ""+i;
		}
	}
	
	/**
	 * Object properties carry their value in datavalue and match by name the class properties that
	 * createSingleProp declares.
	 */
	private Element addProp(String name, String value, Element object) {
		Element el = object.addElement("property");
		el.addAttribute("name", name);
		el.addAttribute("datavalue", value);
		return el;
	}
	
	private Element addProp(Map map, String key, Element object) {
		return addProp(key, (String)map.get(key), object);
	}

	/**
	 * Only starttime is declared as DATE; the thread counts and the offset are declared as STRING
	 * even though they hold numbers.
	 */
	private Element createClusterNodeClass() {
		Element cl = clusterNodesXml.createClass("CLUSTER_NODES");
		this.createStringProp("NODE_NAME", cl);
		this.createStringProp("STATUS", cl);
		this.createStringProp("startstate", cl);
		this.createSingleProp("starttime", "DATE", cl);
		this.createStringProp("maxthreads", cl);
		this.createStringProp("freethreads", cl);
		this.createStringProp("execcount", cl);
		this.createStringProp("systimeoffset", cl);
		return cl;
	}
	
	private Element createStringProp(String name, Element cl) {
		return this.createSingleProp(name, "STRING", cl);
	}
	
	private Element createSingleProp(String name, String datatype, Element cl) {
		Element el = cl.addElement("property");
		el.addAttribute("name", name);
		el.addAttribute("datatype", datatype);
		return el;
	}

	@Override
	public String toXml() throws ViewEventException {
		// An IOException from serialization is wrapped together with its cause.
		try {
			return XMLFormatHelper.toXml(this.toDocument());
		} catch (IOException e) {
			throw new ViewEventException("Error parsing document", e);
		}
	}

}
