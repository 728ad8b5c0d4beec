/*
 * Checks input validation in three ways. The validate helper builds a one-object data document and
 * a UserEvent whose action runs ValidateAttributeValueAction. It sends the event through the
 * BusinessController found by JNDI and returns the response. The other two tests call
 * ValidationHelper and TextValidator directly. Class setup starts the server, adds a user with one
 * role and logs that user in, so the controller call runs as that user.
 */
package com.ec.eccore.util.security;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.controller.ejb.BusinessController;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.model.Action;
import com.ec.eccore.util.security.validation.TextValidator;
import com.ec.eccore.util.security.validation.ValidateAttributeValueAction;
import com.ec.eccore.util.security.validation.ValidationException;
import com.ec.eccore.util.security.validation.ValidationHelper;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.util.Collections;

import javax.naming.InitialContext;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** Input validation: ValidateAttributeValueAction as BusinessController runs it, ValidationHelper (ESAPI), TextValidator. */
public class SecurityValidationTest {

    /**
     * Shared by setup and teardown: the same helper logs in before the tests and logs out after
     * them.
     */
    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        // The server must be up before the rows are inserted, and the login needs both the user
        // row and its role row.
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values (?, 1, 'Y')", "A5_USER");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "A5_USER", "A5_ROLE");
        login.login("A5_USER");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Logout runs before the server stops, the reverse of the setup order.
        login.logout();
        Server.stop();
    }

    /** One USER object with the properties name, value, name, value... validated by the action. */
    private static UserEventResponse validate(String... properties) throws Exception {
        // properties must hold an even count of name, value pairs, because an odd count makes
        // properties[i + 1] throw ArrayIndexOutOfBoundsException. Each pair becomes a property
        // element with the value in its datavalue attribute; for example ("TABLE", "t_basis_user")
        // gives name='TABLE' datavalue='t_basis_user'.
        Element object = DocumentHelper.createElement("object");
        for (int i = 0; i < properties.length; i += 2) {
            object.addElement("property").addAttribute("name", properties[i]).addAttribute("datavalue", properties[i + 1]);
        }
        UserEvent event = new UserEvent();
        event.setStateID("/com.ec.a5/validate");
        // The object goes under a data root, so the event document reads data/object/property.
        event.setDocument(DocumentHelper.createDocument(DocumentHelper.createElement("data")));
        event.getDocument().getRootElement().add(object);
        Action action = new Action();
        // Only TABLE, FUNC and EXPR get an arg, each paired with a value naming the check for that
        // property. A property without an arg, such as OTHER in the first test, is expected to
        // pass whatever it holds.
        action.setBusinessActionClassConfigs(Collections.singletonList(new BusinessActionConfig(DocumentHelper.parseText(
                "<action class='" + ValidateAttributeValueAction.class.getName() + "'><arg name='TABLE' value='OBJECT_NAME'/>"
                        + "<arg name='FUNC' value='FUNCTION_NAME'/><arg name='EXPR' value='SELECT_EXPRESSION'/></action>")
                .getRootElement())));
        event.setAction(action);
        // The event goes through the controller's handleEvent, so the action runs as the
        // controller runs it, and its status code and text come back in the response.
        return ((BusinessController) InitialContext.doLookup(BusinessController.JNDI_GLOBAL_NAME)).handleEvent(event);
    }

    @Test
    public void actionAcceptsValidAndRefusesInjectedValues() throws Exception {
        // OTHER holds a semicolon, yet status 0 is expected because no arg names it.
        UserEventResponse ok = validate("TABLE", "t_basis_user", "FUNC", "ecdp_objects.GetObjName", "EXPR",
                "nvl(a.value_1, 0) * 2 || 'x'", "OTHER", "anything; drop");
        assertEquals(0, ok.getStatusCode());
        // Each value breaks its rule: a table name with an alias, a function with an argument
        // list, and an expression that adds a union select. All three names must appear in the
        // refusal text, with status 2.
        UserEventResponse bad = validate("TABLE", "t_basis_user u", "FUNC", "f(1)", "EXPR", "1 from dual union select 2");
        assertEquals(2, bad.getStatusCode());
        assertTrue(bad.getText(), bad.getText().startsWith("The following attributes have invalid values: ["));
        assertTrue(bad.getText().contains("EXPR") && bad.getText().contains("FUNC") && bad.getText().contains("TABLE"));
        // empty values are skipped
        assertEquals(0, validate("TABLE", "", "EXPR", "").getStatusCode());
    }

    /**
     * Valid values come back unchanged from the ESAPI-backed getters, and encodeForSQL doubles a
     * single quote, so abc'de gives abc''de.
     */
    @Test
    public void esapiValidatorsOfTheConfiguration() throws Exception {
        assertEquals("http://localhost:8080/DownloadService/x?a=1", ValidationHelper.getValidatedURL("url", "http://localhost:8080/DownloadService/x?a=1"));
        assertEquals("text/xml; charset=UTF-8", ValidationHelper.getValidatedContentType("type", "text/xml; charset=UTF-8"));
        assertEquals("42", ValidationHelper.getValidatedInteger("n", "42"));
        assertEquals("abc''de", ValidationHelper.encodeForSQL("abc'de"));
        // Each row pairs a kind of check with a value it must refuse: a javascript: URL, a header
        // value carrying CR LF and a second header, an empty content type and a negative integer.
        for (String[] bad : new String[][] { { "URL", "javascript:alert(1)" }, { "HTTPHeaderValue", "a\r\nSet-Cookie: x" },
                { "ContentType", "" }, { "Integer", "-1" } }) {
            try {
                switch (bad[0]) {
                case "URL": ValidationHelper.getValidatedURL("url", bad[1]); break;
                case "HTTPHeaderValue": ValidationHelper.getValidatedHttpHeaderValue("header", bad[1]); break;
                case "ContentType": ValidationHelper.getValidatedContentType("type", bad[1]); break;
                default: ValidationHelper.getValidatedInteger("n", bad[1]);
                }
                // Reached only if the call returned. fail throws AssertionError, which the catch
                // below does not take, so an accepted value fails the test.
                fail(bad[0] + " accepted " + bad[1]);
            } catch (ValidationException expected) {
                // refused
            }
        }
    }

    @Test
    public void textValidatorRules() {
        // Comparison operators are accepted, while a statement separator with a comment marker is
        // refused. Hex strings may mix letter cases, but a string containing x and G is refused.
        assertTrue(TextValidator.isValidSqlOperator("<="));
        assertFalse(TextValidator.isValidSqlOperator("; --"));
        assertTrue(TextValidator.isValidHexString("0a1F"));
        assertFalse(TextValidator.isValidHexString("0x1G"));
    }
}
