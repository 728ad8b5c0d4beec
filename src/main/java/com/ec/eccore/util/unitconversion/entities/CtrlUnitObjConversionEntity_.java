/*
 * JPA static metamodel for CtrlUnitObjConversionEntity, giving Criteria queries typed handles to
 * its attributes in place of string names. The persistence provider fills each static field at
 * startup by matching names to the entity's fields, so every field here is null until the
 * persistence unit is initialised. Declaration order does not matter.
 */
package com.ec.eccore.util.unitconversion.entities;

import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Binding is by name, so an entity field renamed without renaming the matching field here leaves
 * that field null at runtime.
 */
@StaticMetamodel(CtrlUnitObjConversionEntity.class)
public abstract class CtrlUnitObjConversionEntity_ {
	
	/**
	 * volatile so that the provider's startup assignments are visible to query code on other
	 * threads.
	 */
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, String> rev_text;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, String> use_ue;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, Timestamp> approval_date;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, String> user_exit;
	/**
	 * A single-valued attribute because the entity maps it many-to-one; root.join on it reaches
	 * CtrlUnitEntity columns.
	 */
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, CtrlUnitEntity> ctrlUnitEntity;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, String> to_unit;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, BigDecimal> precision;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, String> approval_by;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, String> rec_id;
	/**
	 * One of the four key attributes, with from_unit, to_unit and daytime; selecting a single row
	 * requires restricting all four.
	 */
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, String> object_id;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, String> created_by;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, BigDecimal> add_numb;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, BigDecimal> mult_fact;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, LastUpdatedBy> last_updated_by;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, Long> rev_no;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, String> from_unit;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, Timestamp> created_date;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, Timestamp> last_updated_date;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, String> approval_state;
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, Timestamp> daytime;
	/**
	 * class_name is an ordinary column and not a key attribute.
	 */
	public static volatile SingularAttribute<CtrlUnitObjConversionEntity, String> class_name;

}
