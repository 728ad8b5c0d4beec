/*
 * Three-part key of class name, attribute name and daytime, compared field by field with nulls
 * allowed, so equal keys hash alike in maps and in the persistence context. When it is used as a
 * JPA id class, its field names and types must match the entity's @Id fields, and the public
 * no-argument constructor must stay.
 */
package com.ec.eccommon.dao.model.ejb.validation.entities;

import java.io.Serializable;
import java.sql.Date;

/**
 * Composite key class for ClassAttrEditableEntity: class, attribute and the daytime the flag starts.
 */
public class ClassAttrEditableEntityPK implements Serializable {

	private static final long serialVersionUID = 4197430852366125520L;

	private String class_name;
	private String attribute_name;
	/**
	 * Compared with java.sql.Date equals, which looks at the full millisecond value, so two keys
	 * on the same day with different time parts are different keys.
	 */
	private Date daytime;

	public ClassAttrEditableEntityPK() {
	}

	public ClassAttrEditableEntityPK(String class_name, String attribute_name, Date daytime) {
		this.class_name = class_name;
		this.attribute_name = attribute_name;
		this.daytime = daytime;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getAttribute_name() {
		return attribute_name;
	}

	public void setAttribute_name(String attribute_name) {
		this.attribute_name = attribute_name;
	}

	public Date getDaytime() {
		return daytime;
	}

	public void setDaytime(Date daytime) {
		this.daytime = daytime;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With all three fields null the result is 31 * (31 * (31 + 0) + 0) + 0 = 29791.
		result = prime * result + ((class_name == null) ? 0 : class_name.hashCode());
		result = prime * result + ((attribute_name == null) ? 0 : attribute_name.hashCode());
		result = prime * result + ((daytime == null) ? 0 : daytime.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ClassAttrEditableEntityPK other = (ClassAttrEditableEntityPK) obj;
		if (class_name == null) {
			if (other.class_name != null)
				return false;
		} else if (!class_name.equals(other.class_name))
			return false;
		if (attribute_name == null) {
			if (other.attribute_name != null)
				return false;
		} else if (!attribute_name.equals(other.attribute_name))
			return false;
		if (daytime == null) {
			if (other.daytime != null)
				return false;
		} else if (!daytime.equals(other.daytime))
			return false;
		return true;
	}

}
