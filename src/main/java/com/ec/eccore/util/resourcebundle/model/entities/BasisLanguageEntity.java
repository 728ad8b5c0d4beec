/*
 * Maps one row of T_BASIS_LANGUAGE to a cacheable JPA entity. The entity holds an integer key, a
 * language value, a set of audit and approval columns, and the list of LanguageTargetEntity rows
 * whose language_id column points at this row. The named query SELECT_LANGUAGE takes a :language
 * parameter and returns the language_id of each row with exactly that language, so callers get
 * Integer results rather than entities. The target list is read-only from this side, because its
 * join column is marked insertable=false, updatable=false. LanguageTargetEntity's basisLanguage
 * association writes that key.
 */
package com.ec.eccore.util.resourcebundle.model.entities;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.validator.constraints.NotBlank;

/**
 * A basis_language.
 * 
 */
@Entity
@Table(name = "T_BASIS_LANGUAGE")
@Cacheable(true)
@NamedQueries(value = { @NamedQuery(name = "SELECT_LANGUAGE", query = "SELECT l.language_id FROM BasisLanguageEntity l WHERE l.language = :language") })
public class BasisLanguageEntity implements Serializable {

	// Fixed serial id; changing it makes instances serialized earlier fail to deserialize.
	private static final long serialVersionUID = 76607708664756653L;

	// Primary key with no generator declared, so a value must be set with setLanguage_id before
	// persisting.
	@Id
	@Column(name = "LANGUAGE_ID")
	private Integer language_id;

	// @NotBlank makes bean validation reject null, empty or whitespace-only values whenever
	// validation runs for this entity.
	@NotBlank
	@Column(name = "LANGUAGE")
	private String language;

	@Column(name = "RECORD_STATUS")
	private String record_status;

	@Column(name = "CREATED_BY")
	private String created_by;

	@Column(name = "CREATED_DATE")
	private java.sql.Date created_date;

	@Column(name = "LAST_UPDATED_BY")
	private String last_updated_by;

	@Column(name = "LAST_UPDATED_DATE")
	private java.sql.Date last_updated_date;

	@Column(name = "REV_NO")
	private Long rev_no;

	@Column(name = "REV_TEXT")
	private String rev_text;

	@Column(name = "APPROVAL_STATE")
	private String approval_state;

	@Column(name = "APPROVAL_BY")
	private String approval_by;

	@Column(name = "APPROVAL_DATE")
	private java.sql.Date approval_date;

	@Column(name = "REC_ID")
	private String rec_id;

	// A @JoinColumn on a @OneToMany puts the language_id column in the target table
	// T_BASIS_LANGUAGE_TARGET. Adding or removing elements here does not write that column, so the
	// link must be set on each LanguageTargetEntity instead. As a one-to-many, the collection
	// loads lazily by default.
	@OneToMany
	@JoinColumn(name = "language_id", insertable = false, updatable = false)
	private List<LanguageTargetEntity> basicTarget;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Integer getLanguage_id() {
		return language_id;
	}

	public void setLanguage_id(Integer language_id) {
		this.language_id = language_id;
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

	public List<LanguageTargetEntity> getBasicTarget() {
		return basicTarget;
	}

	public void setBasicTarget(List<LanguageTargetEntity> basicTarget) {
		this.basicTarget = basicTarget;
	}
	
}
