/*
 * Holds the two-part key of TransTagAggregationEntity, so lookups can pass system_id and config_id
 * as one value. Its field names must match the entity's @Id fields. Its value-based equals and
 * hashCode let the persistence context identify rows by key.
 */
package com.ec.frmw.is.engine.process.entities;

import java.io.Serializable;

public class TransTagAggregationPK implements Serializable {
	
	private static final long serialVersionUID = 71937936774065743L;
	private String system_id;
	private String config_id;
	
	public TransTagAggregationPK() {
	}
	
	public TransTagAggregationPK(String system_id, String config_id) {
		this.system_id = system_id;
		this.config_id = config_id;
	}
	
	public String getSystem_id() {
		return system_id;
	}
	public void setSystem_id(String system_id) {
		this.system_id = system_id;
	}
	public String getConfig_id() {
		return config_id;
	}
	public void setConfig_id(String config_id) {
		this.config_id = config_id;
	}

	/**
	 * Combines both fields with the multiplier 31, counting null as 0. With both fields null, the
	 * result is 31*(31*1+0)+0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((config_id == null) ? 0 : config_id.hashCode());
		result = prime * result + ((system_id == null) ? 0 : system_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so a subclass instance is never equal. Each field matches when
		// both sides are null or equal.
		if (getClass() != obj.getClass())
			return false;
		TransTagAggregationPK other = (TransTagAggregationPK) obj;
		if (config_id == null) {
			if (other.config_id != null)
				return false;
		} else if (!config_id.equals(other.config_id))
			return false;
		if (system_id == null) {
			if (other.system_id != null)
				return false;
		} else if (!system_id.equals(other.system_id))
			return false;
		return true;
	}

	
		
	
}
