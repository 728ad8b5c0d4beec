/*
 * Static JPA metamodel for ClassAttributeEntity: typed handles for Criteria API paths, filled by
 * the persistence provider at startup and null until then. The names must stay equal to the
 * entity's field names and the generic types to its field types, or the provider cannot bind them.
 */
package com.ec.frmw.bs.calc.logger.layout.entities;

import com.ec.eccore.enums.ContextCode;
import com.ec.eccore.enums.DataType;
import com.ec.eccore.enums.IsKey;
import com.ec.eccore.enums.IsMandatory;
import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Binds to the class, not to the entity name CalcClassAttributeEntity; the class is abstract and
 * never instantiated.
 */
@StaticMetamodel(ClassAttributeEntity.class)
public abstract class ClassAttributeEntity_ {

	public static volatile SingularAttribute<ClassAttributeEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<ClassAttributeEntity, String> precision;
	public static volatile SingularAttribute<ClassAttributeEntity, String> default_client_value;
	public static volatile SingularAttribute<ClassAttributeEntity, String> description;
	public static volatile SingularAttribute<ClassAttributeEntity, String> last_updated_by;
	public static volatile SingularAttribute<ClassAttributeEntity, Long> rev_no;
	public static volatile SingularAttribute<ClassAttributeEntity, String> attribute_name;
	/**
	 * The one-to-one association appears as a SingularAttribute too, so it can be joined with
	 * root.join(ClassAttributeEntity_.classAttrDbMappingEntity) to filter on the mapping's fields.
	 */
	public static volatile SingularAttribute<ClassAttributeEntity, ClassAttrDbMappingEntity> classAttrDbMappingEntity;
	public static volatile SingularAttribute<ClassAttributeEntity, Timestamp> last_updated_date;
	public static volatile SingularAttribute<ClassAttributeEntity, String> class_name;
	public static volatile SingularAttribute<ClassAttributeEntity, String> rev_text;
	public static volatile SingularAttribute<ClassAttributeEntity, Timestamp> approval_date;
	/**
	 * Enum-typed handles such as this one take IsKey, IsMandatory, ContextCode or DataType
	 * constants in predicates, not their stored names.
	 */
	public static volatile SingularAttribute<ClassAttributeEntity, IsKey> is_key;
	public static volatile SingularAttribute<ClassAttributeEntity, String> disabled_ind;
	public static volatile SingularAttribute<ClassAttributeEntity, IsMandatory> is_mandatory;
	public static volatile SingularAttribute<ClassAttributeEntity, String> default_value;
	public static volatile SingularAttribute<ClassAttributeEntity, String> approval_by;
	public static volatile SingularAttribute<ClassAttributeEntity, String> rec_id;
	public static volatile SingularAttribute<ClassAttributeEntity, String> created_by;
	public static volatile SingularAttribute<ClassAttributeEntity, String> calc_mapping_syntax;
	/**
	 * report_only_ind and the other indicator handles are String-typed, so predicates compare raw
	 * column text.
	 */
	public static volatile SingularAttribute<ClassAttributeEntity, String> report_only_ind;
	public static volatile SingularAttribute<ClassAttributeEntity, ContextCode> context_code;
	public static volatile SingularAttribute<ClassAttributeEntity, String> disabled_calc_ind;
	public static volatile SingularAttribute<ClassAttributeEntity, DataType> data_type;
	public static volatile SingularAttribute<ClassAttributeEntity, Timestamp> created_date;
	public static volatile SingularAttribute<ClassAttributeEntity, String> approval_state;

}
