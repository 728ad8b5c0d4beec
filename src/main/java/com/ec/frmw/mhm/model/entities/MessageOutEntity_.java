/*
 * Gives the JPA static metamodel for MessageOutEntity, the largest of these classes. Plain columns
 * appear as SingularAttribute fields, and recipientEntityList is a ListAttribute of
 * RecipientEntity. The provider assigns every field by name when the persistence unit starts, and
 * Criteria queries use the fields for typed paths and joins. Only the names and type arguments
 * matter, not the declaration order.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.AcknowledgeInd;
import com.ec.eccore.enums.FormatCode;
import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;
import com.ec.eccore.enums.TransmitStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MessageOutEntity.class)
public abstract class MessageOutEntity_ {
	/**
	 * subject and subject_draft, like message and message_draft, are separate String attributes,
	 * so a predicate on one never checks the value held in the other.
	 */
	public static volatile SingularAttribute<MessageOutEntity, String> subject;
	public static volatile SingularAttribute<MessageOutEntity, String> text_10;
	/**
	 * valid_from_date and valid_to_date are Timestamps, so a validity-window check can pass them
	 * as bounds to cb.between with a Timestamp as the value being tested.
	 */
	public static volatile SingularAttribute<MessageOutEntity, Timestamp> valid_from_date;
	public static volatile SingularAttribute<MessageOutEntity, LastUpdatedBy> last_updated_by;
	/**
	 * rev_no and revision are two distinct Long attributes, and a filter must name whichever one
	 * it means.
	 */
	public static volatile SingularAttribute<MessageOutEntity, Long> rev_no;
	public static volatile SingularAttribute<MessageOutEntity, String> text_3;
	public static volatile SingularAttribute<MessageOutEntity, String> text_2;
	public static volatile SingularAttribute<MessageOutEntity, String> text_5;
	public static volatile SingularAttribute<MessageOutEntity, String> text_4;
	public static volatile SingularAttribute<MessageOutEntity, String> text_7;
	public static volatile SingularAttribute<MessageOutEntity, String> text_6;
	public static volatile SingularAttribute<MessageOutEntity, String> text_9;
	public static volatile SingularAttribute<MessageOutEntity, String> text_8;
	public static volatile SingularAttribute<MessageOutEntity, String> message_draft;
	public static volatile SingularAttribute<MessageOutEntity, String> rev_text;
	public static volatile SingularAttribute<MessageOutEntity, Timestamp> approval_date;
	public static volatile SingularAttribute<MessageOutEntity, String> text_1;
	public static volatile SingularAttribute<MessageOutEntity, String> value_4;
	public static volatile SingularAttribute<MessageOutEntity, String> value_5;
	public static volatile SingularAttribute<MessageOutEntity, String> value_2;
	public static volatile SingularAttribute<MessageOutEntity, String> value_3;
	public static volatile SingularAttribute<MessageOutEntity, String> object_id;
	public static volatile SingularAttribute<MessageOutEntity, String> value_1;
	public static volatile SingularAttribute<MessageOutEntity, String> created_by;
	public static volatile SingularAttribute<MessageOutEntity, Long> revision;
	public static volatile SingularAttribute<MessageOutEntity, String> company_contact_id;
	/**
	 * status is a plain String while transmit_status is typed to the TransmitStatus enum, so
	 * predicates on the two take different kinds of values.
	 */
	public static volatile SingularAttribute<MessageOutEntity, String> status;
	public static volatile SingularAttribute<MessageOutEntity, Long> message_no;
	public static volatile SingularAttribute<MessageOutEntity, RecordStatus> record_status;
	/**
	 * Typed to AcknowledgeInd, so comparisons take a constant of that enum and not a String.
	 */
	public static volatile SingularAttribute<MessageOutEntity, AcknowledgeInd> acknowledge_ind;
	public static volatile SingularAttribute<MessageOutEntity, Timestamp> date_2;
	/**
	 * Named ref_object_id_1 to ref_object_id_5, unlike ref_object_1 to ref_object_5 in
	 * MessageDistributionEntity_, and each metamodel field must keep the spelling used by its own
	 * entity.
	 */
	public static volatile SingularAttribute<MessageOutEntity, String> ref_object_id_1;
	public static volatile SingularAttribute<MessageOutEntity, Timestamp> date_1;
	public static volatile SingularAttribute<MessageOutEntity, Timestamp> date_4;
	public static volatile SingularAttribute<MessageOutEntity, String> ref_object_id_3;
	public static volatile SingularAttribute<MessageOutEntity, Timestamp> date_3;
	public static volatile SingularAttribute<MessageOutEntity, String> ref_object_id_2;
	public static volatile SingularAttribute<MessageOutEntity, String> ref_object_id_5;
	public static volatile SingularAttribute<MessageOutEntity, Timestamp> date_5;
	public static volatile SingularAttribute<MessageOutEntity, String> ref_object_id_4;
	public static volatile SingularAttribute<MessageOutEntity, Timestamp> last_updated_date;
	public static volatile SingularAttribute<MessageOutEntity, FormatCode> format_code;
	public static volatile SingularAttribute<MessageOutEntity, String> edi_address_code;
	public static volatile SingularAttribute<MessageOutEntity, TransmitStatus> transmit_status;
	public static volatile SingularAttribute<MessageOutEntity, String> comments;
	/**
	 * Reached with root.join(MessageOutEntity_.recipientEntityList), which is an inner join by
	 * default, so messages that have no recipients drop out of the result unless JoinType.LEFT is
	 * passed.
	 */
	public static volatile ListAttribute<MessageOutEntity, RecipientEntity> recipientEntityList;
	public static volatile SingularAttribute<MessageOutEntity, String> approval_by;
	public static volatile SingularAttribute<MessageOutEntity, String> message;
	public static volatile SingularAttribute<MessageOutEntity, String> rec_id;
	public static volatile SingularAttribute<MessageOutEntity, Timestamp> valid_to_date;
	public static volatile SingularAttribute<MessageOutEntity, String> subject_draft;
	public static volatile SingularAttribute<MessageOutEntity, Timestamp> created_date;
	public static volatile SingularAttribute<MessageOutEntity, String> approval_state;

}
