/*
 * Contract for objects that render themselves as a dom4j element.
 */
package com.ec.frmw.scheduler.model;

import org.dom4j.Element;

public interface IScreenXMLGenerator {
	public Element generateXML() throws SchedulerExecutionException;
}
