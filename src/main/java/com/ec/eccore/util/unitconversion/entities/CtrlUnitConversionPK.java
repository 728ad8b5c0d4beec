/*
 * Composite id class named by @IdClass on CtrlUnitConversionEntity, holding the from_unit, to_unit
 * and daytime key. It is the value passed to EntityManager.find and used as the identity key in
 * the persistence context and cache, so equals and hashCode cover exactly those three fields and
 * treat null fields as equal to each other.
 */
package com.ec.eccore.util.unitconversion.entities;

import java.io.Serializable;
import java.sql.Timestamp;

public class CtrlUnitConversionPK implements Serializable {

	private static final long serialVersionUID = -3001746511893550796L;

	private String from_unit;
	private String to_unit;
	private Timestamp daytime;
	
	/**
	 * JPA instantiates id classes reflectively, which requires this no-argument constructor.
	 */
	public CtrlUnitConversionPK() {
		
	}
	
	public CtrlUnitConversionPK(String from_unit, String to_unit, Timestamp daytime) {
		this.from_unit = from_unit;
		this.to_unit = to_unit;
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

	public Timestamp getDaytime() {
		return daytime;
	}

	public void setDaytime(Timestamp daytime) {
		this.daytime = daytime;
	} 
	
	@Override
	public int hashCode() {
		// Folds the fields in the fixed order daytime, from_unit, to_unit, with a null field
		// adding 0; with all three null, the result goes 1, 31, 961, 29791.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((daytime == null) ? 0 : daytime.hashCode());
		result = prime * result
				+ ((from_unit == null) ? 0 : from_unit.hashCode());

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
		// Exact class comparison, so an instance of a subclass is never equal to an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		CtrlUnitConversionPK other = (CtrlUnitConversionPK) obj;
		// Each field check is null-safe: two null values match, and null never matches a non-null
		// value.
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

		if (to_unit == null) {
			if (other.to_unit != null)
				return false;
		} else if (!to_unit.equals(other.to_unit))
			return false;
		return true;
	}
	
}
