/*
 * Drives a browser-style form login over HTTP against the download servlet, for users seeded in
 * different states: a digested password, a plain stored one, an expired one, one already at three
 * failures and an inactive one. formLogin requests the protected page to get a session cookie,
 * then posts the credentials to j_security_check with that cookie. On a redirect it requests the
 * page again with the new session and returns the final status. The tests then check the failure
 * counter, the audit_login row, the session monitor and the rewritten password column.
 */
package com.ec.eccore.util.security;

import static com.ec.TestDatabase.update;
import static com.ec.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.util.download.DummyDownload;
import com.ec.eccore.util.security.loginmodule.PasswordHelper;
import com.ec.eccore.util.session.SessionsMonitor;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** A form login over HTTP through the energyx domain's ECDatabaseServerLoginModule. */
public class SecurityDatabaseLoginTest {

    /**
     * Path of the protected servlet; start gives A2_ROLE level 20 on /DownloadService, so a full
     * login gives 200.
     */
    public static final String DOWNLOAD = "/DownloadService/" + DummyDownload.class.getName();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        // The arguments are id, active flag, stored password, failed attempts and days until the
        // password expires; -1 puts the expiry one day in the past.
        user("A2_USER", "Y", PasswordHelper.getPasswordDigest("A2_USER", "pw"), 0, 1);
        // Stored in plain text; the last test expects the login to succeed and the column to hold
        // the digest afterwards.
        user("A2_PLAIN", "Y", "plain-pw", 0, 1);
        user("A2_EXPIRED", "Y", PasswordHelper.getPasswordDigest("A2_EXPIRED", "pw"), 0, -1);
        user("A2_LOCKED", "Y", PasswordHelper.getPasswordDigest("A2_LOCKED", "pw"), 3, 1);
        user("A2_INACTIVE", "N", PasswordHelper.getPasswordDigest("A2_INACTIVE", "pw"), 0, 1);
        update("insert into t_basis_object (object_id, app_id, object_name) values (?, 1, ?)", 9401, "/DownloadService");
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (?, ?, 1, 20, ?)",
                9401, "A2_ROLE", 9401);
    }

    @AfterClass
    public static void stop() throws Exception {
        Server.stop();
    }

    private static void user(String id, String active, String password, int failed, int expiresInDays) throws Exception {
        update("insert into t_basis_user (user_id, app_id, active, password_login, failed_login_attempts, password_expiry_date) "
                + "values (?, 1, ?, ?, ?, ?)", id, active, password, failed, new Timestamp(System.currentTimeMillis() + expiresInDays * 86400000L));
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", id, "A2_ROLE");
    }

    public static HttpURLConnection http(String path, String session) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + Server.port() + path).openConnection();
        // Redirects are not followed, so formLogin can see the 302 from j_security_check and the
        // new cookie that comes with it.
        http.setInstanceFollowRedirects(false);
        if (session != null) {
            http.setRequestProperty("Cookie", session);
        }
        return http;
    }

    /** A browser's form login: the protected page, the form post, the page again; its status. */
    public static int formLogin(String user, String password) throws Exception {
        HttpURLConnection first = http(DOWNLOAD, null);
        // This request only obtains a session cookie and its status is ignored; keeping the part
        // before the first semicolon drops cookie attributes such as Path.
        first.getResponseCode();
        String session = first.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection post = http("/j_security_check", session);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("j_username=" + URLEncoder.encode(user, "UTF-8") + "&j_password=" + URLEncoder.encode(password, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Anything other than a redirect means the login was refused, and that status is returned
        // as is.
        if (post.getResponseCode() != 302) {
            return post.getResponseCode();
        }
        // the session id changes at login
        return http(DOWNLOAD, post.getHeaderField("Set-Cookie").split(";")[0]).getResponseCode();
    }

    @Test
    public void formLoginGivesRolesAuditRowAndSession() throws Exception {
        // Starting at two failures shows that a successful login resets the counter to 0.
        update("update t_basis_user set failed_login_attempts = 2 where user_id = ?", "A2_USER");
        assertEquals(200, formLogin("A2_USER", "pw"));
        assertEquals(0, ((Number) value("select failed_login_attempts from t_basis_user where user_id = ?", "A2_USER")).intValue());
        // The audit row and the session may appear after the response, so each is polled up to 50
        // times at 100 ms, about 5 s.
        for (int i = 0; i < 50 && value("select remote_user from audit_login where remote_user = ?", "A2_USER") == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("Y", value("select authenticated_ind from audit_login where remote_user = ?", "A2_USER"));
        for (int i = 0; i < 50 && !SessionsMonitor.getInstance().isLocalLoggedIn("A2_USER"); i++) {
            Thread.sleep(100);
        }
        assertTrue(SessionsMonitor.getInstance().isLocalLoggedIn("A2_USER"));
    }

    @Test
    public void wrongPasswordsAreCountedAndLockTheUser() throws Exception {
        // Starting from 3 failures, the wrong password raises the counter to 4.
        assertTrue(formLogin("A2_LOCKED", "wrong") != 200);
        assertEquals(4, ((Number) value("select failed_login_attempts from t_basis_user where user_id = ?", "A2_LOCKED")).intValue());
        // 4 failures > loginAttempts 3: the right password is refused too, and counted
        assertTrue(formLogin("A2_LOCKED", "pw") != 200);
        assertEquals(5, ((Number) value("select failed_login_attempts from t_basis_user where user_id = ?", "A2_LOCKED")).intValue());
    }

    @Test
    public void unknownInactiveAndEmptyAreRefused() throws Exception {
        assertTrue(formLogin("A2_NOBODY", "pw") != 200);
        assertTrue(formLogin("A2_INACTIVE", "pw") != 200);
        assertTrue(formLogin("", "") != 200);
        // No audit row is written for the inactive user, unlike the successful login in the first
        // test.
        assertNull(value("select remote_user from audit_login where remote_user = ?", "A2_INACTIVE"));
    }

    @Test
    public void expiredPasswordGivesOnlyWeb() throws Exception {
        // logged in, but with WEB only: no access to the download object of A2_ROLE
        assertEquals(403, formLogin("A2_EXPIRED", "pw"));
    }

    @Test
    public void plainStoredPasswordIsDigested() throws Exception {
        // After a successful login, the plain value in password_login is replaced by the digest of
        // the user id and password.
        assertEquals(200, formLogin("A2_PLAIN", "plain-pw"));
        assertEquals(PasswordHelper.getPasswordDigest("A2_PLAIN", "plain-pw"),
                value("select password_login from t_basis_user where user_id = ?", "A2_PLAIN"));
    }
}
