package com.ec.eccore.util.cluster;

import com.ec.eccore.util.session.SessionsMonitor;

import org.wildfly.clustering.dispatcher.Command;
import org.wildfly.clustering.group.Node;

/**
 * Cluster aware command for getting the info if a given username is logged in,
 * on a given cluster node.
 */
public class ClusterCommandIsLoggedIn implements Command<Boolean, Node> {

    private final String userId;

    public ClusterCommandIsLoggedIn(String userId) {
        this.userId = userId;
    }

    /**
     * Executes the command on a cluster node and returns the result.
     */
    @Override
    public Boolean execute(Node context) throws Exception {
        // Answers for this node's sessions only; the caller combines the per-node replies to learn
        // whether the user is logged in anywhere.
        return SessionsMonitor.getInstance().isLocalLoggedIn(userId);
    }

}
