/*
 * Tests logins that take the user from something other than a typed password. These are an auth
 * header or form password carrying a PKI id, a login-page manager reading a configured header, an
 * LDAP directory, and a name left in JAAS shared state by an earlier module. Setup adds five
 * active users in role A4_ROLE, with different autologin flags and PKI ids, and grants that role
 * /DownloadService. http, formLogin and DOWNLOAD come from SecurityDatabaseLoginTest. The
 * login-page, LDAP and SPNEGO tests each change process-wide state (a config file, system
 * properties, the JAAS Configuration) and restore it in finally.
 */
package com.ec.eccore.util.security.loginmodule;

import static com.ec.TestDatabase.update;
import static com.ec.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ec.eccore.util.security.SecurityDatabaseLoginTest.DOWNLOAD;
import static com.ec.eccore.util.security.SecurityDatabaseLoginTest.formLogin;
import static com.ec.eccore.util.security.SecurityDatabaseLoginTest.http;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.spi.LoginModule;
import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/**
 * The header, certificate and directory logins over HTTP: the HTTPHEADER mechanism with WebSealLoginModule,
 * the login page's LoginPageMgrFactory / HttpHeaderLoginPageMgr with HttpHeaderLoginModule, ActiveDirectoryLoginModule
 * against an in-memory LDAP server, SPNEGOLoginModule after a SPNEGO step.
 */
public class SecurityHeaderLoginTest {

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        // The third argument is the PKI id. A4_CERT has autologin and an id, A4_NOAUTO has an id
        // but no autologin, and the other three have no id.
        user("A4_CERT", "Y", "CERT-A4");
        user("A4_NOAUTO", "N", "CERT-A4N");
        user("A4_HDR", "Y", null);
        user("A4_AD", "N", null);
        user("A4_SPN", "N", null);
        update("insert into t_basis_object (object_id, app_id, object_name) values (?, 1, ?)", 9501, "/DownloadService");
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (?, ?, 1, 20, ?)", 9501, "A4_ROLE", 9501);
    }

    @AfterClass
    public static void stop() throws Exception {
        Server.stop();
    }

    /**
     * Inserts an active user in app 1 with the given autologin flag and PKI id (null for none),
     * and gives it role A4_ROLE.
     */
    private static void user(String id, String autologin, String pki) throws Exception {
        update("insert into t_basis_user (user_id, app_id, active, user_autologin_ind, pki_user_id) values (?, 1, 'Y', ?, ?)", id, autologin, pki);
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", id, "A4_ROLE");
    }

    /** The login page's request: the given headers and form parameters. */
    private static HttpServletRequest request(Map<String, String> headers, Map<String, String> parameters) {
        // The proxy serves only getHeader, getHeaderNames and getParameter, from the two maps. Any
        // other method throws, so a test fails if the login page reads more of the request.
        return (HttpServletRequest) Proxy.newProxyInstance(SecurityHeaderLoginTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                (proxy, m, a) -> {
                    switch (m.getName()) {
                    case "getHeader": return headers.get(a[0]);
                    case "getHeaderNames": return Collections.enumeration(headers.keySet());
                    case "getParameter": return parameters.get(a[0]);
                    default: throw new UnsupportedOperationException(m.getName());
                    }
                });
    }

    /** A header map of a class that the login does not send. */
    public static class OtherHeaderMap extends HeaderFieldMap {
        private static final long serialVersionUID = 1L;
    }

    @Test
    public void certificateIdInTheAuthHeaderLogsIn() throws Exception {
        HttpURLConnection http = http(DOWNLOAD, null);
        // Header-Auth carries A4_CERT's PKI id, and that user has autologin Y, so no password is
        // needed.
        http.setRequestProperty("Header-Auth", "CERT-A4");
        assertEquals(200, http.getResponseCode());
        // no autologin, or an unknown certificate: the form login instead
        for (String cert : new String[] { "CERT-A4N", "CERT-NONE" }) {
            HttpURLConnection refused = http(DOWNLOAD, null);
            refused.setRequestProperty("Header-Auth", cert);
            assertEquals(401, refused.getResponseCode());
        }
        // the certificate id as a form password logs in too (WebSealLoginModule), another user's does not
        assertEquals(200, formLogin("A4_CERT", "CERT-A4"));
        // A4_NOAUTO's own id is refused as a password; that user has autologin N.
        assertTrue(formLogin("A4_NOAUTO", "CERT-A4N") != 200);
    }

    @Test
    public void loginPageTakesTheUserFromTheHeader() throws Exception {
        // The config names HttpHeaderLoginPageMgr, osuser as the header that carries the user, and
        // autologin true.
        File config = new File(System.getProperty("jboss.server.config.dir"), "conf/login-page-config.xml");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("<config><manager class='" + HttpHeaderLoginPageMgr.class.getName()
                + "' http_header_user='osuser' autologin='true'/></config>").getBytes(StandardCharsets.UTF_8));
        try {
            LoginPageMgrFactory factory = new LoginPageMgrFactory();
            HttpServletRequest withHeader = request(Collections.singletonMap("osuser", "A4_HDR"), Collections.emptyMap());
            // With the osuser header present, the factory returns the manager named in the config.
            ILoginPageMgr mgr = factory.getLoginPageMgr(withHeader);
            assertTrue(mgr instanceof HttpHeaderLoginPageMgr && mgr.isAutoLogin() && mgr.isUserAutoLoginEnabled());
            String user = mgr.getUserName(withHeader);
            assertEquals("A4_HDR", user);
            // The password that getPassword builds from the request for this user is accepted by
            // the form login.
            assertEquals(200, formLogin(user, mgr.getPassword(withHeader, user)));
            // the same headers in a map of any other class are not read
            HeaderFieldMap other = new OtherHeaderMap();
            other.put("http_header_user", "osuser");
            other.put("osuser", "A4_HDR");
            // The same two entries in an OtherHeaderMap, encoded with com.ec.eccore.util.Base64,
            // are refused as a password.
            assertTrue(formLogin(user, new com.ec.eccore.util.Base64().encode(other)) != 200);

            // the next request has no header: the plain form (the user's own fields)
            HttpServletRequest form = request(Collections.emptyMap(), Collections.singletonMap("j_username", "A4_CERT"));
            // Without the header, the factory falls back to DefaultLoginPageMgr, which takes the
            // user from j_username.
            ILoginPageMgr plain = factory.getLoginPageMgr(form);
            assertEquals(DefaultLoginPageMgr.class, plain.getClass());
            assertEquals("A4_CERT", plain.getUserName(form));
            // a header user without autologin gets no user name
            assertEquals("", mgr.getUserName(request(Collections.singletonMap("osuser", "A4_AD"), Collections.emptyMap())));
        } finally {
            // Deletes the config file so it does not outlive this test.
            config.delete();
        }
    }

    @Test
    public void directoryPasswordLogsIn() throws Exception {
        // The directory is rooted at dc=ec,dc=test with an admin bind. The null schema turns off
        // schema checks, so the user class and sAMAccountName attribute can be added.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=ec,dc=test");
        config.addAdditionalBindCredentials("cn=admin", "admin-pw");
        config.setSchema(null);
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=ec,dc=test", "objectClass: domain", "dc: ec");
        ldap.add("dn: ou=users,dc=ec,dc=test", "objectClass: organizationalUnit", "ou: users");
        ldap.add("dn: cn=A4 AD,ou=users,dc=ec,dc=test", "objectClass: user", "cn: A4 AD", "sAMAccountName: A4_AD",
                "userPassword: ldap-pw1");
        ldap.startListening();
        // These system properties give the login under test the directory's address, bind account
        // and search base. They are cleared in finally.
        System.setProperty("standin.ldap.url", "ldap://localhost:" + ldap.getListenPort());
        System.setProperty("standin.ldap.bindDN", "cn=admin");
        System.setProperty("standin.ldap.bindCredential", "admin-pw");
        System.setProperty("standin.ldap.baseCtxDN", "ou=users,dc=ec,dc=test");
        try {
            assertEquals(200, formLogin("A4_AD", "ldap-pw1"));
            // the directory's password is stored as the module's digest
            assertEquals(PasswordHelper.getPasswordDigest("A4_AD", "ldap-pw1"), value("select password_login from t_basis_user where user_id = ?", "A4_AD"));
            assertTrue(formLogin("A4_AD", "wrong") != 200);
            // The wrong password raises failed_login_attempts to 1. An empty password and an
            // unknown user are refused as well.
            assertEquals(1, ((Number) value("select failed_login_attempts from t_basis_user where user_id = ?", "A4_AD")).intValue());
            assertTrue(formLogin("A4_AD", "") != 200);
            assertTrue(formLogin("A4_NOBODY", "ldap-pw1") != 200);
        } finally {
            for (String p : new String[] { "url", "bindDN", "bindCredential", "baseCtxDN" }) {
                System.clearProperty("standin.ldap." + p);
            }
            // true also closes open connections, not only the listener.
            ldap.shutDown(true);
        }
    }

    /** The Kerberos step of a SPNEGO domain (JBoss Negotiation's module): it leaves the ticket's name in shared state. */
    public static class KerberosStep implements LoginModule {
        /**
         * This is the JAAS shared-state map received in initialize; login writes to it for the
         * module after this one.
         */
        private Map<String, Object> shared;

        @Override
        @SuppressWarnings("unchecked")
        public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
            shared = (Map<String, Object>) sharedState;
        }

        @Override
        public boolean login() {
            // These are the standard JAAS shared-state keys for name and password, which a module
            // with password-stacking useFirstPass reads.
            shared.put("javax.security.auth.login.name", "A4_SPN@EC.TEST");
            shared.put("javax.security.auth.login.password", "kerberos-token");
            return true;
        }

        @Override
        public boolean commit() {
            return true;
        }

        @Override
        public boolean abort() {
            return true;
        }

        @Override
        public boolean logout() {
            return true;
        }
    }

    @Test
    public void spnegoNameFromSharedStateLogsIn() throws Exception {
        // The server's configuration is kept to delegate to and to restore in finally.
        Configuration server = Configuration.getConfiguration();
        // Both modules are REQUIRED. KerberosStep runs first, and SPNEGOLoginModule then takes the
        // name it left, through useFirstPass.
        AppConfigurationEntry[] spnego = {
                new AppConfigurationEntry(KerberosStep.class.getName(), LoginModuleControlFlag.REQUIRED, Collections.emptyMap()),
                new AppConfigurationEntry(SPNEGOLoginModule.class.getName(), LoginModuleControlFlag.REQUIRED,
                        Collections.singletonMap("password-stacking", "useFirstPass")) };
        Configuration.setConfiguration(new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                // Only the energyx domain is replaced; every other name still gets the server's
                // entries.
                return "energyx".equals(name) ? spnego : server.getAppConfigurationEntry(name);
            }
        });
        try {
            HttpURLConnection http = http(DOWNLOAD, null);
            http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("a4-negotiate:x".getBytes(StandardCharsets.UTF_8)));
            assertEquals(200, http.getResponseCode());
            // the Kerberos realm's dots become underscores in the EC user name
            for (int i = 0; i < 50 && value("select remote_user from audit_login where remote_user = ?", "A4_SPN@EC_TEST") == null; i++) {
                Thread.sleep(100);
            }
            assertEquals("A4_SPN@EC_TEST", value("select remote_user from audit_login where remote_user = ?", "A4_SPN@EC_TEST"));
            // With A4_SPN inactive, the same Kerberos name then fails with 401.
            update("update t_basis_user set active = 'N' where user_id = ?", "A4_SPN");
            HttpURLConnection inactive = http(DOWNLOAD, null);
            inactive.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("a4-negotiate2:x".getBytes(StandardCharsets.UTF_8)));
            assertEquals(401, inactive.getResponseCode());
        } finally {
            // Puts back the server's own configuration for the later tests.
            Configuration.setConfiguration(server);
        }
    }
}
