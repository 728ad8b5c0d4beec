package com.ec.eccore.util.cluster;

import org.apache.log4j.Logger;
import org.wildfly.clustering.dispatcher.Command;
import org.wildfly.clustering.group.Node;

/**
 * Cluster aware command for logging a statement on a cluster node.
 */
public class ClusterCommandLogStatement implements Command<String, Node> {

    private static final Logger log = Logger.getLogger(ClusterCommandLogStatement.class);
    private String logMsg = null;
    
    public ClusterCommandLogStatement(String logMsg) {
        this.logMsg = logMsg;
    }

    /**
     * Executes the command on a cluster node and returns the result.
     */
    @Override
    public String execute(Node node) {
        // The message is written to the log of the node that runs the command, so one call can
        // mark every node's log at once.
        log.info("LogStatementCommand [Node: " + node.getName() + "] has this message: " + logMsg);
        return "Success from " + node.getName();
    }
}
