/*
 * Maps one format row, identified by an owning definition id plus a FormatCode, and links it back
 * to that definition. The @Id annotations sit on fields, so the provider works on fields and
 * builds the key object from the two @Id fields. Lookups by key therefore pass a MessageFormatPK
 * holding the same object_id and FormatCode. Enum columns are stored as constant names, and every
 * other column takes its field's name. Apart from the definition link, the class only carries
 * values in and out of the row.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.DefaultExtFormatInd;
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
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Format of a message definition in MESSAGE_FORMAT, keyed by the definition's object_id and the format
 * code through MessageFormatPK.
 */
@Entity
@Table(name = "MESSAGE_FORMAT")
@IdClass(MessageFormatPK.class)
@Cacheable(true)
public class MessageFormatEntity implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after recompiling, as long as the fields
	 * remain compatible.
	 */
	private static final long serialVersionUID = -6790126151387760548L;

	@Id
	private String object_id;

	/**
	 * The format code is part of the key and is stored as the constant name. Two rows for the same
	 * definition and the same FormatCode would share one entity identity.
	 */
	@Id
	@Enumerated(EnumType.STRING)
	private FormatCode format_code;

	private String description;

	/**
	 * Kept as a raw String rather than an enum, so any text in the column loads without
	 * conversion.
	 */
	private String special_case_ind;

	/**
	 * Stored by constant name. A column value that names no DefaultExtFormatInd constant makes
	 * loading the row fail.
	 */
	@Enumerated(EnumType.STRING)
	private DefaultExtFormatInd default_ext_format_ind;

	/**
	 * Generic text, value and date slots with no mapping of their own; each maps to the column
	 * named after its field.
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
	 * Owning definition; OBJECT_ID is written through object_id, so the relation only reads it.
	 */
	@ManyToOne
	@JoinColumn(name = "OBJECT_ID", insertable = false, updatable = false, referencedColumnName = "OBJECT_ID")
	private MessageDefinitionEntity messageDefinitionEntity;

	/**
	 * Returns the definition id even when messageDefinitionEntity has not been loaded.
	 */
	public String getObject_id() {
		return object_id;
	}

	/**
	 * Part of the key, and JPA does not allow changing a managed entity's key, so set it only on a
	 * new instance. The same value feeds the OBJECT_ID join to the definition.
	 */
	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public FormatCode getFormat_code() {
		return format_code;
	}

	public void setFormat_code(FormatCode format_code) {
		this.format_code = format_code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSpecial_case_ind() {
		return special_case_ind;
	}

	public void setSpecial_case_ind(String special_case_ind) {
		this.special_case_ind = special_case_ind;
	}

	public DefaultExtFormatInd getDefault_ext_format_ind() {
		return default_ext_format_ind;
	}

	/**
	 * Accepts null, which is written as a null column.
	 */
	public void setDefault_ext_format_ind(DefaultExtFormatInd default_ext_format_ind) {
		this.default_ext_format_ind = default_ext_format_ind;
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

	/**
	 * The last plain setter. As with the rest, the value reaches the row only when a managed
	 * entity is flushed or a detached one is merged.
	 */
	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public MessageDefinitionEntity getMessageDefinitionEntity() {
		return messageDefinitionEntity;
	}

	/**
	 * Changes only the in-memory link, because OBJECT_ID keeps the value of object_id. To move a
	 * format to another definition, set object_id as well. Keep the two in step, or the loaded
	 * link and the stored key will disagree until reload.
	 */
	public void setMessageDefinitionEntity(MessageDefinitionEntity messageDefinitionEntity) {
		this.messageDefinitionEntity = messageDefinitionEntity;
	}

}
