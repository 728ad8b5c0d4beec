/*
 * Runs the generic SQL, static and HTTP XML models through the QueryControllerBean found in JNDI,
 * each wrapped by render in a one-model renderer. start brings up the test server and adds user
 * W3_WEB, whose role has access to /DownloadService. It also adds three versions of object W3M1
 * and a w3web directory beside the classes holding a static screen file, then logs W3_WEB in
 * through LoginHelper. stop logs out, stops the server and deletes that directory. The HTTP test
 * uses the same user for a real form login and hands that session id to the model.
 */
package com.ec.eccommon.genericmodel.model.web;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.controller.ejb.QueryControllerBean;
import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.util.ResourceHelper;
import com.ec.eccore.util.security.loginmodule.PasswordHelper;
import com.ec.eccore.view.web.ViewEventException;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/**
 * GenericSqlModel (RunSqlEJB, ResultSetToXMLConverter), GenericStaticModel and GenericHttpXmlModel,
 * each run as QueryControllerBean runs a screen's models.
 */
public class GenericModelTest {

    /**
     * One helper is shared by start and stop, so the helper that logged in also logs out.
     */
    private static final LoginHelper login = new LoginHelper();
    /**
     * This directory is made in start and deleted in stop. The HTTP test also writes model.xml
     * into it.
     */
    private static File ear;

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        // The stored password is the digest of user and password, so the form login with w3pass in
        // the HTTP test matches it.
        update("insert into t_basis_user (user_id, app_id, active, password_login) values (?, 1, 'Y', ?)", "W3_WEB",
                PasswordHelper.getPasswordDigest("W3_WEB", "w3pass"));
        update("insert into t_basis_userrole (user_id, role_id, app_id) values ('W3_WEB', 'W3_WEB_ROLE', 1)");
        update("insert into t_basis_object (object_id, app_id, object_name) values (9301, 1, '/DownloadService')");
        // Grants W3_WEB_ROLE access to object 9301, which is named /DownloadService, the path the
        // HTTP model calls.
        update("insert into t_basis_access (t_basis_access_id, role_id, app_id, level_id, object_id) values (9301, 'W3_WEB_ROLE', 1, 20, 9301)");
        // There are three versions of W3M1. The SQL test's daytime >= 2021-01-01 keeps the 2021
        // and 2022 rows, and only the 2022 row sets rev_no.
        update("insert into objects_version (object_id, daytime, name) values ('W3M1', to_date('2020-01-01', 'yyyy-mm-dd'), 'First')");
        update("insert into objects_version (object_id, daytime, name) values ('W3M1', to_date('2021-01-01', 'yyyy-mm-dd'), 'Second')");
        update("insert into objects_version (object_id, daytime, name, rev_no) values ('W3M1', to_date('2022-01-01', 'yyyy-mm-dd'), 'Third', 12.5)");
        // a screen file in the EAR's root (that of the module's classes), where ResourceHelper reads the EAR's files
        ear = new File(new File(ResourceHelper.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(), "w3web");
        // The directory may be new on this run. stop deletes it again with everything in it.
        ear.mkdirs();
        // $NAME$ is replaced with the model's request arg of that name, so the static test expects
        // item name W3M1.
        Files.write(new File(ear, "static.xml").toPath(), "<data><item name='$NAME$'/></data>".getBytes(StandardCharsets.UTF_8));
        // W3_WEB is logged in once, before any test calls the bean.
        login.login("W3_WEB");
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
        FileUtils.deleteDirectory(ear);
    }

    /** Runs one model (its class and args) of a renderer through QueryControllerBean, in the given web session. */
    private static Document render(Class<?> model, String args, String sessionId, String... params) throws Exception {
        // The session is a dynamic proxy that returns the given id for getId and null for every
        // other method. Only the id reaches the models; session attributes are never kept.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
                new Class<?>[] { HttpSession.class }, (p, m, a) -> "getId".equals(m.getName()) ? sessionId : null);
        ViewEventImpl event = new ViewEventImpl();
        event.setViewID("/com.ec.w3/view");
        event.setSession(session);
        // params are request parameter name/value pairs; an odd count fails on the last name.
        for (int i = 0; i < params.length; i += 2) {
            event.setParameter(params[i], params[i + 1]);
        }
        QueryControllerBean bean = InitialContext.doLookup(QueryControllerBean.JNDI_GLOBAL_NAME);
        // The args string is spliced in as it is, so it must be well-formed XML. That is why the
        // SQL in the tests writes >= as &gt;=.
        return bean.executeRenderer(DocumentHelper.parseText("<renderer name='r'><model class='" + model.getName() + "' name='m'>"
                + args + "</model></renderer>").getRootElement(), new HashMap<>(), event, null);
    }

    private static String sqlModel(String sql) {
        // The SQL sits in a subXml arg. Its two ? are filled from arg id (request parameter
        // OBJECT) and then arg from, and $ORDER$ is replaced in the text by desc.
        return "<arg name='sqlxml' valuetype='subXml' value='data'><data><sql>" + sql + "</sql></data>"
                + "<arg name='id' valuetype='requestParam' value='OBJECT'/><arg name='from' value='2021-01-01T00:00:00'/>"
                + "<arg name='$ORDER$' value='desc'/></arg>";
    }

    @Test
    public void sqlModelGivesRecordsetDocument() throws Exception {
        Document doc = render(GenericSqlModel.class, sqlModel("select name, daytime, rev_no from objects_version"
                + " where object_id = ? and daytime &gt;= ? order by daytime $ORDER$"), "w3", "OBJECT", "W3M1");
        // With desc order, object[1] is the 2022 row (Third, rev_no 12.5) and object[2] is the
        // 2021 row.
        assertEquals(2, doc.selectNodes("/data/object").size());
        assertEquals("Third", doc.valueOf("/data/object[1]/property[@name='NAME']/@datavalue"));
        assertEquals("12.5", doc.valueOf("/data/object[1]/property[@name='REV_NO']/@datavalue"));
        assertEquals("2021-01-01T00:00:00", doc.valueOf("/data/object[2]/property[@name='DAYTIME']/@datavalue"));
        // The class element carries each column's type, and the daytime column is reported as
        // DATE.
        assertEquals("DATE", doc.valueOf("/data/class[@name='data']/property[@name='DAYTIME']/@datatype"));
        // a request value put between quotes stays one literal
        Document quoted = render(GenericSqlModel.class, "<arg name='sqlxml' valuetype='subXml' value='data'><data><sql>select '$NAME$' as name"
                + " from dual</sql></data><arg name='$NAME$' valuetype='requestParam' value='OBJECT'/></arg>", "w3", "OBJECT", "It's");
        // "It's" contains a quote. It comes back unchanged, which shows the replaced value stays
        // inside the SQL literal.
        assertEquals("It's", quoted.valueOf("/data/object/property[@name='NAME']/@datavalue"));
    }

    @Test
    public void sqlModelReportsFailingQuery() throws Exception {
        try {
            // The unknown column makes the query fail when it runs. The caller receives a
            // ViewEventException whose message starts with the text checked below.
            render(GenericSqlModel.class, sqlModel("select no_such_column from objects_version where object_id = ? and daytime &gt;= ?"), "w3",
                    "OBJECT", "W3M1");
            fail();
        } catch (ViewEventException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Could not execute query successfully"));
        }
    }

    @Test
    public void staticModelGivesItsValues() throws Exception {
        // There are four ways to give the static model its result. They are a screen file with
        // $NAME$ replaced, a request value wrapped as text, an empty value that falls back to the
        // content arg, and an xmlvalue parsed as XML.
        assertEquals("<data><item name=\"W3M1\"/></data>", render(GenericStaticModel.class, "<arg name='xmlResultUrl' value='/w3web/static.xml'>"
                + "<arg name='$NAME$' valuetype='requestParam' value='OBJECT'/></arg>", "w3", "OBJECT", "W3M1").getRootElement().asXML());
        assertEquals("<text>W3M1</text>", render(GenericStaticModel.class,
                "<arg name='value' valuetype='requestParam' value='OBJECT'/>", "w3", "OBJECT", "W3M1").getRootElement().asXML());
        // value is empty here, so the text of the content arg is returned.
        assertEquals("<text>as written</text>", render(GenericStaticModel.class,
                "<arg name='value' value=''/><arg name='content'>as written</arg>", "w3").getRootElement().asXML());
        assertEquals("<a b=\"1\"/>", render(GenericStaticModel.class, "<arg name='xmlvalue' value='&lt;a b=\"1\"/&gt;'/>", "w3")
                .getRootElement().asXML());
    }

    @Test
    public void httpModelPostsToOwnServer() throws Exception {
        // model.xml is written at test time into the directory that the FileDownload call below
        // reads from.
        Files.write(new File(ear, "model.xml").toPath(), "<data><row id='1'/></data>".getBytes(StandardCharsets.UTF_8));
        // the user's web session: a form login on the server
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + Server.port() + "/DownloadService/j_security_check")
                .openConnection();
        http.setDoOutput(true);
        // Redirects are not followed, so the Set-Cookie read below is the one on the login
        // response itself.
        http.setInstanceFollowRedirects(false);
        try (OutputStream out = http.getOutputStream()) {
            out.write("j_username=W3_WEB&j_password=w3pass".getBytes(StandardCharsets.UTF_8));
        }
        // This call sends the request; only the cookie of the response is used.
        http.getResponseCode();
        String cookie = http.getHeaderField("Set-Cookie");
        // Takes the text between the first = and the first ;. For example, "SID=abc; Path=/" gives
        // abc.
        String sessionId = cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'));

        // The model fetches FileDownload on the same server, with DIRECTORY and FILENAME as query
        // args, under the user's session id.
        Document doc = render(GenericHttpXmlModel.class, "<arg name='modelUrl' value='/DownloadService/"
                + "com.ec.eccore.util.download.FileDownload'><arg name='DIRECTORY' value='" + ear.getPath() + "'/>"
                + "<arg name='FILENAME' value='model.xml'/></arg>", sessionId);
        assertEquals("1", doc.valueOf("/data/row/@id"));
        try {
            // DummyDownload's answer is not XML, and the model reports that with this exact
            // message.
            render(GenericHttpXmlModel.class, "<arg name='modelUrl' value='/DownloadService/com.ec.eccore.util.download.DummyDownload'/>", sessionId);
            fail();
        } catch (ViewEventException e) {
            assertEquals("The model URL did not return XML", e.getMessage());
        }
    }
}
