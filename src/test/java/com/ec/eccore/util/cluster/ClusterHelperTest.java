/*
 * Checks ClusterHelper and the cluster commands on a server running as a single node, and
 * CacheMgr's flushing. Commands are called directly through execute with the LOCAL node, as a
 * dispatcher would call them; executeOnNode goes through ClusterHelper and fails without a
 * cluster. Setup adds K1_USER with a password digest and a role, which the Basic-auth request in
 * commandsAnswerOnTheNodeTheyRunOn uses to open a session on this node.
 */
package com.ec.eccore.util.cluster;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.Hash;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.security.loginmodule.PasswordHelper;
import com.ec.eccore.util.session.SessionsMonitor;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.wildfly.clustering.group.Node;

import standin.server.Server;

/** The cluster helper and its commands on the single node, and the cache manager's flushes. */
public class ClusterHelperTest {

    /** The node a command runs on, as the dispatcher hands it over: this one. */
    private static final Node LOCAL = new Node() {
        @Override
        public String getName() {
            // The name comes from jboss.node.name, the same property that begins the local node
            // id.
            return System.getProperty("jboss.node.name");
        }

        @Override
        public InetSocketAddress getSocketAddress() {
            return new InetSocketAddress("localhost", 0);
        }
    };

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active, password_login) values (?, 1, 'Y', ?)",
                "K1_USER", PasswordHelper.getPasswordDigest("K1_USER", "k1pass"));
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "K1_USER", "K1_ROLE");
    }

    @AfterClass
    public static void stop() throws Exception {
        Server.stop();
    }

    @Test
    public void singleNodeHelperAnswersForThisNode() throws Exception {
        assertFalse(ClusterHelper.isInClusterMode());
        Hash hash = new Hash();
        // The id is the node name, a colon, and the hex of the bytes of the CRC text of the server
        // base directory, so two servers with one node name but different base directories get
        // different ids.
        String id = System.getProperty("jboss.node.name") + ":"
                + hash.toHex(hash.getCRC(System.getProperty("jboss.server.base.dir")).getBytes());
        assertEquals(id, ClusterHelper.getLocalNodeId());
        assertEquals(Collections.singleton(id), ClusterHelper.getNodeIds());
        // SchedulerUtil pins schedules to that same id.
        assertEquals(id, SchedulerUtil.getECSchedulePinTo());
        // Without a multicast address property the cluster name falls back to 230.0.0.4.
        assertEquals("EC-Cluster:" + System.getProperty("jboss.default.multicast.address", "230.0.0.4"), ClusterHelper.getClusterName());
        // Without a cluster there is no dispatcher: sending a command fails with ClusterException.
        try {
            ClusterHelper.executeOnNode(new ClusterCommandLogStatement("K1"), LOCAL);
            fail("no dispatcher on a single node");
        } catch (ClusterException e) {
            // The message names the command class that failed.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Executing command ClusterCommandLogStatement on Cluster failed"));
        }
    }

    @Test
    public void commandsAnswerOnTheNodeTheyRunOn() throws Exception {
        String id = ClusterHelper.getLocalNodeId();
        // Each command's execute answers for the node it is handed, here LOCAL.
        assertEquals(id, new ClusterCommandLocalNodeNames().execute(LOCAL));
        assertEquals("Success from " + LOCAL.getName(), new ClusterCommandLogStatement("K1 mark").execute(LOCAL));

        // Scheduler info comes back as a map: node holds the local id and currentstate the
        // scheduler's state.
        Map<String, String> info = new ClusterCommandSchedulerInfo(ConnectionFactory.SYSTEM_NAME).execute(LOCAL);
        assertEquals(id, info.get("node"));
        assertEquals("SERVER_STATE_RUNNING", info.get("currentstate"));
        assertEquals(Collections.emptyList(), new ClusterCommandSchedulerRunningJobs(ConnectionFactory.SYSTEM_NAME).execute(LOCAL));

        // SetState answers id=state and really switches the scheduler; the second call takes it
        // out of standby so later tests find it running.
        assertEquals(id + "=SERVER_STATE_STANDBY", new ClusterCommandSchedulerSetState("SERVER_STATE_STANDBY").execute(LOCAL));
        assertTrue(SchedulerUtil.getScheduler().isInStandbyMode());
        assertEquals(id + "=SERVER_STATE_RUNNING", new ClusterCommandSchedulerSetState("SERVER_STATE_RUNNING").execute(LOCAL));
        assertFalse(SchedulerUtil.getScheduler().isInStandbyMode());

        // A web login associates the user's session with this node.
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + Server.port() + "/DownloadService/x").openConnection();
        // Basic auth with K1_USER's password; the response itself is not checked, only the login
        // it causes.
        http.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("K1_USER:k1pass".getBytes(StandardCharsets.UTF_8)));
        http.getResponseCode();
        // Polls every 100 ms for up to ten seconds until SessionsMonitor reports the user, since
        // the IsLoggedIn check below needs that.
        long end = System.currentTimeMillis() + 10000;
        while (!SessionsMonitor.getInstance().isLocalLoggedIn("K1_USER") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(new ClusterCommandIsLoggedIn("K1_USER").execute(LOCAL));
        assertFalse(new ClusterCommandIsLoggedIn("K1_NOBODY").execute(LOCAL));
        assertTrue(new ClusterCommandActiveUsers().execute(LOCAL).contains("K1_USER"));
    }

    @Test
    public void cacheMgrFlushesNamedCachesAndAll() throws Exception {
        // The returned object is the registered cache; the test keeps working on what
        // registerCacheableObject returns.
        Map<String, String> map = CacheMgr.registerCacheableObject(new HashMap<String, String>(), "K1_MAP");
        Collection<String> list = CacheMgr.registerCacheableObject(new ArrayList<String>(), "K1_LIST");
        // A second registration under a name gives the cache already registered.
        assertSame(map, CacheMgr.registerCacheableObject(new HashMap<String, String>(), "K1_MAP"));
        map.put("a", "1");
        map.put("b", "2");
        list.add("x");

        // With a key, flush removes only that entry.
        CacheMgr.flush("K1_MAP", "a");
        assertEquals(Collections.singletonMap("b", "2"), map);
        // Names match regardless of case: K1_LIST was registered, and k1_list empties it.
        CacheMgr.flush("k1_list");
        assertTrue(list.isEmpty());

        // The cluster command flushes the cache of the node it runs on.
        list.add("y");
        // The command answers "Success from" and the node name, like the log statement command.
        assertEquals("Success from " + LOCAL.getName(), new ClusterCommandCacheMgrFlush("K1_LIST").execute(LOCAL));
        assertTrue(list.isEmpty());

        list.add("z");
        // flushAll clears every registered cache, map and list alike.
        CacheMgr.flushAll();
        assertTrue(map.isEmpty());
        assertTrue(list.isEmpty());
        // A name nobody registered flushes nothing.
        map.put("c", "3");
        CacheMgr.flush("K1_UNREGISTERED");
        assertEquals(Collections.singletonMap("c", "3"), map);
    }
}
