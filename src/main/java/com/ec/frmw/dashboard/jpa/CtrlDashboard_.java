/*
 * JPA static metamodel for CtrlDashboard, giving Criteria queries typed handles to its columns and
 * its params collection. The provider fills the fields at startup.
 */
package com.ec.frmw.dashboard.jpa;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CtrlDashboard.class)
public abstract class CtrlDashboard_ {

	public static volatile SingularAttribute<CtrlDashboard, String> name;
	public static volatile SingularAttribute<CtrlDashboard, String> widgetCode;
	public static volatile SingularAttribute<CtrlDashboard, String> widgetClass;
	public static volatile SingularAttribute<CtrlDashboard, String> description;
	public static volatile SingularAttribute<CtrlDashboard, String> cachePolicy;
	public static volatile SingularAttribute<CtrlDashboard, String> label;
	public static volatile SingularAttribute<CtrlDashboard, String> category;
	/**
	 * A CollectionAttribute, so queries join through it to reach CtrlDashboardParam attributes.
	 */
	public static volatile CollectionAttribute<CtrlDashboard, CtrlDashboardParam> params;

}
