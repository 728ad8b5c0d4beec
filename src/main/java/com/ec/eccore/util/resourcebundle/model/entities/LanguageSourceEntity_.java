/*
 * Static JPA metamodel for LanguageSourceEntity, populated by the persistence provider at startup
 * and used to build type-safe Criteria paths such as a join over sourceTarget. Names and types
 * mirror the entity's fields exactly, and Date here means java.sql.Date. Renaming a field in the
 * entity without changing it here breaks that lookup.
 */
package com.ec.eccore.util.resourcebundle.model.entities;

import java.sql.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(LanguageSourceEntity.class)
public abstract class LanguageSourceEntity_ {

	public static volatile SingularAttribute<LanguageSourceEntity, String> rev_text;
	public static volatile SingularAttribute<LanguageSourceEntity, Date> approval_date;
	/**
	 * A ListAttribute matching the List-typed sourceTarget collection, usable for a Criteria join
	 * to LanguageTargetEntity.
	 */
	public static volatile ListAttribute<LanguageSourceEntity, LanguageTargetEntity> sourceTarget;
	public static volatile SingularAttribute<LanguageSourceEntity, String> source_text;
	public static volatile SingularAttribute<LanguageSourceEntity, String> record_status;
	public static volatile SingularAttribute<LanguageSourceEntity, String> approval_by;
	public static volatile SingularAttribute<LanguageSourceEntity, String> rec_id;
	public static volatile SingularAttribute<LanguageSourceEntity, String> created_by;
	public static volatile SingularAttribute<LanguageSourceEntity, String> last_updated_by;
	public static volatile SingularAttribute<LanguageSourceEntity, Long> rev_no;
	/**
	 * Integer, matching the key type of LanguageSourceEntity.
	 */
	public static volatile SingularAttribute<LanguageSourceEntity, Integer> source_id;
	public static volatile SingularAttribute<LanguageSourceEntity, Date> created_date;
	public static volatile SingularAttribute<LanguageSourceEntity, Date> last_updated_date;
	public static volatile SingularAttribute<LanguageSourceEntity, String> approval_state;

}
