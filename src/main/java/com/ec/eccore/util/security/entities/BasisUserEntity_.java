/*
 * Declares the JPA static metamodel for BasisUserEntity, whose static fields the persistence
 * provider sets at startup so criteria queries can refer to user attributes with checked types.
 * Four entries are associations: basisApplication to one BasisApplicationEntity, and lists of
 * SystMessAcknowledgeEntity, CtrlPersonalisationEntity and BasisUserRoleEntity. The rest are
 * single String, Long or Date columns. Field order has no effect; only names and types must match
 * the attributes of BasisUserEntity.
 */
package com.ec.eccore.util.security.entities;

import com.ec.eccore.common.model.entities.SystMessAcknowledgeEntity;
import com.ec.eccore.util.personalisation.entities.CtrlPersonalisationEntity;

import java.sql.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(BasisUserEntity.class)
public abstract class BasisUserEntity_ 
{
	public static volatile SingularAttribute<BasisUserEntity, String> pki_user_id;
	public static volatile SingularAttribute<BasisUserEntity, String> password_protect_ind;
	public static volatile SingularAttribute<BasisUserEntity, BasisApplicationEntity> basisApplication;
	/**
	 * List entries can be passed to a root's join to reach child rows; for example, joining
	 * basisUserRoleList and then BasisUserRoleEntity_.basisRole links a user to its roles.
	 */
	public static volatile ListAttribute<BasisUserEntity, SystMessAcknowledgeEntity> systMessAcknowledgeEntityList;
	public static volatile SingularAttribute<BasisUserEntity, String> password_db;
	public static volatile SingularAttribute<BasisUserEntity, String> middle_initial;
	/**
	 * failed_login_attempts is declared as String, so the entity attribute must be a String and
	 * criteria predicates on it take String operands.
	 */
	public static volatile SingularAttribute<BasisUserEntity, String> failed_login_attempts;
	public static volatile SingularAttribute<BasisUserEntity, String> last_updated_by;
	public static volatile SingularAttribute<BasisUserEntity, Long> rev_no;
	/**
	 * text_1 to text_5 and value_1 to value_10 are all String attributes.
	 */
	public static volatile SingularAttribute<BasisUserEntity, String> text_3;
	public static volatile SingularAttribute<BasisUserEntity, String> text_2;
	public static volatile SingularAttribute<BasisUserEntity, String> reference_ind;
	public static volatile SingularAttribute<BasisUserEntity, String> text_5;
	public static volatile SingularAttribute<BasisUserEntity, String> text_4;
	/**
	 * app_id is a Long, the same type as BasisRoleEntity_.app_id, so criteria can compare the two
	 * directly.
	 */
	public static volatile SingularAttribute<BasisUserEntity, Long> app_id;
	public static volatile SingularAttribute<BasisUserEntity, String> rev_text;
	public static volatile SingularAttribute<BasisUserEntity, String> user_group;
	public static volatile SingularAttribute<BasisUserEntity, Date> approval_date;
	public static volatile ListAttribute<BasisUserEntity, CtrlPersonalisationEntity> ctrlPersonalisationEntityList;
	public static volatile SingularAttribute<BasisUserEntity, String> value_8;
	public static volatile SingularAttribute<BasisUserEntity, String> value_9;
	public static volatile SingularAttribute<BasisUserEntity, String> value_6;
	public static volatile SingularAttribute<BasisUserEntity, String> text_1;
	public static volatile SingularAttribute<BasisUserEntity, String> value_7;
	public static volatile SingularAttribute<BasisUserEntity, String> value_4;
	public static volatile SingularAttribute<BasisUserEntity, String> active;
	public static volatile SingularAttribute<BasisUserEntity, String> value_5;
	public static volatile SingularAttribute<BasisUserEntity, String> value_2;
	public static volatile SingularAttribute<BasisUserEntity, String> value_3;
	public static volatile SingularAttribute<BasisUserEntity, String> created_by;
	public static volatile SingularAttribute<BasisUserEntity, String> value_1;
	public static volatile SingularAttribute<BasisUserEntity, String> user_login_id;
	public static volatile ListAttribute<BasisUserEntity, BasisUserRoleEntity> basisUserRoleList;
	public static volatile SingularAttribute<BasisUserEntity, String> user_id;
	public static volatile SingularAttribute<BasisUserEntity, String> phone;
	public static volatile SingularAttribute<BasisUserEntity, String> password_login;
	public static volatile SingularAttribute<BasisUserEntity, String> system_priv;
	public static volatile SingularAttribute<BasisUserEntity, String> record_status;
	public static volatile SingularAttribute<BasisUserEntity, String> title;
	public static volatile SingularAttribute<BasisUserEntity, String> certificate_id;
	public static volatile SingularAttribute<BasisUserEntity, String> surname;
	public static volatile SingularAttribute<BasisUserEntity, String> department;
	public static volatile SingularAttribute<BasisUserEntity, Date> last_updated_date;
	public static volatile SingularAttribute<BasisUserEntity, String> value_10;
	public static volatile SingularAttribute<BasisUserEntity, String> approval_by;
	public static volatile SingularAttribute<BasisUserEntity, String> given_name;
	public static volatile SingularAttribute<BasisUserEntity, String> rec_id;
	public static volatile SingularAttribute<BasisUserEntity, String> email_address;
	/**
	 * password_expiry_date is a java.sql.Date, so criteria can compare it with date expressions
	 * such as cb.currentDate().
	 */
	public static volatile SingularAttribute<BasisUserEntity, Date> password_expiry_date;
	public static volatile SingularAttribute<BasisUserEntity, Date> created_date;
	public static volatile SingularAttribute<BasisUserEntity, String> approval_state;
}
