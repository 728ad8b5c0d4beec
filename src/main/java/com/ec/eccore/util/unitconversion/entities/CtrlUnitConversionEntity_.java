/*
 * JPA static metamodel for CtrlUnitConversionEntity, used to name its attributes in Criteria
 * queries with compile-time types instead of strings. The persistence provider assigns each static
 * field when the persistence unit starts, so every field is null before then. Declaration order
 * has no effect.
 */
package com.ec.eccore.util.unitconversion.entities;

import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The provider matches each field here to the entity attribute with the same name, so a field
 * renamed in the entity must be renamed here too, or it stays null.
 */
@StaticMetamodel(CtrlUnitConversionEntity.class)
public abstract class CtrlUnitConversionEntity_ {
	
	/**
	 * volatile so that values the provider assigns during startup are visible to query code
	 * running on other threads.
	 */
	public static volatile SingularAttribute<CtrlUnitConversionEntity, String> rev_text;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, String> use_ue;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, Timestamp> approval_date;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, String> user_exit;
	/**
	 * Typed as a single-valued attribute because the entity maps it as many-to-one; passing it to
	 * root.join reaches the CtrlUnitEntity columns.
	 */
	public static volatile SingularAttribute<CtrlUnitConversionEntity, CtrlUnitEntity> ctrlUnitEntity;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, String> to_unit;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, BigDecimal> precision;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, String> approval_by;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, String> rec_id;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, String> created_by;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, BigDecimal> add_numb;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, BigDecimal> mult_fact;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, LastUpdatedBy> last_updated_by;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, Long> rev_no;
	/**
	 * Together with to_unit and daytime, this is one of the key attributes that a query must
	 * restrict to pick out a single row.
	 */
	public static volatile SingularAttribute<CtrlUnitConversionEntity, String> from_unit;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, Timestamp> created_date;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, Timestamp> last_updated_date;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, String> approval_state;
	public static volatile SingularAttribute<CtrlUnitConversionEntity, Timestamp> daytime;
		
}
