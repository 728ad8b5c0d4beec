/*
 * Maps one row of T_BASIS_LANGUAGE_SOURCE to a cacheable JPA entity holding a source text, the
 * same audit and approval columns as BasisLanguageEntity, and the LanguageTargetEntity rows whose
 * source_id column points at it. No field has @Column, so each column name comes from the field
 * name under the provider's naming strategy, and renaming a field changes the column it maps to.
 * The target list is not written from this side, since its join column is insertable=false,
 * updatable=false.
 */
package com.ec.eccore.util.resourcebundle.model.entities;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "T_BASIS_LANGUAGE_SOURCE")
@Cacheable(true)
public class LanguageSourceEntity implements Serializable {

	private static final long serialVersionUID = -6555694313186100480L;

	@Id
	private Integer source_id;

	/**
	 * Unlike BasisLanguageEntity's language, source_text carries no validation constraint, so null
	 * or empty text passes.
	 */
	private String source_text;

	private String record_status;

	private String created_by;

	private java.sql.Date created_date;

	private String last_updated_by;

	private java.sql.Date last_updated_date;

	private Long rev_no;

	private String rev_text;

	private String approval_state;

	private String approval_by;

	private java.sql.Date approval_date;

	private String rec_id;

	/**
	 * The source_id join column lives in T_BASIS_LANGUAGE_TARGET. Changes to this list are not
	 * persisted, so each target's sourceLanguage must be set instead. As a one-to-many, the list
	 * loads lazily by default.
	 */
	@OneToMany
	@JoinColumn(name = "source_id", insertable = false, updatable = false)
	private List<LanguageTargetEntity> sourceTarget;

	public Integer getSource_id() {
		return source_id;
	}

	public void setSource_id(Integer source_id) {
		this.source_id = source_id;
	}

	public String getSource_text() {
		return source_text;
	}

	public void setSource_text(String source_text) {
		this.source_text = source_text;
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

	public java.sql.Date getCreated_date() {
		return created_date;
	}

	public void setCreated_date(java.sql.Date created_date) {
		this.created_date = created_date;
	}

	public String getLast_updated_by() {
		return last_updated_by;
	}

	public void setLast_updated_by(String last_updated_by) {
		this.last_updated_by = last_updated_by;
	}

	public java.sql.Date getLast_updated_date() {
		return last_updated_date;
	}

	public void setLast_updated_date(java.sql.Date last_updated_date) {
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

	public java.sql.Date getApproval_date() {
		return approval_date;
	}

	public void setApproval_date(java.sql.Date approval_date) {
		this.approval_date = approval_date;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public List<LanguageTargetEntity> getSourceTarget() {
		return sourceTarget;
	}

	public void setSourceTarget(List<LanguageTargetEntity> sourceTarget) {
		this.sourceTarget = sourceTarget;
	}
}
