/*
 * Static JPA metamodel for BasisObjectEntity. The provider fills these attributes when the
 * persistence unit starts, and Criteria queries use them to name entity attributes with checked
 * types.
 */
package com.ec.eccore.util.security.entities;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(BasisObjectEntity.class)
public abstract class BasisObjectEntity_ {

    public static volatile SingularAttribute<BasisObjectEntity, BasisObjectEntity> functionalObject;
    public static volatile SingularAttribute<BasisObjectEntity, String> object_descr;
    public static volatile SingularAttribute<BasisObjectEntity, String> object_type;
    public static volatile SingularAttribute<BasisObjectEntity, BasisApplicationEntity> basisApplication;
    public static volatile SingularAttribute<BasisObjectEntity, String> object_name;
    /**
     * Each attribute must keep the name and type of its field in BasisObjectEntity so the provider
     * can bind it; this one is a ListAttribute because the field is a List.
     */
    public static volatile ListAttribute<BasisObjectEntity, BasisAccessEntity> basisAccessList;
    public static volatile SingularAttribute<BasisObjectEntity, Long> object_id;
    public static volatile SingularAttribute<BasisObjectEntity, Long> app_id;
    public static volatile SingularAttribute<BasisObjectEntity, String> func_object_id;

}
