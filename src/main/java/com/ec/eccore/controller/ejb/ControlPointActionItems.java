package com.ec.eccore.controller.ejb;

import java.util.Map;

/**
 * One control point link as read by ControlPointDAO: the link number, the control point action
 * class, the PL/SQL syntax to run, the action type (at_type) and the parameters merged for the
 * link.
 */
public class ControlPointActionItems {

	/**
	 * A primitive, so the id reads 0 until it is set.
	 */
	private int id;

	private String cpActionClass;

	private String cpDbSqlSyntax;

	private String type;

	/**
	 * The map is kept as passed, not copied: later changes by the caller show here, and it is null
	 * until set.
	 */
	private Map<String, String> parameters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCpActionClass() {
		return cpActionClass;
	}

	public void setCpActionClass(String cpActionClass) {
		this.cpActionClass = cpActionClass;
	}

	public String getCpDbSqlSyntax() {
		return cpDbSqlSyntax;
	}

	public void setCpDbSqlSyntax(String cpDbSqlSyntax) {
		this.cpDbSqlSyntax = cpDbSqlSyntax;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
}
