package com.ec.eccore.util.cluster;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.security.PermitAll;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.jboss.as.server.CurrentServiceContainer;
import org.jboss.msc.service.ServiceController;
import org.jboss.msc.service.ServiceName;
import org.jgroups.Channel;
import org.wildfly.clustering.dispatcher.Command;
import org.wildfly.clustering.dispatcher.CommandDispatcher;
import org.wildfly.clustering.dispatcher.CommandDispatcherFactory;
import org.wildfly.clustering.dispatcher.CommandResponse;
import org.wildfly.clustering.group.Group;
import org.wildfly.clustering.group.Node;

/**
 * A Singleton Bean that is maintained by the WFLY server:
 * - One instance per Application (!) per server instance
 *
 * Makes available a configured: - CommandDispatcherFactory and CommandDispatcher - Information about Cluster & Nodes.
 *
 */
@PermitAll
@Singleton
@Startup
public class ClusterHelperBean {

    /**
     * JNDI names under which the container registers this bean; ClusterHelper looks it up by the
     * app-scoped name.
     */
    public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + ClusterHelperBean.class.getSimpleName();
    public static final String JNDI_APP_NAME = "java:app/frmw-core/" + ClusterHelperBean.class.getSimpleName();
    public static final String JNDI_MODULE_NAME = "java:module/" + ClusterHelperBean.class.getSimpleName();

    private static Logger log = Logger.getLogger(ClusterHelperBean.class);
    private boolean isInCluster = false;
    private CommandDispatcherFactory commandDispatcherFactory;
    private CommandDispatcher<Node> dispatcher;

    @PostConstruct
    public void init() {
        commandDispatcherFactory = createCommandDispatcherFactory();
        // Cluster mode is set only when a factory was obtained; every cluster call below depends
        // on this flag.
        isInCluster = commandDispatcherFactory != null;
        if (isInClusterMode()) {
            // Created only in cluster mode. Outside a cluster the dispatcher stays null, and the
            // execute and submit methods then throw ClusterException.
            dispatcher = createCommandDispatcher("ECCommandDispatcher", commandDispatcherFactory.getGroup().getLocalNode());
        }
        log.info("ClusterHelperBean initialized, Cluster = " + "[" + isInClusterMode() + "]");
        if (isInClusterMode()) {
            log.info("ClusterHelperBean, current cluster view: " + getNodeNames());
        }
    }

    /**
     * Creates a CommandDispatcherFactory, if running in Cluster.
     *
     * @return
     */
    private CommandDispatcherFactory createCommandDispatcherFactory() {
        CommandDispatcherFactory commDispfactory = null;
        try {
            /* Try to get a cluster-enabled Channel */
            Channel jgroupsChannel = (Channel) InitialContext.doLookup("java:jboss/jgroups/channel/web");
            if (jgroupsChannel != null) {
                /* We're running in Cluster mode.
                 Activate the "jboss.clustering.dispatcher.web" service and wait up to 20 x 50ms for it to come up. */
                ServiceController service = CurrentServiceContainer.getServiceContainer().getService(
                        ServiceName.JBOSS.append("clustering", "dispatcher", "web"));
                // The dispatcher service is started on demand, so it is switched to ACTIVE before
                // its value is read.
                service.setMode(ServiceController.Mode.ACTIVE);
                int waitCounter = 0;
                // Waits at most 20 x 50 ms = 1000 ms. After that the loop gives up even if the
                // service is not UP, and reading the value below may then fail.
                while (!service.getState().in(ServiceController.State.UP)) {
                    Thread.sleep(50);
                    waitCounter++;
                    if (waitCounter >= 20) {
                        break;
                    }
                }
                log.info("We waited " + (waitCounter * 50) + "ms for service to get into [" + service.getState().name() + "] state.");
                /* The service value is either the factory itself or a wrapper exposing it via getValue() */
                Object serviceValue = service.getValue();
                if (serviceValue instanceof CommandDispatcherFactory) {
                    commDispfactory = (CommandDispatcherFactory) serviceValue;
                } else {
                    // Reflection is used when the service value is a wrapper; a missing getValue
                    // method drops back to non-cluster mode through the catch.
                    Method mGetValue = serviceValue.getClass().getMethod("getValue");
                    commDispfactory = (CommandDispatcherFactory) mGetValue.invoke(serviceValue);
                }
                int clusterSize = commDispfactory.getGroup().getNodes().size();
                log.info("We're in Cluster mode. Cluster size:" + clusterSize);
            }
        } catch (NamingException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | InterruptedException ex) {
            log.info("We're _not_ in Cluster mode, because:" + ex.getMessage());
        }
        return commDispfactory;
    }

    /**
     * Creates a CommandDispatcher. ONLY call this if running in Cluster mode.
     *
     * @param <C>
     * @param name
     * @param context
     * @return
     */
    private <C> CommandDispatcher<C> createCommandDispatcher(String name, C context) {
        // Guards against a null factory, since the factory exists only in cluster mode.
        if (!isInClusterMode()) {
            throw new RuntimeException("Not in cluster mode.");
        }
        try {
            CommandDispatcher<C> disp = commandDispatcherFactory.createCommandDispatcher(name, context);
            log.debug("CommandDispatcher initialized.");
            return disp;
        } catch (Exception e) {
            log.error("Unable to get CommandDispatcher from factory: " + e.toString(), e);
            // The original exception is rethrown after logging, so a failure here ends init and
            // the bean is not created.
            throw e;
        }
    }

    @PreDestroy
    public void destroy() {
        close();
    }

    /**
     * Checks whether ClusterHelperBean is running in a Cluster Environment.
     *
     * @return True if a Cluster Environment on the application server & the JNDI Lookup is successful.
     */
    public boolean isInClusterMode() {
        return isInCluster;
    }

    /**
     * Gets Cluster Group (=the collection of cluster nodes) in a Cluster Environment.
     *
     * @return
     */
    public Group getGroup() {
        // The factory is null outside a cluster, so this, and getNodeNames, throw
        // NullPointerException unless cluster mode is on.
        return commandDispatcherFactory.getGroup();
    }

    /**
     * Gets set of Cluster node names.
     *
     * @return
     */
    public Set<String> getNodeNames() {
        Set<String> nodeNames = new HashSet<>();
        for (Node node : commandDispatcherFactory.getGroup().getNodes()) {
            nodeNames.add(node.getName());
        }
        return nodeNames;
    }

    /**
     * Executes a command on a specific Node.
     *
     * @param <R>
     * @param command
     * @param node
     * @return
     * @throws com.ec.eccore.util.cluster.ClusterException
     */
    public <R> CommandResponse<R> executeOnNode(Command<R, Node> command, Node node) throws ClusterException {
        try {
            // Every dispatcher failure, including a null dispatcher outside cluster mode, is
            // logged and wrapped in the checked ClusterException.
            return dispatcher.executeOnNode(command, node);
        } catch (Exception ex) {
            log.error("Executing command " + command.getClass().getSimpleName() + " on Cluster failed: " + ex.toString(), ex);
            throw new ClusterException("Executing command " + command.getClass().getSimpleName() + " on Cluster failed: " + ex.toString(), ex);
        }
    }

    /**
     * Executes a command on the Cluster, except on the excluded nodes.
     *
     * @param <R>
     * @param command
     * @param excludedNodes
     * @return
     * @throws com.ec.eccore.util.cluster.ClusterException
     */
    public <R> Map<Node, CommandResponse<R>> executeOnCluster(Command<R, Node> command, Node... excludedNodes) throws ClusterException {
        try {
            return dispatcher.executeOnCluster(command, excludedNodes);
        } catch (Exception ex) {
            log.error("Executing command " + command.getClass().getSimpleName() + " on Cluster failed: " + ex.toString(), ex);
            throw new ClusterException("Executing command " + command.getClass().getSimpleName() + " on Cluster failed: " + ex.toString(), ex);
        }
    }

    /**
     * Executes a command asynchronously on a specific Node.
     *
     * @param <R>
     * @param command
     * @param node
     * @return
     * @throws com.ec.eccore.util.cluster.ClusterException
     */
    public <R> Future<R> submitOnNode(Command<R, Node> command, Node node) throws ClusterException {
        try {
            return dispatcher.submitOnNode(command, node);
        } catch (Exception ex) {
            log.error("Executing command " + command.getClass().getSimpleName() + " on Cluster failed: " + ex.toString(), ex);
            throw new ClusterException("Executing command " + command.getClass().getSimpleName() + " on Cluster failed: " + ex.toString(), ex);
        }
    }

    /**
     * Executes a command asynchronously on the Cluster, except on the excluded nodes.
     *
     * @param <R>
     * @param command
     * @param excludedNodes
     * @return
     * @throws com.ec.eccore.util.cluster.ClusterException
     */
    public <R> Map<Node, Future<R>> submitOnCluster(Command<R, Node> command, Node... excludedNodes) throws ClusterException {
        try {
            return dispatcher.submitOnCluster(command, excludedNodes);
        } catch (Exception ex) {
            log.error("Executing command " + command.getClass().getSimpleName() + " on Cluster failed: " + ex.toString(), ex);
            throw new ClusterException("Executing command " + command.getClass().getSimpleName() + " on Cluster failed: " + ex.toString(), ex);
        }
    }

    public void close() {
        // Outside cluster mode there is no dispatcher to close.
        if (dispatcher != null) {
            dispatcher.close();
        }
    }

}
