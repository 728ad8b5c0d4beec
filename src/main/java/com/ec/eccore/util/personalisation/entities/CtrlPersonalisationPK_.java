package com.ec.eccore.util.personalisation.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * This is the meta-model that will be used to create a query for looking for a personalisation item (based on key and
 * user).
 * 
 */
@StaticMetamodel(CtrlPersonalisationPK.class)
public abstract class CtrlPersonalisationPK_ {

    /**
     * The personalisation key
     */
    public static volatile SingularAttribute<CtrlPersonalisationPK, String> pres_key;

    /**
     * The ID of the user
     */
    public static volatile SingularAttribute<CtrlPersonalisationPK, String> user_id;

}
