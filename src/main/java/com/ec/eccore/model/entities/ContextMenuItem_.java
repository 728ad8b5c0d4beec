/*
 * Declares the JPA static metamodel for ContextMenuItem: the persistence provider fills each
 * static attribute at startup, and Criteria queries use them to name the entity's attributes with
 * checked types instead of strings. Every field is null until the provider runs.
 */
package com.ec.eccore.model.entities;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ContextMenuItem.class)
public abstract class ContextMenuItem_ {

	public static volatile SingularAttribute<ContextMenuItem, Long> minSelectedRow;
	public static volatile SingularAttribute<ContextMenuItem, String> confirmMessage;
	/**
	 * Like the other Ind attributes, this is typed String, so predicates compare it as text.
	 */
	public static volatile SingularAttribute<ContextMenuItem, String> remarkEnabledInd;
	public static volatile SingularAttribute<ContextMenuItem, String> autoSaveInd;
	public static volatile SingularAttribute<ContextMenuItem, String> bfCode;
	public static volatile SingularAttribute<ContextMenuItem, String> description;
	public static volatile SingularAttribute<ContextMenuItem, String> compCode;
	public static volatile SingularAttribute<ContextMenuItem, String> conditionCode;
	/**
	 * A ListAttribute rather than a SingularAttribute, so queries join through it to
	 * ContextMenuItemParameter values instead of comparing one value.
	 */
	public static volatile ListAttribute<ContextMenuItem, ContextMenuItemParameter> actionParameters;
	public static volatile SingularAttribute<ContextMenuItem, String> addDividerInd;
	public static volatile SingularAttribute<ContextMenuItem, Long> maxSelectedRow;
	public static volatile SingularAttribute<ContextMenuItem, String> scope;
	public static volatile SingularAttribute<ContextMenuItem, String> sortOrder;
	public static volatile SingularAttribute<ContextMenuItem, String> name;
	public static volatile SingularAttribute<ContextMenuItem, Long> thresholdLevel;
	public static volatile SingularAttribute<ContextMenuItem, String> conditionMessage;
	public static volatile SingularAttribute<ContextMenuItem, String> actionClassName;
	/**
	 * The key attribute's type is ContextMenuItemId, so predicates on id compare values of that
	 * class.
	 */
	public static volatile SingularAttribute<ContextMenuItem, ContextMenuItemId> id;
	public static volatile SingularAttribute<ContextMenuItem, String> renderType;

}
