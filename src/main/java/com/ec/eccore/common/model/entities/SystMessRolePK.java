/*
 * Composite key class named by IdClass on SystMessRoleEntity, pairing a message number with a role
 * id. The provider builds instances through the public no-arg constructor and relies on equals and
 * hashCode to identify a row in the persistence context and cache.
 */
package com.ec.eccore.common.model.entities;

import java.io.Serializable;

public class SystMessRolePK implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long message_no;
	private String role_id;

	public SystMessRolePK() {

	}

	/**
	 * Either argument may be null; equals and hashCode treat null as a value of its own.
	 */
	public SystMessRolePK(Long message_no, String role_id) {
		this.message_no = message_no;
		this.role_id = role_id;
	}

	public Long getMessage_no() {
		return message_no;
	}

	public void setMessage_no(Long message_no) {
		this.message_no = message_no;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	@Override
	public int hashCode() {
		// Example: with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961, so all
		// all-null keys share one hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((message_no == null) ? 0 : message_no.hashCode());
		result = prime * result + ((role_id == null) ? 0 : role_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a base instance even when
		// its fields match.
		if (getClass() != obj.getClass())
			return false;
		SystMessRolePK other = (SystMessRolePK) obj;
		if (message_no == null) {
			if (other.message_no != null)
				return false;
		} else if (!message_no.equals(other.message_no))
			return false;
		if (role_id == null) {
			if (other.role_id != null)
				return false;
		} else if (!role_id.equals(other.role_id))
			return false;
		return true;
	}
}
