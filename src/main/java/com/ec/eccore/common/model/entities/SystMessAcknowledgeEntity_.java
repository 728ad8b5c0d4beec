/*
 * Static JPA metamodel for the acknowledgement entity. The persistence provider fills each static
 * attribute when the persistence unit starts, and Criteria queries use the attributes as typed
 * references to the entity's properties. Each name and type must match the mapped field, or path
 * lookups fail.
 */
package com.ec.eccore.common.model.entities;

import com.ec.eccore.util.security.entities.BasisUserEntity;

import java.sql.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The attributes stay null until the provider has initialized the metamodel, so code that reads
 * them before startup gets null paths.
 */
@StaticMetamodel(SystMessAcknowledgeEntity.class)
public abstract class SystMessAcknowledgeEntity_ {

	public static volatile SingularAttribute<SystMessAcknowledgeEntity, Long> message_no;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, String> rev_text;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, Date> approval_date;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, String> record_status;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, SystemMessageEntity> systemMessageEntity;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, String> approval_by;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, String> rec_id;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, String> created_by;
	/**
	 * systemMessageEntity and basisUserEntity are association attributes: a Criteria join from an
	 * acknowledgement to its message or user row goes through these, while message_no and user_id
	 * are plain column values.
	 */
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, BasisUserEntity> basisUserEntity;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, String> last_updated_by;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, Long> rev_no;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, String> user_id;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, Date> created_date;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, Date> last_updated_date;
	public static volatile SingularAttribute<SystMessAcknowledgeEntity, String> approval_state;

}
