/*
 * Exercises a group of utility classes, each against a fixed input and its expected output:
 * hashing and CRC, Base64 encoding of whole objects, deep cloning, URL encoding, stream copying,
 * an LRU map, a block-wise gzip reader, a screen converter and an HTTP helper. The class setup
 * starts the server and inserts a user, its role, an object for /DownloadService and an access row
 * tying role to object, which the HTTP test relies on. The form login helper turns that user into
 * a session id that HttpHelper then sends with its requests.
 */
package com.ec.eccore.util;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.util.download.DummyDownload;
import com.ec.eccore.util.io.IOHelper;
import com.ec.eccore.util.io.ZIPBlockInputStream;
import com.ec.eccore.util.security.loginmodule.PasswordHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** The utilities, each from its input (HttpHelper against the server stand-in's HTTP port). */
public class HashTest {

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        // The password is stored as PasswordHelper's digest of user id and password, so the form
        // login in httpHelperReadsFromTheServer sends the plain s3cret.
        update("insert into t_basis_user (user_id, app_id, active, password_login) values (?, 1, 'Y', ?)", "W8_HTTP",
                PasswordHelper.getPasswordDigest("W8_HTTP", "s3cret"));
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "W8_HTTP", "W8_HTTP_ROLE");
        // Object 9802 names the /DownloadService path, and the access row below grants
        // W8_HTTP_ROLE level 20 on it, which the download requests go through.
        update("insert into t_basis_object (object_id, app_id, object_name) values (9802, 1, ?)", "/DownloadService");
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (9802, ?, 1, 20, 9802)",
                "W8_HTTP_ROLE");
    }

    @AfterClass
    public static void stop() throws Exception {
        Server.stop();
    }

    @Test
    public void hashesInEachEncodingAndCrc() throws Exception {
        Hash hash = new Hash();
        // getHash takes text, algorithm, output encoding and charset; both lines hash "abc", once
        // as MD5 in hex and once as SHA in Base64.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hash.getHash("abc", Hash.ALGORITHM_MD5, "hex", Hash.CHARSET_UTF8));
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", hash.getHash("abc", Hash.ALGORITHM_SHA, Hash.ENCODING_BASE64, Hash.CHARSET_UTF8));
        assertEquals("AAAAAA==", hash.getCRC(""));
        assertEquals("NSRBwg==", hash.getCRC("abc"));
    }

    @Test
    public void encodesClonesAndCopies() throws Exception {
        HashMap<String, Object> value = new HashMap<>();
        value.put("list", Arrays.asList("a", "b"));
        // Base64 here encodes an object, a map holding a list, rather than raw bytes; decoding
        // must give an equal map back.
        String text = new Base64().encode(value);
        assertTrue(text, text.matches("[A-Za-z0-9+/= ]+"));
        assertEquals(value, new Base64().decode(text));

        // Cloner copies deeply: the copy equals the original, yet its inner list is a different
        // instance, so changing one leaves the other alone.
        Object copy = new Cloner().clone(value);
        assertEquals(value, copy);
        assertNotSame(value.get("list"), ((HashMap<?, ?>) copy).get("list"));
        // Cloner answers null instead of throwing when it cannot copy.
        assertNull(new Cloner().clone(new Object())); // not serializable

        // A space becomes %20 rather than '+', '+' itself is escaped, and the non-ASCII character
        // is written as its two UTF-8 bytes.
        assertEquals("a%20b%2Bc%C3%A6", URLEncoder.encode("a b+c\u00e6"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOHelper.InputToOutputStreamCopy(new ByteArrayInputStream("copied".getBytes()), out);
        assertEquals("copied", out.toString());
    }

    @Test
    public void lruCacheMapEvictsTheLeastRecentlyUsed() {
        // Capacity two, so the third put below evicts one entry.
        LRUCacheMap<String, Integer> cache = new LRUCacheMap<>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        // Reading a makes it the most recently used, so the next put evicts b instead.
        cache.get("a");
        cache.put("c", 3);
        // Keys run from oldest to youngest use: a, then c, with b gone; removalCount has counted
        // that one eviction.
        assertEquals("[a, c]", cache.keySet().toString());
        assertEquals(1, cache.removalCount());
        assertEquals("a", cache.getOldestKey());
        // Both slots are taken, so freeSize is 0.
        assertEquals(Integer.valueOf(3), cache.getYoungestValue());
        assertEquals(0, cache.freeSize());
    }

    @Test
    public void zipBlockInputStreamReadsFromAnyPosition() throws Exception {
        // blocks of 10 bytes, each gzipped on its own; the index holds the block size and each later block's offset
        byte[] text = "0123456789abcdefghijKLMNO".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        // The index starts with the block size 10, then gets the offset in data where each later
        // block starts.
        writeIndex(index, 10);
        // The 25 bytes give blocks of 10, 10 and 5; for start 0 no offset is written, so the index
        // holds three values.
        for (int start = 0; start < text.length; start += 10) {
            if (start > 0) {
                writeIndex(index, data.size());
            }
            // Each block becomes a complete gzip member appended to data, ended by
            // try-with-resources through the overridden close.
            try (GZIPOutputStream gz = new GZIPOutputStream(data) {
                @Override
                public void close() throws java.io.IOException {
                    finish(); // keeps data open for the next block
                }
            }) {
                // Math.min trims the last block to the 5 bytes left, positions 20 to 24.
                gz.write(text, start, Math.min(10, text.length - start));
            }
        }
        // The third argument is the start position: reading begins at byte 12, inside the second
        // block.
        try (ZIPBlockInputStream in = new ZIPBlockInputStream(new ByteArrayInputStream(data.toByteArray()),
                new ByteArrayInputStream(index.toByteArray()), 12)) {
            // Byte 12 is 'c'; after it the position is 13, and skipping 10 lands on 23 in the
            // third block, leaving 'N' and 'O' before end of stream.
            assertEquals('c', in.read());
            assertEquals(10, in.skip(10));
            assertEquals(23, in.getPosition());
            assertEquals("NO", read(in));
        }
        // From position 0 the reader must join all three blocks back into the original 25 bytes.
        try (ZIPBlockInputStream in = new ZIPBlockInputStream(new ByteArrayInputStream(data.toByteArray()),
                new ByteArrayInputStream(index.toByteArray()), 0)) {
            assertArrayEquals(text, read(in).getBytes(StandardCharsets.US_ASCII));
        }
    }

    /**
     * Writes value as five bytes, high byte first, shifting by 32, 24, 16, 8 and 0; 10 becomes 00
     * 00 00 00 0A, the layout ZIPBlockInputStream reads in this test.
     */
    private static void writeIndex(ByteArrayOutputStream index, long value) {
        for (int shift = 32; shift >= 0; shift -= 8) {
            index.write((int) (value >> shift) & 0xff);
        }
    }

    /**
     * Reads until read returns -1 and maps each byte to one char, which is right only for
     * single-byte text such as the ASCII used here.
     */
    private static String read(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c >= 0; c = in.read()) {
            sb.append((char) c);
        }
        return sb.toString();
    }

    @Test
    public void convertsAClassicScreenToJsf() throws Exception {
        // One table component with three services: two from the common screenlet package and one
        // from a package the converter does not map.
        Document screen = DocumentHelper.parseText("<screen id='/com.ec.w8/orders'><jsp name='/screen.jsp'/><layout><row><column>"
                + "<component name='orders' fullname='Orders'>"
                + "<renderer><transformer class='com.ec.pf.screenlet.table.model.web.TableTransformer'/></renderer>"
                + "<service name='/com.ec.pf.screenlet.common/retrieve_service.js'><arg name='url' value='/FrontController/r'/></service>"
                + "<service name='/com.ec.pf.screenlet.common/save_service.js'><arg name='url' value='/FrontController/s' valuetype='constant'/></service>"
                + "<service name='/com.ec.pf.unknown/old_service.js'/>"
                + "</component></column></row></layout></screen>");
        // convertToJSF rewrites the document in place; the asserts read the same screen object.
        ClassicToJSFConverter.convertToJSF(screen);
        Element jsp = (Element) screen.selectSingleNode("/screen/jsp");
        // The jsp element now points at the JSF module and a .jsf page named after the screen id.
        assertEquals("com.ec.frmw.jsf /jsf/com.ec.w8/orders.jsf", jsp.attributeValue("module") + " " + jsp.attributeValue("name"));
        Element component = (Element) screen.selectSingleNode("//component");
        // The transformer's class decides the screenlet class, and the transformer element is then
        // removed.
        assertEquals("com.ec.frmw.jsf.screenlet.TableScreenlet", component.attributeValue("class"));
        assertNull(component.selectSingleNode("renderer/transformer"));
        assertEquals(Arrays.asList("com.ec.frmw.jsf.service.RetrieveService", "com.ec.frmw.jsf.service.SaveService"),
                Arrays.asList(component.valueOf("service[1]/@class"), component.valueOf("service[2]/@class")));
        assertEquals(2, component.selectNodes("service").size()); // the unmapped service is dropped
        // The retrieve service loses its url arg, while the save service's constant url arg is
        // replaced by one arg; only its name and value joined are checked.
        assertTrue(component.selectNodes("service[1]/arg").isEmpty());
        assertEquals("actions", component.valueOf("service[2]/arg/@name") + component.valueOf("service[2]/arg/@value"));

        // createFacletsTemplate builds a separate document, nesting row and column into grid
        // container, row and cell around a screenlet tag carrying the component's name and
        // fullname.
        String facelets = ClassicToJSFConverter.createFacletsTemplate(screen).asXML();
        assertTrue(facelets, facelets.contains("<ect:gridContainer><ect:gridRow><ect:gridCell><ec:tableScreenlet id=\"orders\" label=\"Orders\">"));
        assertTrue(ClassicToJSFConverter.getList("nativePopupScreens").isEmpty());
    }

    /** The web tier's session: a form login (j_security_check) after the server asked for one; its JSESSIONID. */
    private static String formLoginSession(String url, String user, String password) throws Exception {
        // A request without a session must be refused with 401, and its Set-Cookie gives the
        // pre-login session id.
        HttpURLConnection first = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(401, first.getResponseCode());
        // The regex keeps only the JSESSIONID value and drops any cookie attributes after the
        // first ';'.
        String session = first.getHeaderField("Set-Cookie").replaceAll("^JSESSIONID=([^;]*).*$", "$1");
        // j_security_check is resolved against the server root of url, not against its path.
        HttpURLConnection login = (HttpURLConnection) new URL(new URL(url), "/j_security_check").openConnection();
        // Redirects are not followed, so the 302 and its new Set-Cookie can be read here.
        login.setInstanceFollowRedirects(false);
        login.setDoOutput(true);
        login.setRequestProperty("Cookie", "JSESSIONID=" + session);
        login.getOutputStream().write(("j_username=" + user + "&j_password=" + password).getBytes(StandardCharsets.UTF_8));
        assertEquals(302, login.getResponseCode());
        // the login gives the session a new id
        return login.getHeaderField("Set-Cookie").replaceAll("^JSESSIONID=([^;]*).*$", "$1");
    }

    @Test
    public void httpHelperReadsFromTheServer() throws Exception {
        // The path ends with DummyDownload's class name; the body checked below is what that
        // download answers.
        String url = "http://localhost:" + Server.port() + "/DownloadService/" + DummyDownload.class.getName();
        // HttpHelper sends the session id with its requests, so they run as the logged-in W8_HTTP.
        HttpHelper http = new HttpHelper(formLoginSession(url, "W8_HTTP", "s3cret"));
        File file = Files.createTempFile("w8-http", ".txt").toFile();
        // httpGetToFile answers "OK" and writes the body to the given path.
        assertEquals("OK", http.httpGetToFile(url, file.getPath()));
        assertEquals("QWERTY1234567890", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // httpPost returns the body as a string, and getResponseHeader reads a header of the last
        // response.
        assertEquals("QWERTY1234567890", http.httpPost(url, "a=1"));
        assertEquals("max-age=0", http.getResponseHeader("Cache-Control"));

        // Failures don't throw: for a URL without scheme, the exception's message comes back as
        // the result.
        assertEquals("no protocol: nowhere", http.httpPost("nowhere", null));
        // An unknown download yields an empty string, and the reason is kept for getLastError.
        assertEquals("", http.httpPost(url.replace("DummyDownload", "NoSuchDownload"), "a=1"));
        assertTrue(http.getLastError().startsWith("Was not able to open URL"));
        assertEquals("", new HttpHelper("no-session").httpPost(url, "a=1")); // not logged in
    }
}
