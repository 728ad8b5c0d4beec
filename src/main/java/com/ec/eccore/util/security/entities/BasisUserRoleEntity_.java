/*
 * Declares the JPA static metamodel for BasisUserRoleEntity, filled by the persistence provider at
 * startup for use in criteria queries. It carries both the plain id columns role_id, app_id and
 * user_id and the basisRole and basisUser associations. A query can therefore filter on the ids
 * without a join, or navigate through an association to the full role or user.
 */
package com.ec.eccore.util.security.entities;

import java.sql.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(BasisUserRoleEntity.class)
public abstract class BasisUserRoleEntity_ 
{
	public static volatile SingularAttribute<BasisUserRoleEntity, String> record_status;
	/**
	 * valid_from and valid_to are Date attributes, so a check for a day d can be built with
	 * cb.lessThanOrEqualTo(valid_from, d) and cb.greaterThanOrEqualTo(valid_to, d).
	 */
	public static volatile SingularAttribute<BasisUserRoleEntity, Date> valid_from;
	/**
	 * basisRole is typed BasisRoleEntity, so a join through it reaches BasisRoleEntity_ attributes
	 * such as role_name.
	 */
	public static volatile SingularAttribute<BasisUserRoleEntity, BasisRoleEntity> basisRole;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> last_updated_by;
	public static volatile SingularAttribute<BasisUserRoleEntity, Long> rev_no;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> role_id;
	public static volatile SingularAttribute<BasisUserRoleEntity, Date> valid_to;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> text_3;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> text_2;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> text_5;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> text_4;
	public static volatile SingularAttribute<BasisUserRoleEntity, Date> last_updated_date;
	public static volatile SingularAttribute<BasisUserRoleEntity, Long> app_id;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> rev_text;
	public static volatile SingularAttribute<BasisUserRoleEntity, Date> approval_date;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> text_1;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> value_4;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> value_5;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> value_2;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> value_3;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> approval_by;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> rec_id;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> value_1;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> created_by;
	/**
	 * basisUser reaches BasisUserEntity the same way, so the user-to-role path can be joined from
	 * this side in either direction.
	 */
	public static volatile SingularAttribute<BasisUserRoleEntity, BasisUserEntity> basisUser;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> user_id;
	public static volatile SingularAttribute<BasisUserRoleEntity, Date> created_date;
	public static volatile SingularAttribute<BasisUserRoleEntity, String> approval_state;
}
