/*
 * Static JPA metamodel for BasisAccessEntity, filled by the provider at startup and used by
 * Criteria queries as type-checked attribute paths. Every field is null until the persistence unit
 * is initialized.
 */
package com.ec.eccore.util.security.entities;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(com.ec.eccore.util.security.entities.BasisAccessEntity.class)
public abstract class BasisAccessEntity_ {

	public static volatile SingularAttribute<BasisAccessEntity, String> role_id;
	public static volatile SingularAttribute<BasisAccessEntity, BasisObjectEntity> basisObject;
	public static volatile SingularAttribute<BasisAccessEntity, Long> level_id;
	public static volatile SingularAttribute<BasisAccessEntity, String> record_status_level;
	/**
	 * A ListAttribute because the mapped field is a List of partitions; the other relations are
	 * single-valued.
	 */
	public static volatile ListAttribute<BasisAccessEntity, BasisObjectPartitionEntity> basisObjectPartition;
	public static volatile SingularAttribute<BasisAccessEntity, BasisLevelEntity> basisLevel;
	/**
	 * Keeps the lowercase basisrole spelling of the entity field, since attribute names must match
	 * exactly.
	 */
	public static volatile SingularAttribute<BasisAccessEntity, BasisRoleEntity> basisrole;
	public static volatile SingularAttribute<BasisAccessEntity, Long> t_basis_access_id;
	public static volatile SingularAttribute<BasisAccessEntity, Long> app_id;
	public static volatile SingularAttribute<BasisAccessEntity, Long> object_id;
	public static volatile SingularAttribute<BasisAccessEntity, String> class_name;

}
