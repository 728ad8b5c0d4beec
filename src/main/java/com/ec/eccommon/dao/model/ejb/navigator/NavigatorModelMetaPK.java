/*
 * Key that identifies a navigator model by database pool name and model name. Two keys are equal
 * when both parts are equal. hashCode comes from toString, so equal keys always hash alike.
 */
package com.ec.eccommon.dao.model.ejb.navigator;

import java.io.Serializable;

public class NavigatorModelMetaPK implements Serializable {
	private static final long serialVersionUID = 8495930010824674919L;
	private String dbPool;
	private String navModel;

	public NavigatorModelMetaPK(String dbPool, String navModel) {
		this.dbPool = dbPool;
		this.navModel = navModel;
	}

	public String getDbPool() {
		return dbPool;
	}

	public String getNavModel() {
		return navModel;
	}

	@Override
	public int hashCode() {
		// For example, pool "p" with model "m" gives the string "(p) m", and its hash code is the
		// hash used here.
		return this.toString().hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if(other instanceof NavigatorModelMetaPK) {
			NavigatorModelMetaPK otherClass = (NavigatorModelMetaPK)other;
			// Both fields of this key must be non-null, because equals is called on each of them.
			boolean othergroup = navModel.equals(otherClass.getNavModel());
			boolean otherPool = dbPool.equals(otherClass.dbPool);
			return othergroup && otherPool;
		}

		return false;
	}

	@Override
	public String toString() {
		return "(" + dbPool + ") " + navModel;
	}
}
