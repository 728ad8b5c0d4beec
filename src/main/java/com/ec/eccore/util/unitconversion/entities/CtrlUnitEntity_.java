/*
 * JPA static metamodel for CtrlUnitEntity, giving Criteria queries typed references to its
 * attributes. The persistence provider assigns each static field at startup by matching field
 * names to the entity's attributes, so the names here, including ctrlUniConversionEntityList, must
 * stay identical to the entity's field names. Single-valued columns appear as SingularAttribute,
 * and the two collections of conversion rows appear as ListAttribute.
 */
package com.ec.eccore.util.unitconversion.entities;

import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CtrlUnitEntity.class)
public abstract class CtrlUnitEntity_ {
	
	/**
	 * volatile so that values the provider assigns during startup are visible to other threads.
	 */
	public static volatile SingularAttribute<CtrlUnitEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<CtrlUnitEntity, String> prefix;
	public static volatile SingularAttribute<CtrlUnitEntity, String> description;
	/**
	 * A ListAttribute whose elements are CtrlUnitConversionEntity rows; root.join or root.joinList
	 * on it joins across to the conversion table in a query.
	 */
	public static volatile ListAttribute<CtrlUnitEntity, CtrlUnitConversionEntity> ctrlUniConversionEntityList;
	/**
	 * The text_1 to text_10 fields are listed out of numeric order, which has no effect because
	 * the provider binds by name.
	 */
	public static volatile SingularAttribute<CtrlUnitEntity, String> text_10;
	public static volatile SingularAttribute<CtrlUnitEntity, String> base_unit;
	public static volatile SingularAttribute<CtrlUnitEntity, String> prefix_factor;
	public static volatile SingularAttribute<CtrlUnitEntity, LastUpdatedBy> last_updated_by;
	public static volatile SingularAttribute<CtrlUnitEntity, Long> rev_no;
	public static volatile SingularAttribute<CtrlUnitEntity, String> text_3;
	public static volatile SingularAttribute<CtrlUnitEntity, String> text_2;
	public static volatile SingularAttribute<CtrlUnitEntity, String> text_5;
	public static volatile SingularAttribute<CtrlUnitEntity, String> text_4;
	public static volatile SingularAttribute<CtrlUnitEntity, String> text_7;
	public static volatile SingularAttribute<CtrlUnitEntity, Timestamp> last_updated_date;
	public static volatile SingularAttribute<CtrlUnitEntity, String> text_6;
	public static volatile SingularAttribute<CtrlUnitEntity, String> text_9;
	public static volatile SingularAttribute<CtrlUnitEntity, String> text_8;
	public static volatile SingularAttribute<CtrlUnitEntity, String> rev_text;
	public static volatile SingularAttribute<CtrlUnitEntity, Timestamp> approval_date;
	public static volatile SingularAttribute<CtrlUnitEntity, String> fin_code;
	public static volatile SingularAttribute<CtrlUnitEntity, String> text_1;
	/**
	 * The matching collection for object-specific conversions, with CtrlUnitObjConversionEntity
	 * elements.
	 */
	public static volatile ListAttribute<CtrlUnitEntity, CtrlUnitObjConversionEntity> ctrlUnitObjConversionEntityList;
	public static volatile SingularAttribute<CtrlUnitEntity, String> label;
	public static volatile SingularAttribute<CtrlUnitEntity, String> uom_subgroup;
	public static volatile SingularAttribute<CtrlUnitEntity, String> approval_by;
	public static volatile SingularAttribute<CtrlUnitEntity, String> rec_id;
	public static volatile SingularAttribute<CtrlUnitEntity, String> created_by;
	/**
	 * Both conversion entities join their FROM_UNIT column to a UNIT column of this entity's
	 * table.
	 */
	public static volatile SingularAttribute<CtrlUnitEntity, String> unit;
	public static volatile SingularAttribute<CtrlUnitEntity, String> base_unit_ind;
	public static volatile SingularAttribute<CtrlUnitEntity, Timestamp> created_date;
	public static volatile SingularAttribute<CtrlUnitEntity, String> approval_state;
	public static volatile SingularAttribute<CtrlUnitEntity, String> uom_group;
		
}
