/*
 * Maps one row of DV_RECIPIENT, keyed by message_no alone. The row holds a recipient's company and
 * EDI address, two delivery method and address pairs, a format code, a class name, an object id
 * and object code, and the common audit and approval columns. Each accessor reads or writes its
 * field directly with no checks. Any consistency between related fields therefore rests with the
 * callers that fill the entity before it is persisted.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.FormatCode;
import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "DV_RECIPIENT")
@Cacheable(true)
public class DvRecipientEntity implements Serializable {

	private static final long serialVersionUID = 2282860591267574342L;
	
	@Id
    private Long message_no;

    private String class_name;

    private String object_id;
    
    private String object_code;
    
    private String company_id;

    private String edi_address;

    /**
     * recipient_type is a free string here, not an enum, so any value a caller sets is stored as
     * is.
     */
    private String recipient_type;

    private String edi_sub_address;

    /**
     * delivery_method/delivery_address and delivery_method_2/delivery_address_2 are independent
     * columns; nothing here requires the second pair to be filled or either pair to be complete.
     */
    private String delivery_method;

    private String delivery_address;

    private String delivery_method_2;

    private String delivery_address_2;

    /**
     * Format code, record status and last_updated_by are stored by constant name, so renaming an
     * enum constant affects rows already stored.
     */
    @Enumerated(EnumType.STRING)
    private FormatCode format_code;

    @Enumerated(EnumType.STRING)
    private RecordStatus record_status;

    private String created_by;

    /**
     * Timestamp is mutable and the accessors hand back the stored instance itself, so a caller
     * that changes a returned Timestamp changes this entity's state.
     */
    private Timestamp created_date;

    @Enumerated(EnumType.STRING)
    private LastUpdatedBy last_updated_by;

    private Timestamp last_updated_date;

    /**
     * rev_no is a Long wrapper and is null on a freshly constructed instance; unboxing getRev_no()
     * into a long then throws NullPointerException.
     */
    private Long rev_no;

    private String rev_text;

    private String approval_state;

    private String approval_by;

    private Timestamp approval_date;

    private String rec_id;


	public Long getMessage_no() {
		return message_no;
	}


	public void setMessage_no(Long message_no) {
		this.message_no = message_no;
	}


	public String getClass_name() {
		return class_name;
	}


	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}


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


	public String getCompany_id() {
		return company_id;
	}


	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}


	public String getEdi_address() {
		return edi_address;
	}


	public void setEdi_address(String edi_address) {
		this.edi_address = edi_address;
	}


	public String getRecipient_type() {
		return recipient_type;
	}


	public void setRecipient_type(String recipient_type) {
		this.recipient_type = recipient_type;
	}


	public String getEdi_sub_address() {
		return edi_sub_address;
	}


	public void setEdi_sub_address(String edi_sub_address) {
		this.edi_sub_address = edi_sub_address;
	}


	public String getDelivery_method() {
		return delivery_method;
	}


	public void setDelivery_method(String delivery_method) {
		this.delivery_method = delivery_method;
	}


	public String getDelivery_address() {
		return delivery_address;
	}


	public void setDelivery_address(String delivery_address) {
		this.delivery_address = delivery_address;
	}


	public String getDelivery_method_2() {
		return delivery_method_2;
	}


	public void setDelivery_method_2(String delivery_method_2) {
		this.delivery_method_2 = delivery_method_2;
	}


	public String getDelivery_address_2() {
		return delivery_address_2;
	}


	public void setDelivery_address_2(String delivery_address_2) {
		this.delivery_address_2 = delivery_address_2;
	}


	public FormatCode getFormat_code() {
		return format_code;
	}


	public void setFormat_code(FormatCode format_code) {
		this.format_code = format_code;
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


	/**
	 * rec_id is an ordinary column on this entity; the key is message_no.
	 */
	public String getRec_id() {
		return rec_id;
	}


	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

}
