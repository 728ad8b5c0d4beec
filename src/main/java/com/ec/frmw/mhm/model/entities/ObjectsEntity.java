/*
 * Maps one row of the objects table to fields that the provider reads and writes directly, because
 * @Id sits on a field. Columns take their field names, and record_status is stored by constant
 * name. The accessors only move values in and out; nothing checks dates or codes.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.RecordStatus;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Object row of OBJECTS: object id, code and class, valid from start_date to end_date.
 */
@Entity
@Table(name = "OBJECTS")
@Cacheable(true)
public class ObjectsEntity implements Serializable {

	private static final long serialVersionUID = -1180325577420431245L;

	/**
	 * object_id is the whole key, and with no generator declared, the caller assigns it.
	 */
	@Id
	private String object_id;

	private String code;

	private String class_name;

	/**
	 * Both dates are stored exactly as set, null included; any ordering between them is left to
	 * the code that sets them.
	 */
	private Timestamp start_date;

	private Timestamp end_date;

	@Enumerated(EnumType.STRING)
	private RecordStatus record_status;

	private String created_by;

	private Timestamp created_date;

	/**
	 * Unlike the message entities, last_updated_by is a plain String here, so any text in the
	 * column loads without enum conversion.
	 */
	private String last_updated_by;

	private Timestamp last_updated_date;

	private Integer rev_no;

	private String rev_text;


	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public Timestamp getStart_date() {
		return start_date;
	}

	public void setStart_date(Timestamp start_date) {
		this.start_date = start_date;
	}

	public Timestamp getEnd_date() {
		return end_date;
	}

	public void setEnd_date(Timestamp end_date) {
		this.end_date = end_date;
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

	public Integer getRev_no() {
		return rev_no;
	}

	public void setRev_no(Integer rev_no) {
		this.rev_no = rev_no;
	}

	public String getRev_text() {
		return rev_text;
	}

	public void setRev_text(String rev_text) {
		this.rev_text = rev_text;
	}

}
