package com.ec.eccore.util.security;

import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.session.JBossAuthenticatedPrincipalsProvider;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.jboss.security.SecurityContext;
import org.jboss.security.SecurityContextAssociation;
import org.jboss.security.SubjectInfo;
import org.jboss.security.identity.RoleGroup;

public class ObjectAccessMgr {
    private static final Logger log = Logger.getLogger(ObjectAccessMgr.class);

    public static ObjectAccessInfo getObjectAccessInfo() throws EJBException, NamingException {
        ObjectAccessInfo accessInfoSFS = getAccessInfoInternal();

        return accessInfoSFS;
    }

    private static ObjectAccessInfo getAccessInfoInternal() {
        ObjectAccessInfoCache cache = getAccessInfoCache();
        // Null when the JNDI lookup fails; callers then get null, not an exception.
        return cache != null ? cache.getObjectAccessInfo() : null;
    }

    private static ObjectAccessInfoCache getAccessInfoCache() {
        try {
            return (ObjectAccessInfoCache) InitialContext.doLookup(ObjectAccessInfoCache.JNDI_APP_NAME);
        } catch (NamingException e) {
            log.error("Error looking up " + ObjectAccessInfoCache.JNDI_APP_NAME + e.toString(), e);
            return null;
        }
    }

    // returns valIfLess if actual access level is < threshhold, otherwise valIfGreaterOrEqual
    public static String caseAccessLevelThreshold(String objectId, String threshold,
     String valIfLess, String valIfGreaterOrEqual) throws RemoteException, NamingException, CreateException {
        log.debug("Doing a case based on access level for object '" + objectId
          + "' with threshold='" + threshold + "', valIfLess='" + valIfLess + "', valIfGreaterOrEqual='"
          + valIfGreaterOrEqual + "'.");

        int level = getObjectAccessInfo().getAccessLevel(objectId);

        // Default used when threshold is not an integer, e.g. "abc" compares against 10.
        int actual_threshold = 10;

        try {
            actual_threshold = Integer.parseInt(threshold);
        } catch (NumberFormatException ex) {
            log.debug("Threshold '" + threshold + "' is not a valid number, using default ("
              + actual_threshold + ").");
        }

        // Equal to the threshold counts as reaching it: level 10 with threshold "10" yields
        // valIfGreaterOrEqual.
        String retVal = (level < actual_threshold) ? valIfLess : valIfGreaterOrEqual;

        log.debug("Current access level is " + level + ", using threshold " + actual_threshold
          + ", result is '" + retVal + "'");

        return retVal;
    }

    /**
     * Wrapper for flushRoleCacheForUser(String userId, boolean flushObjectAccessCache).
     */
    @Deprecated
    public static void flushRoleCacheForUser(String userId) {
        flushRoleCacheForUser(userId, true);
    }

    /** Flush the role cache and optionally invalidate the object access info cache.
     * @param userId If null then the current users role cache is flushed,
     *  otherwise another users role cache is flushed.
     * @param flushObjectAccessCache If true, flush the object access info cache of the resolved user.
     * @return Returns the resolved user: userId, or the current user if userId == null */
    public static String flushRoleCacheForUser(String userId, boolean flushObjectAccessCache) {
        // Current user if no userId was specified.
        String currentUser = (userId != null) ? userId : SecurityContextAssociation.getSecurityContext().getUtil().getUserName();

        if (log.isDebugEnabled()) {
            log.debug("Flush Role cache: incoming user [" + userId + "], resolved user: [" + currentUser + "]");
        }

        if (flushObjectAccessCache) {
            ObjectAccessInfoCache accessInfoCache = getAccessInfoCache();
            if (accessInfoCache != null) {
                // Uses the lookup that does not create entries, so flushing never builds access
                // info for an uncached user.
                ObjectAccessInfo accessInfo = accessInfoCache.getObjectAccessInfo(currentUser);
                if (accessInfo != null) {
                    accessInfo.flush();
                }
            }
        }

        // The current user's roles are cleared from the subject,
        // another user's roles are flushed from the authentication cache.
        if ((userId == null) || ECSessionContext.getUserId().equals(userId)) {
            clearSubjectRoles();
        } else {
            // Do a flush of the role cache associated with the specified userId.
            JBossAuthenticatedPrincipalsProvider.flushAuthenticationCache(userId);
        }

        return currentUser;
    }

    private static void clearSubjectRoles() {
        SecurityContext securityContext = SecurityContextAssociation.getSecurityContext();

        if (securityContext != null) {
            SubjectInfo subjectInfo = securityContext.getSubjectInfo();

            if (subjectInfo != null) {
                RoleGroup roles = subjectInfo.getRoles();

                if (roles != null) {
                    roles.clearRoles();
                }
            }
        }
    }

    /** Flush all caches associated with the specified roleId.
     * @param roleId */
    public static void flushRoleCache(String roleId) {
        ObjectAccessInfoCache accessInfoCache = getAccessInfoCache();
        if (accessInfoCache == null) {
            return;
        }

        Map<String, ObjectAccessInfo> accessInfo = accessInfoCache.getAllObjectAccessInfo();
        if (accessInfo == null) {
            return;
        }

        String currentUser = ECSessionContext.getUserId();

        for (Map.Entry<String, ObjectAccessInfo> userCache : accessInfo.entrySet()) {
            String userId = userCache.getKey();
            // flush(roleId) returns true only if the user's loaded cache held the role, so
            // unaffected users keep their caches.
            if (userCache.getValue().flush(roleId)) {
                // Throws if there is no current user id, since equals is called on it.
                if (currentUser.equals(userId)) {
                    clearSubjectRoles();
                }
                JBossAuthenticatedPrincipalsProvider.flushAuthenticationCache(userId);
            }
        }
    }
}
