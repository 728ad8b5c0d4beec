/*
 * Mutable holder that ties a trigger type to a business action class, a control-point action class
 * and a business action name; all four are plain strings set by the constructor and replaceable
 * through the setters.
 */
package com.ec.eccore.controller.ejb;

public class ControlPoint {

	private String triggerType;

	private String baActionClass;

	private String cpActionClass;

	private String baName;

	/**
	 * No argument is checked, so any of the four fields may be null.
	 */
	public ControlPoint(String triggerType, String baActionClass, String cpActionClass, String baName){
		this.triggerType = triggerType;
		this.baActionClass = baActionClass;
		this.cpActionClass = cpActionClass;
		this.baName = baName;
	}


	public String getBaActionClass() {
		return baActionClass;
	}
	public void setBaActionClass(String baActionClass) {
		this.baActionClass = baActionClass;
	}
	public String getCpActionClass() {
		return cpActionClass;
	}
	public void setCpActionClass(String cpActionClass) {
		this.cpActionClass = cpActionClass;
	}
	public String getTriggerType() {
		return triggerType;
	}
	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}

	public String getBaName() { return baName; }

	public void setBaName(String baName) {
		this.baName = baName;
	}

}
