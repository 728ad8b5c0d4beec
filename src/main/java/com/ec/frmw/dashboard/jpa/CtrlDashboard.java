/*
 * Maps one CTRL_DASHBOARD row, keyed by widget code, to a JPA entity that holds the widget's
 * descriptive columns and its collection of CtrlDashboardParam rows. The params load eagerly with
 * the widget, and persist, merge, remove, refresh and detach cascade to them. contains and both
 * getConfigParamValue variants go through getConfigParam, which scans that collection by name, so
 * params must be loaded or set before they are called.
 */
package com.ec.frmw.dashboard.jpa;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "CTRL_DASHBOARD")
public class CtrlDashboard implements Serializable
{

    /**
     * Primary key. The param rows also carry this column to point back to their widget, through
     * the join column on params.
     */
    @Column(name = "WIDGET_CODE", nullable = false)
    @Id
    private String widgetCode;

    @Basic
    private String category;

    @Column(name = "WIDGET_CLASS")
    @Basic
    private String widgetClass;

    @Column(length = 2000)
    @Basic
    private String description;

    @Basic
    private String name;

    @Basic
    private String label;

    @Column(name = "CACHE_POLICY")
    @Basic
    private String cachePolicy;

    /**
     * WIDGET_CODE is the join column on the CTRL_DASHBOARD_PARAM side, so each param row belongs
     * to the widget whose code it carries.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, targetEntity = CtrlDashboardParam.class)
    @JoinColumn(name = "WIDGET_CODE", referencedColumnName = "WIDGET_CODE", unique = true)
    private Collection<CtrlDashboardParam> params;

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }


    public String getWidgetClass() {
		return widgetClass;
	}

	public void setWidgetClass(String widgetClass) {
		this.widgetClass = widgetClass;
	}

	public String getWidgetCode()
    {
        return widgetCode;
    }

    public void setWidgetCode(String widgetCode)
    {
        this.widgetCode = widgetCode;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getCachePolicy()
    {
        return cachePolicy;
    }

    public void setCachePolicy(String cachePolicy)
    {
        this.cachePolicy = cachePolicy;
    }

    public Collection<CtrlDashboardParam> getParams()
    {
        return params;
    }

    public void setParams(Collection<CtrlDashboardParam> params)
    {
        this.params = params;
    }

    /**
     * True when a param with this exact, case-sensitive name exists, even if its stored value is
     * null.
     */
    public boolean contains(String paramName)
    {
        return getConfigParam(paramName) != null;
    }

    /**
     * Linear scan that returns the first param whose name equals paramName, or null when none
     * matches. paramName must be non-null because equals is called on it, and params must be
     * non-null for the loop.
     */
    public CtrlDashboardParam getConfigParam(String paramName)
    {
        for (CtrlDashboardParam configParam : getParams())
        {
            if (paramName.equals(configParam.getName()))
            {
                return configParam;
            }
        }
        return null;
    }

    /**
     * Returns null both for a missing param and for a present param whose value is null. Use
     * contains to tell the two apart.
     */
    public String getConfigParamValue(String paramName)
    {
        CtrlDashboardParam ctrlDashboardParam = getConfigParam(paramName);
        return ctrlDashboardParam == null ? null : ctrlDashboardParam.getParameterValue();
    }

    /**
     * The default applies only when the param is missing, so a present param with a null value
     * returns null. The cast to T is unchecked under erasure, so the stored String is returned
     * whatever T is. With an Integer default and a present param, the ClassCastException appears
     * where the caller assigns the result.
     */
    public <T> T getConfigParamValue(String paramName, T defaultValue)
    {
        CtrlDashboardParam ctrlDashboardParam = getConfigParam(paramName);
        return ctrlDashboardParam == null ? defaultValue : (T)ctrlDashboardParam.getParameterValue();
    }
}
