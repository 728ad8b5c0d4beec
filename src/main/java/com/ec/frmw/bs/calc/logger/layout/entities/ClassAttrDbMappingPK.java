package com.ec.frmw.bs.calc.logger.layout.entities;

import java.io.Serializable;

/**
 * Composite key class for ClassAttrDbMappingEntity (CLASS_ATTR_DB_MAPPING).
 */
public class ClassAttrDbMappingPK implements Serializable {

	private static final long serialVersionUID = 7602961233504736447L;

	private String class_name;
	private String attribute_name;

	/**
	 * The no-argument constructor lets the persistence provider create key instances itself.
	 */
	public ClassAttrDbMappingPK() {
	}

	public ClassAttrDbMappingPK(String class_name, String attribute_name) {
		this.class_name = class_name;
		this.attribute_name = attribute_name;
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

	/**
	 * Null parts hash as 0, so keys with nulls stay usable in hash sets.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((class_name == null) ? 0 : class_name.hashCode());
		result = prime * result + ((attribute_name == null) ? 0 : attribute_name.hashCode());
		return result;
	}

	/**
	 * Two keys are equal exactly when both parts are equal, with null equal only to null. This
	 * matches hashCode, so equal keys hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof, so a subclass instance is never equal to this class and
		// equals stays symmetric.
		if (getClass() != obj.getClass())
			return false;
		ClassAttrDbMappingPK other = (ClassAttrDbMappingPK) obj;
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
		return true;
	}

}
