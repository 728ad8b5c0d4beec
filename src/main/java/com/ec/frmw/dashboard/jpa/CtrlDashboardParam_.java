/*
 * JPA static metamodel for CtrlDashboardParam, giving Criteria queries typed handles to each
 * mapped attribute. The provider assigns these static fields when the persistence unit starts, and
 * they stay null before that.
 */
package com.ec.frmw.dashboard.jpa;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CtrlDashboardParam.class)
public abstract class CtrlDashboardParam_ {

	public static volatile SingularAttribute<CtrlDashboardParam, String> parameterSubType;
	/**
	 * Typed as the whole key. Reach name or widget_code through CtrlDashboardParamPK_ on a path
	 * from this attribute.
	 */
	public static volatile SingularAttribute<CtrlDashboardParam, CtrlDashboardParamPK> paramKey;
	public static volatile SingularAttribute<CtrlDashboardParam, String> parameterType;
	public static volatile SingularAttribute<CtrlDashboardParam, String> resolveType;
	public static volatile SingularAttribute<CtrlDashboardParam, String> mandatoryInd;
	public static volatile SingularAttribute<CtrlDashboardParam, String> dataType;
	public static volatile SingularAttribute<CtrlDashboardParam, Integer> sortOrder;
	public static volatile SingularAttribute<CtrlDashboardParam, String> label;
	public static volatile SingularAttribute<CtrlDashboardParam, String> parameterValue;
	/**
	 * Formula-backed and read-only, so it suits selects and filters but not updates.
	 */
	public static volatile SingularAttribute<CtrlDashboardParam, String> presentationSyntax;

}
