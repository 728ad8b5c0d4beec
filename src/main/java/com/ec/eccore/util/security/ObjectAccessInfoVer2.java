package com.ec.eccore.util.security;

import com.ec.eccore.util.OperationFailedException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public class ObjectAccessInfoVer2 implements ObjectAccessInfo {
    public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + ObjectAccessInfoVer2.class.getSimpleName();
    public static final String JNDI_APP_NAME = "java:app/frmw-core/" + ObjectAccessInfoVer2.class.getSimpleName();
    public static final String JNDI_MODULE_NAME = "java:module/" + ObjectAccessInfoVer2.class.getSimpleName();

    private final static Logger log = Logger.getLogger(ObjectAccessInfoVer2.class);

    private final static String appName = "EC";

    private String userId;

    private AccessCache accessCache;

    private final ReentrantReadWriteLock accessCacheLock = new ReentrantReadWriteLock();

    private final Lock cacheReadLock = accessCacheLock.readLock();
    private final Lock cacheWriteLock = accessCacheLock.writeLock();

    public ObjectAccessInfoVer2(String userId) {
        this.userId = userId;
    }

    /**
     * Get the accesslevel for an object description.
     * An object description can be on two different types:
     * 1. "/frmw/functionalareas/EC/functionalarea_All/functionalgroup_All/functionalityA"
     * 2. "/frmw/functionalareas/EC/functionalarea_All/functionalgroup_All/functionalityA;ecsite.iml.Comment/read"
     * Contract: See comment in ObjectAccessInfo::getAccessLevel
     */
    @Override
    public int getAccessLevel(String objectId) {
        int accessLevel = 0;

        if (objectId == null) {
            return accessLevel;
        }

        /* Functional Id for application code, and Object/Attribute/method for domain service objects. */
        String funcObjectId = null;
        String classObjectId = null;

        // Text before the first ';' is the functional path and the rest the class id; with no ';'
        // the whole string counts as a class id.
        int pos = objectId.indexOf(";");
        if (pos >= 0) {
            funcObjectId = objectId.substring(0, pos);
            classObjectId = objectId.substring(pos + 1);
        } else {
            classObjectId = objectId;
        }

        accessLevel = getAccessLevel(funcObjectId, classObjectId);

        return accessLevel;
    }

    private boolean isPositiveAccess() {
        return this.getCache().isPositiveAccess();
    }

    /**
     * Just like getAccessLevel but takes both a functional object id and a class object id.
     */
    private int getAccessLevel(String functionalId, String classObjectId) {
        int accessLevel = 0;

        ObjectAccessDetails objectAccessDetails = getPartition(functionalId, classObjectId);

        if (objectAccessDetails != null) {
            accessLevel = objectAccessDetails.getMaxAccessLevel();
        } else if (isPositiveAccess()) {
            accessLevel = 999;
        }

        if (log.isDebugEnabled()) {
            log.debug("AccessLevel = [" + accessLevel + "] for objectId = [" + classObjectId
                    + "] or functionalId = [" + functionalId + "]");
        }
        return accessLevel;
    }

    /* Extract object id without parameters.
     * Search after longest path that has a registered access.
     * Result can be null if no access is found. */
    private String resolveObjectId(String objectId) {
        if (log.isDebugEnabled()) {
            log.debug("Resolving access for [" + objectId + "]");
        }

        // Strips the query part, e.g. "/a/b?x=1" becomes "/a/b".
        int parameterStartPos = objectId.lastIndexOf('?');
        if (parameterStartPos != -1) {
            objectId = objectId.substring(0, parameterStartPos);
        }

        if (log.isDebugEnabled() && objectId.startsWith("http://")) {
            for (String key : getCache().getObjectAccessDetails().keySet()) {
                log.debug(key);
            }
        }

        if (objectId.startsWith("/") || objectId.startsWith("http://")) {
            Map<String, ObjectAccessDetails> oad = this.getCache().getObjectAccessDetails();
            boolean idFound = oad.containsKey(objectId);

            while (!idFound && objectId.length() > 1) {
                int len = objectId.lastIndexOf("/");
                // A leading-only slash (len 0) collapses to the root "/", which ends the loop
                // since its length is 1.
                if (len <= 0) {
                    objectId = "/";
                } else {
                    objectId = objectId.substring(0, len);
                }
                idFound = oad.containsKey(objectId);
            }

            if (!idFound) { // Nothing found in registry
                objectId = null;
            }
        }

        if (log.isDebugEnabled()) {
            if (objectId == null) {
                log.debug("No access found, returning: null");
            } else {
                log.debug("Access found on: [" + objectId + "]");
            }
        }

        return objectId;
    }

    /**
     * Returns a matching partition or null if no partition could be found.
     */
    @Override
    public ObjectAccessDetails getPartition(String objectId) {
        return this.getCache().getObjectAccessDetails().get(objectId);
    }

    @Override
    public ObjectAccessDetails getPartition(String funcObjectId, String classObjectId) {
        ObjectAccessDetails details = null;
        final Map<String, ObjectAccessDetails> oad = this.getCache().getObjectAccessDetails();

        // Lookup order: the combined "func;class" key, then the class id alone, then the resolved
        // functional path alone.
        if ((funcObjectId != null) && (classObjectId != null)) {
            // If the path resolves to null the key begins with "null;", which simply misses.
            String key = this.resolveObjectId(funcObjectId) + ";" + classObjectId;
            details = oad.get(key);
            if (details == null) {
                details = oad.get(classObjectId);
                if (details == null) {
                    details = oad.get(this.resolveObjectId(funcObjectId));
                }
            }
        } else if (funcObjectId != null) {
            String key = this.resolveObjectId(funcObjectId);
            details = oad.get(key);
        } else if (classObjectId != null) {
            String key = this.resolveObjectId(classObjectId);
            details = oad.get(key);
        }

        return details;
    }

    @Override
    public List<ObjectAccessDetails> getAllPartitionsByFunc(String objectId) {
        final List<ObjectAccessDetails> list = new LinkedList<ObjectAccessDetails>();

        // Get functionId to search with
        String funcId = this.resolveObjectId(objectId);
        if (funcId == null) {
            return list;
        }
        final Map<String, ObjectAccessDetails> oad = this.getCache().getObjectAccessDetails();
        for (String key : oad.keySet()) {
            // Prefix match, so "/a" also picks keys like "/ab" and any "func;class" keys under the
            // path.
            if (key.startsWith(funcId)) {
                list.add(oad.get(key));
            }
        }

        return list;
    }

    /**
     * @return the id of this application.
     */
    @Override
    public long getApplicationId() {
        return this.getCache().getAppId();
    }

    /**
     * @return the name of the application for which access rights are fetched.
     */
    @Override
    public String getApplicationName() {
        return appName;
    }

    /**
     * @return The XML version of the entire structure.
     */
    public String toXML() {
        return this.getCache().toXML();
    }

    /**
     * @return the default access level applied to objects that are not otherwise secured.
     */
    @Override
    public int getDefaultAccessLevel() {
        if (isPositiveAccess()) {
            log.info("The user has positive access to the system");
            return 999;
        } else {
            log.info("THE USER HAS NEGATIVE ACCESS TO THE SYSTEM");
            return 0;
        }
    }

    /**
     * Flush the cache associated with this object access info.
     */
    @Override
    public void flush() {
        log.debug("Flushing object access info cache for user " + this.userId);
        // Write lock makes getCache either see the old cache or rebuild after the reset, never a
        // half state.
        this.cacheWriteLock.lock();
        this.accessCache = null;
        this.cacheWriteLock.unlock();
    }

    /**
     * Flush this cache if it touches the specified role.
     * @param roleId The id of the role.
     * @return true if the cache could potentially be influenced by the role.
     */
    @Override
    public boolean flush(String roleId) {
        boolean flushCache;

        // Read lock only for the check; flush() takes the write lock itself, since a read lock
        // cannot be upgraded in ReentrantReadWriteLock.
        this.cacheReadLock.lock();
        try {
            flushCache = (this.accessCache != null && this.accessCache.getUserRoles().contains(roleId));
        } finally {
            this.cacheReadLock.unlock();
        }
        if (flushCache) {
            this.flush();
        }

        return flushCache;
    }

    private AccessCache getCache() {
        AccessCache tempAccessCache;

        // First try to get the cache as a read lock.
        this.cacheReadLock.lock();
        // Fast path: concurrent readers share an already loaded cache.
        try {
            if (this.accessCache != null) {
                return this.accessCache;
            }
        } finally {
            this.cacheReadLock.unlock();
        }

        // Acquire the write lock and check again before loading.
        this.cacheWriteLock.lock();
        try {
            // Rechecked because another thread may have loaded it between releasing the read lock
            // and getting the write lock.
            if (this.accessCache == null) {
                try {
                    tempAccessCache = new AccessCache();
                    tempAccessCache.init(this.userId, appName);

                    // Assigned only after init succeeds so no half-initialized cache is published;
                    // on failure null is returned and the next call retries.
                    this.accessCache = tempAccessCache;
                } catch (OperationFailedException e) {
                    log.error("Failed to initialize access cache: " + e.getMessage(), e);
                }
            }
            return this.accessCache;
        } finally {
            cacheWriteLock.unlock();
        }

    }
}
