package com.ec.frmw.scheduler.model;

import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.quartz.SchedulerConstants;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** Represents an execution of a macro. Is directly based on a 'action_instance_macro' record in the database. 
 * This class is used internally during execution of a Schedule.
 *  
 */
public class ActionInstanceMacro implements Comparable, SchedulerConstants {
	
	private static final Logger log = Logger.getLogger(ActionInstanceMacro.class);

	/** The ExecOrder - determines the order of execution when 2 or more macros apply to the same parameter */
	private int execOrder;
	
	/** The macro code */
	private String macroCode;
	
	/** Get all the macros to execute for a particular parameter */
	public static ActionInstanceMacro[] GetMacrosForParameter(ActionParameter param) throws SchedulerExecutionException {
		int aino = param.getActionInstanceNo();
		int apno = param.getActionParameterNo();
		// Only DATE_MACRO parameters have macros; anything else gets an empty array with no
		// database query.
		if (!"DATE_MACRO".equals(param.getParamSubType())) {
			return new ActionInstanceMacro[] {};	
		}
		List list = new ArrayList(5);
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		conn = ConnectionFactory.getConnection();
		ps =
			conn.prepareStatement(
				"select exec_order, macro_code from action_instance_macro where action_instance_no = ? and action_parameter_no = ? order by exec_order desc");
		ps.setInt(1, aino);
		ps.setInt(2, apno);
		rs = ps.executeQuery();
		while (rs.next()) {
			int eorder = rs.getInt(1);
			String code = rs.getString(2);
			list.add(new ActionInstanceMacro(eorder, code));
		}
		} catch (SQLException | NamingException e) {
			throw new SchedulerExecutionException("Couldn't create macros for parameter", e);
		} finally {
			ConnectionFactory.cleanUp(conn,ps,rs);
		}
		ActionInstanceMacro[] macros = new ActionInstanceMacro[list.size()];
		macros = (ActionInstanceMacro[]) list.toArray(macros);
		return macros;
	}

	/** Create an instance */
	public ActionInstanceMacro(int execOrder, String macroCode) {
		this.macroCode = macroCode;
		this.execOrder = execOrder;
	}
	
	/** Process the parameter. This method executes all associated macro's and replaces their values in the DOM document
	 * @param doc the DOM document in which a to-be-processed parameter should be found
	 * @param scheduledTime the scheduled time at which the macros are to be evaluated
	 * @param actualTime the scheduler time at which the macros are to be evaluated
	 * @return the processed DOM document.
	 * @throws SchedulerExecutionException wraps all errors thrown during the execution (primarily parsing errors in the macros).
	 */
	public static Document process(Document doc, Date scheduledTime, Date actualTime) throws SchedulerExecutionException {
		log.debug("SCHEDTIME : " + scheduledTime + " INLOCAL : " + SchedulerUtil.LocalToECDate(scheduledTime));
		// Only arg elements that have at least one macro child are rewritten.
		Iterator it = doc.selectNodes("//arg[macro]").iterator();
		while (it.hasNext()) {
			try {
				Element param = (Element) it.next();
				String value = param.attributeValue("value");
				Date theDate;
				// ACTUAL_TIME and SCHEDULE_TIME match in any case; any other value must parse as a
				// date or a ParseException ends the whole run.
				if ("ACTUAL_TIME".equalsIgnoreCase(value)) {
					theDate = actualTime;
				} else if ("SCHEDULE_TIME".equalsIgnoreCase(value)) {
					theDate = scheduledTime;
				} else {
					theDate = DateHelper.toDate(value);
				}
				List l = param.selectNodes("macro");
				String[] codes = new String[l.size()];
				for (int i = 0; i < l.size(); i++) {
					Element mac = (Element) l.get(i);
					codes[i] = mac.attributeValue("name");
					// Macro children are detached once their names are collected, so the rewritten
					// arg contains no macros.
					mac.detach();
				}
				Macro macro = new Macro(codes, theDate);
				// The computed date overwrites the value attribute after conversion from local
				// time to EC time.
				param.addAttribute("value", DateHelper.toIsoDate(
					SchedulerUtil.LocalToECDate(macro.getDate())));
				// A sibling arg named after the parameter with the suffix _DST is added; for
				// example an arg named START gets START_DST with "true" or "false", depending on
				// daylight time in the scheduler zone.
				Element dstParam = param.getParent().addElement("arg");
				dstParam.addAttribute("name", param.attributeValue("name") + "_DST");
				dstParam.addAttribute("value", SchedulerUtil.getTimeZone().inDaylightTime(macro.getDate()) + "");
			} catch (ParseException e) {
				throw new SchedulerExecutionException(e);
			} catch (NumberFormatException e) {
				throw new SchedulerExecutionException(e);
			}
		}

		return doc;
	}

	/** Method needed to sort the array of ActionInstanceMacros. SortOrder : ascending */
	public int compareTo(Object o) {
		ActionInstanceMacro to = (ActionInstanceMacro) o;
		// Orders by execOrder ascending; equal orders compare as 0.
		int ret = -1;
		if (execOrder > to.getExecOrder()) {
			ret = 1;
		} else if (execOrder == to.getExecOrder()) {
			ret = 0;
		}
		return ret;
	}

	/** Get the execution order */
	public int getExecOrder() {
		return execOrder;
	}

	/** Generate the XML that represents this macro */
	public Element generateXML() throws SchedulerExecutionException {
		Document doc = DocumentHelper.createDocument();
		Element el = doc.addElement("macro");
		el.addAttribute("name", macroCode);
		el.addAttribute("execorder", "" + execOrder);
		return el;
	}

}
