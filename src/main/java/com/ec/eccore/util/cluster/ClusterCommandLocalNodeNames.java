package com.ec.eccore.util.cluster;

import org.apache.log4j.Logger;
import org.wildfly.clustering.dispatcher.Command;
import org.wildfly.clustering.group.Node;

/**
 * Cluster aware command for getting cluster node names.
 */
public class ClusterCommandLocalNodeNames implements Command<String, Node> {
    private static final Logger log = Logger.getLogger(ClusterCommandLocalNodeNames.class);

    /**
     * Executes the command on a cluster node and returns the result.
     */
    @Override
    public String execute(Node node) {
        // Returns the id of the node that runs the command, as name plus base-dir hash, not the
        // bare node name passed in.
        String localNodeName = ClusterHelper.getLocalNodeId();
        log.info("ClusterCommandLocalNodeNames [Node: " + node.getName() + "] has returned info: " + localNodeName);
        return localNodeName;
    }
}
