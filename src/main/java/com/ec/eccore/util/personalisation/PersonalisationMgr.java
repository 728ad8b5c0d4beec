/*
 * Process-wide facade, created lazily by getInstance, that resolves the Personalisation bean
 * through JNDI on every call and forwards the call to it. Lookup failures surface as
 * PersonalisationException with the NamingException as cause, so callers handle a single checked
 * type.
 */
package com.ec.eccore.util.personalisation;

import com.ec.eccore.util.session.ECSessionContext;

import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class PersonalisationMgr {

    private final Logger log = Logger.getLogger(PersonalisationMgr.class);
    private static PersonalisationMgr persMgr = null;
    /**
     * A null user marks the shared default rows that Personalisation falls back to and that
     * removeDefaultState clears.
     */
    public static final String DEFAULT_USER = null;

    public static PersonalisationMgr getInstance() {
        if (persMgr == null) {
            persMgr = new PersonalisationMgr();
        }
        return persMgr;
    }

    public String getState(String key, String subKey) throws PersonalisationException {
        return getPersonalisation().getState(key, subKey);
    }


    protected String getState(String key, String subKey, String user) throws PersonalisationException {
        return getPersonalisation().getState(key,subKey, user);
    }


    public List<String> getAllState(String key) throws PersonalisationException {
        return getPersonalisation().getAllState(key);
    }

    public List<String> getAllState(String key, String user) throws PersonalisationException {
        return getPersonalisation().getAllState(key, user);
    }

    public void storeState(String key, String subKey, String state) throws PersonalisationException {
        // Resolves the session user here instead of using the bean's three-argument overload; both
        // take the user from ECSessionContext.getUserId.
        storeState(key, subKey, state, ECSessionContext.getUserId());
    }

    public void storeState(String key, String subKey, String state, String user) throws PersonalisationException {
        getPersonalisation().storeState(key,subKey,state,user);
    }

    public void removeState(String key, String user) throws PersonalisationException {
        getPersonalisation().removeState(key, user);
    }

    private Personalisation getPersonalisation() throws PersonalisationException {
        try {
            // Each call creates a fresh InitialContext and does a new lookup; the java:app name
            // resolves only within the same application.
            InitialContext init = new InitialContext();
            Personalisation pers = (Personalisation) init.lookup(Personalisation.JNDI_APP_NAME);
            return pers;
        } catch (NamingException ex) {
            // The message is the NamingException text, and the original exception is kept as the
            // cause.
            throw new PersonalisationException(ex.toString(),ex);
        }
    }

    public void pushPersonalisationsToDefaultUser(String key) throws PersonalisationAccessException, PersonalisationException {
        getPersonalisation().pushPersonalisationsToDefaultUser(key);
    }

    public void removeDefaultState(String key) throws PersonalisationAccessException, PersonalisationException {
        getPersonalisation().removeDefaultState(key);
    }
}
