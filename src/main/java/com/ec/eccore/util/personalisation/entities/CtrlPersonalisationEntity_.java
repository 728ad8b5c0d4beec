package com.ec.eccore.util.personalisation.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * This is the meta-model of the entity that stores the key and its matching value. Its primary key
 * is described by {@code CtrlPersonalisationPK_} to create the query using this key.
 * 
 */
@StaticMetamodel(CtrlPersonalisationEntity.class)
public abstract class CtrlPersonalisationEntity_ {

    /**
     * the profile_code, of type @String
     */
    public static volatile SingularAttribute<CtrlPersonalisationEntity, String> profile_code;
    /**
     * the primary key class that contains the user and the key of the object that we want to store
     */
    public static volatile SingularAttribute<CtrlPersonalisationEntity, CtrlPersonalisationPK> pk;
    /**
     * the stored object
     */
    public static volatile SingularAttribute<CtrlPersonalisationEntity, String> pres_clob_value;
    /**
     * the format of the stored object, of type @String
     */
    public static volatile SingularAttribute<CtrlPersonalisationEntity, String> pres_format;
}
