/*
 * Maps one MESSAGE_DEFINITION row, keyed by object_id, with an object code, a start and end date,
 * the common audit and approval columns, and the MessageFormatEntity rows that refer back to it.
 * The definition is the inverse side of that one-to-many link. Each MessageFormatEntity holds the
 * reference in a field named messageDefinitionEntity. That field, not this list, decides which
 * format rows belong to the definition when changes are written.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "MESSAGE_DEFINITION")
@Cacheable(true)
public class MessageDefinitionEntity implements Serializable {

	private static final long serialVersionUID = -2718955017751198148L;
	
	/**
	 * object_id is a String key with no generation strategy, so it must be set before the entity
	 * is persisted.
	 */
	@Id
    private String object_id;

    private String object_code;

    /**
     * start_date and end_date are stored as given; no code here relates them or checks that one
     * precedes the other.
     */
    private Timestamp start_date;

    private Timestamp end_date;

    @Enumerated(EnumType.STRING)
    private RecordStatus record_status;

    private String created_by;

    private Timestamp created_date;

    @Enumerated(EnumType.STRING)
    private LastUpdatedBy last_updated_by;

    private Timestamp last_updated_date;

    private Long rev_no;

    private String rev_text;

    private String approval_state;

    private String approval_by;

    private Timestamp approval_date;

    private String rec_id;
    
    /**
     * mappedBy makes MessageFormatEntity.messageDefinitionEntity the owning side, so adding a
     * format to this list without setting that field writes no link; orphanRemoval = true deletes
     * a format removed from the list at flush, and with no fetch type given the JPA default of
     * lazy loading applies.
     */
    @OneToMany(orphanRemoval = true,
               mappedBy = "messageDefinitionEntity")
    @PrimaryKeyJoinColumn(name = "OBJECT_ID", referencedColumnName = "OBJECT_ID")
    private List<MessageFormatEntity> messageFormatEntityList;


	public String getObject_id() {
		return object_id;
	}


	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}


	public String getObject_code() {
		return object_code;
	}


	public void setObject_code(String object_code) {
		this.object_code = object_code;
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


	/**
	 * Returns null on a new instance until a list is set, since the field has no initializer; a
	 * loaded entity gets the provider's collection, whose contents load on first access while the
	 * persistence context is open.
	 */
	public List<MessageFormatEntity> getMessageFormatEntityList() {
		return messageFormatEntityList;
	}


	public void setMessageFormatEntityList(List<MessageFormatEntity> messageFormatEntityList) {
		this.messageFormatEntityList = messageFormatEntityList;
	}

}
