/*
 * Static JPA metamodel for ClassAttrEditableEntity. It gives Criteria API queries typed references
 * to each persistent attribute in place of string names. The provider fills these static fields
 * when the persistence unit starts, so they are null before then. Each field's name and type
 * argument must match an entity field exactly, or the provider leaves it unset.
 */
package com.ec.eccommon.dao.model.ejb.validation.entities;

import java.sql.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ClassAttrEditableEntity.class)
public abstract class ClassAttrEditableEntity_ {

	public static volatile SingularAttribute<ClassAttrEditableEntity, String> class_name;
	public static volatile SingularAttribute<ClassAttrEditableEntity, String> attribute_name;
	public static volatile SingularAttribute<ClassAttrEditableEntity, Date> daytime;
	public static volatile SingularAttribute<ClassAttrEditableEntity, Date> end_date;
	public static volatile SingularAttribute<ClassAttrEditableEntity, String> not_editable_ind;
	public static volatile SingularAttribute<ClassAttrEditableEntity, String> record_status;
	public static volatile SingularAttribute<ClassAttrEditableEntity, String> created_by;
	public static volatile SingularAttribute<ClassAttrEditableEntity, Date> created_date;
	public static volatile SingularAttribute<ClassAttrEditableEntity, String> last_updated_by;
	public static volatile SingularAttribute<ClassAttrEditableEntity, Date> last_updated_date;
	public static volatile SingularAttribute<ClassAttrEditableEntity, Long> rev_no;
	public static volatile SingularAttribute<ClassAttrEditableEntity, String> rev_text;
	public static volatile SingularAttribute<ClassAttrEditableEntity, String> approval_state;
	public static volatile SingularAttribute<ClassAttrEditableEntity, Date> approval_date;
	public static volatile SingularAttribute<ClassAttrEditableEntity, String> rec_id;
	/**
	 * Listed out of field order, which does not matter; only the name and the String type must
	 * match approval_by in the entity.
	 */
	public static volatile SingularAttribute<ClassAttrEditableEntity, String> approval_by;

}
