/*
 * Serves as the id class that @IdClass names for BasisUserRoleEntity; its three fields match the
 * entity's @Id fields by name and type. equals and hashCode compare all three and allow nulls, so
 * the provider can use an instance as a lookup key. JPA needs the public no-argument constructor,
 * and the three-argument one builds a key for a find call.
 */
package com.ec.eccore.util.security.entities;

import java.io.Serializable;

/**
 * Composite key of BasisUserRoleEntity (T_BASIS_USERROLE): user, role and application.
 */
public class BasisUserRolePK implements Serializable {

	private static final long serialVersionUID = 6182245180390617542L;

	private String user_id;
	private String role_id;
	private Long app_id;

	public BasisUserRolePK() {
	}

	public BasisUserRolePK(String user_id, String role_id, Long app_id) {
		this.user_id = user_id;
		this.role_id = role_id;
		this.app_id = app_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public Long getApp_id() {
		return app_id;
	}

	public void setApp_id(Long app_id) {
		this.app_id = app_id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash combines the fields as 31 * (31 * (31 + h(user_id)) + h(role_id)) + h(app_id),
		// with null counted as 0. For example, all three null gives 31 * 961 = 29791.
		result = prime * result + ((user_id == null) ? 0 : user_id.hashCode());
		result = prime * result + ((role_id == null) ? 0 : role_id.hashCode());
		result = prime * result + ((app_id == null) ? 0 : app_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match keeps equality symmetric; an instance of a subclass is never equal
		// to one of this class.
		if (getClass() != obj.getClass())
			return false;
		BasisUserRolePK other = (BasisUserRolePK) obj;
		if (user_id == null) {
			if (other.user_id != null)
				return false;
		} else if (!user_id.equals(other.user_id))
			return false;
		if (role_id == null) {
			if (other.role_id != null)
				return false;
		} else if (!role_id.equals(other.role_id))
			return false;
		// app_id is a Long compared with equals, so two keys with the same numeric value match
		// even when they hold different Long objects.
		if (app_id == null) {
			if (other.app_id != null)
				return false;
		} else if (!app_id.equals(other.app_id))
			return false;
		return true;
	}

}
