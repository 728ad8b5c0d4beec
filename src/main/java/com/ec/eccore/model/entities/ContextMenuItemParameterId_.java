/*
 * Typed JPA metamodel handles for the parameter's composite key: the embedded key of the owning
 * item and the parameter name.
 */
package com.ec.eccore.model.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ContextMenuItemParameterId.class)
public abstract class ContextMenuItemParameterId_ {

    public static volatile SingularAttribute<ContextMenuItemParameterId, ContextMenuItemId> itemId;
    public static volatile SingularAttribute<ContextMenuItemParameterId, String> parameterName;

}
