/*
 * Embeddable composite key of two Integer parts, compared by value so the provider can identify
 * and cache LanguageTargetEntity rows. It has no setters, so its values are set by the provider
 * through field access.
 */
package com.ec.eccore.util.resourcebundle.model.entities;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class LanguageTargetEntityPK implements Serializable {

	private static final long serialVersionUID = 1023791460220564463L;

	private Integer language_id;

	private Integer source_id;

	public Integer getLanguage_id() {
		return language_id;
	}

	public Integer getSource_id() {
		return source_id;
	}

	/**
	 * Combines both parts with multiplier 31, counting null as 0. For language_id 1 and source_id
	 * 2, the result is 31*(31*1+1)+2 = 994.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((language_id == null) ? 0 : language_id.hashCode());
		result = prime * result + ((source_id == null) ? 0 : source_id.hashCode());
		return result;
	}

	/**
	 * True only for the same exact class with both parts equal, two nulls counting as equal, which
	 * keeps it consistent with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LanguageTargetEntityPK other = (LanguageTargetEntityPK) obj;
		if (language_id == null) {
			if (other.language_id != null)
				return false;
		} else if (!language_id.equals(other.language_id))
			return false;
		if (source_id == null) {
			if (other.source_id != null)
				return false;
		} else if (!source_id.equals(other.source_id))
			return false;
		return true;
	}

}
