/*
 * Maps one TRANS_TAG_AGGREGATION row, identified jointly by system_id and config_id. Its payload
 * is a binary file in AGG_FILE, stored next to record status, last-update, revision and approval
 * columns. The two @Id fields are mirrored by TransTagAggregationPK, the declared @IdClass, so a
 * find by key passes a TransTagAggregationPK built from both values. The entity is marked eligible
 * for the shared second-level cache.
 */
package com.ec.frmw.is.engine.process.entities;

import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "TRANS_TAG_AGGREGATION")
@IdClass(TransTagAggregationPK.class)
@Cacheable(true)
public class TransTagAggregationEntity implements Serializable{

	private static final long serialVersionUID = -7050708414431574676L;

	@Id
	private String system_id;
	@Id
	private String config_id;
	/**
	 * Stored as a large object. The getter and setter pass the array reference itself, so a
	 * caller's changes to the array reach the entity.
	 */
	@Lob
	@Column(name = "AGG_FILE")
	private byte[] agg_file;
	
	/**
	 * Stored by enum constant name, so renaming a RecordStatus constant stops existing rows from
	 * reading back. The same holds for last_updated_by.
	 */
	@Enumerated(EnumType.STRING)
	private RecordStatus record_status; 
	
	@Enumerated(EnumType.STRING)
	private LastUpdatedBy last_updated_by;
	
	private Timestamp last_updated_date;
	private Long rev_no;
	private String rev_text;
	private String approval_state;
	private String approval_by;
	private Timestamp approval_date;
	private String rec_id;
	
	public String getSystem_id() {
		return system_id;
	}
	public void setSystem_id(String system_id) {
		this.system_id = system_id;
	}
	public String getConfig_id() {
		return config_id;
	}
	public void setConfig_id(String config_id) {
		this.config_id = config_id;
	}
	/**
	 * Returns the held array directly. No copy is made here.
	 */
	public byte[] getAgg_file() {
		return agg_file;
	}
	public void setAgg_file(byte[] agg_file) {
		this.agg_file = agg_file;
	}
	public RecordStatus getRecord_status() {
		return record_status;
	}
	public void setRecord_status(RecordStatus record_status) {
		this.record_status = record_status;
	}
	public LastUpdatedBy getLast_updated_by() {
		return last_updated_by;
	}
	public void setLast_updated_by(LastUpdatedBy last_updated_by) {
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
