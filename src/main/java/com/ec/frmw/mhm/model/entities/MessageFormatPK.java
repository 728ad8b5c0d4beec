/*
 * Composite key class that pairs object_id with a FormatCode. equals and hashCode compare both
 * fields, so keys with equal values find the same entry in maps and persistence contexts.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.FormatCode;

import java.io.Serializable;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;

public class MessageFormatPK implements Serializable {

	private static final long serialVersionUID = 1571112281180817431L;

	public MessageFormatPK() {
	}
	
	public MessageFormatPK(String object_id, FormatCode format_code) {
		super();
		this.object_id = object_id;
		this.format_code = format_code;
	}
	private String object_id;
	
	/**
	 * Stored by constant name, so renaming a FormatCode constant breaks the match with existing
	 * keys.
	 */
	@Enumerated(EnumType.STRING)
	private FormatCode format_code;	
	
	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}
	
	public FormatCode getFormat_code() {
		return format_code;
	}
	
	public void setFormat_code(FormatCode format_code) {
		this.format_code = format_code;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Enum.hashCode is based on identity, so this hash stays the same within one JVM run but
		// changes between runs and must not be stored.
		result = prime * result
				+ ((format_code == null) ? 0 : format_code.hashCode());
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
		if (getClass() != obj.getClass())
			return false;
		MessageFormatPK other = (MessageFormatPK) obj;
		// A reference comparison is correct for enum constants because each constant is a single
		// instance, and it also treats two null codes as equal.
		if (format_code != other.format_code)
			return false;
		if (object_id == null) {
			if (other.object_id != null)
				return false;
		} else if (!object_id.equals(other.object_id))
			return false;
		return true;
	}
	
	
}
