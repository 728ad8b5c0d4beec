/*
 * Static metamodel for the system message entity, filled by the provider at startup. Criteria
 * queries reference the message's columns through these typed attributes and reach child rows
 * through the two list attributes.
 */
package com.ec.eccore.common.model.entities;

import java.sql.Timestamp;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SystemMessageEntity.class)
public abstract class SystemMessageEntity_ {

	public static volatile SingularAttribute<SystemMessageEntity, Long> message_no;
	public static volatile SingularAttribute<SystemMessageEntity, String> rev_text;
	public static volatile SingularAttribute<SystemMessageEntity, Timestamp> approval_date;
	public static volatile SingularAttribute<SystemMessageEntity, String> record_status;
	/**
	 * The ListAttribute entries are collection paths. Joining on one yields a result row per
	 * child, so a message with three acknowledgements appears three times unless the query is made
	 * distinct.
	 */
	public static volatile ListAttribute<SystemMessageEntity, SystMessAcknowledgeEntity> systMessAcknowledgeEntityList;
	/**
	 * Named sList after the field, so a join from a message to its role links goes through this
	 * attribute rather than a name built from getSystMessRoleEntityList.
	 */
	public static volatile ListAttribute<SystemMessageEntity, SystMessRoleEntity> sList;
	public static volatile SingularAttribute<SystemMessageEntity, String> message_type;
	public static volatile SingularAttribute<SystemMessageEntity, String> approval_by;
	public static volatile SingularAttribute<SystemMessageEntity, String> message;
	public static volatile SingularAttribute<SystemMessageEntity, String> priority;
	public static volatile SingularAttribute<SystemMessageEntity, String> rec_id;
	public static volatile SingularAttribute<SystemMessageEntity, String> message_subject;
	public static volatile SingularAttribute<SystemMessageEntity, String> last_updated_by;
	public static volatile SingularAttribute<SystemMessageEntity, Timestamp> expire_date;
	public static volatile SingularAttribute<SystemMessageEntity, Long> rev_no;
	public static volatile SingularAttribute<SystemMessageEntity, Timestamp> post_date;
	public static volatile SingularAttribute<SystemMessageEntity, Timestamp> last_updated_date;
	public static volatile SingularAttribute<SystemMessageEntity, String> approval_state;
}
