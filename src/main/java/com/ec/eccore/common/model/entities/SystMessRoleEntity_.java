/*
 * Static metamodel for the message-to-role entity, filled by the provider at startup and used as
 * typed references in Criteria queries over SYST_MESS_ROLE rows.
 */
package com.ec.eccore.common.model.entities;

import com.ec.eccore.util.security.entities.BasisRoleEntity;

import java.sql.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SystMessRoleEntity.class)
public abstract class SystMessRoleEntity_ {

	public static volatile SingularAttribute<SystMessRoleEntity, Long> message_no;
	public static volatile SingularAttribute<SystMessRoleEntity, String> rev_text;
	public static volatile SingularAttribute<SystMessRoleEntity, Date> approval_date;
	public static volatile SingularAttribute<SystMessRoleEntity, String> record_status;
	public static volatile SingularAttribute<SystMessRoleEntity, String> approval_by;
	public static volatile SingularAttribute<SystMessRoleEntity, String> rec_id;
	public static volatile SingularAttribute<SystMessRoleEntity, String> created_by;
	public static volatile SingularAttribute<SystMessRoleEntity, BasisRoleEntity> basisRoleEntity;
	public static volatile SingularAttribute<SystMessRoleEntity, String> last_updated_by;
	public static volatile SingularAttribute<SystMessRoleEntity, Long> rev_no;
	public static volatile SingularAttribute<SystMessRoleEntity, String> role_id;
	/**
	 * Named sysMes after the field rather than the getSystemMessageEntity accessor, so a join to
	 * the message goes through this attribute.
	 */
	public static volatile SingularAttribute<SystMessRoleEntity, SystemMessageEntity> sysMes;
	public static volatile SingularAttribute<SystMessRoleEntity, Date> created_date;
	public static volatile SingularAttribute<SystMessRoleEntity, Date> last_updated_date;
	public static volatile SingularAttribute<SystMessRoleEntity, String> approval_state;
	/**
	 * Together with role_id, app_id carries the values that the basisRoleEntity join reads.
	 */
	public static volatile SingularAttribute<SystMessRoleEntity, Long> app_id;
}
