/*
 * Key class named by @IdClass on MessageDistrConnEntity, carrying the same two fields as the
 * entity's @Id fields. equals and hashCode compare both fields, so the provider and its caches
 * treat two keys with equal values as the same row.
 */
package com.ec.frmw.mhm.model.entities;

import java.io.Serializable;

public class MessageDistrConnPK implements Serializable{

	private static final long serialVersionUID = 732339037140380448L;

	/**
	 * JPA needs the no-argument constructor to create the key by reflection.
	 */
	public MessageDistrConnPK() {
		super();
	}

	public MessageDistrConnPK(Long message_distribution_no, String distribution_set_code) {
		super();
		this.message_distribution_no = message_distribution_no;
		this.distribution_set_code = distribution_set_code;
	}
	
	private Long message_distribution_no;
	
	private String distribution_set_code;	
	
	public Long getMessage_distribution_no() {
		return message_distribution_no;
	}
	
	public void setMessage_distribution_no(Long message_distribution_no) {
		this.message_distribution_no = message_distribution_no;
	}
	
	public String getDistribution_set_code() {
		return distribution_set_code;
	}

	public void setDistribution_set_code(String distribution_set_code) {
		this.distribution_set_code = distribution_set_code;
	}

	@Override
	public int hashCode() {
		// Combines both fields with the usual multiplier of 31 and counts a null field as 0; with
		// both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((distribution_set_code == null) ? 0 : distribution_set_code
						.hashCode());
		result = prime
				* result
				+ ((message_distribution_no == null) ? 0
						: message_distribution_no.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass means an instance of a subclass is never equal to an instance of this
		// class.
		if (getClass() != obj.getClass())
			return false;
		MessageDistrConnPK other = (MessageDistrConnPK) obj;
		if (distribution_set_code == null) {
			if (other.distribution_set_code != null)
				return false;
		} else if (!distribution_set_code.equals(other.distribution_set_code))
			return false;
		if (message_distribution_no == null) {
			if (other.message_distribution_no != null)
				return false;
		} else if (!message_distribution_no.equals(other.message_distribution_no))
			return false;
		return true;
	}
	
	
}
