/*
 * Maps one outgoing message row to an object with one field per column and exposes the recipient
 * rows that point back at it. The @Id sits on a field, so the provider uses field access and takes
 * each column name from its field name; enum columns are stored as constant names. The recipient
 * list is the inverse side of a relation owned by RecipientEntity, so each recipient's link is
 * written through that entity, and this list is filled from the database on load. Only plain
 * accessors follow; no value is checked or derived here.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.AcknowledgeInd;
import com.ec.eccore.enums.FormatCode;
import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;
import com.ec.eccore.enums.TransmitStatus;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Outgoing message in MESSAGE_OUT, keyed by message_no, with its recipients.
 */
@Entity
@Table(name = "MESSAGE_OUT")
@Cacheable(true)
public class MessageOutEntity implements Serializable {

	/**
	 * Fixed so that serialized instances stay compatible across recompiles, as long as the fields
	 * keep compatible types.
	 */
	private static final long serialVersionUID = 4488093046153129517L;

	/**
	 * No generator is declared, so the caller assigns message_no before persist; the provider does
	 * not draw a number for it.
	 */
	@Id
	private Long message_no;

	/**
	 * Held as a plain string, not as a relation, so loading a message loads no related object for
	 * it. The same holds for company_contact_id and edi_address_code.
	 */
	private String object_id;

	private String company_contact_id;

	private String edi_address_code;

	/**
	 * Stored by constant name. Reordering FormatCode constants keeps old rows readable, but
	 * renaming one does not.
	 */
	@Enumerated(EnumType.STRING)
	private FormatCode format_code;

	/**
	 * subject, message and their draft counterparts are four separate columns, and setting one
	 * never touches another.
	 */
	private String subject;

	private String subject_draft;

	private String message;

	private String message_draft;

	/**
	 * status is a raw String, while transmit_status below is an enum, so only the latter is
	 * limited to the names of TransmitStatus.
	 */
	private String status;

	/**
	 * Stored by name. A column value matching no TransmitStatus constant makes loading the row
	 * fail.
	 */
	@Enumerated(EnumType.STRING)
	private TransmitStatus transmit_status;

	/**
	 * Stored by name, like transmit_status; null stays null.
	 */
	@Enumerated(EnumType.STRING)
	private AcknowledgeInd acknowledge_ind;

	/**
	 * Both validity bounds are stored exactly as given. Nothing in this class compares them or
	 * applies them to queries.
	 */
	private Timestamp valid_from_date;

	private Timestamp valid_to_date;

	private String comments;

	private Long revision;

	/**
	 * Generic slots: ten texts, five values kept as String, five dates and five reference ids,
	 * each mapped to the column named after its field.
	 */
	private String text_1;

	private String text_2;

	private String text_3;

	private String text_4;

	private String text_5;

	private String text_6;

	private String text_7;

	private String text_8;

	private String text_9;

	private String text_10;

	private String value_1;

	private String value_2;

	private String value_3;

	private String value_4;

	private String value_5;

	private Timestamp date_1;

	private Timestamp date_2;

	private Timestamp date_3;

	private Timestamp date_4;

	private Timestamp date_5;

	private String ref_object_id_1;

	private String ref_object_id_2;

	private String ref_object_id_3;

	private String ref_object_id_4;

	private String ref_object_id_5;

	/**
	 * Audit, revision and approval columns follow. The enum-typed ones are stored by name and the
	 * rest as given.
	 */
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

	/**
	 * rec_id is a plain column here, not the key; the key is message_no.
	 */
	private String rec_id;

	/**
	 * The recipients of this message; RecipientEntity.messageOutEntity owns the MESSAGE_NO join.
	 */
	@OneToMany(mappedBy = "messageOutEntity")
	private List<RecipientEntity> recipientEntityList;

	/**
	 * Returns null until the caller assigns a number or the entity is loaded.
	 */
	public Long getMessage_no() {
		return message_no;
	}

	/**
	 * JPA does not allow changing the key of a managed entity, so set this only on a new instance.
	 */
	public void setMessage_no(Long message_no) {
		this.message_no = message_no;
	}

	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public String getCompany_contact_id() {
		return company_contact_id;
	}

	public void setCompany_contact_id(String company_contact_id) {
		this.company_contact_id = company_contact_id;
	}

	public String getEdi_address_code() {
		return edi_address_code;
	}

	public void setEdi_address_code(String edi_address_code) {
		this.edi_address_code = edi_address_code;
	}

	public FormatCode getFormat_code() {
		return format_code;
	}

	public void setFormat_code(FormatCode format_code) {
		this.format_code = format_code;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject_draft() {
		return subject_draft;
	}

	public void setSubject_draft(String subject_draft) {
		this.subject_draft = subject_draft;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage_draft() {
		return message_draft;
	}

	public void setMessage_draft(String message_draft) {
		this.message_draft = message_draft;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public TransmitStatus getTransmit_status() {
		return transmit_status;
	}

	/**
	 * Accepts null, which is written as a null column.
	 */
	public void setTransmit_status(TransmitStatus transmit_status) {
		this.transmit_status = transmit_status;
	}

	public AcknowledgeInd getAcknowledge_ind() {
		return acknowledge_ind;
	}

	public void setAcknowledge_ind(AcknowledgeInd acknowledge_ind) {
		this.acknowledge_ind = acknowledge_ind;
	}

	public Timestamp getValid_from_date() {
		return valid_from_date;
	}

	public void setValid_from_date(Timestamp valid_from_date) {
		this.valid_from_date = valid_from_date;
	}

	public Timestamp getValid_to_date() {
		return valid_to_date;
	}

	public void setValid_to_date(Timestamp valid_to_date) {
		this.valid_to_date = valid_to_date;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Long getRevision() {
		return revision;
	}

	/**
	 * Stores the value as given; nothing here raises it when the message changes.
	 */
	public void setRevision(Long revision) {
		this.revision = revision;
	}

	public String getText_1() {
		return text_1;
	}

	public void setText_1(String text_1) {
		this.text_1 = text_1;
	}

	public String getText_2() {
		return text_2;
	}

	public void setText_2(String text_2) {
		this.text_2 = text_2;
	}

	public String getText_3() {
		return text_3;
	}

	public void setText_3(String text_3) {
		this.text_3 = text_3;
	}

	public String getText_4() {
		return text_4;
	}

	public void setText_4(String text_4) {
		this.text_4 = text_4;
	}

	public String getText_5() {
		return text_5;
	}

	public void setText_5(String text_5) {
		this.text_5 = text_5;
	}

	public String getText_6() {
		return text_6;
	}

	public void setText_6(String text_6) {
		this.text_6 = text_6;
	}

	public String getText_7() {
		return text_7;
	}

	public void setText_7(String text_7) {
		this.text_7 = text_7;
	}

	public String getText_8() {
		return text_8;
	}

	public void setText_8(String text_8) {
		this.text_8 = text_8;
	}

	public String getText_9() {
		return text_9;
	}

	public void setText_9(String text_9) {
		this.text_9 = text_9;
	}

	public String getText_10() {
		return text_10;
	}

	public void setText_10(String text_10) {
		this.text_10 = text_10;
	}

	public String getValue_1() {
		return value_1;
	}

	public void setValue_1(String value_1) {
		this.value_1 = value_1;
	}

	public String getValue_2() {
		return value_2;
	}

	public void setValue_2(String value_2) {
		this.value_2 = value_2;
	}

	public String getValue_3() {
		return value_3;
	}

	public void setValue_3(String value_3) {
		this.value_3 = value_3;
	}

	public String getValue_4() {
		return value_4;
	}

	public void setValue_4(String value_4) {
		this.value_4 = value_4;
	}

	public String getValue_5() {
		return value_5;
	}

	public void setValue_5(String value_5) {
		this.value_5 = value_5;
	}

	public Timestamp getDate_1() {
		return date_1;
	}

	public void setDate_1(Timestamp date_1) {
		this.date_1 = date_1;
	}

	public Timestamp getDate_2() {
		return date_2;
	}

	public void setDate_2(Timestamp date_2) {
		this.date_2 = date_2;
	}

	public Timestamp getDate_3() {
		return date_3;
	}

	public void setDate_3(Timestamp date_3) {
		this.date_3 = date_3;
	}

	public Timestamp getDate_4() {
		return date_4;
	}

	public void setDate_4(Timestamp date_4) {
		this.date_4 = date_4;
	}

	public Timestamp getDate_5() {
		return date_5;
	}

	public void setDate_5(Timestamp date_5) {
		this.date_5 = date_5;
	}

	/**
	 * ref_object_id_1 to ref_object_id_5 are independent strings; the class links none of them to
	 * another entity.
	 */
	public String getRef_object_id_1() {
		return ref_object_id_1;
	}

	public void setRef_object_id_1(String ref_object_id_1) {
		this.ref_object_id_1 = ref_object_id_1;
	}

	public String getRef_object_id_2() {
		return ref_object_id_2;
	}

	public void setRef_object_id_2(String ref_object_id_2) {
		this.ref_object_id_2 = ref_object_id_2;
	}

	public String getRef_object_id_3() {
		return ref_object_id_3;
	}

	public void setRef_object_id_3(String ref_object_id_3) {
		this.ref_object_id_3 = ref_object_id_3;
	}

	public String getRef_object_id_4() {
		return ref_object_id_4;
	}

	public void setRef_object_id_4(String ref_object_id_4) {
		this.ref_object_id_4 = ref_object_id_4;
	}

	public String getRef_object_id_5() {
		return ref_object_id_5;
	}

	public void setRef_object_id_5(String ref_object_id_5) {
		this.ref_object_id_5 = ref_object_id_5;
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

	/**
	 * Typed with LastUpdatedBy, so only that enum's constant names can be stored or loaded.
	 */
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

	/**
	 * Like every setter here, it stores the reference only. The row changes when a managed entity
	 * is flushed or a detached one is merged.
	 */
	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public List<RecipientEntity> getRecipientEntityList() {
		return recipientEntityList;
	}

	/**
	 * Replacing or filling this list writes nothing. The MESSAGE_NO link is saved from each
	 * RecipientEntity's messageOutEntity, and with no cascade declared, each recipient is
	 * persisted on its own.
	 */
	public void setRecipientEntityList(List<RecipientEntity> recipientEntityList) {
		this.recipientEntityList = recipientEntityList;
	}

}
