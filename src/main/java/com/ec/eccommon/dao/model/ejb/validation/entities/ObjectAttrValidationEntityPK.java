/*
 * Id class of ObjectAttrValidationEntity: its four fields mirror that entity's @Id fields by name
 * and type, and an instance of it is the key for finding one row. equals and hashCode cover all
 * four fields with nulls allowed, so equal keys hash alike in the persistence context.
 */
package com.ec.eccommon.dao.model.ejb.validation.entities;

import java.io.Serializable;
import java.sql.Date;

/**
 * Composite key class for ObjectAttrValidationEntity: class, attribute, object and the daytime the rule starts.
 */
public class ObjectAttrValidationEntityPK implements Serializable {

	private static final long serialVersionUID = 2931756032843071390L;

	private String class_name;
	private String attribute_name;
	private String object_id;
	private Date daytime;

	/**
	 * Required for a JPA id class; keep it public.
	 */
	public ObjectAttrValidationEntityPK() {
	}

	/**
	 * Argument order is class, attribute, object, daytime, the same field order used by equals and
	 * hashCode.
	 */
	public ObjectAttrValidationEntityPK(String class_name, String attribute_name, String object_id, Date daytime) {
		this.class_name = class_name;
		this.attribute_name = attribute_name;
		this.object_id = object_id;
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

	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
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
		// With class_name "A" and the rest null: 31 + 65 = 96, then 96 * 31 = 2976, 2976 * 31 =
		// 92256, and 92256 * 31 = 2859936.
		result = prime * result + ((class_name == null) ? 0 : class_name.hashCode());
		result = prime * result + ((attribute_name == null) ? 0 : attribute_name.hashCode());
		result = prime * result + ((object_id == null) ? 0 : object_id.hashCode());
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
		ObjectAttrValidationEntityPK other = (ObjectAttrValidationEntityPK) obj;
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
		if (object_id == null) {
			if (other.object_id != null)
				return false;
		} else if (!object_id.equals(other.object_id))
			return false;
		// java.sql.Date equality compares milliseconds, so a daytime with a time part never
		// matches the same day at midnight.
		if (daytime == null) {
			if (other.daytime != null)
				return false;
		} else if (!daytime.equals(other.daytime))
			return false;
		return true;
	}

}
