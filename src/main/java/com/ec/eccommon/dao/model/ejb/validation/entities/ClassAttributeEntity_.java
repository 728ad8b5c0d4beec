/*
 * Static JPA metamodel for ClassAttributeEntity, giving Criteria API queries typed handles on each
 * persistent attribute. The provider populates these volatile static fields when the persistence
 * unit starts, so they are null before then. Every field name and type argument must match the
 * entity field of the same name exactly; a field with no match is left unset.
 */
package com.ec.eccommon.dao.model.ejb.validation.entities;

import java.sql.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ClassAttributeEntity.class)
public abstract class ClassAttributeEntity_ {

	/**
	 * class_name and attribute_name are the two key attributes. An equality predicate on both
	 * selects at most one row.
	 */
	public static volatile SingularAttribute<ClassAttributeEntity, String> class_name;
	public static volatile SingularAttribute<ClassAttributeEntity, String> attribute_name;
	public static volatile SingularAttribute<ClassAttributeEntity, String> is_key;
	public static volatile SingularAttribute<ClassAttributeEntity, String> is_mandatory;
	public static volatile SingularAttribute<ClassAttributeEntity, String> context_code;
	public static volatile SingularAttribute<ClassAttributeEntity, String> data_type;
	public static volatile SingularAttribute<ClassAttributeEntity, String> calc_mapping_syntax;
	/**
	 * precision is typed String, as in the entity, so Criteria comparisons on it are textual: "10"
	 * orders before "9".
	 */
	public static volatile SingularAttribute<ClassAttributeEntity, String> precision;
	public static volatile SingularAttribute<ClassAttributeEntity, String> default_value;
	public static volatile SingularAttribute<ClassAttributeEntity, String> default_client_value;
	public static volatile SingularAttribute<ClassAttributeEntity, String> disabled_ind;
	public static volatile SingularAttribute<ClassAttributeEntity, String> disabled_calc_ind;
	public static volatile SingularAttribute<ClassAttributeEntity, String> report_only_ind;
	public static volatile SingularAttribute<ClassAttributeEntity, String> description;
	public static volatile SingularAttribute<ClassAttributeEntity, String> record_status;
	public static volatile SingularAttribute<ClassAttributeEntity, String> created_by;
	public static volatile SingularAttribute<ClassAttributeEntity, Date> created_date;
	public static volatile SingularAttribute<ClassAttributeEntity, String> last_updated_by;
	public static volatile SingularAttribute<ClassAttributeEntity, Date> last_updated_date;
	public static volatile SingularAttribute<ClassAttributeEntity, Long> rev_no;
	public static volatile SingularAttribute<ClassAttributeEntity, String> rev_text;
	public static volatile SingularAttribute<ClassAttributeEntity, String> approval_state;
	public static volatile SingularAttribute<ClassAttributeEntity, String> approval_by;
	public static volatile SingularAttribute<ClassAttributeEntity, Date> approval_date;
	/**
	 * rec_id is an ordinary attribute, not part of the key, so predicates on it may match several
	 * rows.
	 */
	public static volatile SingularAttribute<ClassAttributeEntity, String> rec_id;

}
