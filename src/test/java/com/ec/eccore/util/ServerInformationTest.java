/*
 * Checks what the helpers report about the server started by Server.start(): web URL, port, socket
 * binding group and scheme, platform MBeans read through JmxHelper, the empty answers where the
 * management model is lacking, and resources of the deployment. One server run serves all four
 * tests.
 */
package com.ec.eccore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.channels.UnresolvedAddressException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.management.ObjectName;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** Server information from the stand-in's MBeans and deployment; what needs more of WildFly's management model is absent. */
public class ServerInformationTest {

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        Server.stop();
    }

    @Test
    public void webServerUrlFromTheSocketBinding() throws Exception {
        assertEquals("http://localhost:" + Server.port(), WebServerHelper.getWebServerURL());
        assertEquals(String.valueOf(Server.port()), WebServerHelper.getHttpPort());
        assertEquals("standard-sockets", JmxHelper.getSocketBindingGroup());
        // The transport guarantee property switches getScheme to https; clearing it in finally
        // gives later tests the default again.
        System.setProperty("com.ec.eccore.transport.guarantee", "confidential");
        try {
            assertEquals("https", JmxHelper.getScheme());
        } finally {
            System.clearProperty("com.ec.eccore.transport.guarantee");
        }
    }

    @Test
    public void platformMBeansAnswer() throws Exception {
        assertEquals(ManagementFactory.getRuntimeMXBean().getName(), JmxHelper.getAttribute("java.lang:type=Runtime", "Name"));
        // getNames collects the value of the given key, here name, from each MBean matching the
        // pattern.
        assertTrue(JmxHelper.getNames("java.lang:type=MemoryPool,*", "name").contains("Metaspace"));
        assertEquals(Collections.singleton(new ObjectName("java.lang:type=Memory")), JmxHelper.queryNames("java.lang:type=Memory"));
        // With null parameters and signature, invoke calls the no-argument gc operation.
        JmxHelper.invoke("java.lang:type=Memory", "gc", null, null);
    }

    @Test
    public void whatNeedsTheManagementModelIsNotThere() throws Exception {
        // getHost answers an empty string rather than failing.
        assertEquals("", JmxHelper.getHost());
        assertTrue(WebServerHelper.getDeployedECApps().isEmpty());
        assertTrue(WebServerHelper.getWebContexts().isEmpty());
        try {
            // execute tries a management address that cannot be resolved, and the
            // UnresolvedAddressException reaches the caller wrapped in an IOException.
            WildFlyMgmtHelper.execute(Collections.singletonMap("subsystem", "undertow"), "read-resource");
            fail("a management operation ran without a management interface");
        } catch (IOException e) {
            assertTrue(e.getCause() instanceof UnresolvedAddressException);
        }
    }

    @Test
    public void resourcesOfTheDeployment() throws Exception {
        // the module's classes directory stands where its jar stands in the EAR; the EAR's application.xml is not there
        assertTrue(ResourceHelper.getInstance().getResourceAsFile("/classes/energyx_jsf.properties").isFile());
        // getResourceAsStream takes the same deployment-relative paths as getResourceAsFile.
        try (InputStream in = ResourceHelper.getInstance().getResourceAsStream("/classes/META-INF/web-fragment.xml")) {
            assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains("DownloadServlet"));
        }
    }
}
