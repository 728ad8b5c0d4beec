/*
 * Typed JPA metamodel handles for ContextMenuItemParameter's attributes, including the owning item
 * relation and the embedded id, set by the persistence provider for use in Criteria queries.
 */
package com.ec.eccore.model.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ContextMenuItemParameter.class)
public abstract class ContextMenuItemParameter_ {

    public static volatile SingularAttribute<ContextMenuItemParameter, ContextMenuItem> item;
    public static volatile SingularAttribute<ContextMenuItemParameter, Integer> sortOrder;
    public static volatile SingularAttribute<ContextMenuItemParameter, ContextMenuItemParameterId> id;
    public static volatile SingularAttribute<ContextMenuItemParameter, String> parameterValue;

}
