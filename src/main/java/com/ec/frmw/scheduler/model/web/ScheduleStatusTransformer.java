/*
 * Marks rows of an incoming /data/object document as RUNNING when a matching job is currently
 * running in the cluster, and can filter the rows by status. The args name the object properties
 * that hold the name, group, status and daytime. Running jobs come from
 * SchedulerUtil.getRunningJobs for the user's system name. If that lookup fails, the document is
 * returned unchanged. Rows are detached in place, so the returned document is the same instance
 * that was passed in.
 */
package com.ec.frmw.scheduler.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.quartz.SchedulerConstants;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.transform.IDocumentTransformer;
import com.ec.eccore.util.transform.TransformerException;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.quartz.SchedulerException;

public class ScheduleStatusTransformer implements IDocumentTransformer, SchedulerConstants {

	private static final Logger log = Logger.getLogger(ScheduleStatusTransformer.class);
	
	/**
	 * Keys into args: the first four give property names inside each object, and status_query
	 * chooses the filter.
	 */
	private final static String NAME_PROP_KEY = "name_property";
	private final static String GROUP_PROP_KEY = "group_property";
	private final static String STATUS_PROP_KEY = "status_property";
	private final static String DAYTIME_PROP_KEY = "daytime_property";
	private final static String RUN_STATUS_QUERY_ARG = "status_query";
	
	@Override
	public Document transform(Document data, Map<String, String> args, ViewEvent viewEvent) throws TransformerException {
		
		String nameProp = args.get(NAME_PROP_KEY);
		String groupProp = args.get(GROUP_PROP_KEY);
		String statusProp = args.get(STATUS_PROP_KEY);
		String dtProp = args.get(DAYTIME_PROP_KEY);
		
		String sysName = ECSessionContext.getSystemName(viewEvent.getUserPrincipal());
		log.debug("get nodes and states from jmx on system name ["+sysName+"]");
		List<Map<String, String>> completeClusterJobList = null;
		try {
			completeClusterJobList = SchedulerUtil.getRunningJobs(sysName);
			log.debug("found "+completeClusterJobList.size()+" nodes");
		} catch (SchedulerException ex) {
			log.error("Error getting Scheduler running jobs: " + ex.toString(), ex);
		}
		
		// A failed lookup leaves the list null; no status is set and no rows are filtered.
		if (null == completeClusterJobList)
			return data;
		
		try {
			
			Iterator it;
			Map timeClusterJobs = new HashMap();
			// Each job is stored under two keys, name.group.firetime and name.group. For example,
			// job A in group G with firetime 1700 gives the keys "A.G.1700" and "A.G". A row
			// without a daytime then matches any run of the job, while a row with a daytime
			// matches only that fire time. Later duplicates overwrite earlier ones, but only the
			// presence of a key is used. Each entry must be a HashMap for the cast.
			for(it = completeClusterJobList.iterator(); it.hasNext();){
				HashMap jlist = (HashMap)it.next();
				String name = (String)jlist.get("name");
				String group = (String)jlist.get("group");
				String firetime = (String)jlist.get("firetime");
				
				timeClusterJobs.put(name+"."+group+"."+firetime, jlist);
				timeClusterJobs.put(name+"."+group, jlist);
			}
			
			String runStatusQueryVal = (String)args.get(RUN_STATUS_QUERY_ARG);
			log.debug("STATUS QUERY VAL : "+runStatusQueryVal);
			for(it = data.selectNodes("/data/object").iterator(); it.hasNext(); ){
				Element obj = (Element)it.next();
				Element statusEl = SchedulerUtil.getElement(statusProp, obj);
				
				String name = SchedulerUtil.getValue(nameProp, obj);
				String group = SchedulerUtil.getValue(groupProp, obj);
				String dtVal = SchedulerUtil.getValue(dtProp, obj);
				
				String fullName = name+"."+group;
				if (!SchedulerUtil.isNullOrEmpty(dtVal)) {
					// The daytime is converted from EC time to local epoch milliseconds so the key
					// has the same form as the firetime string from the job map.
					fullName = fullName+"."+SchedulerUtil.ECDateToLocal(DateHelper.toDate(dtVal)).getTime();
				}
				
				if (timeClusterJobs.containsKey(fullName)){
					log.debug("Key Found for : "+fullName);
					// A status is only ever set to RUNNING; unmatched rows keep their existing
					// value.
					statusEl.addAttribute("datavalue", "RUNNING");
				}
				
				// && binds tighter than ||. With query RUNNING, rows that are not RUNNING are
				// removed. With query UNKNOWN, rows that are not UNKNOWN are removed. Any other
				// query, or none, keeps every row.
				if(!"RUNNING".equalsIgnoreCase(SchedulerUtil.getValue(statusEl))
						&& "RUNNING".equalsIgnoreCase(runStatusQueryVal)
						|| !"UNKNOWN".equalsIgnoreCase(SchedulerUtil.getValue(statusEl))
						&& "UNKNOWN".equalsIgnoreCase(runStatusQueryVal)){
					obj.detach();
				}
			}
		} catch (ParseException e) {
			// A bad daytime ends the loop at that row; earlier rows keep their changes, later rows
			// are left untouched, and the document is still returned.
			log.error("Error while adding executing data",e);
		}
		
		return data;
	}
}
