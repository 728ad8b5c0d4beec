/*
 * Persistent acknowledgement row whose identity is the pair message_no and user_id, matching
 * SystMessAcknowledgePK by name and type. Each key column is mapped twice: once through the
 * writable @Id field and once through a read-only @ManyToOne link to the message or user entity.
 * Stored key values therefore come only from the id fields, and the links only reflect what is
 * loaded. The remaining fields are unannotated columns named after the fields.
 */
package com.ec.eccore.common.model.entities;

import com.ec.eccore.util.security.entities.BasisUserEntity;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One user's acknowledgement of one system message (SYST_MESS_ACKNOWLEDGE), identified by
 * message_no and user_id.
 */
@Entity
@IdClass(SystMessAcknowledgePK.class)
@Table(name = "SYST_MESS_ACKNOWLEDGE")
@Cacheable(true)
public class SystMessAcknowledgeEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Must keep the type Long and the name message_no of the key class field, or the id class
	 * mapping fails.
	 */
	@Id
	private Long message_no;

	@Id
	private String user_id;

	/**
	 * Audit and approval columns; this class fills none of them.
	 */
	private String record_status;
	private String created_by;
	private Date created_date;
	private String last_updated_by;
	private Date last_updated_date;
	private Long rev_no;
	private String rev_text;
	private String approval_state;
	private String approval_by;
	private Date approval_date;
	private String rec_id;

	/**
	 * Read-only view of the message: MESSAGE_NO is written through message_no.
	 */
	@ManyToOne
	@JoinColumn(name = "MESSAGE_NO", insertable = false, updatable = false, referencedColumnName = "MESSAGE_NO")
	private SystemMessageEntity systemMessageEntity;

	/**
	 * Read-only view of the user: USER_ID is written through user_id.
	 */
	@ManyToOne
	@JoinColumn(name = "USER_ID", insertable = false, updatable = false, referencedColumnName = "USER_ID")
	private BasisUserEntity basisUserEntity;

	public Long getMessage_no() {
		return message_no;
	}

	public void setMessage_no(Long message_no) {
		this.message_no = message_no;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public SystemMessageEntity getSystemMessageEntity() {
		return systemMessageEntity;
	}

	/**
	 * Setting a message here leaves message_no unchanged and does not change which row is stored,
	 * so set message_no to the same number as well.
	 */
	public void setSystemMessageEntity(SystemMessageEntity systemMessageEntity) {
		this.systemMessageEntity = systemMessageEntity;
	}

	public BasisUserEntity getBasisUserEntity() {
		return basisUserEntity;
	}

	/**
	 * The same rule holds for the user: user_id, not this link, decides the USER_ID value that is
	 * written.
	 */
	public void setBasisUserEntity(BasisUserEntity basisUserEntity) {
		this.basisUserEntity = basisUserEntity;
	}

}
