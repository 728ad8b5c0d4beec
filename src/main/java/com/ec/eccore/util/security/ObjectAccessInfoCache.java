/*
 * Keeps one ObjectAccessInfo per user id in a static concurrent map and serves it from a
 * read-locked singleton bean restricted to the WEB role. The no-argument getter resolves the
 * session's user id, builds and stores an ObjectAccessInfoVer2 on a miss, then returns the cached
 * entry. The one-argument getter only reads, and the bulk getter returns a copy of every entry.
 */
package com.ec.eccore.util.security;

import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.session.ECSessionContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.log4j.Logger;

// Singleton - Used only on your own server.
// It is initialized when it is first called and released when the application is undeployed from the server.
// Singleton EJBs are similar to stateless session beans, except that there is only one instance per application.

@Singleton
@Lock(LockType.READ)
@RolesAllowed("WEB")
public class ObjectAccessInfoCache {
	public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + ObjectAccessInfoCache.class.getSimpleName();
	public static final String JNDI_APP_NAME = "java:app/frmw-core/" + ObjectAccessInfoCache.class.getSimpleName();
	public static final String JNDI_MODULE_NAME = "java:module/" + ObjectAccessInfoCache.class.getSimpleName();

	private static final Logger log = Logger.getLogger(ObjectAccessInfoCache.class);

	public static final String CACHE_NAME = "ObjectAccessInfoCache::userAccessCache";

	/**
	 * The map returned from registering with CacheMgr under CACHE_NAME is the one all three
	 * getters read and write.
	 */
	private static final Map<String, ObjectAccessInfo> userAccessCache = CacheMgr.registerCacheableObject(
			new ConcurrentHashMap<String, ObjectAccessInfo>(), CACHE_NAME);

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ObjectAccessInfo getObjectAccessInfo() {
		log.debug("Loading objectAccessInfo for current user");

		String userId = ECSessionContext.getUserId();
		ObjectAccessInfo objectAccessInfo = userAccessCache.get(userId);

		if (objectAccessInfo == null) {
			// On a miss a fresh ObjectAccessInfoVer2 is built for the user and stored, so later
			// calls for the same id reuse it.
			objectAccessInfo = new ObjectAccessInfoVer2(userId);

			userAccessCache.put(userId, objectAccessInfo);
			log.debug("Cache miss in getting objectAccessInfor for " + userId);
		}

		return objectAccessInfo;
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ObjectAccessInfo getObjectAccessInfo(String userId) {
		// Returns null for a user with no entry yet; unlike the no-argument getter it never
		// creates one.
		return userAccessCache.get(userId);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Map<String, ObjectAccessInfo> getAllObjectAccessInfo() {
		// The copy lets callers iterate or change the result without touching the shared map,
		// though the ObjectAccessInfo values are the same objects.
		return new HashMap<String, ObjectAccessInfo>(userAccessCache);
	}
}
