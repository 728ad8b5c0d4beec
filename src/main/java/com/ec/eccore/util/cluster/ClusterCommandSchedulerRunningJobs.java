/*
 * Command run on a cluster node to list the Quartz jobs currently executing there: execute passes
 * the sysname given at construction to SchedulerUtil.getLocalRunningJobs, logs the list with the
 * node name, and returns it.
 */
package com.ec.eccore.util.cluster;

import com.ec.eccore.util.quartz.SchedulerUtil;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;
import org.wildfly.clustering.dispatcher.Command;
import org.wildfly.clustering.group.Node;

/**
 * Cluster-aware command for getting running/executing quartz jobs on a clustered node.
 */
public class ClusterCommandSchedulerRunningJobs implements Command<List<Map<String, String>>, Node> {

    private static final Logger log = Logger.getLogger(ClusterCommandSchedulerRunningJobs.class);
    private String sysname;
    
    public ClusterCommandSchedulerRunningJobs(String sysname) {
    	this.sysname = sysname;
    }
    
    @Override
    public List<Map<String, String>> execute(Node node) throws SchedulerException {
        List<Map<String, String>> res;
        res = SchedulerUtil.getLocalRunningJobs(sysname);
        log.info("ClusterCommandSchedulerRunningJobs [Node: " + node.getName() + "] has returned info: " + res);
        return res;
    }
}
