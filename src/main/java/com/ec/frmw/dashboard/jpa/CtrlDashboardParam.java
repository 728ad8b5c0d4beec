/*
 * Maps one CTRL_DASHBOARD_PARAM row: a named configuration value of a dashboard widget, identified
 * by a key built from widget code and parameter name. CtrlDashboard reaches these rows through its
 * params collection and matches them with getName, which reads the name from that key. Besides its
 * stored columns, the entity exposes presentationSyntax, which the database computes each time the
 * row is loaded.
 */
package com.ec.frmw.dashboard.jpa;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Formula;

@Entity
@Table(name = "CTRL_DASHBOARD_PARAM")
public class CtrlDashboardParam implements Serializable
{
    @Column(name = "DATA_TYPE")
    @Basic
    private String dataType;
    @Column(name = "PARAMETER_SUB_TYPE", length = 32)
    @Basic
    private String parameterSubType;
    @Column(name = "RESOLVE_TYPE")
    @Basic
    private String resolveType;
    /**
     * Every value is held as text up to 4000 characters, whatever dataType says.
     */
    @Column(name = "PARAMETER_VALUE", length = 4000)
    @Basic
    private String parameterValue;
    @Column(name = "MANDATORY_IND", length = 1)
    @Basic
    private String mandatoryInd;
    @Basic
    private String label;
    /**
     * Key built from widget code and name. The entity has no separate name field, so the name is
     * reachable only through this key.
     */
    @Id
    private CtrlDashboardParamPK paramKey;
    @Column(name = "SORT_ORDER")
    @Basic
    private Integer sortOrder;
    @Column(name = "PARAMETER_TYPE", length = 32)
    @Basic
    private String parameterType;

    /**
     * Hibernate evaluates this SQL expression when the row is read and never writes it back. It
     * passes the row's PARAMETER_TYPE and PARAMETER_SUB_TYPE columns, plus two literal strings, to
     * a database function.
     */
    @Formula(value = "(ecdp_client_presentation.GetPresentationSyntax(PARAMETER_TYPE,PARAMETER_SUB_TYPE,'PARAMETER_VALUE', 'Screen.nav.currentRow.NAV_OBJECT_ID'))")
    private String presentationSyntax;

    /**
     * No-arg constructor used by JPA when it builds instances on load. It leaves paramKey null
     * until the provider fills it.
     */
    public CtrlDashboardParam()
    {
    }

    /**
     * Use this when creating a new param, so that getName works before the entity is persisted.
     */
    public CtrlDashboardParam(String widget_code, String name)
    {
        paramKey = new CtrlDashboardParamPK(widget_code, name);
    }

    public String getDataType()
    {
        return dataType;
    }

    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    public Integer getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public String getParameterSubType()
    {
        return parameterSubType;
    }

    public void setParameterSubType(String paramSubType)
    {
        this.parameterSubType = paramSubType;
    }

    public String getResolveType()
    {
        return resolveType;
    }

    public void setResolveType(String resolveType)
    {
        this.resolveType = resolveType;
    }

    /**
     * Depends on paramKey, so it throws NullPointerException on an instance made with the no-arg
     * constructor that has not yet been loaded.
     */
    public String getName()
    {
        return this.paramKey.getName();
    }

    public String getParameterValue()
    {
        return parameterValue;
    }

    public void setParameterValue(String value)
    {
        this.parameterValue = value;
    }

    public String getMandatoryInd()
    {
        return mandatoryInd;
    }

    public void setMandatoryInd(String userParamInd)
    {
        this.mandatoryInd = userParamInd;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getParameterType()
    {
        return parameterType;
    }

    public void setParameterType(String paramType)
    {
        this.parameterType = paramType;
    }

    public String getPresentationSyntax()
    {
        return presentationSyntax;
    }

    /**
     * Changes only the in-memory value. Because the field is formula-backed, the next load
     * recomputes it from the database.
     */
    public void setPresentationSyntax(String presentationSyntax)
    {
        this.presentationSyntax = presentationSyntax;
    }
}
