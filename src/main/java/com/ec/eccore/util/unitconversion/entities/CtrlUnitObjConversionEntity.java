/*
 * JPA entity for one row of CTRL_UNIT_OBJ_CONVERSION, a conversion record tied to a single object.
 * Its key has four parts: from_unit, to_unit, object_id and daytime, mirrored by the id class
 * CtrlUnitObjConversionPK. Beyond the key, the row holds class_name, three BigDecimal numbers,
 * user-exit columns and the audit, revision and approval columns, each exposed by a plain getter
 * and setter. A read-only many-to-one resolves from_unit to its CtrlUnitEntity row, and the entity
 * is marked for the shared cache.
 */
package com.ec.eccore.util.unitconversion.entities;

import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@IdClass(CtrlUnitObjConversionPK.class)
@Table(name="CTRL_UNIT_OBJ_CONVERSION")
@Cacheable(true)
public class CtrlUnitObjConversionEntity implements Serializable {

	/**
	 * Fixed so that serialized or cached copies keep deserializing; a new value makes older copies
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -8138287960191924908L;
	
	@Id
	private String from_unit;
	@Id
	private String to_unit;
	/**
	 * object_id is part of the key, so the same from/to pair and timestamp can hold a separate row
	 * for each object.
	 */
	@Id
	private String object_id;
	@Id
	private Timestamp daytime;	
	/**
	 * Not part of the key, so two rows that differ only in class_name collide on the key.
	 */
	private String class_name;
	/**
	 * Exact decimals; use compareTo for value checks, because BigDecimal.equals also compares
	 * scale.
	 */
	private BigDecimal mult_fact;
	private BigDecimal add_numb;
	private BigDecimal precision;
	private String user_exit;
	private String use_ue; 	
	/**
	 * Persisted as the enum constant's name, so renaming a RecordStatus constant breaks reading
	 * rows already stored.
	 */
	@Enumerated(EnumType.STRING)
	private RecordStatus record_status;
	private String created_by;	
	private Timestamp created_date;
	@Enumerated(EnumType.STRING)
	private LastUpdatedBy last_updated_by;	
	private Timestamp last_updated_date;
	/**
	 * A wrapper type, so a NULL revision column loads as null.
	 */
	private Long rev_no;
	private String rev_text;
	private String approval_state;
	private String approval_by;
	private Timestamp approval_date;
	private String rec_id;
		
	/**
	 * Shares the FROM_UNIT column with the from_unit key field; insertable=false and
	 * updatable=false leave from_unit as the only mapping that writes it, and JPA's default eager
	 * fetch loads the unit with each row.
	 */
	@ManyToOne
	@JoinColumn(name="FROM_UNIT", referencedColumnName="UNIT", insertable=false, updatable=false)
	private CtrlUnitEntity ctrlUnitEntity;
	
	public String getFrom_unit() {
		return from_unit;
	}
	public void setFrom_unit(String from_unit) {
		this.from_unit = from_unit;
	}
	public String getTo_unit() {
		return to_unit;
	}
	public void setTo_unit(String to_unit) {
		this.to_unit = to_unit;
	}
	public String getObject_id() {
		return object_id;
	}
	/**
	 * Key setters suit new instances only; JPA does not support changing the key of an entity it
	 * already manages.
	 */
	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}
	public Timestamp getDaytime() {
		return daytime;
	}
	public void setDaytime(Timestamp daytime) {
		this.daytime = daytime;
	}
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public BigDecimal getMult_fact() {
		return mult_fact;
	}
	public void setMult_fact(BigDecimal mult_fact) {
		this.mult_fact = mult_fact;
	}
	public BigDecimal getAdd_numb() {
		return add_numb;
	}
	public void setAdd_numb(BigDecimal add_numb) {
		this.add_numb = add_numb;
	}
	public BigDecimal getPrecision() {
		return precision;
	}
	public void setPrecision(BigDecimal precision) {
		this.precision = precision;
	}
	public String getUser_exit() {
		return user_exit;
	}
	public void setUser_exit(String user_exit) {
		this.user_exit = user_exit;
	}
	public String getUse_ue() {
		return use_ue;
	}
	public void setUse_ue(String use_ue) {
		this.use_ue = use_ue;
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
	public CtrlUnitEntity getCtrlUnitEntity() {
		return ctrlUnitEntity;
	}
	/**
	 * Changing this reference alone does not change the stored FROM_UNIT, which always comes from
	 * from_unit.
	 */
	public void setCtrlUnitEntity(CtrlUnitEntity ctrlUnitEntity) {
		this.ctrlUnitEntity = ctrlUnitEntity;
	}
	
}
