/*
 * Static JPA metamodel for ClassRelationEntity, used to build type-checked Criteria queries. There
 * is one attribute for each persistent field, with the same name and Java type. The persistence
 * provider fills these static fields when the persistence unit starts, and they stay null until
 * then. The names must track the entity's fields, or queries built from them fail.
 */
package com.ec.eccommon.dao.model.ejb.tree.entities;

import java.sql.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Links this metamodel to ClassRelationEntity, so the provider knows which entity's attributes to
 * assign here.
 */
@StaticMetamodel(ClassRelationEntity.class)
public abstract class ClassRelationEntity_ {

	/**
	 * volatile, so a value the provider assigns during startup is visible to other threads that
	 * build queries.
	 */
	public static volatile SingularAttribute<ClassRelationEntity, String> multiplicity;
	public static volatile SingularAttribute<ClassRelationEntity, String> to_class_name;
	public static volatile SingularAttribute<ClassRelationEntity, String> record_status;
	public static volatile SingularAttribute<ClassRelationEntity, String> description;
	public static volatile SingularAttribute<ClassRelationEntity, String> group_type;
	public static volatile SingularAttribute<ClassRelationEntity, String> alloc_priority;
	public static volatile SingularAttribute<ClassRelationEntity, String> last_updated_by;
	/**
	 * Long, matching the entity's rev_no field type.
	 */
	public static volatile SingularAttribute<ClassRelationEntity, Long> rev_no;
	/**
	 * The key attributes from_class_name, to_class_name and role_name are declared as
	 * single-valued attributes like the other fields.
	 */
	public static volatile SingularAttribute<ClassRelationEntity, String> from_class_name;
	public static volatile SingularAttribute<ClassRelationEntity, String> is_bidirectional;
	/**
	 * Date here is java.sql.Date, the same type as the entity's date fields.
	 */
	public static volatile SingularAttribute<ClassRelationEntity, Date> last_updated_date;
	public static volatile SingularAttribute<ClassRelationEntity, String> access_control_method;
	public static volatile SingularAttribute<ClassRelationEntity, String> rev_text;
	public static volatile SingularAttribute<ClassRelationEntity, Date> approval_date;
	public static volatile SingularAttribute<ClassRelationEntity, String> is_key;
	public static volatile SingularAttribute<ClassRelationEntity, String> disabled_ind;
	public static volatile SingularAttribute<ClassRelationEntity, String> is_mandatory;
	public static volatile SingularAttribute<ClassRelationEntity, String> approval_by;
	public static volatile SingularAttribute<ClassRelationEntity, String> rec_id;
	public static volatile SingularAttribute<ClassRelationEntity, String> created_by;
	public static volatile SingularAttribute<ClassRelationEntity, String> role_name;
	public static volatile SingularAttribute<ClassRelationEntity, String> calc_mapping_syntax;
	public static volatile SingularAttribute<ClassRelationEntity, String> reverse_approval_ind;
	public static volatile SingularAttribute<ClassRelationEntity, String> report_only_ind;
	public static volatile SingularAttribute<ClassRelationEntity, String> context_code;
	public static volatile SingularAttribute<ClassRelationEntity, Date> created_date;
	public static volatile SingularAttribute<ClassRelationEntity, String> approval_ind;
	/**
	 * Declaration order has no effect on the mapping; the provider matches these fields to entity
	 * attributes by name.
	 */
	public static volatile SingularAttribute<ClassRelationEntity, String> approval_state;

}
