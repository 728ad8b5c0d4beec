/*
 * A key naming one unit conversion rule set by source unit, target unit and database pool.
 * Equality and hashing use all three fields, so the same unit pair on two pools gives two distinct
 * keys.
 */
package com.ec.eccore.util.unitconversion;

import java.io.Serializable;

public class UnitConversionRulePK implements Serializable{
	private String fromUnit = null;
	private String toUnit = null;
	private String dbPool;

	public String getFromUnit() {
		return fromUnit;
	}

	public void setFromUnit(String fromUnit) {
		this.fromUnit = fromUnit;
	}

	public String getToUnit() {
		return toUnit;
	}

	public void setToUnit(String toUnit) {
		this.toUnit = toUnit;
	}

	public String getDbPool() {
		return dbPool;
	}

	public void setDbPool(String dbPool) {
		this.dbPool = dbPool;
	}

	/**
	 * Follows the usual 31-multiplier pattern over the same three fields that equals compares, and
	 * a null field adds 0, so equal keys always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dbPool == null) ? 0 : dbPool.hashCode());
		result = prime * result + ((fromUnit == null) ? 0 : fromUnit.hashCode());
		result = prime * result + ((toUnit == null) ? 0 : toUnit.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		UnitConversionRulePK other = (UnitConversionRulePK) obj;
		// Each field matches only when both are null or both are equal strings.
		if (dbPool == null) {
			if (other.dbPool != null) {
				return false;
			}
		} else if (!dbPool.equals(other.dbPool)) {
			return false;
		}
		if (fromUnit == null) {
			if (other.fromUnit != null) {
				return false;
			}
		} else if (!fromUnit.equals(other.fromUnit)) {
			return false;
		}
		if (toUnit == null) {
			if (other.toUnit != null) {
				return false;
			}
		} else if (!toUnit.equals(other.toUnit)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "UnitConversionRulePK [dbPool=" + dbPool + ", fromUnit="
				+ fromUnit + ", toUnit=" + toUnit + "]";
	}
	
}
