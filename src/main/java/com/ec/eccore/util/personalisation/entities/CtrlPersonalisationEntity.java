package com.ec.eccore.util.personalisation.entities;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A Personalisation object that contains the key and value strings to be stored
 * in the DB, and the userid notation.
 * 
 */
@Entity
@Table(name = "CTRL_PERSONALISATION")
@Cacheable
@NamedQuery(name = "findAllPersonalisationFromKey", query = "select p from CtrlPersonalisationEntity p "
        + "where p.pk.pres_key like :key and p.pk.user_id = :user")
public class CtrlPersonalisationEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * the key which identifies a user's item
     */
    @EmbeddedId
    private CtrlPersonalisationPK pk;

    /**
     * a notation describing the user's item
     */
    private String profile_code;

    /**
     * the actual stored value
     */
    @Column
    @Lob
    private String pres_clob_value;

    /**
     * this pres_clob_value's format
     */
    @Column
    private String pres_format;

    /**
     * Constructor for EJB interface
     */
    public CtrlPersonalisationEntity() {
    }

    /**
     * A constructor taking the user and the key to the object we need to store
     * 
     * @param key
     *            the String denoting the key that we use for the personalisation
     * @param user
     *            the String of the user who is concerned
     */
    public CtrlPersonalisationEntity(String key, String user) {
        // Builds the composite key from the key and user; the no-argument constructor leaves pk
        // null until the persistence provider fills it. The named query matches pres_key with
        // LIKE, so the key passed there may carry wildcards, while the user must match exactly.
        pk = new CtrlPersonalisationPK(key, user);
    }

    /**
     * Get a notation describing the item
     * 
     * @return the profile_code
     */
    public String getProfile_code() {
        // Profile_code has no @Column, but as a non-transient field it is still mapped by default
        // under its own name.
        return profile_code;
    }

    /**
     * Set the object's notation in the database
     * 
     * @param profile_code
     *            the profile_code to set
     */
    public void setProfile_code(String profile_code) {
        this.profile_code = profile_code;
    }

    /**
     * Get the stored value
     * 
     * @return the pres_clob_value
     */
    public String getPres_clob_value() {
        // The value is mapped as a @Lob, so long text is stored as a large object rather than a
        // plain string column.
        return pres_clob_value;
    }

    /**
     * Set the stored value
     * 
     * @param pres_clob_value
     *            the pres_clob_value to set
     */
    public void setPres_clob_value(String pres_clob_value) {
        this.pres_clob_value = pres_clob_value;
    }

    /**
     * Get any format related to the stored value
     * 
     * @return the pres_format
     */
    public String getPres_format() {
        return pres_format;
    }

    /**
     * Set the pres format
     * 
     * @param pres_format
     *            the pres_format to set
     */
    public void setPres_format(String pres_format) {
        this.pres_format = pres_format;
    }
}
