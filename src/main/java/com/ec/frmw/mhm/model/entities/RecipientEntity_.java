/*
 * Static JPA metamodel for RecipientEntity, filled in by the persistence provider at startup.
 * Criteria queries use it to refer, with type checking, to the recipient's delivery columns, the
 * generic text, value, date and reference slots, and the link to the owning outgoing message. The
 * attribute types follow RecipientEntity's field types and differ in places from ObjectsEntity_,
 * which declares rev_no as Integer and last_updated_by as String.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.FormatCode;
import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(RecipientEntity.class)
public abstract class RecipientEntity_ {

	/**
	 * message_no and object_id have the same names and types as the two fields of RecipientPK,
	 * which holds this pair as a single key value.
	 */
	public static volatile SingularAttribute<RecipientEntity, Long> message_no;
	public static volatile SingularAttribute<RecipientEntity, String> delivery_address;
	public static volatile SingularAttribute<RecipientEntity, String> ref_object_5;
	public static volatile SingularAttribute<RecipientEntity, String> ref_object_4;
	public static volatile SingularAttribute<RecipientEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<RecipientEntity, String> delivery_method_2;
	public static volatile SingularAttribute<RecipientEntity, String> text_10;
	public static volatile SingularAttribute<RecipientEntity, Timestamp> date_2;
	public static volatile SingularAttribute<RecipientEntity, String> ref_object_id_1;
	public static volatile SingularAttribute<RecipientEntity, Timestamp> date_1;
	public static volatile SingularAttribute<RecipientEntity, Timestamp> date_4;
	/**
	 * Typed as the LastUpdatedBy enum, unlike the String last_updated_by in ObjectsEntity_, so
	 * Criteria comparisons on it take enum constants rather than text.
	 */
	public static volatile SingularAttribute<RecipientEntity, LastUpdatedBy> last_updated_by;
	public static volatile SingularAttribute<RecipientEntity, Timestamp> date_3;
	public static volatile SingularAttribute<RecipientEntity, String> ref_object_id_2;	
	/**
	 * Long here, while ObjectsEntity_ declares rev_no as Integer, so literals passed to Criteria
	 * predicates on this attribute must be Long values.
	 */
	public static volatile SingularAttribute<RecipientEntity, Long> rev_no;
	public static volatile SingularAttribute<RecipientEntity, Timestamp> date_5;
	public static volatile SingularAttribute<RecipientEntity, String> delivery_method;
	public static volatile SingularAttribute<RecipientEntity, String> delivery_address_2;
	public static volatile SingularAttribute<RecipientEntity, String> text_3;
	public static volatile SingularAttribute<RecipientEntity, String> text_2;
	public static volatile SingularAttribute<RecipientEntity, String> text_5;
	public static volatile SingularAttribute<RecipientEntity, String> text_4;
	public static volatile SingularAttribute<RecipientEntity, String> text_7;
	public static volatile SingularAttribute<RecipientEntity, Timestamp> last_updated_date;
	/**
	 * Enum-typed, so predicates on format_code compare against FormatCode constants rather than
	 * raw strings.
	 */
	public static volatile SingularAttribute<RecipientEntity, FormatCode> format_code;
	public static volatile SingularAttribute<RecipientEntity, String> text_6;
	public static volatile SingularAttribute<RecipientEntity, String> text_9;
	/**
	 * A singular attribute whose target type is MessageOutEntity. Criteria code can join or
	 * navigate from a recipient to its one message entity instead of only comparing message_no.
	 */
	public static volatile SingularAttribute<RecipientEntity, MessageOutEntity> messageOutEntity;
	public static volatile SingularAttribute<RecipientEntity, String> edi_address_code;
	public static volatile SingularAttribute<RecipientEntity, String> text_8;
	public static volatile SingularAttribute<RecipientEntity, String> rev_text;
	public static volatile SingularAttribute<RecipientEntity, Timestamp> approval_date;
	public static volatile SingularAttribute<RecipientEntity, String> comments;
	public static volatile SingularAttribute<RecipientEntity, String> text_1;
	public static volatile SingularAttribute<RecipientEntity, String> value_4;
	public static volatile SingularAttribute<RecipientEntity, String> value_5;
	public static volatile SingularAttribute<RecipientEntity, String> value_2;
	public static volatile SingularAttribute<RecipientEntity, String> value_3;
	public static volatile SingularAttribute<RecipientEntity, String> approval_by;
	public static volatile SingularAttribute<RecipientEntity, String> rec_id;
	public static volatile SingularAttribute<RecipientEntity, String> object_id;
	public static volatile SingularAttribute<RecipientEntity, String> value_1;
	public static volatile SingularAttribute<RecipientEntity, String> created_by;
	public static volatile SingularAttribute<RecipientEntity, String> recipient_type;
	public static volatile SingularAttribute<RecipientEntity, Timestamp> created_date;
	public static volatile SingularAttribute<RecipientEntity, String> ref_object_3;
	public static volatile SingularAttribute<RecipientEntity, String> approval_state;
	
	
	
}
