/*
 * Composite key for DistributionSetContactEntity, carrying the three key values. equals and
 * hashCode compare the values as a unit, so the persistence context, the cache and any hash-based
 * collection treat two keys with the same three strings as the same row.
 */
package com.ec.frmw.mhm.model.entities;

import java.io.Serializable;

public class DistributionSetContactPK implements Serializable {
    
	private static final long serialVersionUID = -4562733811375720139L;
	
	private String distribution_set_code;
	
	private String company_contact_id;
	
	private String recipient_type;
	
	/**
	 * With this constructor private, code outside the class can build a key only through the
	 * three-argument constructor.
	 */
	private DistributionSetContactPK(){
		
	}
	
	public DistributionSetContactPK(String distribution_set_code,String company_contact_id, String recipient_type){
		this.distribution_set_code = distribution_set_code;
		this.company_contact_id = company_contact_id;
		this.recipient_type = recipient_type;
	}

	public String getDistribution_set_code() {
		return distribution_set_code;
	}

	public void setDistribution_set_code(String distribution_set_code) {
		this.distribution_set_code = distribution_set_code;
	}

	public String getCompany_contact_id() {
		return company_contact_id;
	}

	public void setCompany_contact_id(String company_contact_id) {
		this.company_contact_id = company_contact_id;
	}

	public String getRecipient_type() {
		return recipient_type;
	}

	public void setRecipient_type(String recipient_type) {
		this.recipient_type = recipient_type;
	}

	@Override
	public int hashCode() {
		// Combines the three fields with multiplier 31, a null field adding 0; with all three null
		// the result is ((1*31)*31)*31 = 29791, and int overflow only wraps, so equal keys still
		// get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((company_contact_id == null) ? 0 : company_contact_id.hashCode());
		result = prime * result + ((distribution_set_code == null) ? 0 : distribution_set_code.hashCode());
		result = prime * result + ((recipient_type == null) ? 0 : recipient_type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass() makes an instance of any subclass unequal to this class, which
		// keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		DistributionSetContactPK other = (DistributionSetContactPK) obj;
		// Each field is compared null-safely: two nulls match, while a null against a value, or
		// two different strings, make the keys unequal.
		if (company_contact_id == null) {
			if (other.company_contact_id != null)
				return false;
		} else if (!company_contact_id.equals(other.company_contact_id))
			return false;
		if (distribution_set_code == null) {
			if (other.distribution_set_code != null)
				return false;
		} else if (!distribution_set_code.equals(other.distribution_set_code))
			return false;
		if (recipient_type == null) {
			if (other.recipient_type != null)
				return false;
		} else if (!recipient_type.equals(other.recipient_type))
			return false;
		return true;
	}
	
}
