/*
 * Maps one row of SYST_MESS_ROLE, linking a system message to a role, keyed on message number plus
 * role id through SystMessRolePK. The key and app_id columns are written through plain fields, and
 * the two ManyToOne links reuse those same columns read-only. The provider therefore resolves the
 * linked message and role from whatever values the plain fields hold. The class is marked for the
 * shared second-level cache.
 */
package com.ec.eccore.common.model.entities;

import com.ec.eccore.util.security.entities.BasisRoleEntity;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@IdClass(SystMessRolePK.class)
@Table(name = "SYST_MESS_ROLE")
@Cacheable(true)
public class SystMessRoleEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both Id fields must have the same names and types as the fields of SystMessRolePK, because
	 * IdClass matches them by name; renaming either side breaks the key mapping.
	 */
	@Id
	private Long message_no;

	@Id
	private String role_id;

	/**
	 * app_id is not part of the key, yet it is the second column of the join to BasisRoleEntity,
	 * so the linked role depends on both role_id and app_id.
	 */
	private Long app_id;
	private String record_status;
	private String created_by;
	private Date created_date;
	private String last_updated_by;
	private Date last_updated_date;
	private Long rev_no;
	private String rev_text;
	private String approval_by;
	private Date approval_date;
	private String approval_state;
	private String rec_id;

	/**
	 * Read-only join on the MESSAGE_NO key column. The column is written from message_no, so
	 * setting sysMes alone never changes which message the row belongs to.
	 */
	@ManyToOne
	@JoinColumn(name = "MESSAGE_NO", insertable = false, updatable = false, referencedColumnName = "MESSAGE_NO")
	private SystemMessageEntity sysMes;

	/**
	 * Both join columns are read-only; to point the row at another role, change role_id and app_id
	 * rather than this reference.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "ROLE_ID", insertable = false, updatable = false, referencedColumnName = "ROLE_ID"),
			@JoinColumn(name = "APP_ID", insertable = false, updatable = false, referencedColumnName = "APP_ID") })
	private BasisRoleEntity basisRoleEntity;

	public Long getMessage_no() {
		return message_no;
	}

	public void setMessage_no(Long message_no) {
		this.message_no = message_no;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public Long getApp_id() {
		return app_id;
	}

	public void setApp_id(Long app_id) {
		this.app_id = app_id;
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

	public String getApproval_state() {
		return approval_state;
	}

	public void setApproval_state(String approval_state) {
		this.approval_state = approval_state;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	/**
	 * The accessor name differs from the field name. With field access the mapped attribute is
	 * still sysMes, and that is the name Criteria and JPQL paths must use.
	 */
	public SystemMessageEntity getSystemMessageEntity() {
		return sysMes;
	}

	/**
	 * Only replaces the in-memory reference and leaves message_no as it is; keep the two in step,
	 * or the object link disagrees with what is stored.
	 */
	public void setSystemMessageEntity(SystemMessageEntity systemMessageEntity) {
		this.sysMes = systemMessageEntity;
	}

	public BasisRoleEntity getBasisRoleEntity() {
		return basisRoleEntity;
	}

	public void setBasisRoleEntity(BasisRoleEntity basisRoleEntity) {
		this.basisRoleEntity = basisRoleEntity;
	}

}
