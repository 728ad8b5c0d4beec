/*
 * Runs the module's session beans in the test JVM. start scans for bean classes, builds one Bean
 * record per class, binds its views in Naming and then creates the startup singletons. Each
 * proxied call goes through call, which borrows or creates an instance, takes the singleton lock
 * and opens a call scope. stop runs @PreDestroy on the started singletons in reverse start order.
 */
package standin.server;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.ApplicationException;
import javax.ejb.EJB;
import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.Init;
import javax.ejb.Local;
import javax.ejb.LocalBean;
import javax.ejb.LocalHome;
import javax.ejb.LockType;
import javax.ejb.NoSuchEJBException;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.persistence.PersistenceContext;

import javassist.util.proxy.ProxyFactory;
import javassist.util.proxy.ProxyObject;

/**
 * Stand-in for WildFly's EJB container as frmw-core uses it. It finds the module's @Stateless, @Singleton
 * and @Stateful classes in the module's classes directory, creates them (stateless ones in a pool),
 * injects @EJB, @Resource SessionContext and @PersistenceContext, calls @PostConstruct, binds each under
 * java:global/ec-app/frmw-core/NAME, java:app/frmw-core/NAME and java:module/NAME (and NAME!VIEW for each
 * view), binds an EJB 2 local home (@LocalHome) whose create methods run the bean's @Init method, starts
 * the @Startup singletons (ClusterHelperBean first: SchedulerBootstrap's @PostConstruct uses it) and
 * calls @PreDestroy at stop. A bean's view is a subclass proxy: each call sets up the caller's identity
 * (Security), the call scope (Transactions) and the singleton's @Lock, and wraps system exceptions in
 * EJBException. Left out: @RolesAllowed checks, interceptors, timers, @Asynchronous, remote views,
 * passivation, pool limits and access timeouts.
 */
final class Beans {

    private static final String[] PREFIXES = { "java:global/ec-app/frmw-core/", "java:app/frmw-core/", "java:module/" };
    private static final String FIRST_STARTUP = "com.ec.eccore.util.cluster.ClusterHelperBean";

    /** The SessionContext of every bean: it answers from the current thread's call. */
    private static final SessionContext CONTEXT = (SessionContext) Proxy.newProxyInstance(Beans.class.getClassLoader(),
            new Class<?>[] { SessionContext.class }, (proxy, m, a) -> {
                switch (m.getName()) {
                case "getCallerPrincipal":
                    return Security.caller();
                case "isCallerInRole":
                    return Security.isCallerInRole(String.valueOf(a[0]));
                case "setRollbackOnly":
                    Transactions.setRollbackOnly();
                    return null;
                case "getRollbackOnly":
                    return Transactions.getRollbackOnly();
                case "lookup":
                    return Naming.lookup((String) a[0]);
                case "toString":
                    return "SessionContext";
                default:
                    // Only these SessionContext methods work here; WildFly's SessionContext also
                    // answers getBusinessObject, getTimerService, getInvokedBusinessInterface and
                    // the rest instead of throwing.
                    throw new IllegalStateException(m.getName() + " is not offered by the server stand-in");
                }
            });

    private static final List<Bean> BEANS = new ArrayList<>();
    private static final List<Bean> STARTED = new ArrayList<>();

    /** One bean class and its instances. */
    private static final class Bean {
        final Class<?> type;
        final String name;
        final Class<?> proxyClass;
        final ConcurrentLinkedDeque<Object> pool = new ConcurrentLinkedDeque<>();
        final ReadWriteLock lock;
        Object singleton;
        Object view;

        Bean(Class<?> type) {
            this.type = type;
            String n = type.isAnnotationPresent(Stateless.class) ? type.getAnnotation(Stateless.class).name()
                    : type.isAnnotationPresent(Singleton.class) ? type.getAnnotation(Singleton.class).name()
                            : type.getAnnotation(Stateful.class).name();
            this.name = n.isEmpty() ? type.getSimpleName() : n;
            this.lock = type.isAnnotationPresent(Singleton.class) ? new ReentrantReadWriteLock() : null;
            ProxyFactory factory = new ProxyFactory();
            factory.setSuperclass(type);
            factory.setFilter(m -> Modifier.isPublic(m.getModifiers()) && m.getDeclaringClass() != Object.class);
            this.proxyClass = factory.createClass();
        }

        boolean stateful() {
            return type.isAnnotationPresent(Stateful.class);
        }

        /** A view: one shared proxy, or for a stateful bean a proxy over a new instance. */
        Object view(Object instance) throws Exception {
            if (!stateful() && view != null) {
                return view;
            }
            Object proxy = proxyClass.getDeclaredConstructor().newInstance();
            Object target = stateful() && instance == null ? create(this) : instance;
            boolean[] removed = { false };
            ((ProxyObject) proxy).setHandler((self, m, proceed, args) -> {
                if (removed[0]) {
                    throw new NoSuchEJBException(name + " was removed");
                }
                Object r = call(this, target, m, args);
                // Unlike a real container, the stateful instance is not marked removed when its
                // @Remove method throws, and its @PreDestroy is not run on removal.
                removed[0] = m.isAnnotationPresent(Remove.class);
                return r;
            });
            if (!stateful()) {
                view = proxy;
            }
            return proxy;
        }

        synchronized Object singleton() throws Exception {
            if (singleton == null) {
                singleton = create(this);
                STARTED.add(this);
            }
            return singleton;
        }
    }

    private Beans() {
    }

    static void start() throws Exception {
        for (Class<?> type : scan()) {
            Bean bean = new Bean(type);
            BEANS.add(bean);
            Object binding = bean.stateful() ? (Naming.Factory) () -> bean.view(null) : bean.view(null);
            for (String prefix : PREFIXES) {
                Naming.bind(prefix + bean.name, binding);
                for (Class<?> view : views(type)) {
                    Naming.bind(prefix + bean.name + "!" + view.getName(), binding);
                }
                LocalHome home = type.getAnnotation(LocalHome.class);
                if (home != null) {
                    Naming.bind(prefix + bean.name + "!" + home.value().getName(), home(bean, home.value()));
                }
            }
        }
        List<Bean> startup = BEANS.stream().filter(b -> b.type.isAnnotationPresent(Startup.class)).collect(Collectors.toList());
        // Only ClusterHelperBean is ordered here; @DependsOn, which WildFly follows, is not read,
        // so the other startup singletons start in scan order.
        startup.sort(Comparator.comparing(b -> !FIRST_STARTUP.equals(b.type.getName())));
        for (Bean bean : startup) {
            bean.singleton();
        }
    }

    static void stop() {
        List<Bean> started = new ArrayList<>(STARTED);
        Collections.reverse(started);
        for (Bean bean : started) {
            try {
                // Only started singletons get @PreDestroy here; a real container also runs it on
                // pooled stateless instances and on stateful instances when it destroys them.
                lifecycle(bean.singleton, PreDestroy.class);
            } catch (Exception e) {
                System.err.println("@PreDestroy of " + bean.name + " failed: " + e);
            }
        }
        STARTED.clear();
        BEANS.clear();
    }

    /** The bean classes in the module's classes directory (where the stand-ins are compiled too). */
    private static List<Class<?>> scan() throws IOException, ClassNotFoundException, URISyntaxException {
        Path root = Paths.get(Beans.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                if (bytes.contains("Ljavax/ejb/Stateless;") || bytes.contains("Ljavax/ejb/Singleton;")
                        || bytes.contains("Ljavax/ejb/Stateful;")) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                    Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false,
                            Beans.class.getClassLoader());
                    if (type.isAnnotationPresent(Stateless.class) || type.isAnnotationPresent(Singleton.class)
                            || type.isAnnotationPresent(Stateful.class)) {
                        found.add(type);
                    }
                }
            }
        }
        return found;
    }

    /** The bean's local views by the EJB 3.1 rules (the proxy, a subclass, serves each of them). */
    private static List<Class<?>> views(Class<?> type) {
        List<Class<?>> views = new ArrayList<>();
        Local local = type.getAnnotation(Local.class);
        if (local != null) {
            for (Class<?> c : local.value()) {
                views.add(c);
            }
        }
        List<Class<?>> interfaces = Stream.of(type.getInterfaces())
                .filter(i -> i != Serializable.class && i != Externalizable.class && !i.getName().startsWith("javax.ejb."))
                .collect(Collectors.toList());
        interfaces.stream().filter(i -> i.isAnnotationPresent(Local.class)).forEach(views::add);
        if (views.isEmpty() && local == null && interfaces.size() == 1 && !type.isAnnotationPresent(LocalBean.class)) {
            views.add(interfaces.get(0));
        }
        if (views.isEmpty() || type.isAnnotationPresent(LocalBean.class)) {
            views.add(type);
        }
        return views;
    }

    /** An EJB 2 local home: each create method makes a new instance and runs its matching @Init method. */
    private static Object home(Bean bean, Class<?> homeType) {
        return Proxy.newProxyInstance(homeType.getClassLoader(), new Class<?>[] { homeType }, (proxy, m, a) -> {
            if (!m.getName().startsWith("create")) {
                throw new IllegalStateException(m.getName() + " is not offered by the server stand-in");
            }
            Object instance = create(bean);
            for (Class<?> c = bean.type; c != Object.class; c = c.getSuperclass()) {
                for (Method init : c.getDeclaredMethods()) {
                    if (init.isAnnotationPresent(Init.class) && init.getParameterCount() == m.getParameterCount()) {
                        init.setAccessible(true);
                        call(bean, instance, init, a);
                        return bean.view(instance);
                    }
                }
            }
            throw new IllegalStateException("No @Init method for " + m);
        });
    }

    /** A new instance with its injections done and its @PostConstruct run. */
    private static Object create(Bean bean) throws Exception {
        Object instance = bean.type.getDeclaredConstructor().newInstance();
        for (Class<?> c = bean.type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Object value = null;
                if (f.isAnnotationPresent(EJB.class)) {
                    // The first bean whose class fits the field wins, and the beanName, lookup and
                    // mappedName of @EJB are ignored, whereas WildFly resolves by them and rejects
                    // an ambiguous match.
                    Bean target = BEANS.stream().filter(b -> f.getType().isAssignableFrom(b.type)).findFirst()
                            .orElseThrow(() -> new IllegalStateException("No bean for " + f));
                    value = target.view(null);
                } else if (f.isAnnotationPresent(Resource.class) && EJBContext.class.isAssignableFrom(f.getType())) {
                    value = CONTEXT;
                } else if (f.isAnnotationPresent(PersistenceContext.class)) {
                    value = Persistence.entityManager();
                }
                if (value != null) {
                    f.setAccessible(true);
                    f.set(instance, value);
                }
            }
        }
        lifecycle(instance, PostConstruct.class);
        return instance;
    }

    private static void lifecycle(Object instance, Class<? extends Annotation> marker) throws Exception {
        for (Class<?> c = instance.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(marker)) {
                    m.setAccessible(true);
                    Transactions.enter();
                    boolean ok = false;
                    try {
                        m.invoke(instance);
                        ok = true;
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                    } finally {
                        Transactions.exit(ok);
                    }
                }
            }
        }
    }

    /** One business method call on a bean instance (a pooled one for a stateless bean, if none given). */
    private static Object call(Bean bean, Object fixed, Method m, Object[] args) throws Throwable {
        Transactions.enter();
        boolean ok = false;
        Object target = fixed;
        Lock lock = null;
        try {
            Security.authenticateCaller();
            if (target == null) {
                Object pooled = bean.lock != null ? bean.singleton() : bean.pool.poll();
                target = pooled != null ? pooled : create(bean);
            }
            if (bean.lock != null) {
                lock = lockType(bean.type, m) == LockType.READ ? bean.lock.readLock() : bean.lock.writeLock();
                lock.lock();
            }
            Object result = m.invoke(target, args);
            ok = true;
            return result;
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            boolean application = !(t instanceof RuntimeException) && t instanceof Exception
                    || t instanceof EJBException || t.getClass().isAnnotationPresent(ApplicationException.class);
            throw application || t instanceof Error ? t : new EJBException((Exception) t);
        } finally {
            if (lock != null) {
                lock.unlock();
            }
            if (fixed == null && bean.lock == null && target != null) {
                // The instance goes back to the pool even after a system exception, whereas a real
                // container discards it.
                bean.pool.push(target);
            }
            Transactions.exit(ok);
        }
    }

    private static LockType lockType(Class<?> type, Method m) {
        for (AnnotatedElement e : new AnnotatedElement[] { m, type }) {
            javax.ejb.Lock l = e.getAnnotation(javax.ejb.Lock.class);
            if (l != null) {
                return l.value();
            }
        }
        // @ConcurrencyManagement(BEAN) is not read, so bean-managed singletons are still locked
        // here, unlike in a real container.
        return LockType.WRITE;
    }
}
