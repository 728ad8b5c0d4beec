/*
 * Maps rows of T_BASIS_OBJECT_PARTITION. Each row holds one attribute condition, made of a name,
 * an operator and a text, value or date operand, and is keyed by the access row it belongs to.
 * BasisObjectEntity's partition property queries read these fields into InternalPartitionProperty
 * objects, matching on t_basis_access_id.
 */
package com.ec.eccore.util.security.entities;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "T_BASIS_OBJECT_PARTITION")
@Cacheable(true)
public class BasisObjectPartitionEntity implements Serializable {

    private static final long serialVersionUID = 238510150993851018L;

    /**
     * The access id serves as this entity's identity, so find and the entity cache look rows up by
     * that access id.
     */
    @Id
    private Long t_basis_access_id;
    private String attribute_name;
    private String attribute_text;
    private String attribute_value;
    /**
     * java.sql.Date maps a SQL DATE, a day without a time of day.
     */
    private Date attribute_date;
    private String operator;

    public Long getT_basis_access_id() {
        return t_basis_access_id;
    }

    public String getAttribute_name() {
        return attribute_name;
    }

    public void setAttribute_name(String attribute_name) {
        this.attribute_name = attribute_name;
    }

    public String getAttribute_text() {
        return attribute_text;
    }

    public void setAttribute_text(String attribute_text) {
        this.attribute_text = attribute_text;
    }

    public String getAttribute_value() {
        return attribute_value;
    }

    public void setAttribute_value(String attribute_value) {
        this.attribute_value = attribute_value;
    }

    public Date getAttribute_date() {
        return attribute_date;
    }

    public void setAttribute_date(Date attribute_date) {
        this.attribute_date = attribute_date;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setT_basis_access_id(Long t_basis_access_id) {
        this.t_basis_access_id = t_basis_access_id;
    }

}
