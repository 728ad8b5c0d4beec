package com.ec.eccore.util.cluster;

import com.ec.eccore.util.Hash;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.wildfly.clustering.dispatcher.Command;
import org.wildfly.clustering.dispatcher.CommandResponse;
import org.wildfly.clustering.group.Group;
import org.wildfly.clustering.group.Node;

/**
 * This is a utility class for WildFly clustering support.
 * It delegates to the ClusterHelperBean, which is looked up via JNDI.
 */
@SuppressWarnings("UseSpecificCatch")
public class ClusterHelper {

    private static Logger log = Logger.getLogger(ClusterHelper.class);

    /**
     * Looked up fresh on every call; a failed lookup becomes an unchecked exception, so every
     * helper method below can throw it.
     */
    private static ClusterHelperBean getClusterHelperBean() {
        try {
            return (ClusterHelperBean) InitialContext.doLookup(ClusterHelperBean.JNDI_APP_NAME);
        } catch (NamingException ex) {
            throw new RuntimeException("Unable to lookup ClusterHelperBean: " + ex.toString(), ex);
        }
    }
    
    /**
     * Checks whether ClusterHelperBean is running in a Cluster Environment.
     * @return True if a Cluster Environment on the application server & the JNDI Lookup is successful. 
     */
    public static boolean isInClusterMode(){
        return getClusterHelperBean().isInClusterMode();
    }
    
    /**
     * Gets Cluster Group (=the collection of cluster nodes) in a Cluster Environment.
     * @return 
     */
    public static Group getGroup(){
        return getClusterHelperBean().getGroup();
    }

    /**
     * Gets cluster name.
     * The multicast address part is resolved as follows:
     *  - If the jboss.default.multicast.address system property is set, this property's value
     *    will be used
     *  - Otherwise, the default value of "230.0.0.4" will be used.
     * 
     * @return 
     */
    public static String getClusterName() {
        return "EC-Cluster:" + System.getProperty("jboss.default.multicast.address", "230.0.0.4");
    }

    /**
     * Gets cluster Node id.
     *
     * @return The Node Id in the form of this: 'nodename:hashOfJbossServerBaseDir', for example: 'Node1:abC9BdeFg24DCxyz'
     */
    public static String getLocalNodeId(){
        // The hash is added so two servers started with the same node name but different base
        // directories still get different ids.
        return System.getProperty("jboss.node.name") + ":" + getLocalUniqueId();
    }
    
    /**
     * Creates Node id based on WFLY server's base dir.
     *
     * @return hex encoded CRC hash of the server's base dir, for example: "abC9BdeFg24DCxyz"
     */
    private static String getLocalUniqueId() {
        String id = "NOT_SET";
        try {
            Hash hasher = new Hash();
            String serverPath = System.getProperty("jboss.server.base.dir");
            // The CRC of the base directory is hex-encoded, so the id stays the same across
            // restarts of the same server installation.
            id = hasher.toHex(hasher.getCRC(serverPath).getBytes());
            return id;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Exception getting local server instance id: " + e.toString(), e);
        }
    }

    /**
     * Gets all Cluster Node ids.
     *
     * @return the Set of node ids (for each node: the id is like "nodename:hashOfSstandaloneDirPath",
     *         for example: "Node1:abC9BdeFg24DCxyz"
     */
    public static Set<String> getNodeIds(){
        Set<String> nodeIds = new HashSet<>();
        // Outside a cluster only the local id is returned, so the result is never empty.
        if (isInClusterMode()) {
            try {
                // The local node is excluded from the command, so its id is added directly.
                nodeIds.add(ClusterHelper.getLocalNodeId());
                Map<Node, CommandResponse<String>> results = executeOnOtherClusterNodes(
                        new ClusterCommandLocalNodeNames());
                for (CommandResponse<String> res : results.values()) {
                    nodeIds.add(res.get());
                }
            } catch (ClusterException | ExecutionException ex) {
                // One failing node ends the loop; ids gathered before it are kept and an "Error:
                // ..." entry is added in place of the rest.
                nodeIds.add("Error: " + ex.getMessage());
            }
        } else {
            nodeIds.add(ClusterHelper.getLocalNodeId());
        }
        return nodeIds;
    }
    
    /**
     * Gets a Node by name, either by its full name or by the part before the last ':'.
     *
     * @param nodeName
     * @return The Node or null if not found.
     */
    public static Node getNode(String nodeName){
        for (Node node : getClusterHelperBean().getGroup().getNodes()) {
            // Accepts either the plain node name or an id like "Node1:abc". Example: "Node1:abc"
            // is cut at its last ':' and matched as "Node1".
            if (node.getName().equals(nodeName) || (nodeName.lastIndexOf(':') >= 0
                    && node.getName().equals(nodeName.substring(0, nodeName.lastIndexOf(':'))))) return node;
        }
        log.warn("Could not find node " + nodeName + " in cluster");
        return null;
    }

    /**
     * Executes a command on a specific Node.
     *
     * @param <R>
     * @param command
     * @param node
     * @return The response of the node. CommandResponse has a .get() method to get the result.
     * @throws com.ec.eccore.util.cluster.ClusterException
     */
    public static <R> CommandResponse<R> executeOnNode(Command<R, Node> command, Node node) throws ClusterException {
        return getClusterHelperBean().executeOnNode(command, node);
    }

    /**
     * Executes a command on other Cluster Nodes than this.
     *
     * @param <R>
     * @param command
     * @return A Map of node -> CommandResponse. CommandResponse has a .get() method to get the result.
     * @throws com.ec.eccore.util.cluster.ClusterException
     */
    public static <R> Map<Node, CommandResponse<R>> executeOnOtherClusterNodes(Command<R, Node> command) throws ClusterException {
        // Passing the local node as the excluded node is what limits the call to the other nodes.
        Node localNode = getGroup().getLocalNode();
        return getClusterHelperBean().executeOnCluster(command, localNode);
    }
    
    /**
     * Executes a command on all Cluster Nodes except the excluded ones.
     *
     * @param <R>
     * @param command
     * @param excludedNodes
     * @return A Map of node -> CommandResponse. CommandResponse has a .get() method to get the result.
     * @throws com.ec.eccore.util.cluster.ClusterException
     */
    public static <R> Map<Node, CommandResponse<R>> executeOnCluster(Command<R, Node> command, Node... excludedNodes) throws ClusterException {
        return getClusterHelperBean().executeOnCluster(command, excludedNodes);
    }
    
    /**
     * Executes a command asynchronously on a specific Node.
     *
     * @param <R>
     * @param command
     * @param node
     * @return A future which returns one result.
     * @throws com.ec.eccore.util.cluster.ClusterException
     */
    public static <R> Future<R> submitOnNode(Command<R, Node> command, Node node) throws ClusterException {
        return getClusterHelperBean().submitOnNode(command, node);
    }

    /**
     * Executes a command asynchronously on other Cluster Nodes than this.
     *
     * @param <R>
     * @param command
     * @return A Map of node -> future result.
     * @throws com.ec.eccore.util.cluster.ClusterException
     */
    public static <R> Map<Node, Future<R>> submitOnOtherClusterNodes(Command<R, Node> command) throws ClusterException {
        // Same exclusion as executeOnOtherClusterNodes, but each node's result comes back as a
        // future.
        Node localNode = getGroup().getLocalNode();
        return getClusterHelperBean().submitOnCluster(command, localNode);
    }

    /**
     * Executes a command asynchronously on all Cluster Nodes except the excluded ones.
     *
     * @param <R>
     * @param command
     * @param excludedNodes
     * @return A Map of node -> future result.
     * @throws com.ec.eccore.util.cluster.ClusterException
     */
    public static <R> Map<Node, Future<R>> submitOnCluster(Command<R, Node> command, Node... excludedNodes) throws ClusterException {
        return getClusterHelperBean().submitOnCluster(command, excludedNodes);
    }
}
