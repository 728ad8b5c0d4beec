/*
 * Maps one row of OBJECT_ATTR_EDITABLE. It has a four-part key of class_name, attribute_name,
 * object_id and daytime, held through the @IdClass composite key. It has the same fields as
 * ClassAttrEditableEntity plus object_id, so each row is tied to one object id as well as to one
 * class and attribute name. The class only stores values; each field maps by default to a column
 * of the same name, and the entity is marked cacheable.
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
@Table(name="OBJECT_ATTR_EDITABLE")
@Cacheable(true)
@IdClass(ObjectAttrEditableEntityPK.class)
public class ObjectAttrEditableEntity implements Serializable {

	/**
	 * Explicit value so serialized instances stay compatible after fields are added.
	 */
	private static final long serialVersionUID = 2561572371882549211L;

	@Id
	private String class_name;

	@Id
	private String attribute_name;

	/**
	 * object_id is a String key part; two rows that differ only in object_id are distinct
	 * entities.
	 */
	@Id
	private String object_id;

	@Id
	private Date   daytime;

	/**
	 * Outside the key, so end_date can be updated on a managed entity without changing its
	 * identity.
	 */
	private Date   end_date;

	private String not_editable_ind;
	private String record_status;
	private String created_by;
	private Date   created_date;
	private String last_updated_by;
	private Date   last_updated_date;
	/**
	 * Boxed Long; it is null when unset, so unboxing it needs a null check first.
	 */
	private Long   rev_no;
	private String rev_text;
	private String approval_state;
	private String approval_by;
	private Date   approval_date;
	private String rec_id;

	/**
	 * No-argument constructor that JPA uses to create instances when it loads rows.
	 */
	public ObjectAttrEditableEntity() {
	}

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

	/**
	 * Set key fields only before persist; JPA forbids changing the key of a managed entity.
	 */
	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public Date getDaytime() {
		return daytime;
	}

	/**
	 * daytime is a java.sql.Date key part, and the setter stores the reference. Mutating that Date
	 * object afterwards changes the key this entity holds.
	 */
	public void setDaytime(Date daytime) {
		this.daytime = daytime;
	}

	public Date getEnd_date() {
		return end_date;
	}

	public void setEnd_date(Date end_date) {
		this.end_date = end_date;
	}

	public String getNot_editable_ind() {
		return not_editable_ind;
	}

	public void setNot_editable_ind(String not_editable_ind) {
		this.not_editable_ind = not_editable_ind;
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

	/**
	 * rec_id is a plain column here, not part of the key, so this class does nothing to stop two
	 * rows sharing one value.
	 */
	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

}
