/*
 * Exercises the /DownloadService servlet over HTTP with basic authentication. The download class
 * is named as the path after /DownloadService/ and its arguments are sent as query parameters.
 * Setup gives two users the same password and grants only W8_DL's role the /DownloadService
 * object. It also registers a versioned data class W8_DOC whose view row D1 holds a BLOB. The
 * tests check bodies and headers first, then the refusals: 403 without access, 400 for an unknown
 * class, and 500 for a missing key, a missing delegate or a blob function that is not a plain
 * name.
 */
package com.ec.eccore.util.download;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.util.security.loginmodule.PasswordHelper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** DownloadServlet over HTTP with BlobDownloader, PluggableDownloadContent and FileDownload; the access check. */
public class DownloadServiceTest {

    /**
     * Query for BlobDownloader: class W8_DOC, blob column content, and the row given by obj.DOC_ID
     * and DAYTIME. These match the 2020-01-01 row inserted in start.
     */
    private static final String BLOB_ARGS = "?CLASS_NAME=W8_DOC&BLOB_FUNCTION=content&obj.DOC_ID=D1&DAYTIME=2020-01-01T00:00:00";

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        for (String user : new String[] { "W8_DL", "W8_NODL" }) {
            update("insert into t_basis_user (user_id, app_id, active, password_login) values (?, 1, 'Y', ?)",
                    user, PasswordHelper.getPasswordDigest(user, "s3cret"));
            // Each user gets its own role named user plus _ROLE, for example W8_DL_ROLE.
            update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", user, user + "_ROLE");
        }
        update("insert into t_basis_object (object_id, app_id, object_name) values (?, 1, ?)", 9801, "/DownloadService");
        // Only W8_DL_ROLE gets an access row, and the 403 case relies on that.
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (?, ?, 1, 20, ?)",
                9801, "W8_DL_ROLE", 9801);
        // a versioned data class whose view holds a BLOB, keyed by DOC_ID and DAYTIME
        update("create table w8_doc (doc_id varchar2(32), daytime date, content blob)");
        update("create view dv_w8_doc as select doc_id, daytime, content from w8_doc");
        // The BLOB holds the bytes of the text that the tests expect as the response body.
        update("insert into w8_doc values (?, to_date(?, 'yyyy-mm-dd'), ?)", "D1", "2020-01-01", "PDF-BYTES".getBytes());
        // W8_DOC is VERSIONED with DOC_ID as its one registered key attribute. The 500 case shows
        // that DAYTIME is also required as a key.
        update("insert into class (class_name, class_type, time_scope_code) values (?, 'DATA', 'VERSIONED')", "W8_DOC");
        update("insert into class_attribute (class_name, attribute_name, is_key, data_type) values (?, ?, 'Y', 'STRING')", "W8_DOC", "DOC_ID");
        update("insert into class_attr_db_mapping (class_name, attribute_name, db_sql_syntax) values (?, ?, ?)", "W8_DOC", "DOC_ID", "DOC_ID");
        update("insert into class_attr_presentation (class_name, attribute_name, sort_order) values (?, ?, 1)", "W8_DOC", "DOC_ID");
    }

    @AfterClass
    public static void stop() throws Exception {
        Server.stop();
    }

    /**
     * Builds a request to /DownloadService/ plus the given path and query, with basic credentials
     * user:s3cret. Nothing is sent until the caller reads the code or a stream.
     */
    private static HttpURLConnection get(String user, String pathAndQuery) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + Server.port() + "/DownloadService/"
                + pathAndQuery).openConnection();
        http.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString((user + ":s3cret").getBytes(StandardCharsets.UTF_8)));
        return http;
    }

    private static String body(HttpURLConnection http) throws Exception {
        // getInputStream throws on an error status, so this is used only where success is
        // expected. Error bodies are read from getErrorStream.
        try (InputStream in = http.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void servesTheBlobOfAClassViewRow() throws Exception {
        // The HTTP_RESPONSE_* args set the file name, extension and cache age that the headers
        // below check.
        HttpURLConnection http = get("W8_DL", BlobDownloader.class.getName() + BLOB_ARGS
                + "&HTTP_RESPONSE_FILENAME=report&HTTP_RESPONSE_FILENAME_EXTENSION=pdf&HTTP_RESPONSE_MAX_AGE=60");
        assertEquals(200, http.getResponseCode());
        assertEquals("PDF-BYTES", body(http));
        assertEquals("attachment;filename=report.pdf", http.getHeaderField("content-disposition"));
        assertEquals("max-age=60", http.getHeaderField("Cache-Control"));
        assertEquals("application/octet-stream", http.getContentType());
    }

    @Test
    public void pluggableContentAndFileDownloadServeTheirContent() throws Exception {
        // PluggableDownloadContent hands the request to the class named in its parameter, here
        // BlobDownloader, so the same BLOB comes back.
        HttpURLConnection http = get("W8_DL", PluggableDownloadContent.class.getName() + BLOB_ARGS + "&"
                + PluggableDownloadContent.PARAMETER_PLUGGABLE_DOWNLOAD_CONTENT_CLASS + "=" + BlobDownloader.class.getName());
        assertEquals("PDF-BYTES", body(http));

        File dir = Files.createTempDirectory("w8-download").toFile();
        Files.write(new File(dir, "notes.txt").toPath(), "file content".getBytes(StandardCharsets.UTF_8));
        // The directory path is URL-encoded because it contains separators. FILENAME is appended
        // per request.
        String dirArg = "?DIRECTORY=" + URLEncoder.encode(dir.getPath(), "UTF-8") + "&FILENAME=";
        http = get("W8_DL", FileDownload.class.getName() + dirArg + "notes.txt");
        assertEquals("file content", body(http));
        assertEquals("attachment;filename=notes.txt", http.getHeaderField("content-disposition"));
        // a file outside the directory is not served: the content is empty
        http = get("W8_DL", FileDownload.class.getName() + dirArg + "..%2F" + dir.getName() + "%2F..%2Fpasswd");
        assertEquals(200, http.getResponseCode());
        assertEquals("", body(http));
    }

    @Test
    public void refusesUsersWithoutAccessAndBadRequests() throws Exception {
        // W8_NODL's password is right, but its role has no access row, so the response is 403 with
        // the message below.
        HttpURLConnection http = get("W8_NODL", DummyDownload.class.getName());
        assertEquals(403, http.getResponseCode());
        assertTrue(IOUtils.toString(http.getErrorStream(), StandardCharsets.UTF_8).contains("No access to /DownloadService/"));
        // A class name that does not exist gives 400 rather than 500.
        assertEquals(400, get("W8_DL", "com.ec.NoSuchDownload").getResponseCode());
        // a download that misses a key of the class (empty field) or the delegate class is an error
        http = get("W8_DL", BlobDownloader.class.getName() + "?CLASS_NAME=W8_DOC&BLOB_FUNCTION=content&DOC_ID=D1");
        assertEquals(500, http.getResponseCode());
        assertTrue(IOUtils.toString(http.getErrorStream(), StandardCharsets.UTF_8).contains("Missing class key parameter 'DAYTIME'"));
        // With no delegate class parameter at all, the pluggable download fails with 500.
        assertEquals(500, get("W8_DL", PluggableDownloadContent.class.getName()).getResponseCode());
        // the blob function is a name, not an expression
        http = get("W8_DL", BlobDownloader.class.getName() + BLOB_ARGS.replace("=content", "=nvl(content,content)"));
        assertEquals(500, http.getResponseCode());
        assertTrue(IOUtils.toString(http.getErrorStream(), StandardCharsets.UTF_8).contains("Invalid parameter 'BLOB_FUNCTION'"));
    }
}
