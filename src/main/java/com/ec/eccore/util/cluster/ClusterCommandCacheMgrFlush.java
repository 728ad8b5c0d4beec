package com.ec.eccore.util.cluster;

import com.ec.eccore.util.CacheMgr;

import org.apache.log4j.Logger;
import org.wildfly.clustering.dispatcher.Command;
import org.wildfly.clustering.group.Node;

/**
 * Cluster aware command for flushing the whole (or part of the) CacheMgr cache on this cluster node.
 */
public class ClusterCommandCacheMgrFlush implements Command<String, Node> {

    private static final Logger log = Logger.getLogger(ClusterCommandCacheMgrFlush.class);
    private String cacheName = null;
    private String cacheElementName = null;
    
    public ClusterCommandCacheMgrFlush(String cacheName) {
        this.cacheName = cacheName;
    }
    
    public ClusterCommandCacheMgrFlush(String cacheName, String cacheElementName) {
        // Both fields travel with the command to each target node, so every node flushes the same
        // cache and element.
        this.cacheName = cacheName;
        this.cacheElementName = cacheElementName;
    }

    /**
     * Executes the command on a cluster node and returns the result.
     */
    @Override
    public String execute(Node node) {
        // Flushes this node only. With a null element name the whole named cache is flushed,
        // otherwise just that element.
        CacheMgr.doInternalFlush(cacheName, cacheElementName);
        log.info("ClusterCommandCacheMgrFlush [Node: " + node.getName() + "] has flushed cache: " + cacheName
                + (cacheElementName != null ? "-->"+cacheElementName : ""));
        return "Success from " + node.getName();
    }
}
