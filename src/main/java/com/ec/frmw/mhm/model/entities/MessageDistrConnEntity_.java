/*
 * Holds the JPA static metamodel for MessageDistrConnEntity, so Criteria queries can name its
 * columns as typed attributes. For example,
 * cb.equal(root.get(MessageDistrConnEntity_.distribution_set_code), code) only compiles if code is
 * a String. The provider fills each field by name at startup, and each type argument must match
 * the type of the entity field.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.FormatCode;
import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MessageDistrConnEntity.class)
public abstract class MessageDistrConnEntity_ {

	public static volatile SingularAttribute<MessageDistrConnEntity, String> rev_text;
	public static volatile SingularAttribute<MessageDistrConnEntity, Timestamp> approval_date;
	public static volatile SingularAttribute<MessageDistrConnEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<MessageDistrConnEntity, String> description;
	public static volatile SingularAttribute<MessageDistrConnEntity, String> approval_by;
	public static volatile SingularAttribute<MessageDistrConnEntity, String> rec_id;
	public static volatile SingularAttribute<MessageDistrConnEntity, String> created_by;
	/**
	 * Together with message_distribution_no, this forms the entity's composite key, yet the
	 * metamodel lists both as ordinary singular attributes.
	 */
	public static volatile SingularAttribute<MessageDistrConnEntity, String> distribution_set_code;
	public static volatile SingularAttribute<MessageDistrConnEntity, LastUpdatedBy> last_updated_by;
	public static volatile SingularAttribute<MessageDistrConnEntity, Long> rev_no;
	public static volatile SingularAttribute<MessageDistrConnEntity, Timestamp> created_date;
	public static volatile SingularAttribute<MessageDistrConnEntity, Timestamp> last_updated_date;
	public static volatile SingularAttribute<MessageDistrConnEntity, String> approval_state;
	public static volatile SingularAttribute<MessageDistrConnEntity, FormatCode> format_code;
	public static volatile SingularAttribute<MessageDistrConnEntity, Long> message_distribution_no;

}
