package com.ec.eccore.controller.model;

import com.ec.eccore.controller.event.BusinessActionConfig;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * Configuration Action, a simple value object to represent an action object
 * from which a UserEventCollection is constructed. The Action is the result of
 * translation of an elaborate process description of what needs to happen in
 * order to get to a certain Page Request.
 * </p>
 */
public class Action implements Serializable {

	/**
	 * Changing this value breaks deserialization of Action instances that were serialized earlier.
	 */
	private static final long serialVersionUID = -7759484288364687097L;

	/** A list of configuration objects which need to be invoked when the action is peformed */
	private List<BusinessActionConfig> businessActionClassConfigs;

	/**
	 * Get the business actionClassConfigs for a concrete Action object.
	 */
	public List<BusinessActionConfig> getBusinessActionClassConfigs() {
		// This may be null when no list has been set. The list is returned as stored, not copied.
		return businessActionClassConfigs;
	}

	/**
	 * Sets the explicit BusinessActions which can be found in this action
	 * @param list
	 */
	public void setBusinessActionClassConfigs(List<BusinessActionConfig> list) {
		this.businessActionClassConfigs = list;
	}

}
