package com.ec.frmw.scheduler.model;

import com.ec.eccore.util.quartz.SchedulerConstants;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** Contains runtime information about an ActionParameter. Is directly based on a 'action_parameter' record in the database. 
 * This class is used internally during execution of a Schedule.
 *  
 */
public class ActionParameter implements IScreenXMLGenerator, SchedulerConstants {

	private static final Logger log = Logger.getLogger(ActionParameter.class);

	/** Please note that the primary key is a combination of actionInstanceNo and actionParameterNo */
	private int actionInstanceNo;
	/**
	 * Together with actionInstanceNo this forms the primary key.
	 */
	private int actionParameterNo;
	/** The parameter name that's used to communicate to the external system */
	private String name;
	private String parameter_type;
	private String parameter_sub_type;
	/** true if a value should be filled out */
	private boolean mandatory;
	/** The parameter value (in case applicable) */
	private String value;
	/** The macros associated with the parameter that need to be executed */
	private ActionInstanceMacro[] macros;

	/** Get the ActionParameters for an ActionInstance */
	public static ActionParameter[] GetParametersForInstance(ActionInstance instance) throws SchedulerExecutionException {
		int ino = instance.getInstanceNo();
			List list = new ArrayList(5);		
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				conn = ConnectionFactory.getConnection();
				ps = conn.prepareStatement("SELECT "+
					"action_parameter_no, NAME, parameter_type, parameter_sub_type, parameter_value, parameter_static_value, mandatory_ind "+
					"FROM v_action_value "+
					"WHERE action_instance_no = ?");
				ps.setInt(1, ino);
				rs = ps.executeQuery();
				while (rs.next()) {
					int apo = rs.getInt(1);
					String name = rs.getString(2);
					String ptype = rs.getString(3);
					String psub = rs.getString(4);
                    // Column 6 (static) is read before column 5 (registry); the static value wins
                    // whenever it is not empty.
                    String statValue = rs.getString(6);
                    String regValue = rs.getString(5);
					String man = rs.getString(7);
                    log.debug("VALUE : " + regValue + "  Static Value : " + statValue);
					boolean manb = SchedulerUtil.isTrue(man);
                    // Example: static "" and registry "X" gives "X"; static "Y" gives "Y" whatever
                    // the registry holds.
                    String value = (SchedulerUtil.isNullOrEmpty(statValue) ? regValue : statValue);
                    ActionParameter out = new ActionParameter(ino, apo, name, ptype, psub, value, manb);
					list.add(out);
				}
			} catch (SQLException | NamingException e) {
				throw new SchedulerExecutionException("Couldn't create parameters for instance :" +e.getMessage(), e);
			} finally {
				ConnectionFactory.cleanUp(conn,ps,rs);		
			}
			ActionParameter[] params = new ActionParameter[list.size()];
			params = (ActionParameter[]) list.toArray(params);
			return params;
	}

    public String getParamSubType() {
	    return parameter_sub_type;
    }
    public String getParamType() {
	    return parameter_type;
    }
    public int getActionInstanceNo() {
        return actionInstanceNo;
    }
    public int getActionParameterNo() {
        return actionParameterNo;
    }
    public String getName() {
        return name;
    }
	/** Create a new parameter for an ActionInstance */
	public ActionParameter(int actionInstanceNo, int actionParameterNo, String name, String paramType, String paramSubType, String val, boolean mandatory) {
		this.actionInstanceNo = actionInstanceNo;
		this.actionParameterNo = actionParameterNo;
		this.name = name;
		this.parameter_sub_type = paramSubType;
		this.parameter_type = paramType;
		this.mandatory = mandatory;
		this.value = val;
    }

    /** Generate the XML that identifies the parameter for a Business Controller call.
     *  Value resolution order is : Static Value > Registry Entry Value
     */
	public Element generateXML() throws SchedulerExecutionException {
		// A mandatory parameter whose value is null or empty fails the build instead of sending an
		// empty arg.
		if (mandatory && (null == value || "".equals(value))) {
			throw new SchedulerExecutionException("The value is mandatory but has no value");
		}
		Document doc = DocumentHelper.createDocument();
		Element arg = doc.addElement("arg");
		arg.addAttribute("name", name);
        arg.addAttribute("value",value);
		ActionInstanceMacro[] mac = getMacros();
		for (int i=0; i<mac.length; i++) {
			Element el = mac[i].generateXML();
			if (null != el) {
				arg.add(el);
			}
		}
		// Returns a detached copy so it can be added to the action element.
		return arg.createCopy();
	}

	/** Get all the macros associated with this parameter */
	public ActionInstanceMacro[] getMacros() throws SchedulerExecutionException {
		// Macros are loaded and checked only once, then cached.
		if (null != macros) {
			return macros;
		}
		macros = ActionInstanceMacro.GetMacrosForParameter(this);
		// After sorting ascending, any duplicate exec orders sit next to each other, so comparing
		// neighbours is enough to find them.
		Arrays.sort(macros);
		ActionInstanceMacro last = null;
		ActionInstanceMacro cur = null;
        for (int i = 0; i < macros.length; i++) {
			cur = macros[i];
			// A duplicate exec order is rejected because the application order of those macros
			// would be undefined.
			if (last != null && last.getExecOrder() == cur.getExecOrder()) {
    			throw new SchedulerExecutionException(
    				"Two macros have the same execution order");
			}
			last = cur;
		}
		return macros;
	}

}
