package com.ec.eccore.model;

import com.ec.eccore.controller.event.ViewEvent;

import java.util.Map;

import org.dom4j.Element;

/**
 * Contract for configurable web models that render themselves as XML; AbstractWebModel provides
 * the common state.
 */
public interface IWebModel extends XMLable {

	/**
	 * Initializes the model with the given view event.
	 * 
	 * @param viewEvent
	 * @throws WebModelInitException
	 */
	public void init(ViewEvent viewEvent) throws WebModelInitException;

	/**
	 * @param configuration
	 *            the configuration to set
	 */
	public void setConfiguration(Element configuration);

	/**
	 * @param param
	 *            the param to set
	 */
	public void setParameter(String name, Object value);

	/**
	 * @return the param with the given name
	 */
	public Object getParameter(String name);

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name);

	/**
	 * @return the name
	 */
	public String getName();

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type);

	/**
	 * @param module
	 *            the member module of self
	 */
	public void setModule(String module);

	/**
	 * @param tag
	 *            the tag to set
	 */
	public void setTag(String tag);

	public String getTag();

	/**
	 * @return the mapping
	 */
	public String getDaoMapping(String name);

	/**
	 * @return the map
	 */
	public Map getDaoMap();

	/**
	 * @param daoMapping
	 *            new mapping for the model
	 */
	public void setDaoMapping(String name, String value);

}
