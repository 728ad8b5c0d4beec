/*
 * Static JPA metamodel for ClassAttrDbMappingEntity, giving one typed handle per persistent field
 * for Criteria API queries; the provider fills these volatile fields at startup, so they read null
 * before the persistence unit is initialized.
 */
package com.ec.frmw.bs.calc.logger.layout.entities;

import com.ec.eccore.enums.DBMappingType;
import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Field names here must stay identical to the entity's underscore field names, such as class_name,
 * so renaming a field in ClassAttrDbMappingEntity requires the same rename here.
 */
@StaticMetamodel(ClassAttrDbMappingEntity.class)
public abstract class ClassAttrDbMappingEntity_ {

	public static volatile SingularAttribute<ClassAttrDbMappingEntity, String> rev_text;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, Timestamp> approval_date;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, String> approval_by;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, String> rec_id;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, String> created_by;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, String> last_updated_by;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, Long> rev_no;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, String> attribute_name;
	/**
	 * Typed with the enum, so predicates compare DBMappingType constants while the entity stores
	 * their names.
	 */
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, DBMappingType> db_mapping_type;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, Timestamp> created_date;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, Timestamp> last_updated_date;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, String> approval_state;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, String> class_name;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, Integer> sort_order;
	public static volatile SingularAttribute<ClassAttrDbMappingEntity, String> db_sql_syntax;

}
