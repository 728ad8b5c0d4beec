package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.concurrent.Callable;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.sql.DataSource;

/**
 * Stand-in for WildFly's transaction manager as frmw-core uses it, in its plainest form:
 * - the managed data sources (ECDS, ECDS_MHM_BROKER) hand out connections that commit each statement:
 *   a connection's setAutoCommit(false) is ignored, standing in for the container's commit;
 * - each bean call from outside a bean call opens a call scope that holds the call's persistence
 *   context; each EntityManager write (persist, merge, remove, flush, executeUpdate) runs in its own
 *   transaction, and what is still pending is flushed when the outermost call returns normally;
 * - setRollbackOnly/getRollbackOnly keep a flag on that scope; with it set, nothing more is flushed.
 * Left out: rolling back work already committed (a statement or write is final), transaction attributes
 * (REQUIRES_NEW etc. run in the caller's scope), bean-managed UserTransaction, XA, timeouts.
 */
final class Transactions {

    /** The scope of one outermost bean call on a thread. */
    private static final class Call {
        int depth;
        boolean rollbackOnly;
        EntityManager em;
    }

    private static final ThreadLocal<Call> CALL = new ThreadLocal<>();

    private Transactions() {
    }

    /** The data source as the container hands it out: connections commit each statement. */
    static DataSource managed(DataSource ds) {
        return (DataSource) Proxy.newProxyInstance(Transactions.class.getClassLoader(),
                new Class<?>[] { DataSource.class }, (p, m, a) -> {
                    Object r = invoke(m, ds, a);
                    return r instanceof Connection ? managed((Connection) r) : r;
                });
    }

    private static Connection managed(Connection c) {
        return (Connection) Proxy.newProxyInstance(Transactions.class.getClassLoader(),
                new Class<?>[] { Connection.class },
                (p, m, a) -> "setAutoCommit".equals(m.getName()) ? null : invoke(m, c, a));
    }

    static void enter() {
        Call c = CALL.get();
        if (c == null) {
            CALL.set(c = new Call());
        }
        c.depth++;
    }

    /** Ends a call; the outermost one flushes its persistence context (unless it failed) and closes it. */
    static void exit(boolean ok) throws Exception {
        Call c = CALL.get();
        if (--c.depth > 0) {
            return;
        }
        CALL.remove();
        if (c.em != null) {
            try {
                if (ok && !c.rollbackOnly) {
                    write(c.em, () -> {
                        c.em.flush();
                        return null;
                    });
                }
            } finally {
                c.em.close();
            }
        }
    }

    static void setRollbackOnly() {
        scope().rollbackOnly = true;
    }

    static boolean getRollbackOnly() {
        return scope().rollbackOnly;
    }

    /** The persistence context of the current bean call. */
    static EntityManager entityManager() {
        Call c = scope();
        if (c.em == null) {
            c.em = Persistence.factory().createEntityManager();
        }
        return c.em;
    }

    /** Runs a write in its own transaction, unless the code itself has begun one. */
    static Object write(EntityManager em, Callable<Object> work) throws Exception {
        // The persistence unit here has its own resource-local transactions, so the code may begin
        // one and its writes join it. On WildFly, a container-managed EntityManager's
        // getTransaction() throws IllegalStateException instead.
        EntityTransaction tx = em.getTransaction();
        if (tx.isActive()) {
            return work.call();
        }
        tx.begin();
        try {
            Object r = work.call();
            tx.commit();
            return r;
        } finally {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
    }

    private static Call scope() {
        Call c = CALL.get();
        if (c == null) {
            throw new IllegalStateException("Not in a bean call");
        }
        return c;
    }

    static Object invoke(Method m, Object target, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
