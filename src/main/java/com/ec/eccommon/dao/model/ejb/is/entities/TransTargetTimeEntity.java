/*
 * JPA entity for one row of the TRANS_TARGET_TIME table, keyed by target_tagID. It is marked
 * cacheable, so the persistence provider may keep instances in its shared cache. The @Id sits on a
 * field, so JPA uses field access. No field carries @Column, so each column name defaults to its
 * field name, and renaming a field changes the column it maps to. The getters and setters only
 * read and write the fields.
 */
package com.ec.eccommon.dao.model.ejb.is.entities;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the TRANS_TARGET_TIME database table.
 * 
 */
@Entity
@Table(name = "TRANS_TARGET_TIME")
@Cacheable(true)
public class TransTargetTimeEntity implements Serializable {
	/**
	 * Fixed so that serialized instances stay compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = -5480671115774533893L;
	/**
	 * Boxed Long, so the key is null until it is set; the JPA specification leaves changing the
	 * key of a managed instance undefined.
	 */
	@Id
	private Long target_tagID;

	/**
	 * A Timestamp keeps the time of day down to fractions of a second, unlike the java.sql.Date
	 * fields below, which map only a date.
	 */
	private java.sql.Timestamp last_transfer;
	private String last_transfer_write;
	private String description;
	private String force_read;

	/**
	 * The fields from here down are mapped the same way as those above, and nothing in this class
	 * reads or sets them apart from their accessors.
	 */
	private String record_status;
	private String created_by;
	private java.sql.Date created_date;
	private String last_updated_by;
	private java.sql.Date last_updated_date;
	/**
	 * Boxed so that a NULL column can be represented.
	 */
	private Long rev_no;
	private String rev_text;
	private String approval_by;
	private java.sql.Date approval_date;
	private String approval_state;
	private Long rec_id;

	/**
	 * JPA needs a no-argument constructor to build instances when loading rows.
	 */
	public TransTargetTimeEntity() {
	}

	public Long getTarget_tagID() {
		return this.target_tagID;
	}

	public void setTarget_tagID(Long target_tagID) {
		this.target_tagID = target_tagID;
	}

	public java.sql.Timestamp getLast_transfer() {
		return this.last_transfer;
	}

	public void setLast_transfer(java.sql.Timestamp last_transfer) {
		this.last_transfer = last_transfer;
	}

	public String getLast_transfer_write() {
		return this.last_transfer_write;
	}

	public void setLast_transfer_write(String last_transfer_write) {
		this.last_transfer_write = last_transfer_write;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getForce_read() {
		return this.force_read;
	}

	public void setForce_read(String force_read) {
		this.force_read = force_read;
	}

	public String getRecord_status() {
		return this.record_status;
	}

	public void setRecord_status(String record_status) {
		this.record_status = record_status;
	}

	public String getCreated_by() {
		return this.created_by;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}

	public java.sql.Date getCreated_date() {
		return this.created_date;
	}

	public void setCreated_date(java.sql.Date created_date) {
		this.created_date = created_date;
	}

	public String getLast_updated_by() {
		return this.last_updated_by;
	}

	public void setLast_updated_by(String last_updated_by) {
		this.last_updated_by = last_updated_by;
	}

	public java.sql.Date getLast_updated_date() {
		return this.last_updated_date;
	}

	public void setLast_updated_date(java.sql.Date last_updated_date) {
		this.last_updated_date = last_updated_date;
	}

	public Long getRev_no() {
		return this.rev_no;
	}

	public void setRev_no(Long rev_no) {
		this.rev_no = rev_no;
	}

	public String getRev_text() {
		return this.rev_text;
	}

	public void setRev_text(String rev_text) {
		this.rev_text = rev_text;
	}

	public String getApproval_by() {
		return this.approval_by;
	}

	public void setApproval_by(String approval_by) {
		this.approval_by = approval_by;
	}

	public java.sql.Date getApproval_date() {
		return this.approval_date;
	}

	public void setApproval_date(java.sql.Date approval_date) {
		this.approval_date = approval_date;
	}

	public String getApproval_state() {
		return this.approval_state;
	}

	public void setApproval_state(String approval_state) {
		this.approval_state = approval_state;
	}

	public Long getRec_id() {
		return this.rec_id;
	}

	public void setRec_id(Long rec_id) {
		this.rec_id = rec_id;
	}

}
