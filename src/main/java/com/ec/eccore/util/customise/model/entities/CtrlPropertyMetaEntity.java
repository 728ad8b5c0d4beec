/*
 * JPA entity for the cached CTRL_PROPERTY_META table, with one row per property key describing how
 * properties with that key are typed and shown. It holds the version type, datatype, required
 * flag, per-type defaults, a list of values, label, category and description. It does not write
 * the link to the property rows but eagerly loads every CtrlPropertyEntity with the same key
 * through the inverse side of that entity's association. isSystemType and isUserType classify a
 * key by comparing version_type with two fixed strings. Column names follow the field names even
 * where accessors are named otherwise, because @Id on a field sets field access.
 */
package com.ec.eccore.util.customise.model.entities;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * The entity class for the CTRL_PROPERTY_META database table.
 * 
 */
@Entity
@Table(name = "CTRL_PROPERTY_META")
@Cacheable(true)
public class CtrlPropertyMetaEntity implements Serializable {

    private static final long serialVersionUID = 915816857365959779L;

    /**
     * Compared case-sensitively against version_type; any other value, including null, makes both
     * isSystemType and isUserType return false.
     */
    private static final String VERSION_TYPE_SYSTEM = "SYSTEM";
    private static final String VERSION_TYPE_USER = "USER";

    /**
     * No generator is set on this id, so the key must be assigned before persisting, for instance
     * through the one-argument constructor.
     */
    @Id
    private String key;

    private String version_type;

    private String datatype;

    private String required;

    private String default_value_string;

    private Double default_value_number;

    private Date default_value_date;

    // list of values
    private String list_of_values;

    private String label;

    private String category;

    private String description;

    /**
     * Loaded with the entity every time. With orphanRemoval, a property row dropped from this list
     * is deleted at flush. Adding a row here does not set its KEY, which comes only from
     * CtrlPropertyEntity.key.
     */
    @OneToMany(orphanRemoval = true, mappedBy = "ctrlPropertyMetaEntity", fetch = FetchType.EAGER)
    @PrimaryKeyJoinColumn(name = "KEY", referencedColumnName = "KEY")
    @Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
    private List<CtrlPropertyEntity> ctrlPropertyEntityList;

    public CtrlPropertyMetaEntity() {
    }

    public CtrlPropertyMetaEntity(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVersionType() {
        return this.version_type;
    }

    public void setVersionType(String version_type) {
        this.version_type = version_type;
    }

    public String getDatatype() {
        return this.datatype;
    }

    public void setDatatype(String data_type) {
        this.datatype = data_type;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getDefaultStringValue() {
        return default_value_string;
    }

    /**
     * Three overloads are chosen by argument type; a bare null literal matches all of them and
     * will not compile without a cast.
     */
    public void setDefaultValue(String default_value_string) {
        this.default_value_string = default_value_string;
    }

    public Double getDefaultNumberValue() {
        return default_value_number;
    }

    public void setDefaultValue(Double default_value_number) {
        this.default_value_number = default_value_number;
    }

    public Date getDefaultDateValue() {
        return default_value_date;
    }

    public void setDefaultValue(Date default_value_date) {
        this.default_value_date = default_value_date;
    }

    public String getList_of_values() {
        return list_of_values;
    }

    public void setList_of_values(String list_of_values) {
        this.list_of_values = list_of_values;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<CtrlPropertyEntity> getCtrlPropertyEntityList() {
        return ctrlPropertyEntityList;
    }

    public void setCtrlPropertyEntityList(List<CtrlPropertyEntity> ctrlPropertyEntityList) {
        this.ctrlPropertyEntityList = ctrlPropertyEntityList;
    }

    /**
     * Alias for list_of_values; reads and writes the same field, with no column of its own.
     */
    public String getValueSet() {
        return this.getList_of_values();
    }

    public void setValueSet(String valueSet) {
        this.setList_of_values(valueSet);
    }

    public boolean isSystemType() {
        return VERSION_TYPE_SYSTEM.equals(this.version_type);
    }

    public boolean isUserType() {
        return VERSION_TYPE_USER.equals(this.version_type);
    }

}
