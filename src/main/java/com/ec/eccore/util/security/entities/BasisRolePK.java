/*
 * Serves as the @IdClass composite key of BasisRoleEntity, with the same role_id and app_id
 * fields; the provider builds instances of it for lookups such as find and for caching, so
 * equality and hashing depend on both values.
 */
package com.ec.eccore.util.security.entities;

import java.io.Serializable;

public class BasisRolePK implements Serializable 
{
	private static final long serialVersionUID = -707918626223423426L;

	private String role_id;

	private Long app_id;
		
	/**
	 * JPA requires a public no-arg constructor on a key class.
	 */
	public BasisRolePK() {}
	
	public BasisRolePK(String role_id, Long app_id) {
		super();
		this.role_id = role_id;
		this.app_id = app_id;
	}

	public String getRole_id()
	{
		return role_id;
	}

	public void setRole_id(String role_id)
	{
		this.role_id = role_id;
	}

	public Long getApp_id()
	{
		return app_id;
	}

	public void setApp_id(Long app_id)
	{
		this.app_id = app_id;
	}

	@Override
	public int hashCode()
	{
		// Combines both fields as 31*(31+h(app_id))+h(role_id), with null hashing to 0; when both
		// are null the result is 31*31 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((app_id == null) ? 0 : app_id.hashCode());
		result = prime * result + ((role_id == null) ? 0 : role_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof, so an instance of a subclass never equals a
		// BasisRolePK.
		if (getClass() != obj.getClass())
			return false;
		BasisRolePK other = (BasisRolePK) obj;
		// Two nulls compare equal, which matches hashCode treating null as 0.
		if (app_id == null)
		{
			if (other.app_id != null)
				return false;
		}
		else if (!app_id.equals(other.app_id))
			return false;
		if (role_id == null)
		{
			if (other.role_id != null)
				return false;
		}
		else if (!role_id.equals(other.role_id))
			return false;
		return true;
	}
	
	

}
