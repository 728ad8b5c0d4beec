/*
 * Key of message number and user id. equals and hashCode use both fields with nulls allowed, so a
 * key built for a lookup matches the entity's own key.
 */
package com.ec.eccore.common.model.entities;

import java.io.Serializable;

/**
 * Composite key of SystMessAcknowledgeEntity: the message and the user who acknowledged it.
 */
public class SystMessAcknowledgePK implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long message_no;
	private String user_id;

	public SystMessAcknowledgePK() {
	}

	/**
	 * Pass the message number first, then the user id.
	 */
	public SystMessAcknowledgePK(Long message_no, String user_id) {
		this.message_no = message_no;
		this.user_id = user_id;
	}

	public Long getMessage_no() {
		return message_no;
	}

	public void setMessage_no(Long message_no) {
		this.message_no = message_no;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A Long hashes to its value, so message_no 5 with a null user_id gives 31 * (31 * 1 + 5)
		// + 0 = 1116.
		result = prime * result + ((message_no == null) ? 0 : message_no.hashCode());
		result = prime * result + ((user_id == null) ? 0 : user_id.hashCode());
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
		SystMessAcknowledgePK other = (SystMessAcknowledgePK) obj;
		// Long values are compared with equals, not ==, so two separately boxed numbers still
		// match.
		if (message_no == null) {
			if (other.message_no != null)
				return false;
		} else if (!message_no.equals(other.message_no))
			return false;
		if (user_id == null) {
			if (other.user_id != null)
				return false;
		} else if (!user_id.equals(other.user_id))
			return false;
		return true;
	}

}
