package standin.server;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for WildFly's naming service (JNDI) as frmw-core uses it: one flat name space in memory that
 * serves the names the server binds (data sources, beans, java:jboss/jaas/energyx, JMS), through the
 * system property java.naming.factory.initial. A name nobody bound (e.g. java:jboss/jgroups/channel/web)
 * throws NameNotFoundException. Left out: sub-contexts, listing, java:comp/env, remote naming, references.
 */
public class Naming implements InitialContextFactory {

    /** A bound value that gives a new object on each lookup (a stateful bean's view). */
    interface Factory {
        Object create() throws Exception;
    }

    private static final Map<String, Object> NAMES = new ConcurrentHashMap<>();

    static void bind(String name, Object value) {
        NAMES.put(name, value);
    }

    static void clear() {
        NAMES.clear();
    }

    static Object lookup(String name) throws NamingException {
        Object value = NAMES.get(name);
        if (value == null) {
            throw new NameNotFoundException(name + " not bound");
        }
        if (value instanceof Factory) {
            try {
                return ((Factory) value).create();
            } catch (Exception e) {
                NamingException ne = new NamingException("Cannot create " + name);
                ne.setRootCause(e);
                throw ne;
            }
        }
        return value;
    }

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        Hashtable<Object, Object> env = new Hashtable<>(environment);
        return (Context) Proxy.newProxyInstance(Naming.class.getClassLoader(), new Class<?>[] { Context.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    // An empty name is looked up like any other name here. JNDI's
                    // Context.lookup("") returns a new instance of the context instead.
                    case "lookup":
                        return lookup(String.valueOf(args[0]));
                    // An existing name is overwritten here, unlike JNDI's Context.bind, which
                    // throws NameAlreadyBoundException.
                    case "bind":
                    case "rebind":
                        bind(String.valueOf(args[0]), args[1]);
                        return null;
                    case "unbind":
                        NAMES.remove(String.valueOf(args[0]));
                        return null;
                    case "getEnvironment":
                        return env;
                    case "close":
                        return null;
                    case "toString":
                        return "standin naming context";
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        throw new OperationNotSupportedException(method.getName());
                    }
                });
    }
}
