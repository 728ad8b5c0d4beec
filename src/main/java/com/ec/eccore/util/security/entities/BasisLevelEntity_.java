/*
 * Static JPA metamodel for BasisLevelEntity. It lists the level's id and name, the same audit and
 * approval attributes as the application entity, and a list of BasisAccessEntity rows. The
 * provider fills these attributes at startup for type-checked Criteria queries.
 */
package com.ec.eccore.util.security.entities;

import java.sql.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(com.ec.eccore.util.security.entities.BasisLevelEntity.class)
public abstract class BasisLevelEntity_ {

	public static volatile SingularAttribute<BasisLevelEntity, String> rev_text;
	public static volatile SingularAttribute<BasisLevelEntity, Date> approval_date;
	public static volatile SingularAttribute<BasisLevelEntity, String> record_status;
	/**
	 * Typed Long, matching BasisAccessEntity.level_id, so Criteria comparisons between the two
	 * need no conversion.
	 */
	public static volatile SingularAttribute<BasisLevelEntity, Long> level_id;
	public static volatile SingularAttribute<BasisLevelEntity, String> approval_by;
	public static volatile SingularAttribute<BasisLevelEntity, String> rec_id;
	public static volatile SingularAttribute<BasisLevelEntity, String> created_by;
	public static volatile SingularAttribute<BasisLevelEntity, String> last_updated_by;
	public static volatile SingularAttribute<BasisLevelEntity, String> level_name;
	public static volatile SingularAttribute<BasisLevelEntity, Long> rev_no;
	/**
	 * A list attribute over BasisAccessEntity, whose own basisLevel relation joins back to a level
	 * through LEVEL_ID.
	 */
	public static volatile ListAttribute<BasisLevelEntity, BasisAccessEntity> basisAccessList;
	public static volatile SingularAttribute<BasisLevelEntity, Date> created_date;
	public static volatile SingularAttribute<BasisLevelEntity, Date> last_updated_date;
	public static volatile SingularAttribute<BasisLevelEntity, String> approval_state;

}
