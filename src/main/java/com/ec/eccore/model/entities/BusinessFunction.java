/*
 * Maps one BUSINESS_FUNCTION row to a JPA entity that the provider may keep in its shared cache,
 * with plain accessors for each column. The components list is the inverse side of
 * BusinessFunctionComponent.businessFunction. So the BUSINESS_FUNCTION_NO foreign key lives on
 * BF_COMPONENT and is written only from the component side.
 */
package com.ec.eccore.model.entities;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Business function (screen) entity; its URL is the first part of a component URL.
 */
@Entity
@Cacheable
@Table(name = "BUSINESS_FUNCTION")
public class BusinessFunction implements Serializable {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -2405311924786614361L;

	/**
	 * Primary key.
	 */
	@Id
	@Column(name = "BUSINESS_FUNCTION_NO")
	private Long id;

	/**
	 * Business function code.
	 */
	@Column(name = "BF_CODE")
	private String code;

	/**
	 * Business function name.
	 */
	@Column(name = "NAME")
	private String name;

	/**
	 * Business function URL.
	 */
	@Column(name = "URL")
	private String url;

	/**
	 * JSF screen indicator.
	 */
	@Column(name = "JSF_SCREEN_IND")
	private String jsfScreenInd;

	/**
	 * Profile class name.
	 */
	@Column(name = "PROFILE_CLASS_NAME")
	private String profileClassName;

	/**
	 * Components of this business function.
	 */
	@OneToMany(mappedBy = "businessFunction")
	private List<BusinessFunctionComponent> components;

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

	public String getJsfScreenInd() {
		return jsfScreenInd;
	}

	public void setJsfScreenInd(String jsfScreenInd) {
		this.jsfScreenInd = jsfScreenInd;
	}

	public String getProfileClassName() {
		return profileClassName;
	}

	public void setProfileClassName(String profileClassName) {
		this.profileClassName = profileClassName;
	}

	/**
	 * The list comes back as held, so callers see the managed collection. Since it is mappedBy,
	 * adding or removing a component here alone is not persisted; the component's businessFunction
	 * decides the stored link.
	 */
	public List<BusinessFunctionComponent> getComponents() {
		return components;
	}

	/**
	 * Replacing the list changes only this in-memory side of the relation; no BF_COMPONENT row is
	 * rewritten by it.
	 */
	public void setComponents(List<BusinessFunctionComponent> components) {
		this.components = components;
	}
}
