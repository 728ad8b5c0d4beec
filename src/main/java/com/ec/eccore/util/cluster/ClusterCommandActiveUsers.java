package com.ec.eccore.util.cluster;

import com.ec.eccore.util.session.SessionsMonitor;

import java.util.HashSet;
import java.util.Set;

import org.wildfly.clustering.dispatcher.Command;
import org.wildfly.clustering.group.Node;

/**
 * Cluster aware command for getting information about active 
 * (i.e. logged-in) users on a given cluster node.
 */
public class ClusterCommandActiveUsers implements Command<Set<String>, Node> {

    public ClusterCommandActiveUsers() {
    }

    /**
     * Executes the command on a cluster node and returns the result.
     */
    @Override
    public Set<String> execute(Node context) {
        // The set is copied into a new HashSet so the reply sent back to the caller is a plain
        // set, independent of the monitor's own collection.
        return new HashSet<>(SessionsMonitor.getInstance().getLocalActiveUsers());
    }

}
