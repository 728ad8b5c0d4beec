package standin.server;

import java.io.File;

import org.apache.activemq.artemis.api.core.QueueConfiguration;
import org.apache.activemq.artemis.api.core.RoutingType;
import org.apache.activemq.artemis.api.jms.ActiveMQJMSClient;
import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;
import org.apache.activemq.artemis.jms.client.ActiveMQJMSConnectionFactory;

/**
 * Stand-in for WildFly's messaging subsystem as frmw-core uses it: an embedded ActiveMQ Artemis broker
 * (WildFly 10's broker), reached in the VM only, with the queue ECISQueue; its connection factory is
 * bound as ConnectionFactory and the queue as queue/ECISQueue (the names TestAction_JMS looks up).
 * Left out: network acceptors, persistence, security, pooled and XA connection factories, MDBs.
 */
final class Jms {

    private static final String QUEUE = "ECISQueue";
    private static EmbeddedActiveMQ broker;

    private Jms() {
    }

    static void start(File dataDir) throws Exception {
        ConfigurationImpl config = new ConfigurationImpl();
        config.setBrokerInstance(dataDir);
        // Messages live only in memory and are lost at stop, unlike WildFly's broker, which
        // journals them by default.
        config.setPersistenceEnabled(false).setSecurityEnabled(false).setJMXManagementEnabled(false)
                .addAcceptorConfiguration("in-vm", "vm://0")
                .addQueueConfiguration(new QueueConfiguration(QUEUE).setRoutingType(RoutingType.ANYCAST));
        broker = new EmbeddedActiveMQ().setConfiguration(config).start();
        Naming.bind("ConnectionFactory", new ActiveMQJMSConnectionFactory("vm://0"));
        Naming.bind("queue/" + QUEUE, ActiveMQJMSClient.createQueue(QUEUE));
    }

    static void stop() throws Exception {
        if (broker != null) {
            broker.stop();
            broker = null;
        }
    }
}
