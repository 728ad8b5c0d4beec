/*
 * JPA entity for one named parameter of a context menu item, stored in CNTX_MENU_ITEM_PARAM. Its
 * composite key embeds the owning item's key plus the parameter name. ContextMenuItem renders each
 * parameter as a name/value arg of the menu action.
 */
package com.ec.eccore.model.entities;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

/**
 * Entity for storing context menu item parameters.
 * 
 */
@Entity
@Cacheable
@Table(name = "CNTX_MENU_ITEM_PARAM")
public class ContextMenuItemParameter implements Serializable {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 7961966588622825272L;

	/**
	 * Primary key.
	 */
	@EmbeddedId
	private ContextMenuItemParameterId id;

	/**
	 * Parameter value.
	 */
	@Column(name = "PARAMETER_VALUE")
	private String parameterValue;

	/**
	 * Sort order of the parameter.
	 */
	@Column(name = "SORT_ORDER")
	private Integer sortOrder;

	/**
	 * Related item.
	 */
	@MapsId("itemId")
	@ManyToOne
	@JoinColumns({
			// These two columns are the owning item's composite key. @MapsId makes the itemId part
			// of this entity's key come from this relation, so the key and the foreign key share
			// the same columns.
			@JoinColumn(name = "BF_COMPONENT_ACTION_NO", referencedColumnName = "BF_COMPONENT_ACTION_NO"),
			@JoinColumn(name = "ITEM_CODE", referencedColumnName = "ITEM_CODE") })
	private ContextMenuItem item;

	/**
	 * The name has no field or setter of its own; it is read from the embedded key.
	 */
	public String getParameterName() {
		return getId().getParameterName();
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	public ContextMenuItem getItem() {
		return item;
	}

	public void setItem(ContextMenuItem item) {
		this.item = item;
	}

	public ContextMenuItemParameterId getId() {
		return id;
	}

}
