/*
 * Keeps, per cluster node, which user owns which session ids, using two synchronized maps that are
 * updated together. It answers login and active-user queries, and extends them to the other
 * cluster nodes through ClusterHelper when cluster mode is on. Association and destruction are
 * queued as tasks on one single-thread executor, so they run one at a time in submission order.
 * Reads run directly on the caller's thread. Destroying a session also flushes its user from the
 * JBoss authentication cache. getInstance creates the shared instance lazily.
 */
package com.ec.eccore.util.session;

import com.ec.eccore.util.cluster.ClusterCommandActiveUsers;
import com.ec.eccore.util.cluster.ClusterCommandIsLoggedIn;
import com.ec.eccore.util.cluster.ClusterException;
import com.ec.eccore.util.cluster.ClusterHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;
import org.wildfly.clustering.dispatcher.CommandResponse;
import org.wildfly.clustering.group.Node;

public class SessionsMonitor {
    private static SessionsMonitor SINGLETON;
    /**
     * The only worker thread, so an associate followed by sessionDestroyed for the same id is
     * applied in that order. Callers may wait on the returned Future.
     */
    private ExecutorService sessionMaintenanceService = Executors.newSingleThreadExecutor();

    /**
     * Map of userid to the set of session ids.
     */
    private final Map<String, Set<String>> userSessions = Collections.synchronizedMap(new HashMap<>());

    /**
     * Map of sessionid to userid.
     */
    private final Map<String, String> sessionToUser = Collections.synchronizedMap(new HashMap<>());


    private static final Logger log = Logger.getLogger(SessionsMonitor.class);


    /**
     * Package-private, so code outside this package must use getInstance.
     */
    SessionsMonitor() {
    }

    public static SessionsMonitor getInstance() {
        if (SINGLETON == null) {
            synchronized (SessionsMonitor.class) {
                if (SINGLETON == null) {
                    SINGLETON = new SessionsMonitor();
                }
            }
        }
        return SINGLETON;
    }

    /**
     * Returns at once. The Future yields TRUE only if the session was known and was removed.
     */
    public Future<Boolean> sessionDestroyed(String sessionId) {
        return sessionMaintenanceService.submit(new SessionDestroyTask(sessionId));
    }

    public Future<Boolean> associate(String userId, String sessionId) {
        return sessionMaintenanceService.submit(new UserAssociateTask(sessionId, userId));
    }

    /**
     * Returns result of checking if a user is connected on the current cluster node
     */
    public boolean isLocalLoggedIn(String userId) {
        // Reads on the caller's thread, so tasks still queued are not yet reflected.
        return userSessions.containsKey(userId);
    }

    /**
     * Returns result of checking if a user is connected on any cluster node
     */
    public boolean isLoggedIn(String userId) {
        // A local hit answers without a cluster round trip. Outside cluster mode, a local miss is
        // final.
        if (isLocalLoggedIn(userId)) return true;
        if (!ClusterHelper.isInClusterMode()) return false;
        try {
            Map<Node, CommandResponse<Boolean>> result = ClusterHelper.executeOnOtherClusterNodes(new ClusterCommandIsLoggedIn(userId));
            for (CommandResponse<Boolean> response : result.values()) {
                // The first node answering true ends the search. A failing node's get throws
                // ExecutionException, which skips the remaining nodes and falls through to false
                // after logging.
                if (response.get()) {
                    return true;
                }
            }
        } catch (ClusterException | ExecutionException e) {
            log.warn("Checking IsLoggedIn on other cluster nodes failed", e);
        }
        return false;
    }

    public Set<String> getLocalActiveUsers() {
        // A read-only live view of the keys rather than a snapshot, so it changes as sessions come
        // and go.
        return Collections.unmodifiableSet(userSessions.keySet());
    }
    
    public Set<String> getActiveUsers() {
        // Other nodes' users are merged first and local users last. If the cluster call fails, any
        // users already collected plus the local ones are still returned.
        Set<String> activeUsers = new HashSet<>();
        if (ClusterHelper.isInClusterMode()){
            try {
                Map<Node, CommandResponse<Set<String>>> result = ClusterHelper.executeOnOtherClusterNodes(new ClusterCommandActiveUsers());
                for (Map.Entry<Node, CommandResponse<Set<String>>> resultEntry : result.entrySet()) {
                    activeUsers.addAll(resultEntry.getValue().get());
                }
            } catch (ClusterException | ExecutionException e) {
                log.error("getActiveUser from cluster", e);
            }
        }
        activeUsers.addAll(userSessions.keySet());
        // Unlike getLocalActiveUsers, this wraps a fresh copy, so it does not change afterwards.
        return Collections.unmodifiableSet(activeUsers);
    }

    public Set<String> userSessions(String userId) {
        // A read-only view of the live set, or an empty set for a user with no sessions.
        Set<String> sessions = userSessions.get(userId);

        return (sessions != null)
                ? Collections.unmodifiableSet(sessions)
                : Collections.<String>emptySet();
    }

    private class SessionDestroyTask implements Callable<Boolean> {

        private final String sessionId;

        private SessionDestroyTask(String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public Boolean call() throws Exception {
            if (log.isDebugEnabled()) {
                log.debug("Destroying session [" + sessionId + "]");
            }

            // The reverse map is checked first. An unknown id, or a second destroy of the same id,
            // returns FALSE without touching userSessions.
            String userId = sessionToUser.remove(sessionId);

            if (userId == null) {
                return Boolean.FALSE;
            }

            Set<String> sessions = userSessions.get(userId);

            if (sessions == null) {
                return Boolean.FALSE;
            }

            sessions.remove(sessionId);

            // Empty sets are dropped, so a key in userSessions always means at least one session
            // remains and isLocalLoggedIn stays accurate.
            if (sessions.isEmpty()) {
                userSessions.remove(userId);
            }

            // Runs even if the user still has other sessions. If the manager lookup throws, the
            // map changes above are kept and the Future reports the failure.
            JBossAuthenticatedPrincipalsProvider.flushAuthenticationCache(userId);

            return Boolean.TRUE;
        }
    }

    private class UserAssociateTask implements Callable<Boolean> {
        private final String sessionId;
        private final String userId;

        private UserAssociateTask(String sessionId, String userId) {
            this.sessionId = sessionId;
            this.userId = userId;
        }

        @Override
        public Boolean call() throws Exception {
            if (log.isDebugEnabled()) {
                log.debug("Associating user [" + userId + "] with session [" + sessionId + "]");
            }

            sessionToUser.put(sessionId, userId);

            // Locking the synchronized map makes the get-then-put atomic against its other
            // synchronized operations. The inner HashSets are changed only by tasks on the single
            // worker thread.
            synchronized (userSessions) {
                Set<String> sessions = userSessions.get(userId);

                if (sessions == null) {
                    sessions = new HashSet<>();
                    userSessions.put(userId, sessions);
                }

                sessions.add(sessionId);
            }

            return Boolean.TRUE;
        }
    }
}
