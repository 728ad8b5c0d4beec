/*
 * Container-managed stateless bean, open only to the WEB role, that stores per-user text state as
 * CtrlPersonalisationEntity rows keyed by the concatenation key+subKey and a user. A single read
 * tries the session user first and falls back to the DEFAULT_USER row. Bulk reads and removals
 * pass the key with a trailing % to the findAllPersonalisationFromKey named query, so they cover
 * every subKey of a key. Every method joins or starts a transaction, which is what makes
 * storeState's setter change persistent.
 */
package com.ec.eccore.util.personalisation;

import com.ec.eccore.util.personalisation.entities.CtrlPersonalisationEntity;
import com.ec.eccore.util.personalisation.entities.CtrlPersonalisationPK;
import com.ec.eccore.util.session.ECSessionContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@LocalBean
@RolesAllowed(value = {"WEB"})
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class Personalisation {

    // Portable JNDI names for this bean; PersonalisationMgr looks it up through JNDI_APP_NAME.
    public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/"
            + Personalisation.class.getSimpleName();
    public static final String JNDI_APP_NAME = "java:app/frmw-core/" + Personalisation.class.getSimpleName();
    public static final String JNDI_MODULE_NAME = "java:module/" + Personalisation.class.getSimpleName();

    @PersistenceContext
    private EntityManager em;

    public String getState(String key, String subKey) throws PersonalisationException {
        // The default user's value is used only when this lookup finds no row or a null value.
        String state = getState(key, subKey, ECSessionContext.getUserId());
        if (state == null) {
            state = getState(key, subKey, PersonalisationMgr.DEFAULT_USER);
        }
        return state;
    }


    protected String getState(String key, String subKey, String user) throws PersonalisationException {
        if (key == null) {
            throw new PersonalisationException("Key is mandatory");
        }
        // The stored key is a plain concatenation, so key grid with subKey cols is stored as
        // gridcols.
        CtrlPersonalisationPK pk = new CtrlPersonalisationPK(key + subKey, user);

        CtrlPersonalisationEntity personalisation = em.find(CtrlPersonalisationEntity.class, pk);

        return personalisation == null ? null : personalisation.getPres_clob_value();
    }



    public List<String> getAllState(String key) throws PersonalisationException {
        return getAllState(key, ECSessionContext.getUserId());
    }


    public List<String> getAllState(String key, String user) throws PersonalisationException {
        if (key == null) {
            throw new PersonalisationException("Key is mandatory");
        }
        List<String> stateList = new ArrayList<String>();

        List<CtrlPersonalisationEntity> pList = em.createNamedQuery("findAllPersonalisationFromKey")
                .setParameter("key", key + "%")
                .setParameter("user", user)
                .getResultList();
        // The result is always a list, and it is empty when nothing matches.
        if (pList != null && !pList.isEmpty()) {
            for (CtrlPersonalisationEntity persEntity : pList) {
                stateList.add(persEntity.getPres_clob_value());
            }
        }
        return stateList;
    }

    public void storeState(String key, String subKey, String state) throws PersonalisationException {
        storeState(key, subKey, state, ECSessionContext.getUserId());
    }

    public void storeState(String key, String subKey, String state, String user) throws PersonalisationException {
        if (key == null) {
            throw new PersonalisationException("Key is mandatory");
        }
        CtrlPersonalisationEntity cpe = em.find(CtrlPersonalisationEntity.class, new CtrlPersonalisationPK(key + subKey, user));
        if (cpe == null) {
            // merge returns the managed copy, which must be kept so that the setter below is
            // tracked and written at commit.
            cpe = em.merge(new CtrlPersonalisationEntity(key + subKey, user));
        }
        // No explicit persist call is needed; the change on the managed entity is flushed when the
        // transaction ends.
        cpe.setPres_clob_value(state);
    }


    public void removeState(String key, String user) throws PersonalisationException {

        List<CtrlPersonalisationEntity> cpeList = em.createNamedQuery("findAllPersonalisationFromKey")
                .setParameter("key", key + "%")
                .setParameter("user", user).getResultList();
        for (CtrlPersonalisationEntity cpe : cpeList) {
            em.remove(cpe);
        }
    }


    public void pushPersonalisationsToDefaultUser(String key) throws PersonalisationAccessException, PersonalisationException {
        throw new UnsupportedOperationException("Not implemented yet... :-(");
    }

    public void removeDefaultState(String key) throws PersonalisationAccessException, PersonalisationException {
        // Removes every row whose key starts with key for the default user, which
        // PersonalisationMgr defines as null.
        removeState(key, PersonalisationMgr.DEFAULT_USER);
    }
}
