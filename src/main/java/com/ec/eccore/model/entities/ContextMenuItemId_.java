/*
 * Typed JPA metamodel handles for the two parts of the context menu item's embedded key: the
 * component action number and the item code.
 */
package com.ec.eccore.model.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ContextMenuItemId.class)
public abstract class ContextMenuItemId_ {

    public static volatile SingularAttribute<ContextMenuItemId, Integer> componentActionId;
    public static volatile SingularAttribute<ContextMenuItemId, String> itemCode;

}
