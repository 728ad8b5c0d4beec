/*
 * Static JPA metamodel for BasisObjectPartitionEntity. The provider assigns these attributes at
 * startup, and until then they hold null.
 */
package com.ec.eccore.util.security.entities;

import java.sql.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(BasisObjectPartitionEntity.class)
public abstract class BasisObjectPartitionEntity_ {

    /**
     * Typed as java.sql.Date to match the entity's field, so a Criteria comparison on it needs
     * that type.
     */
    public static volatile SingularAttribute<BasisObjectPartitionEntity, Date> attribute_date;
    public static volatile SingularAttribute<BasisObjectPartitionEntity, String> attribute_text;
    public static volatile SingularAttribute<BasisObjectPartitionEntity, String> attribute_name;
    public static volatile SingularAttribute<BasisObjectPartitionEntity, String> attribute_value;
    public static volatile SingularAttribute<BasisObjectPartitionEntity, Long> t_basis_access_id;
    public static volatile SingularAttribute<BasisObjectPartitionEntity, String> operator;

}
