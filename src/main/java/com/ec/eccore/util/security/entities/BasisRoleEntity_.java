/*
 * Holds the JPA static metamodel for BasisRoleEntity: the persistence provider fills each static
 * field at startup, and criteria queries use them to name attributes with checked types instead of
 * strings. Each name and type must match a persistent attribute of BasisRoleEntity, and since that
 * entity uses field access the names follow its fields, which is why the message-role list appears
 * as sList rather than under its getter name.
 */
package com.ec.eccore.util.security.entities;

import com.ec.eccore.common.model.entities.SystMessRoleEntity;

import java.sql.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel (BasisRoleEntity.class)
public abstract class BasisRoleEntity_ 
{
	public static volatile SingularAttribute<BasisRoleEntity, String> rev_text;
	public static volatile SingularAttribute<BasisRoleEntity, Date> approval_date;
	public static volatile SingularAttribute<BasisRoleEntity, String> record_status;
	public static volatile SingularAttribute<BasisRoleEntity, BasisApplicationEntity> basisApplication;
	// ListAttribute marks the three List associations, which criteria queries can pass to join.
	public static volatile ListAttribute<BasisRoleEntity, SystMessRoleEntity> sList;
	public static volatile SingularAttribute<BasisRoleEntity, String> approval_by;
	public static volatile SingularAttribute<BasisRoleEntity, String> rec_id;
	public static volatile SingularAttribute<BasisRoleEntity, String> created_by;
	public static volatile SingularAttribute<BasisRoleEntity, String> role_name;
	public static volatile SingularAttribute<BasisRoleEntity, String> last_updated_by;
	public static volatile SingularAttribute<BasisRoleEntity, Long> rev_no;
	public static volatile ListAttribute<BasisRoleEntity,  BasisUserRoleEntity> basisUserRoleList;
	public static volatile SingularAttribute<BasisRoleEntity, String> role_id;
	public static volatile ListAttribute<BasisRoleEntity, BasisAccessEntity> basisAccessList;
	public static volatile SingularAttribute<BasisRoleEntity, Date> created_date;
	public static volatile SingularAttribute<BasisRoleEntity, Date> last_updated_date;
	public static volatile SingularAttribute<BasisRoleEntity, String> approval_state;
	// role_id and app_id together form the key, so selecting a single role needs predicates on
	// both.
	public static volatile SingularAttribute<BasisRoleEntity, Long> app_id;
}
