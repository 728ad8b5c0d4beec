/*
 * Holds one attachment, keyed by attachment_no: its binary content, its file name, the number of
 * the message it belongs to, and the usual audit and approval columns. Accessors pass values
 * straight through. The link to a message is only the message_no value, with no relationship
 * mapping that loads or checks that message.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Lob;

public class MessageAttachmentEntity implements Serializable {

	private static final long serialVersionUID = -3483709547573660234L;
	
	
	@Id
	private Long attachment_no;
	
	/**
	 * message_no is a plain number; several attachments may share it, and nothing here checks that
	 * a message with that number exists.
	 */
	private Long message_no;
	
	@Lob 
	private byte[] attachment;
	
    private String file_name;

    @Enumerated(EnumType.STRING)
    private RecordStatus record_status;

    private String created_by;

    private Timestamp created_date;

    @Enumerated(EnumType.STRING)
    private LastUpdatedBy last_updated_by;

    private Timestamp last_updated_date;

    private Long rev_no;

    private String rev_text;

    private String approval_by;

    private Timestamp approval_date;

    private String approval_state;

    private String rec_id;


	public Long getAttachment_no() {
		return attachment_no;
	}


	public void setAttachment_no(Long attachment_no) {
		this.attachment_no = attachment_no;
	}


	public Long getMessage_no() {
		return message_no;
	}


	public void setMessage_no(Long message_no) {
		this.message_no = message_no;
	}


	/**
	 * Returns the stored array itself, not a copy, so writing into it changes this object's
	 * content; setAttachment likewise keeps the caller's array.
	 */
	public byte[] getAttachment() {
		return attachment;
	}


	public void setAttachment(byte[] attachment) {
		this.attachment = attachment;
	}


	public String getFile_name() {
		return file_name;
	}


	public void setFile_name(String file_name) {
		this.file_name = file_name;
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

    
}
