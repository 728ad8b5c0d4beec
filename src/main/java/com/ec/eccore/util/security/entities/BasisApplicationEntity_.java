/*
 * Static JPA metamodel for BasisApplicationEntity. The provider fills each volatile attribute at
 * startup, and Criteria queries use them to name fields with checked types, for example to filter
 * on app_name without a JPQL string.
 */
package com.ec.eccore.util.security.entities;

import java.sql.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(com.ec.eccore.util.security.entities.BasisApplicationEntity.class)
public abstract class BasisApplicationEntity_ {

	public static volatile SingularAttribute<BasisApplicationEntity, String> rev_text;
	/**
	 * The three ListAttribute fields stand for the one-to-many lists of users, roles and objects,
	 * each joined on APP_ID.
	 */
	public static volatile ListAttribute<BasisApplicationEntity, BasisUserEntity> basisUserList;
	public static volatile SingularAttribute<BasisApplicationEntity, Date> approval_date;
	public static volatile SingularAttribute<BasisApplicationEntity, String> record_status;
	public static volatile SingularAttribute<BasisApplicationEntity, String> approval_by;
	public static volatile SingularAttribute<BasisApplicationEntity, String> rec_id;
	public static volatile SingularAttribute<BasisApplicationEntity, String> created_by;
	public static volatile SingularAttribute<BasisApplicationEntity, String> app_name;
	public static volatile SingularAttribute<BasisApplicationEntity, String> last_updated_by;
	public static volatile SingularAttribute<BasisApplicationEntity, Long> rev_no;
	public static volatile ListAttribute<BasisApplicationEntity, BasisRoleEntity> basisRoleList;
	public static volatile ListAttribute<BasisApplicationEntity, BasisObjectEntity> basisObjectList;
	public static volatile SingularAttribute<BasisApplicationEntity, Date> created_date;
	public static volatile SingularAttribute<BasisApplicationEntity, Date> last_updated_date;
	public static volatile SingularAttribute<BasisApplicationEntity, String> approval_state;
	/**
	 * The key attribute; Criteria filters on it compare against the primary key column APP_ID.
	 */
	public static volatile SingularAttribute<BasisApplicationEntity, Long> app_id;

}
