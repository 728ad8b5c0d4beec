/*
 * Value type for a recipient's two-part identity, a message number plus an object id. Equality and
 * hashing are based on both fields, so two instances holding the same pair can be used
 * interchangeably as keys.
 */
package com.ec.frmw.mhm.model.entities;

import java.io.Serializable;

public class RecipientPK implements Serializable {
	private static final long serialVersionUID = 1497922375179760524L;
		private Long message_no;
		private String object_id;
		
		public RecipientPK() {
		}
		
		public RecipientPK(Long message_no, String object_id) {
			super();
			this.message_no = message_no;
			this.object_id = object_id;
		}

		public Long getMessage_no() {
			return message_no;
		}

		public void setMessage_no(Long message_no) {
			this.message_no = message_no;
		}

		public String getObject_id() {
			return object_id;
		}

		public void setObject_id(String object_id) {
			this.object_id = object_id;
		}

		@Override
		public int hashCode() {
			// Standard 31-multiplier combination in which a null field contributes 0. For example,
			// new RecipientPK() hashes to 31 * (31 * 1 + 0) + 0 = 961.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((message_no == null) ? 0 : message_no.hashCode());
			result = prime * result
					+ ((object_id == null) ? 0 : object_id.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Uses an exact class comparison, so a subclass instance is never equal to a plain
			// RecipientPK even when the fields match. Below, two null fields count as equal.
			if (getClass() != obj.getClass())
				return false;
			RecipientPK other = (RecipientPK) obj;
			if (message_no == null) {
				if (other.message_no != null)
					return false;
			} else if (!message_no.equals(other.message_no))
				return false;
			if (object_id == null) {
				if (other.object_id != null)
					return false;
			} else if (!object_id.equals(other.object_id))
				return false;
			return true;
		}
		
	}
