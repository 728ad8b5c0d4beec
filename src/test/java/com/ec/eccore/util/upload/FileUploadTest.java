/*
 * Checks that FileUploadEJB.upload passes the stream to the given IFileUploader and returns its
 * result, and that the uploader's failure reaches the caller. The linesTo helper builds an
 * uploader that writes each UTF-8 line of the stream as a numbered t_temptext row and returns the
 * line count. It wraps any failure in RemoteException. Setup inserts a user with a password digest
 * and a role, then logs in; teardown logs out and stops the server.
 */
package com.ec.eccore.util.upload;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.util.security.loginmodule.PasswordHelper;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** FileUploadEJB.upload hands the stream to the uploader and returns the uploader's result. */
public class FileUploadTest {

    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        // The digest is computed from user id and password, but the login below uses only the user
        // id.
        update("insert into t_basis_user (user_id, app_id, active, password_login) values (?, 1, 'Y', ?)",
                "W8_UPLOADER", PasswordHelper.getPasswordDigest("W8_UPLOADER", "s3cret"));
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "W8_UPLOADER", "W8_ROLE");
        // the in-VM login, as server-side callers (the scheduler) log in
        assertTrue(login.login("W8_UPLOADER"));
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    /** Stores each uploaded line as a t_temptext row of the given id and answers the number of lines. */
    private static IFileUploader linesTo(String id) {
        // The lambda is the whole uploader, and its connection, reader and statement all close
        // when it returns or throws.
        return is -> {
            try (Connection c = ConnectionFactory.getConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                    PreparedStatement ps = c.prepareStatement("insert into t_temptext (id, line_number, text) values (?, ?, ?)")) {
                // Lines are numbered from 1 in read order, and an empty stream inserts nothing and
                // returns 0.
                int n = 0;
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    ps.setString(1, id);
                    // The id groups the rows of one upload, so each test passes its own id and the
                    // line numbers do not collide.
                    ps.setInt(2, ++n);
                    ps.setString(3, line);
                    ps.executeUpdate();
                }
                return n;
            } catch (Exception e) {
                throw new RemoteException("Upload failed: " + e.getMessage(), e);
            }
        };
    }

    @Test
    public void returnsTheUploadersResult() throws Exception {
        FileUploadEJB upload = InitialContext.doLookup(FileUploadEJB.JNDI_GLOBAL_NAME);
        Object result = upload.upload(linesTo("W8_UPLOAD"), new ByteArrayInputStream("first\nsecond\n".getBytes(StandardCharsets.UTF_8)));
        // Two lines in the stream give two rows and the result 2, which autoboxes to Integer for
        // the comparison with the returned Object.
        assertEquals(2, result);
        assertEquals("second", query("select text from t_temptext where id = ? and line_number = 2", "W8_UPLOAD"));
    }

    @Test
    public void theUploadersFailureReachesTheCaller() throws Exception {
        FileUploadEJB upload = InitialContext.doLookup(FileUploadEJB.JNDI_GLOBAL_NAME);
        // An empty array stream whose bulk read throws. BufferedReader reads through
        // InputStreamReader, which calls this read, so the first readLine fails.
        ByteArrayInputStream unreadable = new ByteArrayInputStream(new byte[0]) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                throw new IllegalStateException("stream broken");
            }
        };
        try {
            upload.upload(linesTo("W8_UPLOAD_FAIL"), unreadable);
            fail("upload of a broken stream succeeded");
        } catch (RemoteException e) {
            // The IllegalStateException message follows the prefix, showing that the uploader's
            // own exception reached the caller inside the RemoteException.
            assertTrue(e.getMessage().startsWith("Upload failed: stream broken"));
        }
    }
}
