/*
 * JPA static metamodel for CtrlPropertyMetaEntity, filled in by the persistence provider at
 * startup for type-safe Criteria queries. Names follow the entity fields, such as version_type and
 * list_of_values, not the accessors such as getVersionType.
 */
package com.ec.eccore.util.customise.model.entities;

import java.sql.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The attribute metamodel class for the CTRL_PROPERTY_META entity.
 * 
 */
@StaticMetamodel(CtrlPropertyMetaEntity.class)
public abstract class CtrlPropertyMetaEntity_ {

    public static volatile SingularAttribute<CtrlPropertyMetaEntity, String> default_value_string;
    public static volatile SingularAttribute<CtrlPropertyMetaEntity, String> version_type;
    public static volatile SingularAttribute<CtrlPropertyMetaEntity, String> datatype;
    public static volatile SingularAttribute<CtrlPropertyMetaEntity, Double> default_value_number;
    public static volatile SingularAttribute<CtrlPropertyMetaEntity, String> description;
    public static volatile SingularAttribute<CtrlPropertyMetaEntity, String> label;
    public static volatile SingularAttribute<CtrlPropertyMetaEntity, String> category;
    public static volatile SingularAttribute<CtrlPropertyMetaEntity, Date> default_value_date;
    /**
     * A ListAttribute rather than a SingularAttribute because the entity maps this as a
     * one-to-many List of CtrlPropertyEntity; Criteria joins to property rows go through it.
     */
    public static volatile ListAttribute<CtrlPropertyMetaEntity, CtrlPropertyEntity> ctrlPropertyEntityList;
    public static volatile SingularAttribute<CtrlPropertyMetaEntity, String> key;
    public static volatile SingularAttribute<CtrlPropertyMetaEntity, String> required;
    public static volatile SingularAttribute<CtrlPropertyMetaEntity, String> list_of_values;

}
