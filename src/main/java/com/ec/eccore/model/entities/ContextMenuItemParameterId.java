/*
 * Holds the key of a context menu item parameter, nesting the owning item's key beside the
 * parameter name. Equality and hashing therefore depend on both the item's action number and item
 * code and on the name. The fields have no setters and are filled by the provider.
 */
package com.ec.eccore.model.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Context menu item parameter primary key: the owning item's key plus the parameter name.
 */
@Embeddable
public class ContextMenuItemParameterId implements Serializable {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 2154707364585927063L;

	/**
	 * Key of the owning item, filled from ContextMenuItemParameter.item (@MapsId("itemId")).
	 */
	private ContextMenuItemId itemId;

	/**
	 * Parameter name.
	 */
	@Column(name = "PARAMETER_NAME")
	private String parameterName;

	public ContextMenuItemId getItemId() {
		return itemId;
	}

	public String getParameterName() {
		return parameterName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// This delegates to ContextMenuItemId.hashCode, so keys of parameters of one item differ
		// only in the name term; a null item key adds 0.
		result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
		result = prime * result + ((parameterName == null) ? 0 : parameterName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match keeps equality symmetric, because only instances of this very class
		// can be equal.
		if (getClass() != obj.getClass())
			return false;
		ContextMenuItemParameterId other = (ContextMenuItemParameterId) obj;
		// Nested keys are compared with ContextMenuItemId.equals, that is by action number and
		// item code, not by identity.
		if (itemId == null) {
			if (other.itemId != null)
				return false;
		} else if (!itemId.equals(other.itemId))
			return false;
		if (parameterName == null) {
			if (other.parameterName != null)
				return false;
		} else if (!parameterName.equals(other.parameterName))
			return false;
		return true;
	}
}
