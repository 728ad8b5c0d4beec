/*
 * Persistent row of per-object validation settings: warning and error limits, a warning
 * percentage, indicator strings, a required event, an end date, and audit and approval columns.
 * Its identity is spread over four @Id fields, so an EntityManager lookup passes an instance of
 * the matching key class. No field has @Column, so each field maps to the column with its own
 * name. The class holds no logic; each accessor only reads or writes its field.
 */
package com.ec.eccommon.dao.model.ejb.validation.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * JPA entity mapped to OBJECT_ATTR_VALIDATION: the validation rules of ClassAttrValidationEntity
 * set for one object, keyed by class, attribute, object and daytime through
 * ObjectAttrValidationEntityPK. Instances may be held in the second-level cache.
 */
@Entity
@Table(name="OBJECT_ATTR_VALIDATION")
@IdClass(ObjectAttrValidationEntityPK.class)
@Cacheable(true)
public class ObjectAttrValidationEntity implements Serializable {

	private static final long serialVersionUID = 6650203412881207441L;

	@Id
	private String     class_name;

	@Id
	private String     attribute_name;

	@Id
	private String     object_id;

	@Id
	private Date       daytime;

	/**
	 * end_date is a plain column, not part of the key, whereas a different daytime makes a
	 * different key and so a different row.
	 */
	private Date end_date;
	/**
	 * The limits are BigDecimal and are read exactly as stored, while warn_pct is a Double and so
	 * holds a binary floating-point value.
	 */
	private BigDecimal warn_min;
	private BigDecimal warn_max;
	private Double warn_pct;
	/**
	 * The indicator fields are plain strings; this class checks no allowed values.
	 */
	private String err_conditional_ind;
	private BigDecimal err_min;
	private BigDecimal err_max;
	private String err_mandatory_ind;
	private String req_event;

	/**
	 * Audit and approval columns. Nothing in this class fills them, so they stay null unless a
	 * caller sets them or they are read from the row.
	 */
	private String record_status;
	private String created_by;
	private Date created_date;
	private String last_updated_by;
	private Date last_updated_date;
	private Long rev_no;
	private String rev_text;
	private String approval_state;
	private String approval_by;
	private Date approval_date;
	private String rec_id;

	/**
	 * No constructor is declared, so the implicit public no-argument constructor is the one JPA
	 * uses to create instances.
	 */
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

	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public Date getDaytime() {
		return daytime;
	}

	public void setDaytime(Date daytime) {
		this.daytime = daytime;
	}

	public Date getEnd_date() {
		return end_date;
	}

	public void setEnd_date(Date end_date) {
		this.end_date = end_date;
	}

	public BigDecimal getWarn_min() {
		return warn_min;
	}

	public void setWarn_min(BigDecimal warn_min) {
		this.warn_min = warn_min;
	}

	public BigDecimal getWarn_max() {
		return warn_max;
	}

	public void setWarn_max(BigDecimal warn_max) {
		this.warn_max = warn_max;
	}

	public Double getWarn_pct() {
		return warn_pct;
	}

	public void setWarn_pct(Double warn_pct) {
		this.warn_pct = warn_pct;
	}

	public String getErr_conditional_ind() {
		return err_conditional_ind;
	}

	public void setErr_conditional_ind(String err_conditional_ind) {
		this.err_conditional_ind = err_conditional_ind;
	}

	public BigDecimal getErr_min() {
		return err_min;
	}

	public void setErr_min(BigDecimal err_min) {
		this.err_min = err_min;
	}

	public BigDecimal getErr_max() {
		return err_max;
	}

	public void setErr_max(BigDecimal err_max) {
		this.err_max = err_max;
	}

	public String getErr_mandatory_ind() {
		return err_mandatory_ind;
	}

	public void setErr_mandatory_ind(String err_mandatory_ind) {
		this.err_mandatory_ind = err_mandatory_ind;
	}

	public String getReq_event() {
		return req_event;
	}

	public void setReq_event(String req_event) {
		this.req_event = req_event;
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
