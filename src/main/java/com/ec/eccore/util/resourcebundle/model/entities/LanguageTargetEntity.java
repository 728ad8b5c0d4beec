/*
 * Maps one row of T_BASIS_LANGUAGE_TARGET, keyed by the pair of a BasisLanguageEntity and a
 * LanguageSourceEntity, and holds target_text for that pair plus audit and approval columns. The
 * composite key is an embedded LanguageTargetEntityPK whose two parts are derived by @MapsId from
 * the two @ManyToOne associations. The associations, not the key object, therefore supply
 * language_id and source_id on persist. The same two columns are also exposed read-only as Long
 * fields.
 */
package com.ec.eccore.util.resourcebundle.model.entities;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

@Entity
@Table(name = "T_BASIS_LANGUAGE_TARGET")
@Cacheable(true)
public class LanguageTargetEntity implements Serializable {

	private static final long serialVersionUID = -121031929429722932L;

	/**
	 * Embedded composite key whose language_id and source_id are filled from basisLanguage and
	 * sourceLanguage. Row identity follows LanguageTargetEntityPK.equals.
	 */
	@EmbeddedId
	private LanguageTargetEntityPK target_id;

	@MapsId("language_id")
	@ManyToOne
	@JoinColumn(name = "language_id")
	private BasisLanguageEntity basisLanguage;

	/**
	 * Same derivation for source_id, taken from the referenced LanguageSourceEntity's id.
	 */
	@MapsId("source_id")
	@ManyToOne
	@JoinColumn(name = "source_id")
	private LanguageSourceEntity sourceLanguage;

	/**
	 * A second, read-only mapping of the language_id column as Long, while the key holds it as
	 * Integer. Because the field is neither inserted nor updated, setLanguage_id changes only the
	 * in-memory value, and the database keeps what basisLanguage supplies.
	 */
	@Column(name = "language_id", insertable = false, updatable = false)
	private Long language_id;

	/**
	 * Read-only Long view of source_id under the same rules, so setSource_id is never written.
	 */
	@Column(name = "source_id", insertable = false, updatable = false)
	private Long source_id;

	private String target_text;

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

	public LanguageTargetEntityPK getTarget_id() {
		return target_id;
	}

	public void setTarget_id(LanguageTargetEntityPK target_id) {
		this.target_id = target_id;
	}

	public BasisLanguageEntity getBasisLanguage() {
		return basisLanguage;
	}

	public void setBasisLanguage(BasisLanguageEntity basisLanguage) {
		this.basisLanguage = basisLanguage;
	}

	public LanguageSourceEntity getSourceLanguage() {
		return sourceLanguage;
	}

	public void setSourceLanguage(LanguageSourceEntity sourceLanguage) {
		this.sourceLanguage = sourceLanguage;
	}

	public String getTarget_text() {
		return target_text;
	}

	public void setTarget_text(String target_text) {
		this.target_text = target_text;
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

	public Long getLanguage_id() {
		return language_id;
	}

	public void setLanguage_id(Long language_id) {
		this.language_id = language_id;
	}

	public Long getSource_id() {
		return source_id;
	}

	public void setSource_id(Long source_id) {
		this.source_id = source_id;
	}

}
