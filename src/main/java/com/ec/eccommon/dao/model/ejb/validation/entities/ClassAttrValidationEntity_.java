/*
 * Static JPA metamodel for ClassAttrValidationEntity. Criteria API queries use these fields to
 * name the entity's attributes with compile-time types. The provider sets them when the
 * persistence unit initializes, and they stay null until then. Each name and type argument must
 * follow the matching entity field, so renaming or retyping a field there requires the same change
 * here.
 */
package com.ec.eccommon.dao.model.ejb.validation.entities;

import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ClassAttrValidationEntity.class)
public abstract class ClassAttrValidationEntity_ {

	public static volatile SingularAttribute<ClassAttrValidationEntity, String>     class_name;
	public static volatile SingularAttribute<ClassAttrValidationEntity, String>     attribute_name;

	public static volatile SingularAttribute<ClassAttrValidationEntity, Date>       daytime;
	public static volatile SingularAttribute<ClassAttrValidationEntity, Date>       end_date;

	/**
	 * Typed BigDecimal to match the entity, so a Criteria comparison such as greaterThan on
	 * warn_max takes a BigDecimal argument.
	 */
	public static volatile SingularAttribute<ClassAttrValidationEntity, BigDecimal> warn_min;
	public static volatile SingularAttribute<ClassAttrValidationEntity, BigDecimal> warn_max;
	/**
	 * Double, not BigDecimal, because the entity's warn_pct is a Double; these type arguments must
	 * follow any change there.
	 */
	public static volatile SingularAttribute<ClassAttrValidationEntity, Double>     warn_pct;

	public static volatile SingularAttribute<ClassAttrValidationEntity, String>     err_conditional_ind;
	public static volatile SingularAttribute<ClassAttrValidationEntity, BigDecimal> err_min;
	public static volatile SingularAttribute<ClassAttrValidationEntity, BigDecimal> err_max;
	public static volatile SingularAttribute<ClassAttrValidationEntity, String>     err_mandatory_ind;

	/**
	 * req_event has no entity-side typing beyond String, so predicates on it compare text.
	 */
	public static volatile SingularAttribute<ClassAttrValidationEntity, String>     req_event;

	public static volatile SingularAttribute<ClassAttrValidationEntity, String>     record_status;

	public static volatile SingularAttribute<ClassAttrValidationEntity, String>     created_by;
	public static volatile SingularAttribute<ClassAttrValidationEntity, Date>       created_date;
	public static volatile SingularAttribute<ClassAttrValidationEntity, String>     last_updated_by;
	public static volatile SingularAttribute<ClassAttrValidationEntity, Date>       last_updated_date;
	public static volatile SingularAttribute<ClassAttrValidationEntity, Long>       rev_no;
	public static volatile SingularAttribute<ClassAttrValidationEntity, String>     rev_text;
	public static volatile SingularAttribute<ClassAttrValidationEntity, String>     approval_state;
	public static volatile SingularAttribute<ClassAttrValidationEntity, Date>       approval_date;
	public static volatile SingularAttribute<ClassAttrValidationEntity, String>     rec_id;

}
