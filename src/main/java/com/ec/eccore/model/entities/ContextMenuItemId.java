/*
 * Holds the two-column key of a context menu item and gives it value equality over both columns.
 * This lets the persistence context and hash-based collections treat two instances with the same
 * action number and item code as the same key. There are no setters, so values come from the
 * provider.
 */
package com.ec.eccore.model.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Context menu item primary key: component action number and item code.
 */
@Embeddable
public class ContextMenuItemId implements Serializable {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -6335530906419468390L;

	/**
	 * Component action number.
	 */
	@Column(name = "BF_COMPONENT_ACTION_NO")
	private Integer componentActionId;

	/**
	 * Item code.
	 */
	@Column(name = "ITEM_CODE")
	private String itemCode;

	public Integer getComponentActionId() {
		return componentActionId;
	}

	public String getItemCode() {
		return itemCode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash mixes the fields in order with multiplier 31, and a null field adds 0. For
		// example, both fields null gives 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((componentActionId == null) ? 0 : componentActionId.hashCode());
		result = prime * result + ((itemCode == null) ? 0 : itemCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is used instead of instanceof, so an instance of a subclass never
		// equals an instance of this class.
		if (getClass() != obj.getClass())
			return false;
		ContextMenuItemId other = (ContextMenuItemId) obj;
		// Comparison is null-safe: two null action numbers count as equal, while one null and one
		// set do not.
		if (componentActionId == null) {
			if (other.componentActionId != null)
				return false;
		} else if (!componentActionId.equals(other.componentActionId))
			return false;
		if (itemCode == null) {
			if (other.itemCode != null)
				return false;
		} else if (!itemCode.equals(other.itemCode))
			return false;
		return true;
	}
}
