package standin.server;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.naming.Context;
import javax.sql.DataSource;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jboss.security.SecurityContextAssociation;

import com.ec.eccore.util.sql.ConnectionFactory;

import standin.db.Database;

/**
 * Stand-in for the WildFly 8-10 server that deploys frmw-core (EAR ec-app, module frmw-core); WildFly
 * needs Java 8, this runs on JDK 17. start() does the server's part for this module, in this order:
 * the server's directories and system properties (jboss.node.name, jboss.server.*.dir), logging,
 * JNDI (Naming), file URLs as VFS files (Vfs), the database stand-in's data sources, JMS (Jms), security
 * domains (Security), the persistence unit (Persistence), the beans with their @Startup singletons and so
 * the Quartz scheduler (Beans), and the web server (Web) with its socket binding shown over JMX
 * (Management). The README's start command (main) and the tests use this class.
 * System properties: standin.db (H2 URL, default a new in-memory database each start, dropped at stop, so
 * each test class starts on a clean database), standin.port (HTTP port on
 * localhost, default a free one). Left out: all else WildFly offers (other management, clustering: the JGroups
 * channel stays unbound, so the module runs its single-node mode).
 */
public final class Server {

    private static int port = -1;
    private static int starts;
    private static DataSource memoryDb;
    private static int lastPort;

    private Server() {
    }

    public static synchronized void start() throws Exception {
        if (port >= 0) {
            return;
        }
        // The default base directory lies under java.io.tmpdir here. WildFly's base directory
        // defaults to standalone under its home.
        File base = new File(System.getProperty("jboss.server.base.dir",
                new File(System.getProperty("java.io.tmpdir"), "frmw-core-standin").getPath()));
        setDefault("jboss.server.base.dir", base.getPath());
        setDefault("jboss.server.config.dir", new File(base, "configuration").getPath());
        setDefault("jboss.server.temp.dir", new File(base, "tmp").getPath());
        setDefault("jboss.node.name", hostName());
        new File(System.getProperty("jboss.server.temp.dir")).mkdirs();
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.INFO);
        }
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
        Vfs.start();

        String url = System.getProperty("standin.db");
        DataSource ds = Database.open(url != null ? url : "jdbc:h2:mem:ec" + (++starts) + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
        memoryDb = url != null ? null : ds;
        Naming.bind(ConnectionFactory.JNDI_ECDS, Transactions.managed(ds));
        Naming.bind(ConnectionFactory.JNDI_ECDS + "_UNMANAGED", ds);
        Naming.bind(ConnectionFactory.JNDI_EC_MHM, Transactions.managed(ds));
        Jms.start(new File(base, "data"));
        Security.start();
        Persistence.start(ds);
        Beans.start();
        // a restart in the same JVM keeps its port, as a configured server does (the module keeps its URL)
        port = lastPort = Web.start(Integer.getInteger("standin.port", lastPort));
        Management.start(port);
    }

    public static synchronized void stop() throws Exception {
        if (port < 0) {
            return;
        }
        port = -1;
        Management.stop();
        Web.stop();
        Beans.stop();
        Persistence.stop();
        Jms.stop();
        Naming.clear();
        // the identity a client login left on the stopping thread ends with the server
        SecurityContextAssociation.clearSecurityContext();
        if (memoryDb != null) {
            try (Connection conn = memoryDb.getConnection(); Statement st = conn.createStatement()) {
                st.execute("SHUTDOWN");
            }
        }
    }

    /** The HTTP port the server listens on (on localhost). */
    public static int port() {
        return port;
    }

    public static void main(String[] args) throws Exception {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        System.out.println("frmw-core is running on the server stand-in: http://localhost:" + port()
                + "/DownloadService/ (stop with Ctrl-C)");
        Thread.currentThread().join();
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
