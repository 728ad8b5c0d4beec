/*
 * JPA entity for one row of the cached CTRL_PROPERTY table: a value stored under a key, with user,
 * role and daytime columns beside it. The value sits in one of three typed columns (string, number
 * or date), and nothing here checks which one is filled. The primary key is drawn before insert
 * from EcDpSystemKeyGenerator, configured with this table's name. The KEY column is written only
 * through the key field, while the many-to-one link to CtrlPropertyMetaEntity reads that same
 * column and is never written.
 */
package com.ec.eccore.util.customise.model.entities;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * The persistent class for the ctrl_property database table.
 * 
 */
@Entity
@Table(name = "CTRL_PROPERTY")
@Cacheable(true)
public class CtrlPropertyEntity implements Serializable {

    private static final long serialVersionUID = -8934671537275019814L;

    /**
     * Hibernate calls the generator named here with tableName CTRL_PROPERTY, so each new row gets
     * the number that the database function returns for that table.
     */
    @Id
    @GenericGenerator(name = "EcDp_System_key", strategy = "com.ec.eccore.util.customise.model.entities.EcDpSystemKeyGenerator", parameters = { @Parameter(name = "tableName", value = "CTRL_PROPERTY") })
    @GeneratedValue(generator = "EcDp_System_key")
    private Long property_no;

    /**
     * Sole writable mapping of the KEY column; set this to attach a row to a metadata key.
     */
    private String key;

    private String user_id;

    private String role_id;

    private Date daytime;

    private String value_string;

    private Double value_number;

    private Date value_date;

    @ManyToOne
    @JoinColumn(name = "KEY", insertable = false, updatable = false)
    private CtrlPropertyMetaEntity ctrlPropertyMetaEntity;

    public Long getProperty_no() {
        return this.property_no;
    }

    public void setProperty_no(Long property_no) {
        this.property_no = property_no;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRole_id() {
        return this.role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public Date getDaytime() {
        return this.daytime;
    }

    public void setDaytime(Date daytime) {
        this.daytime = daytime;
    }

    public String getValue_string() {
        return this.value_string;
    }

    public void setValue_string(String value_string) {
        this.value_string = value_string;
    }

    public Double getValue_number() {
        return this.value_number;
    }

    public void setValue_number(Double value_number) {
        this.value_number = value_number;
    }

    public Date getValue_date() {
        return this.value_date;
    }

    public void setValue_date(Date value_date) {
        this.value_date = value_date;
    }

    public CtrlPropertyMetaEntity getCtrlPropertyMetaEntity() {
        return this.ctrlPropertyMetaEntity;
    }

    /**
     * The join column is neither insertable nor updatable, so setting this object alone leaves the
     * stored KEY unchanged; keep key equal to the meta entity's key.
     */
    public void setCtrlPropertyMetaEntity(CtrlPropertyMetaEntity ctrlPropertyMetaEntity) {
        this.ctrlPropertyMetaEntity = ctrlPropertyMetaEntity;
    }

}
