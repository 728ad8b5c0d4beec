/*
 * JPA static metamodel for the key of CtrlDashboardParam, giving typed Criteria handles to name
 * and widget_code. The provider fills these fields at startup.
 */
package com.ec.frmw.dashboard.jpa;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CtrlDashboardParamPK.class)
public abstract class CtrlDashboardParamPK_ {

	public static volatile SingularAttribute<CtrlDashboardParamPK, String> name;
	public static volatile SingularAttribute<CtrlDashboardParamPK, String> widget_code;

}
