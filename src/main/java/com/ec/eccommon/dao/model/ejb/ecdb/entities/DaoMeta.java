/*
 * Maps one DAO_META row, the metadata of a single property of a configured class, to a JPA entity
 * identified by an embedded key of class name and property name. Most fields are strings holding
 * "Y" flags, type names or mapping codes behind plain accessors. getClassObject reads them and
 * turns the flags into booleans. The clazz field ties each row back to its ClassEntity, whose
 * daoMetas list is the inverse side of the same association.
 */
package com.ec.eccommon.dao.model.ejb.ecdb.entities;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The persistent class for the DAO_META database table.
 * 
 */
@Entity
@Table(name="DAO_META")
public class DaoMeta implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The embedded key holds CLASS_NAME and PROPERTY_NAME, and getPropertyName reads the property
	 * part from it.
	 */
	@EmbeddedId
	private DaoMetaPK id;

	/**
	 * Fields marked insertable=false and updatable=false, like this one, are loaded from the table
	 * but left out of any INSERT or UPDATE this entity issues, so values set through their setters
	 * are not stored.
	 */
	@Column(name="ACCESS_CONTROL_IND", insertable=false, updatable=false)
	private String accessControlInd;

	@Column(name="ACCESS_CONTROL_METHOD", insertable=false, updatable=false)
	private String accessControlMethod;

	@Column(name="ALIAS_PROPERTY", insertable=false, updatable=false)
	private String aliasProperty;

	/**
	 * With no column name given, attributes and presentation map to columns named after the
	 * fields.
	 */
	@Column(insertable=false, updatable=false)
	private String attributes;

	@Column(name="DATA_TYPE")
	private String dataType;

	@Column(name="DATE_HANDELING")
	private String dateHandeling;

	@Column(name="DB_MAPPING_TYPE")
	private String dbMappingType;

	@Column(name="DB_SQL_SYNTAX")
	private String dbSqlSyntax;

	@Column(name="GROUP_TYPE")
	private String groupType;

	/**
	 * getClassObject treats only the exact value "Y" as a key; "y", "N" and null all mean not a
	 * key.
	 */
	@Column(name="IS_KEY", insertable=false, updatable=false)
	private String isKey;

	@Column(name="IS_MANDATORY")
	private String isMandatory;

	@Column(name="IS_POPUP")
	private String isPopup;

	@Column(name="IS_READ_ONLY")
	private String isReadOnly;

	@Column(name="IS_RELATION")
	private String isRelation;

	@Column(name="IS_RELATION_CODE")
	private String isRelationCode;

	/**
	 * A value of exactly "Y" keeps the row out of the DAOClass built by getClassObject.
	 */
	@Column(name="IS_REPORT_ONLY")
	private String isReportOnly;

	private String presentation;

	@Column(name="REL_CLASS_NAME")
	private String relClassName;

	@Column(name="ROLE_NAME")
	private String roleName;

	/**
	 * getClassObject truncates this value to an int and uses 9999 when it is null.
	 */
	@Column(name="SORT_ORDER")
	private BigDecimal sortOrder;
	
	/**
	 * This stored column is separate from ClassEntity's computed sourceName, which is the one
	 * getClassObject uses.
	 */
	@Column(name="SOURCE_NAME")
	private String sourceName;

	//bi-directional many-to-one association to ClassEntity
	@ManyToOne
	@JoinColumn(name="CLASS_NAME", insertable=false, updatable=false)
	private ClassEntity clazz;

	public DaoMeta() {
	}
	
	public String getAccessControlInd() {
		return this.accessControlInd;
	}

	public void setAccessControlInd(String accessControlInd) {
		this.accessControlInd = accessControlInd;
	}

	public String getAccessControlMethod() {
		return this.accessControlMethod;
	}

	public void setAccessControlMethod(String accessControlMethod) {
		this.accessControlMethod = accessControlMethod;
	}

	public String getAliasProperty() {
		return this.aliasProperty;
	}

	public void setAliasProperty(String aliasProperty) {
		this.aliasProperty = aliasProperty;
	}

	public String getAttributes() {
		return this.attributes;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public String getDataType() {
		return this.dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDateHandeling() {
		return this.dateHandeling;
	}

	public void setDateHandeling(String dateHandeling) {
		this.dateHandeling = dateHandeling;
	}

	public String getDbMappingType() {
		return this.dbMappingType;
	}

	public void setDbMappingType(String dbMappingType) {
		this.dbMappingType = dbMappingType;
	}

	public String getDbSqlSyntax() {
		return this.dbSqlSyntax;
	}

	public void setDbSqlSyntax(String dbSqlSyntax) {
		this.dbSqlSyntax = dbSqlSyntax;
	}

	public String getGroupType() {
		return this.groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getIsKey() {
		return this.isKey;
	}

	public void setIsKey(String isKey) {
		this.isKey = isKey;
	}

	public String getIsMandatory() {
		return this.isMandatory;
	}

	public void setIsMandatory(String isMandatory) {
		this.isMandatory = isMandatory;
	}

	public String getIsPopup() {
		return this.isPopup;
	}

	public void setIsPopup(String isPopup) {
		this.isPopup = isPopup;
	}

	public String getIsReadOnly() {
		return this.isReadOnly;
	}

	public void setIsReadOnly(String isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public String getIsRelation() {
		return this.isRelation;
	}

	public void setIsRelation(String isRelation) {
		this.isRelation = isRelation;
	}

	public String getIsRelationCode() {
		return this.isRelationCode;
	}

	public void setIsRelationCode(String isRelationCode) {
		this.isRelationCode = isRelationCode;
	}

	public String getIsReportOnly() {
		return this.isReportOnly;
	}

	public void setIsReportOnly(String isReportOnly) {
		this.isReportOnly = isReportOnly;
	}

	public String getPresentation() {
		return this.presentation;
	}

	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}

	public String getRelClassName() {
		return this.relClassName;
	}

	public void setRelClassName(String relClassName) {
		this.relClassName = relClassName;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public BigDecimal getSortOrder() {
		return this.sortOrder;
	}

	public void setSortOrder(BigDecimal sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getSourceName() {
		return this.sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * CLASS_NAME is mapped both in the embedded key and by this association's join column, so the
	 * join column is neither insertable nor updatable and only the key writes it. Setting clazz
	 * therefore does not change the stored class of a row.
	 */
	public ClassEntity getClazz() {
		return this.clazz;
	}

	public void setClazz(ClassEntity clazz) {
		this.clazz = clazz;
	}
	
	/**
	 * Delegates to the embedded key, so it throws NullPointerException when id was never set, as
	 * on a fresh instance from the no-argument constructor.
	 */
	public String getPropertyName() {
		return id.getPropertyName();
	}


}
