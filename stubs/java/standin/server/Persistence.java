package standin.server;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hibernate.jpa.HibernatePersistenceProvider;

/**
 * Stand-in for WildFly's JPA subsystem as frmw-core uses it: Hibernate 4.3 (WildFly 10's provider) on the
 * module's own META-INF/persistence.xml, unit frmw-core, with the database stand-in's data source in
 * place of the unit's jta-data-source and the second-level cache off. A @PersistenceContext field gets
 * an EntityManager that works on the current bean call's persistence context, each write in its own
 * transaction (see Transactions). Left out: JTA, extended persistence contexts, other units, the cache.
 */
final class Persistence {

    static final String UNIT = "frmw-core";

    private static EntityManagerFactory factory;

    private Persistence() {
    }

    static void start(DataSource ds) {
        Map<String, Object> p = new HashMap<>();
        p.put("javax.persistence.transactionType", "RESOURCE_LOCAL");
        p.put("hibernate.connection.datasource", ds);
        p.put("hibernate.dialect", "org.hibernate.dialect.Oracle10gDialect");
        p.put("hibernate.cache.use_second_level_cache", "false");
        p.put("javax.persistence.sharedCache.mode", "NONE");
        factory = new HibernatePersistenceProvider().createEntityManagerFactory(UNIT, p);
        if (factory == null) {
            throw new IllegalStateException("No persistence unit " + UNIT + " in META-INF/persistence.xml");
        }
    }

    static void stop() {
        if (factory != null) {
            factory.close();
            factory = null;
        }
    }

    static EntityManagerFactory factory() {
        return factory;
    }

    /** The container-managed EntityManager handed to @PersistenceContext fields. */
    static EntityManager entityManager() {
        return (EntityManager) Proxy.newProxyInstance(Persistence.class.getClassLoader(),
                new Class<?>[] { EntityManager.class }, (proxy, m, a) -> {
                    EntityManager em = Transactions.entityManager();
                    switch (m.getName()) {
                    case "persist":
                    case "merge":
                    case "remove":
                    case "flush":
                        return Transactions.write(em, () -> call(m, em, a));
                    case "createQuery":
                    case "createNamedQuery":
                    case "createNativeQuery":
                    case "createStoredProcedureQuery":
                    case "createNamedStoredProcedureQuery":
                        return query(m.getReturnType(), em, Transactions.invoke(m, em, a));
                    // A call to close returns quietly here. JPA's close on a container-managed
                    // EntityManager throws IllegalStateException.
                    case "close":
                        return null;
                    default:
                        return Transactions.invoke(m, em, a);
                    }
                });
    }

    /** A query whose executeUpdate runs in its own transaction. */
    private static Object query(Class<?> type, EntityManager em, Object query) {
        return Proxy.newProxyInstance(Persistence.class.getClassLoader(), new Class<?>[] { type }, (proxy, m, a) -> {
            if ("executeUpdate".equals(m.getName())) {
                return Transactions.write(em, () -> call(m, query, a));
            }
            Object r = Transactions.invoke(m, query, a);
            return r == query ? proxy : r;
        });
    }

    private static Object call(Method m, Object target, Object[] args) throws Exception {
        try {
            return Transactions.invoke(m, target, args);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }
}
