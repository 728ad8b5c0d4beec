/*
 * Maps T_BASIS_LEVEL with field access and no @Column annotations, so each field name is taken
 * unchanged as its column name; for example, level_name maps to the column level_name. The entity
 * may be kept in the shared cache. The audit fields from record_status to rec_id are plain values
 * with no logic here, and basisAccessList is the inverse side of the level's access rows.
 */
package com.ec.eccore.util.security.entities;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * JPA entity for table T_BASIS_LEVEL: an access level (level_id is the number compared as the
 * access level) and its name.
 */
@Entity
@Table(name = "T_BASIS_LEVEL")
@Cacheable(true)
public class BasisLevelEntity implements Serializable {

	private static final long serialVersionUID = -4213628154035318927L;

	/**
	 * The key has no generation strategy, so the caller must set level_id before persisting a new
	 * level.
	 */
	@Id
	private Long level_id;

	private String level_name;

	private String record_status;
	private String created_by;
	/**
	 * A java.sql.Date field maps as a SQL DATE, so only the date part travels through JDBC for
	 * created_date, last_updated_date and approval_date.
	 */
	private Date created_date;
	private String last_updated_by;
	private Date last_updated_date;
	private Long rev_no;
	private String rev_text;
	private String approval_state;
	private String approval_by;
	private Date approval_date;
	private String rec_id;

	// The access rows granting this level; BasisAccessEntity.basisLevel owns the LEVEL_ID join.
	@OneToMany(mappedBy = "basisLevel")
	private List<BasisAccessEntity> basisAccessList;

	public Long getLevel_id() {
		return level_id;
	}

	public void setLevel_id(Long level_id) {
		this.level_id = level_id;
	}

	public String getLevel_name() {
		return level_name;
	}

	public void setLevel_name(String level_name) {
		this.level_name = level_name;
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

	/**
	 * The list comes back as held, so callers see the managed collection. Adding to or removing
	 * from it writes nothing to the database, because BasisAccessEntity.basisLevel owns the join.
	 */
	public List<BasisAccessEntity> getBasisAccessList() {
		return basisAccessList;
	}

	/**
	 * Replacing the list changes only the in-memory side; no access rows are moved to or from this
	 * level by it.
	 */
	public void setBasisAccessList(List<BasisAccessEntity> basisAccessList) {
		this.basisAccessList = basisAccessList;
	}

}
