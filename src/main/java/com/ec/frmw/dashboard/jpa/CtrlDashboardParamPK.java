/*
 * Embeddable key of two columns, WIDGET_CODE and NAME, that an owning entity stores inline in its
 * own table. Equality and hashing cover both values, so keys with the same widget code and name
 * are interchangeable in lookups and in hash-based collections.
 */
package com.ec.frmw.dashboard.jpa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of CtrlDashboardParam: the widget code and the parameter name.
 */
@Embeddable
public class CtrlDashboardParamPK implements Serializable
{
    private static final long serialVersionUID = -5147062334721785026L;

    @Column(name = "WIDGET_CODE")
    private String widget_code;

    @Column(name = "NAME")
    private String name;

    public CtrlDashboardParamPK()
    {
    }

    /**
     * The only constructor that sets the key parts; the class declares no setters for them.
     */
    public CtrlDashboardParamPK(String widget_code, String name)
    {
        this.widget_code = widget_code;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // With widget_code null and name "A", the result is 31 * (31 * 1 + 0) + "A".hashCode() =
        // 961 + 65 = 1026.
        result = prime * result + ((widget_code == null) ? 0 : widget_code.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CtrlDashboardParamPK other = (CtrlDashboardParamPK) obj;
        if (widget_code == null)
        {
            if (other.widget_code != null)
                return false;
        }
        else if (!widget_code.equals(other.widget_code))
            return false;
        if (name == null)
        {
            if (other.name != null)
                return false;
        }
        else if (!name.equals(other.name))
            return false;
        return true;
    }
}
