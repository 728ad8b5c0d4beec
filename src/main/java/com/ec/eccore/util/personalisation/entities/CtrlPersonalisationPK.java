package com.ec.eccore.util.personalisation.entities;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * The PK class that will define the personalisation item uniquely. It contains the key and the
 * user.
 * 
 */
@Embeddable
public class CtrlPersonalisationPK implements Serializable {

    /**
     * The key that will define the personalisation
     */
    private String pres_key;

    /**
     * The user concerned about this personalisation
     */
    private String user_id;

    /**
     * The constructor for the EJB interface
     */
    public CtrlPersonalisationPK() {
    }

    /**
     * Constructor taking the key and the user
     * 
     * @param pres_key
     *            the String key
     * @param user_id
     *            the user id String
     */
    public CtrlPersonalisationPK(String pres_key, String user_id) {
        this.pres_key = pres_key;
        this.user_id = user_id;
    }

    /**
     * @return the pres_key
     */
    public String getPresKey() {
        return pres_key;
    }

    /**
     * @param pres_key
     *            the pres_key to set
     */
    public void setPresKey(String pres_key) {
        this.pres_key = pres_key;
    }

    /**
     * @return the user_id
     */
    public String getUserId() {
        return user_id;
    }

    /**
     * @param user_id
     *            the user_id to set
     */
    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hash = 7;
        // Mixes both key parts with the multiplier 59, so the hash follows equals: two keys with
        // equal pres_key and user_id always give the same hash. With both fields null the result
        // is 59 * 7 = 413, then 59 * 413 = 24367.
        hash = 59 * hash + Objects.hashCode(pres_key);
        hash = 59 * hash + Objects.hashCode(user_id);
        return hash;
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Equality needs both pres_key and user_id to match, with null equal to null. The exact
        // class check means a subclass instance is never equal to this class, which keeps equals
        // symmetric.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CtrlPersonalisationPK other = (CtrlPersonalisationPK) obj;
        if (!Objects.equals(pres_key, other.pres_key)) {
            return false;
        }
        if (!Objects.equals(user_id, other.user_id)) {
            return false;
        }
        return true;
    }

}
