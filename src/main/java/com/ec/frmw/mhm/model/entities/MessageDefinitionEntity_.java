/*
 * Declares the JPA static metamodel for MessageDefinitionEntity. When the persistence unit starts,
 * the provider fills each static field with the descriptor of the entity attribute that has the
 * same name. Criteria API queries then use these fields to refer to attributes with checked types.
 * The class is abstract and holds only static state, and its fields stay null until the provider
 * has set them.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MessageDefinitionEntity.class)
public abstract class MessageDefinitionEntity_ {

	/**
	 * volatile makes the provider's assignment of each field visible to any thread that reads it
	 * later.
	 */
	public static volatile SingularAttribute<MessageDefinitionEntity, Timestamp> end_date;
	public static volatile SingularAttribute<MessageDefinitionEntity, String> rev_text;
	public static volatile SingularAttribute<MessageDefinitionEntity, Timestamp> approval_date;
	/**
	 * Unlike the singular fields, a ListAttribute describes a List-valued association, so criteria
	 * code joins through it instead of comparing it to a single value.
	 */
	public static volatile ListAttribute<MessageDefinitionEntity, MessageFormatEntity> messageFormatEntityList;
	public static volatile SingularAttribute<MessageDefinitionEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<MessageDefinitionEntity, String> approval_by;
	public static volatile SingularAttribute<MessageDefinitionEntity, String> rec_id;
	public static volatile SingularAttribute<MessageDefinitionEntity, String> object_id;
	public static volatile SingularAttribute<MessageDefinitionEntity, String> created_by;
	public static volatile SingularAttribute<MessageDefinitionEntity, LastUpdatedBy> last_updated_by;
	public static volatile SingularAttribute<MessageDefinitionEntity, Long> rev_no;
	public static volatile SingularAttribute<MessageDefinitionEntity, String> object_code;
	public static volatile SingularAttribute<MessageDefinitionEntity, Timestamp> created_date;
	public static volatile SingularAttribute<MessageDefinitionEntity, Timestamp> last_updated_date;
	public static volatile SingularAttribute<MessageDefinitionEntity, String> approval_state;
	public static volatile SingularAttribute<MessageDefinitionEntity, Timestamp> start_date;

}
