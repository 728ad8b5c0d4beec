/*
 * Composite id class referenced by @IdClass on CtrlUnitObjConversionEntity, carrying the four key
 * fields from_unit, to_unit, object_id and daytime. Instances are what EntityManager.find takes
 * and what the persistence context and cache use to tell rows apart, so equals and hashCode
 * consider all four fields and nothing else. Null fields are allowed and compare equal only to
 * null.
 */
package com.ec.eccore.util.unitconversion.entities;

import java.io.Serializable;
import java.sql.Timestamp;

public class CtrlUnitObjConversionPK implements Serializable {

	private static final long serialVersionUID = 421787593989704111L;

	private String from_unit;
	private String to_unit;
	private String object_id;
	private Timestamp daytime;

	/**
	 * Required by JPA, which creates id instances reflectively.
	 */
	public CtrlUnitObjConversionPK() {
		
	}
		
	/**
	 * Arguments are positional, and the first three are all String, so passing from_unit, to_unit
	 * and object_id in the wrong order compiles silently and then finds the wrong row or none.
	 */
	public CtrlUnitObjConversionPK(String from_unit, String to_unit, String object_id, Timestamp daytime) {
		this.from_unit = from_unit;
		this.to_unit = to_unit;
		this.object_id = object_id;
		this.daytime = daytime;
	}
	
	public String getFrom_unit() {
		return from_unit;
	}
	public void setFrom_unit(String from_unit) {
		this.from_unit = from_unit;
	}
	public String getTo_unit() {
		return to_unit;
	}
	public void setTo_unit(String to_unit) {
		this.to_unit = to_unit;
	}
	public String getObject_id() {
		return object_id;
	}
	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}
	public Timestamp getDaytime() {
		return daytime;
	}
	public void setDaytime(Timestamp daytime) {
		this.daytime = daytime;
	}
	
	@Override
	public int hashCode() {
		// Combines the fields in the order daytime, from_unit, object_id, to_unit, each null
		// counting as 0; with all four null, the value goes 1, 31, 961, 29791, 923521.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((daytime == null) ? 0 : daytime.hashCode());
		result = prime * result
				+ ((from_unit == null) ? 0 : from_unit.hashCode());
		result = prime * result
				+ ((object_id == null) ? 0 : object_id.hashCode());
		result = prime * result
				+ ((to_unit == null) ? 0 : to_unit.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match, so a subclass instance is never equal to this class even with the
		// same field values.
		if (getClass() != obj.getClass())
			return false;
		CtrlUnitObjConversionPK other = (CtrlUnitObjConversionPK) obj;
		// daytime is compared through Timestamp.equals, which includes nanoseconds, so keys that
		// differ only in sub-millisecond precision are distinct.
		if (daytime == null) {
			if (other.daytime != null)
				return false;
		} else if (!daytime.equals(other.daytime))
			return false;
		if (from_unit == null) {
			if (other.from_unit != null)
				return false;
		} else if (!from_unit.equals(other.from_unit))
			return false;
		// Like the other fields, object_id matches when both are null or both are equal strings.
		if (object_id == null) {
			if (other.object_id != null)
				return false;
		} else if (!object_id.equals(other.object_id))
			return false;
		if (to_unit == null) {
			if (other.to_unit != null)
				return false;
		} else if (!to_unit.equals(other.to_unit))
			return false;
		return true;
	}
	
}
