/*
 * Registers three read-only dynamic MBeans on the platform MBean server: start fills them from
 * fixed maps holding the listener's binding name, the given port and the address localhost, after
 * unregistering any earlier set, and stop removes whichever names are registered. Writing an
 * attribute or invoking an operation throws UnsupportedOperationException, and getAttributes skips
 * names it lacks.
 */
package standin.server;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Stand-in for the part of WildFly's management model that WildFly shows as MBeans (jboss.as domain) and
 * that frmw-core reads over JMX (JmxHelper, for WebServerHelper's own URL): the undertow HTTP listener's
 * socket binding and that binding's bound port and address, registered on the platform MBean server
 * with the web server's port. Left out: every other resource, attribute and operation of the model.
 */
final class Management {

    private static final String GROUP = "jboss.as:socket-binding-group=standard-sockets";
    private static final String[] NAMES = { "jboss.as:subsystem=undertow,server=default-server,http-listener=default",
            GROUP, GROUP + ",socket-binding=http" };

    private Management() {
    }

    static void start(int port) throws Exception {
        Map<String, Object> listener = new HashMap<>();
        listener.put("socket-binding", "http");
        Map<String, Object> binding = new HashMap<>();
        binding.put("boundPort", port);
        binding.put("boundAddress", "localhost");
        Map<?, ?>[] attributes = { listener, new HashMap<String, Object>(), binding };
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        stop();
        for (int i = 0; i < NAMES.length; i++) {
            server.registerMBean(new Resource(attributes[i]), new ObjectName(NAMES[i]));
        }
    }

    static void stop() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        for (String name : NAMES) {
            if (server.isRegistered(new ObjectName(name))) {
                server.unregisterMBean(new ObjectName(name));
            }
        }
    }

    /** A read-only resource of the model: its attributes by name. */
    private static final class Resource implements DynamicMBean {
        private final Map<?, ?> attributes;

        Resource(Map<?, ?> attributes) {
            this.attributes = attributes;
        }

        @Override
        public Object getAttribute(String name) throws AttributeNotFoundException {
            if (!attributes.containsKey(name)) {
                throw new AttributeNotFoundException(name);
            }
            return attributes.get(name);
        }

        @Override
        public AttributeList getAttributes(String[] names) {
            AttributeList list = new AttributeList();
            for (String name : names) {
                if (attributes.containsKey(name)) {
                    list.add(new Attribute(name, attributes.get(name)));
                }
            }
            return list;
        }

        @Override
        public void setAttribute(Attribute attribute) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public AttributeList setAttributes(AttributeList attributes) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public Object invoke(String action, Object[] params, String[] signature) {
            throw new UnsupportedOperationException(action);
        }

        @Override
        public MBeanInfo getMBeanInfo() {
            MBeanAttributeInfo[] infos = new MBeanAttributeInfo[attributes.size()];
            int i = 0;
            for (Map.Entry<?, ?> e : attributes.entrySet()) {
                infos[i++] = new MBeanAttributeInfo((String) e.getKey(), e.getValue().getClass().getName(), "", true, false, false);
            }
            return new MBeanInfo(getClass().getName(), "", infos, null, null, null);
        }
    }
}
