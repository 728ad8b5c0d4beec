package com.ec.eccore.util.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.util.security.loginmodule.InVMLoginModule;
import com.ec.eccore.util.security.loginmodule.PasswordHelper;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.security.auth.login.LoginContext;
import javax.sql.DataSource;

import org.jboss.security.auth.callback.UsernamePasswordHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** Job U7: FileUploadEJB.upload hands the stream to the uploader and returns the uploader's result. */
public class FileUploadTest {

    private static LoginContext login;

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        try (Connection c = ((DataSource) InitialContext.doLookup(ConnectionFactory.JNDI_ECDS)).getConnection();
                PreparedStatement ps = c.prepareStatement("insert into t_basis_user (user_id, app_id, active, password_login) values (?, 1, 'Y', ?)")) {
            ps.setString(1, "W8_UPLOADER");
            ps.setString(2, PasswordHelper.getPasswordDigest("W8_UPLOADER", "s3cret"));
            ps.executeUpdate();
        }
        try (Connection c = ((DataSource) InitialContext.doLookup(ConnectionFactory.JNDI_ECDS)).getConnection();
                PreparedStatement ps = c.prepareStatement("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)")) {
            ps.setString(1, "W8_UPLOADER");
            ps.setString(2, "W8_ROLE");
            ps.executeUpdate();
        }
        // the in-VM login, as server-side callers (the scheduler) log in
        login = new LoginContext("client-login",
                new UsernamePasswordHandler("W8_UPLOADER", InVMLoginModule.getExternalUserPassword("W8_UPLOADER")));
        login.login();
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    /** Stores each uploaded line as a t_temptext row of the given id and answers the number of lines. */
    private static IFileUploader linesTo(String id) {
        return is -> {
            try (Connection c = ConnectionFactory.getConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                    PreparedStatement ps = c.prepareStatement("insert into t_temptext (id, line_number, text) values (?, ?, ?)")) {
                int n = 0;
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    ps.setString(1, id);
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
        assertEquals(2, result);
        try (Connection c = ((DataSource) InitialContext.doLookup(ConnectionFactory.JNDI_ECDS)).getConnection();
                PreparedStatement ps = c.prepareStatement("select text from t_temptext where id = ? and line_number = 2")) {
            ps.setString(1, "W8_UPLOAD");
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("second", rs.getString(1));
            }
        }
    }

    @Test
    public void theUploadersFailureReachesTheCaller() throws Exception {
        FileUploadEJB upload = InitialContext.doLookup(FileUploadEJB.JNDI_GLOBAL_NAME);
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
            assertTrue(e.getMessage().startsWith("Upload failed: stream broken"));
        }
    }
}
