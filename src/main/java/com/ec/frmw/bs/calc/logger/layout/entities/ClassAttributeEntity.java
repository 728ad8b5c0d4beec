/*
 * JPA entity for table CLASS_ATTRIBUTE, keyed by class_name and attribute_name through the
 * ClassAttributePK id class and cacheable in the second-level cache. Each row links one-to-one to
 * the ClassAttrDbMappingEntity row holding the same two key values, so loading an attribute also
 * gives access to its database mapping. The remaining fields are enum-typed flags stored by name,
 * free-text settings, and audit and approval columns. All are exposed through getters and setters,
 * while the provider uses field access.
 */
package com.ec.frmw.bs.calc.logger.layout.entities;

import com.ec.eccore.enums.ContextCode;
import com.ec.eccore.enums.DataType;
import com.ec.eccore.enums.IsKey;
import com.ec.eccore.enums.IsMandatory;
import com.ec.eccore.enums.RecordStatus;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.PrimaryKeyJoinColumns;
import javax.persistence.Table;

/**
 * The explicit entity name means JPQL must say CalcClassAttributeEntity rather than
 * ClassAttributeEntity; the table stays CLASS_ATTRIBUTE.
 */
@Entity(name="CalcClassAttributeEntity")
@Table(name = "CLASS_ATTRIBUTE")
@IdClass(value = ClassAttributePK.class)
@Cacheable(value=true)
public class ClassAttributeEntity implements Serializable {
		
	/**
	 * Fixed serialization id; instances serialized under a different value fail to deserialize.
	 */
	private static final long serialVersionUID = -7464705638084251251L;
	
	@Id
	private String class_name;
	@Id
	private String attribute_name;
	/**
	 * The association is joined on the primary key columns CLASS_NAME and ATTRIBUTE_NAME rather
	 * than on a separate foreign key, so the related mapping is whichever ClassAttrDbMappingEntity
	 * has equal key values; with no such row it loads as null. As a one-to-one with no fetch
	 * setting it is fetched eagerly by default, so every load of this entity also reads the
	 * mapping.
	 */
	@OneToOne
	@PrimaryKeyJoinColumns(value={
		@PrimaryKeyJoinColumn(name="CLASS_NAME", referencedColumnName="CLASS_NAME"),
		@PrimaryKeyJoinColumn(name="ATTRIBUTE_NAME",referencedColumnName="ATTRIBUTE_NAME")
	})
	private ClassAttrDbMappingEntity classAttrDbMappingEntity;
	
	/**
	 * Stored by constant name; renaming a constant in IsKey, IsMandatory, ContextCode, DataType or
	 * RecordStatus leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private IsKey is_key;
	@Enumerated(EnumType.STRING)
	private IsMandatory is_mandatory;
	
	@Enumerated(EnumType.STRING)
	private ContextCode context_code;
	@Enumerated(EnumType.STRING)
	private DataType data_type;
	private String calc_mapping_syntax;
	/**
	 * precision is a String, not a number, so callers must parse it themselves.
	 */
	private String precision;
	private String default_value;
	private String default_client_value;	
	/**
	 * The three indicator fields are free Strings with no enum or boolean conversion, so whatever
	 * text the column holds is returned as is.
	 */
	private String disabled_ind;
	private String disabled_calc_ind;
	private String report_only_ind;
	private String description;
	
	@Enumerated(EnumType.STRING)
	private RecordStatus record_status;
	private String created_by;
	private Timestamp created_date;
	private String last_updated_by;
	private Timestamp last_updated_date;
	private Long rev_no;
	private String rev_text;
	private String approval_state;
	private String approval_by;
	private Timestamp approval_date;
	/**
	 * rec_id is a plain column, not part of the key; identity comes only from class_name and
	 * attribute_name.
	 */
	private String rec_id;
		
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	
	public String getAttribute_name() {
		return attribute_name;
	}
	public void setAttribute_name(String attribute_name) {
		this.attribute_name = attribute_name;
	}
	public ClassAttrDbMappingEntity getClassAttrDbMappingEntity() {
		return classAttrDbMappingEntity;
	}
	/**
	 * Sets the in-memory reference only; because the link follows the shared key columns, it does
	 * not change class_name or attribute_name.
	 */
	public void setClassAttrDbMappingEntity(
			ClassAttrDbMappingEntity classAttrDbMappingEntity) {
		this.classAttrDbMappingEntity = classAttrDbMappingEntity;
	}
	
	public IsKey getIs_key() {
		return is_key;
	}
	public void setIs_key(IsKey is_key) {
		this.is_key = is_key;
	}
	public IsMandatory getIs_mandatory() {
		return is_mandatory;
	}
	public void setIs_mandatory(IsMandatory is_mandatory) {
		this.is_mandatory = is_mandatory;
	}
	public ContextCode getContext_code() {
		return context_code;
	}
	public void setContext_code(ContextCode context_code) {
		this.context_code = context_code;
	}
	public DataType getData_type() {
		return data_type;
	}
	public void setData_type(DataType data_type) {
		this.data_type = data_type;
	}
	public String getCalc_mapping_syntax() {
		return calc_mapping_syntax;
	}
	public void setCalc_mapping_syntax(String calc_mapping_syntax) {
		this.calc_mapping_syntax = calc_mapping_syntax;
	}
	public String getPrecision() {
		return precision;
	}
	public void setPrecision(String precision) {
		this.precision = precision;
	}
	
	public String getDefault_value() {
		return default_value;
	}
	public void setDefault_value(String default_value) {
		this.default_value = default_value;
	}
	public String getDefault_client_value() {
		return default_client_value;
	}
	public void setDefault_client_value(String default_client_value) {
		this.default_client_value = default_client_value;
	}
	public String getDisabled_ind() {
		return disabled_ind;
	}
	public void setDisabled_ind(String disabled_ind) {
		this.disabled_ind = disabled_ind;
	}
		
    public String getDisabled_calc_ind() {
		return disabled_calc_ind;
	}
	public void setDisabled_calc_ind(String disabled_calc_ind) {
		this.disabled_calc_ind = disabled_calc_ind;
	}
	
	public String getReport_only_ind() {
		return report_only_ind;
	}
	public void setReport_only_ind(String report_only_ind) {
		this.report_only_ind = report_only_ind;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public RecordStatus getRecord_status() {
		return record_status;
	}
	public void setRecord_status(RecordStatus record_status) {
		this.record_status = record_status;
	}
	
	public String getCreated_by() {
		return created_by;
	}
	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}
	public Timestamp getCreated_date() {
		return created_date;
	}
	public void setCreated_date(Timestamp created_date) {
		this.created_date = created_date;
	}
	public String getLast_updated_by() {
		return last_updated_by;
	}
	public void setLast_updated_by(String last_updated_by) {
		this.last_updated_by = last_updated_by;
	}
	public Timestamp getLast_updated_date() {
		return last_updated_date;
	}
	public void setLast_updated_date(Timestamp last_updated_date) {
		this.last_updated_date = last_updated_date;
	}
	public Long getRev_no() {
		return rev_no;
	}
	public void setRev_no(Long rev_no) {
		this.rev_no = rev_no;
	}
	
	public String getRev_text() {
		return rev_text;
	}
	public void setRev_text(String rev_text) {
		this.rev_text = rev_text;
	}
		
	public String getApproval_state() {
		return approval_state;
	}
	public void setApproval_state(String approval_state) {
		this.approval_state = approval_state;
	}
	public String getApproval_by() {
		return approval_by;
	}
	public void setApproval_by(String approval_by) {
		this.approval_by = approval_by;
	}
	public Timestamp getApproval_date() {
		return approval_date;
	}
	public void setApproval_date(Timestamp approval_date) {
		this.approval_date = approval_date;
	}
	public String getRec_id() {
		return rec_id;
	}
	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}
		
}
