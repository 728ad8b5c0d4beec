/*
 * JPA static metamodel for CtrlPropertyEntity. The persistence provider fills these static fields
 * when the persistence unit starts, and Criteria queries use them to name entity attributes with
 * compile-time types instead of strings.
 */
package com.ec.eccore.util.customise.model.entities;

import java.sql.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for {@link CtrlPropertyEntity}.
 * 
 */
@StaticMetamodel(CtrlPropertyEntity.class)
public abstract class CtrlPropertyEntity_ {

    /**
     * Each field name must equal the entity's field name, such as property_no, or the provider
     * does not populate it.
     */
    public static volatile SingularAttribute<CtrlPropertyEntity, Long> property_no;
    public static volatile SingularAttribute<CtrlPropertyEntity, String> user_id;
    public static volatile SingularAttribute<CtrlPropertyEntity, String> role_id;
    public static volatile SingularAttribute<CtrlPropertyEntity, String> value_string;
    public static volatile SingularAttribute<CtrlPropertyEntity, CtrlPropertyMetaEntity> ctrlPropertyMetaEntity;
    public static volatile SingularAttribute<CtrlPropertyEntity, Double> value_number;
    public static volatile SingularAttribute<CtrlPropertyEntity, Date> daytime;
    public static volatile SingularAttribute<CtrlPropertyEntity, String> key;
    public static volatile SingularAttribute<CtrlPropertyEntity, Date> value_date;

}
