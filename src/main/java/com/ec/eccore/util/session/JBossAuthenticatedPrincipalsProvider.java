/*
 * Reads the active authenticated Subject from the JBoss cached authentication manager and derives
 * the caller's roles, full user name and user id from its principals. The manager is looked up
 * once through JNDI and kept in a static field. getUserRoles gathers the members of every group
 * principal named "Roles". getFullUserName takes the first SimplePrincipal it meets. The flush
 * methods evict entries from the same manager's authentication cache, either for one user or for
 * all users.
 */
package com.ec.eccore.util.session;

import com.ec.eccore.util.sql.ConnectionFactory;

import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;

import org.apache.log4j.Logger;
import org.jboss.security.SimpleGroup;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.authentication.JBossCachedAuthenticationManager;

@Deprecated
public class JBossAuthenticatedPrincipalsProvider {
    private static final Logger log = Logger.getLogger(JBossAuthenticatedPrincipalsProvider.class);
    private static JBossCachedAuthenticationManager jbossAuthManager;

    /**
     * A NamingException is rethrown as EJBException and leaves the field null, so the next call
     * retries the lookup.
     */
    private static JBossCachedAuthenticationManager getAuthManager() {
        if (jbossAuthManager == null) {
            synchronized (JBossAuthenticatedPrincipalsProvider.class) {
                if (jbossAuthManager == null) {
                    try {
                        //FIXME the name of auth domain looked up
                        jbossAuthManager = (JBossCachedAuthenticationManager) InitialContext.doLookup("java:jboss/jaas/energyx");
                    } catch (NamingException e) {
                        throw new EJBException(e);
                    }
                }
            }
        }
        return jbossAuthManager;
    }

    public static Collection<Principal> getPrincipals() {
        // Every call goes through getAuthManager, so the first call made by any method here
        // triggers the JNDI lookup.
        Subject subject = getAuthManager().getActiveSubject();
        return subject.getPrincipals();
    }

    public static Set<String> getUserRoles() {
        Set<String> roles = new HashSet<>();

        // Only SimpleGroup principals whose name is exactly "Roles" count. Members of several such
        // groups are merged, duplicates collapse in the HashSet, and finding no group gives an
        // empty set.
        getPrincipals().stream().filter(p -> (p instanceof SimpleGroup && "Roles".equals(p.getName()))).forEach(p -> {
            SimpleGroup simpleGroup = (SimpleGroup) p;
            Enumeration<Principal> rolePrincipals = simpleGroup.members();

            while (rolePrincipals.hasMoreElements()) {
                Principal role = rolePrincipals.nextElement();
                String name = role.getName();
                roles.add(name);
            }

        });

        return roles;
    }

    /**
     *
     * @return  full user name retrieved for SimplePrincipal
     */
    public static String getFullUserName() {
        // The first SimplePrincipal in the subject's iteration order wins. If there is none, the
        // result is null.
        for (Principal p : getPrincipals()) {
            if (p instanceof SimplePrincipal) {
                SimplePrincipal simplePrincipal = (SimplePrincipal) p;
                return simplePrincipal.getName();
            }
        }
        return null;
    }

    public static String getUserId() {
        String fullUserName = getFullUserName();
        if (fullUserName == null) {
            return "";
        }
        // Same rule as ECSessionContext.decodeUserId: "user1@SYS" gives "user1", and a missing
        // name gives "".
        int pos = fullUserName.lastIndexOf("@");
        String userName;
        if (pos > 0) {
            userName = fullUserName.substring(0, pos);
        } else {
            userName = fullUserName;
        }
        return userName;
    }

    /**
     * @deprecated
     * @return an invalid value - returning  ConnectionFactory.SYSTEM_NAME for compatibility
     */
    @Deprecated
    public static String getSystemName() {
        String fullUserName = getFullUserName();
        return ConnectionFactory.SYSTEM_NAME;
    }

    public static void flushAuthenticationCache(String username) {
        // Each cached key's name is compared exactly with the argument. Only the first match is
        // flushed, and no match does nothing.
        for (Principal p : getAuthManager().getCachedKeys()) {
            if (p.getName().equals(username)) {
                getAuthManager().flushCache(p);
                break;
            }
        }
    }

    public static void flushAuthenticationCache() {
        // Evicts every cached entry, not just the current user's.
        getAuthManager().flushCache();
    }
}
