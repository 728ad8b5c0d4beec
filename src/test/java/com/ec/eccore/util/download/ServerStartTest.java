/*
 * Starts the embedded test server once for the class, seeds a user whose role has level 20 on the
 * /DownloadService object, then checks one HTTP download and the services the start leaves behind.
 * The setup rows must exist before the request, because the servlet authorises the Basic-auth user
 * against them. The single test then looks up the scheduler, the message and cluster helpers and
 * the message home bean by their JNDI names.
 */
package com.ec.eccore.util.download;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.util.cluster.ClusterHelperBean;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.security.loginmodule.PasswordHelper;
import com.ec.frmw.systemmessage.SystemMessageEJB;
import com.ec.frmw.systemmessage.SystemMessageEJBHome;
import com.ec.frmw.systemmessage.SystemMessageHelperEJB;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.naming.InitialContext;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** Job S: the start serves the download servlet to a user of the energyx domain and binds the beans. */
public class ServerStartTest {

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        // The stored password is the digest of the user id and the plain password, so the Basic
        // header below must carry the same plain text for the login to match.
        update("insert into t_basis_user (user_id, app_id, active, password_login) values (?, 1, 'Y', ?)",
                "S_DOWNLOADER", PasswordHelper.getPasswordDigest("S_DOWNLOADER", "s3cret"));
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "S_DOWNLOADER", "S_ROLE");
        // Object 9101 and access row 9101 tie S_ROLE to the servlet path at level 20, so the
        // authenticated user has access to /DownloadService.
        update("insert into t_basis_object (object_id, app_id, object_name) values (?, 1, ?)", 9101, "/DownloadService");
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (?, ?, 1, 20, ?)",
                9101, "S_ROLE", 9101);
    }

    @AfterClass
    public static void stop() throws Exception {
        Server.stop();
    }

    @Test
    public void servesDownloadsAndBindsBeans() throws Exception {
        // The path after /DownloadService/ is the class name of the download to run, here
        // DummyDownload, whose body the test expects back.
        URL url = new URL("http://localhost:" + Server.port() + "/DownloadService/" + DummyDownload.class.getName());
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("S_DOWNLOADER:s3cret".getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            assertEquals("QWERTY1234567890", IOUtils.toString(in, StandardCharsets.UTF_8));
        }

        assertTrue(SchedulerUtil.getScheduler().isStarted());
        assertTrue(InitialContext.doLookup(SystemMessageHelperEJB.JNDI_GLOBAL_NAME) instanceof SystemMessageHelperEJB);
        // A single started server is expected to run outside cluster mode.
        assertFalse(((ClusterHelperBean) InitialContext.doLookup(ClusterHelperBean.JNDI_GLOBAL_NAME)).isInClusterMode());
        SystemMessageEJBHome home = InitialContext.doLookup(SystemMessageEJB.JNDI_LOCAL_HOME_NAME);
        // create returns a message bean whose getMessage gives back the text passed in, which
        // shows the home bean can be used and is not just bound.
        assertEquals("Server started", home.create("Server started", "Start", "", null).getMessage());
    }
}
