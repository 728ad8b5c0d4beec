/*
 * Supplies the JPA static metamodel for MessageFormatEntity, with one field per mapped attribute,
 * filled by name by the provider at startup and null before that. Most fields describe single
 * columns. messageDefinitionEntity instead points to a MessageDefinitionEntity, matching the List
 * of MessageFormatEntity held by MessageDefinitionEntity_, so criteria code can move between
 * formats and definitions in either direction.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.DefaultExtFormatInd;
import com.ec.eccore.enums.FormatCode;
import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MessageFormatEntity.class)
public abstract class MessageFormatEntity_ {
	
	public static volatile SingularAttribute<MessageFormatEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<MessageFormatEntity, String> description;
	public static volatile SingularAttribute<MessageFormatEntity, String> text_10;
	/**
	 * date_1 to date_5, text_1 to text_10 and value_1 to value_5 follow the same numbered pattern
	 * as MessageDistributionEntity_. Each field is typed to this entity, though, so it cannot
	 * serve queries rooted at another entity.
	 */
	public static volatile SingularAttribute<MessageFormatEntity, Timestamp> date_2;
	public static volatile SingularAttribute<MessageFormatEntity, Timestamp> date_1;
	public static volatile SingularAttribute<MessageFormatEntity, Timestamp> date_4;
	public static volatile SingularAttribute<MessageFormatEntity, LastUpdatedBy> last_updated_by;
	public static volatile SingularAttribute<MessageFormatEntity, Timestamp> date_3;
	public static volatile SingularAttribute<MessageFormatEntity, Long> rev_no;
	public static volatile SingularAttribute<MessageFormatEntity, Timestamp> date_5;
	public static volatile SingularAttribute<MessageFormatEntity, String> text_3;
	public static volatile SingularAttribute<MessageFormatEntity, String> text_2;
	public static volatile SingularAttribute<MessageFormatEntity, String> text_5;
	public static volatile SingularAttribute<MessageFormatEntity, String> text_4;
	public static volatile SingularAttribute<MessageFormatEntity, String> text_7;
	public static volatile SingularAttribute<MessageFormatEntity, Timestamp> last_updated_date;
	/**
	 * Together with object_id, this has the same names and types as the fields of MessageFormatPK.
	 */
	public static volatile SingularAttribute<MessageFormatEntity, FormatCode> format_code;
	public static volatile SingularAttribute<MessageFormatEntity, String> text_6;
	public static volatile SingularAttribute<MessageFormatEntity, String> text_9;
	public static volatile SingularAttribute<MessageFormatEntity, String> text_8;
	public static volatile SingularAttribute<MessageFormatEntity, String> rev_text;
	public static volatile SingularAttribute<MessageFormatEntity, Timestamp> approval_date;
	/**
	 * Typed to the DefaultExtFormatInd enum, so predicates need a constant of that enum, whereas
	 * special_case_ind further down is a plain String.
	 */
	public static volatile SingularAttribute<MessageFormatEntity, DefaultExtFormatInd> default_ext_format_ind;
	public static volatile SingularAttribute<MessageFormatEntity, String> text_1;
	public static volatile SingularAttribute<MessageFormatEntity, String> value_4;
	public static volatile SingularAttribute<MessageFormatEntity, String> value_5;
	public static volatile SingularAttribute<MessageFormatEntity, String> value_2;
	public static volatile SingularAttribute<MessageFormatEntity, String> value_3;
	public static volatile SingularAttribute<MessageFormatEntity, String> approval_by;
	public static volatile SingularAttribute<MessageFormatEntity, String> rec_id;
	public static volatile SingularAttribute<MessageFormatEntity, String> object_id;
	public static volatile SingularAttribute<MessageFormatEntity, String> value_1;
	public static volatile SingularAttribute<MessageFormatEntity, String> created_by;
	/**
	 * As a SingularAttribute of an entity type, it is either joined with
	 * root.join(MessageFormatEntity_.messageDefinitionEntity) to reach one definition or compared
	 * directly with a MessageDefinitionEntity instance.
	 */
	public static volatile SingularAttribute<MessageFormatEntity, MessageDefinitionEntity> messageDefinitionEntity;	
	public static volatile SingularAttribute<MessageFormatEntity, String> special_case_ind;
	public static volatile SingularAttribute<MessageFormatEntity, Timestamp> created_date;
	public static volatile SingularAttribute<MessageFormatEntity, String> approval_state;


}
