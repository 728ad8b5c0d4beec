/*
 * Maps one BF_COMPONENT row to a JPA entity that may be kept in the shared cache. It is the owning
 * side of the link to its business function. On flush, the BUSINESS_FUNCTION_NO join column of
 * this table is written from the businessFunction field, while BusinessFunction.components only
 * mirrors it. The other fields are plain columns with no logic.
 */
package com.ec.eccore.model.entities;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Component of a business function; business function URL + '/' + component code identifies the
 * component in context menus.
 */
@Entity
@Cacheable
@Table(name = "BF_COMPONENT")
public class BusinessFunctionComponent implements Serializable {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 4630018845946542089L;

	/**
	 * Primary key.
	 */
	@Id
	@Column(name = "BF_COMPONENT_NO")
	private Long id;

	/**
	 * Component code.
	 */
	@Column(name = "COMP_CODE")
	private String code;

	/**
	 * Component name.
	 */
	@Column(name = "NAME")
	private String name;

	/**
	 * Component URL.
	 */
	@Column(name = "URL")
	private String url;

	/**
	 * Component class name.
	 */
	@Column(name = "CLASS_NAME")
	private String className;

	/**
	 * Signing required indicator ("Y" = signing required).
	 */
	@Column(name = "SIGNING_REQ_IND")
	private String signingRequiredInd;

	/**
	 * Owning business function.
	 */
	@ManyToOne
	@JoinColumn(name = "BUSINESS_FUNCTION_NO", referencedColumnName = "BUSINESS_FUNCTION_NO")
	private BusinessFunction businessFunction;

	/**
	 * Only a getter exists for the key; with field access the provider sets id directly on load,
	 * and no generation strategy is declared.
	 */
	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * The indicator is returned as stored, with no conversion to a boolean. Any comparison against
	 * "Y" is left to the caller, and a null column comes back as null.
	 */
	public String getSigningRequiredInd() {
		return signingRequiredInd;
	}

	public void setSigningRequiredInd(String signingRequiredInd) {
		this.signingRequiredInd = signingRequiredInd;
	}

	public BusinessFunction getBusinessFunction() {
		return businessFunction;
	}

	/**
	 * This is the owning side, so the value set here is what becomes BUSINESS_FUNCTION_NO on
	 * flush. It does not add this component to the function's components list. That list has to be
	 * updated separately if both in-memory sides must agree before a reload.
	 */
	public void setBusinessFunction(BusinessFunction businessFunction) {
		this.businessFunction = businessFunction;
	}
}
