/*
 * Holds one row of a loaded navigation model: the from class, the to class, their label,
 * multiplicity and role name, plus two flags. NavigatorModelMeta fills it through the setters and
 * then reads it during lookups.
 */
package com.ec.eccommon.dao.model.ejb.navigator;

public class NavigatorModelProperty {
	private String fromClass = null;
	private String toClass = null;
	private String label = null;
	private String multiplicity = null;
	private String roleName = null;
	/**
	 * Set separately by the loader and not worked out from fromClass here, so a caller building
	 * rows must set it itself.
	 */
	private boolean isTop = false;
	private boolean force = false;

	public String getLabel() {
		return label;
	}

	public String getFromClass() {
		return fromClass;
	}

	public String getToClass() {
		return toClass;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setFromClass(String objectName) {
		this.fromClass = objectName;
	}

	public void setToClass(String parentObjectName) {
		this.toClass = parentObjectName;
	}

	@Override
	public String toString() {
		// Gives, for example, "A:B", or "null:A" for a TOP row.
		return fromClass + ":" + toClass;
	}

	public String getMultiplicity() {
		return multiplicity;
	}

	public void setMultiplicity(String multiplicity) {
		this.multiplicity = multiplicity;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
