/*
 * Maps one row of CLASS_ATTRIBUTE, keyed by class_name and attribute_name alone through the
 * @IdClass composite key. Unlike the dated editable and validation rows, at most one row exists
 * per pair. Besides the audit and approval fields those entities also have, it stores
 * per-attribute settings as strings: key and mandatory flags, data type, precision, defaults, and
 * disabled and report-only indicators. The class only holds values; each field maps by default to
 * a column of the same name, and the entity is marked cacheable.
 */
package com.ec.eccommon.dao.model.ejb.validation.entities;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name="CLASS_ATTRIBUTE")
@IdClass(ClassAttributeEntityPK.class)
@Cacheable(true)
public class ClassAttributeEntity implements Serializable {

	/**
	 * An explicit value keeps serialized forms compatible across field additions; changing it
	 * breaks reading of earlier ones.
	 */
	private static final long serialVersionUID = 584707093162491955L;

	@Id
	private String  class_name;

	@Id
	private String  attribute_name;

	/**
	 * Flags such as is_key and is_mandatory are Strings, not booleans, so any test must compare
	 * text; nothing here converts or checks them.
	 */
	private String  is_key;
	private String  is_mandatory;
	private String  context_code;
	private String  data_type;
	private String  calc_mapping_syntax;
	/**
	 * precision is stored as text as well. Code that needs a number must parse it and handle null
	 * or non-numeric content.
	 */
	private String  precision;
	/**
	 * default_value and default_client_value are separate columns; this class never copies one
	 * into the other.
	 */
	private String  default_value;
	private String  default_client_value;
	private String  disabled_ind;
	private String  disabled_calc_ind;
	private String  report_only_ind;
	private String  description;

	private String  record_status;

	private String  created_by;
	private Date    created_date;
	private String  last_updated_by;
	private Date    last_updated_date;
	/**
	 * rev_no is a boxed Long. It is null when unset or when the column is null, so unboxing it
	 * without a check can throw NullPointerException.
	 */
	private Long    rev_no;
	private String  rev_text;
	private String  approval_state;
	private String  approval_by;
	private Date    approval_date;
	private String  rec_id;

	/**
	 * Public no-argument constructor required by JPA to create instances when loading rows.
	 */
	public ClassAttributeEntity() {
	}

	public String getClass_name() {
		return class_name;
	}

	/**
	 * Key setters are meant for new entities before persist; JPA does not allow the key of a
	 * managed entity to change.
	 */
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getAttribute_name() {
		return attribute_name;
	}

	public void setAttribute_name(String attribute_name) {
		this.attribute_name = attribute_name;
	}

	public String getIs_key() {
		return is_key;
	}

	public void setIs_key(String is_key) {
		this.is_key = is_key;
	}

	public String getIs_mandatory() {
		return is_mandatory;
	}

	public void setIs_mandatory(String is_mandatory) {
		this.is_mandatory = is_mandatory;
	}

	public String getContext_code() {
		return context_code;
	}

	public void setContext_code(String context_code) {
		this.context_code = context_code;
	}

	public String getData_type() {
		return data_type;
	}

	public void setData_type(String data_type) {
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

	public String getRecord_status() {
		return record_status;
	}

	public void setRecord_status(String record_status) {
		this.record_status = record_status;
	}

	public String getCreated_by() {
		return created_by;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}

	/**
	 * Date getters return the stored reference. java.sql.Date is mutable, so a caller that changes
	 * a returned date changes the entity's state, and a managed entity may write that change back
	 * on flush.
	 */
	public Date getCreated_date() {
		return created_date;
	}

	public void setCreated_date(Date created_date) {
		this.created_date = created_date;
	}

	public String getLast_updated_by() {
		return last_updated_by;
	}

	public void setLast_updated_by(String last_updated_by) {
		this.last_updated_by = last_updated_by;
	}

	public Date getLast_updated_date() {
		return last_updated_date;
	}

	public void setLast_updated_date(Date last_updated_date) {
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

	public Date getApproval_date() {
		return approval_date;
	}

	public void setApproval_date(Date approval_date) {
		this.approval_date = approval_date;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

}
