/*
 * Command run on a cluster node to read that node's scheduler information: execute passes the
 * sysname given at construction to SchedulerUtil.getLocalInfo, logs the resulting map with the
 * node name, and returns the same map to the caller.
 */
package com.ec.eccore.util.cluster;

import com.ec.eccore.util.quartz.SchedulerUtil;

import java.util.Map;

import org.apache.log4j.Logger;
import org.wildfly.clustering.dispatcher.Command;
import org.wildfly.clustering.group.Node;

/**
 * Cluster-aware command for getting Scheduler runtime information on a clustered node.
 */
public class ClusterCommandSchedulerInfo implements Command<Map<String, String>, Node> {

    private static final Logger log = Logger.getLogger(ClusterCommandSchedulerInfo.class);
    /**
     * Fixed at construction and handed unchanged to SchedulerUtil on each execute.
     */
    private final String sysname;
    
    public ClusterCommandSchedulerInfo(String sysname) {
    	this.sysname = sysname;
    }
    
    @Override
    public Map<String, String> execute(Node node) {
        Map<String, String> res;
        res = SchedulerUtil.getLocalInfo(sysname);
        log.info("ClusterCommandSchedulerInfo [Node: " + node.getName() + "] has returned info: " + res);
        return res;
    }
}
