/*
 * Command that applies the given scheduler state on the node where it runs, through
 * SchedulerUtil.setLocalState, and returns that call's result string.
 */
package com.ec.eccore.util.cluster;

import com.ec.eccore.util.quartz.SchedulerUtil;

import org.apache.log4j.Logger;
import org.wildfly.clustering.dispatcher.Command;
import org.wildfly.clustering.group.Node;

public class ClusterCommandSchedulerSetState implements Command<String, Node> {

    /**
     * Pins the version identifier of the serialized form, so a command built on one node still
     * deserializes on another.
     */
    private static final long serialVersionUID = -5951968896803804045L;
    private static final Logger log = Logger.getLogger(ClusterCommandSchedulerSetState.class);
    private final String state;
    
    public ClusterCommandSchedulerSetState(String state) {
        this.state = state;
    }

    @Override
    public String execute(Node node) {
        // Logged before the state change, so the attempt is recorded even if setLocalState throws.
        log.debug("Setting scheduler state on node " + node.getName() + " to " + state);
        String result = SchedulerUtil.setLocalState(state);
        return result;
    }

}
