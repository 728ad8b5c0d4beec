/*
 * Embeddable two-part key of class name and property name, mapped to the CLASS_NAME and
 * PROPERTY_NAME columns. equals and hashCode compare both fields and allow nulls, so two keys
 * built from the same pair match in hash maps and in the persistence context.
 */
package com.ec.eccommon.dao.model.ejb.ecdb.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The primary key class for the DAO_META database table: class name and property name.
 * 
 */
@Embeddable
public class DaoMetaPK implements Serializable {
	//default serial version id, required for serializable classes.
	private static final long serialVersionUID = 1L;

	@Column(name="CLASS_NAME")
	private String className;

	@Column(name="PROPERTY_NAME")
	private String propertyName;

	public DaoMetaPK() {
	}

	public String getClassName() {
		return this.className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPropertyName() {
		return this.propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field is folded in as 31 times the running value plus its hash, with null counting
		// as 0; with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((className == null) ? 0 : className.hashCode());
		result = prime * result + ((propertyName == null) ? 0 : propertyName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This is an exact class test, so an instance of a subclass is never equal to this key.
		if (getClass() != obj.getClass())
			return false;
		DaoMetaPK other = (DaoMetaPK) obj;
		if (className == null) {
			if (other.className != null)
				return false;
		} else if (!className.equals(other.className))
			return false;
		if (propertyName == null) {
			if (other.propertyName != null)
				return false;
		} else if (!propertyName.equals(other.propertyName))
			return false;
		return true;
	}
}
