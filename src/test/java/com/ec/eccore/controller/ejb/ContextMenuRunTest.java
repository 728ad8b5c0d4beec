/*
 * Runs a screen component's context menu against a started server, from rendering it to running
 * the procedure one of its items names. The class setup seeds a user and role, one business
 * function with one GRID component, and two menu items; the CLOSE item names
 * GenericContextMenuProcedure and the procedure C5_NOTE. It also seeds a class whose key property
 * is ORDER_NO and an H2 alias that makes the static method note callable as C5_NOTE. The render
 * test drives GenericContextMenuModel through QueryControllerBean, the session test looks up the
 * context menu session by JNDI, and the procedure tests send a UserEvent through
 * BusinessController. All tests share one database seeded once, and rows written by note stay
 * between tests, so each count checks ids that only one test writes.
 */
package com.ec.eccore.controller.ejb;

import static com.ec.TestDatabase.count;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ec.eccommon.genericmodel.model.ejb.GenericContextMenuProcedure;
import com.ec.eccommon.genericmodel.model.web.GenericContextMenuModel;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.controller.model.Action;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.naming.InitialContext;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** A screen component's context menu through GenericContextMenuModel, and GenericContextMenuProcedure. */
public class ContextMenuRunTest {

    /**
     * Business function URL '/com.ec.c5/orders' followed by the component URL '/GRID', as seeded
     * in start; it is both the request parameter of the render test and the key the session is
     * asked about.
     */
    private static final String COMPONENT = "/com.ec.c5/orders/GRID";
    /**
     * One login for the whole class: opened at the end of start and closed in stop before the
     * server goes down.
     */
    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        // The server starts first because the inserts, the login and every JNDI lookup below run
        // against it.
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values ('C5_USER', 1, 'Y')");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values ('C5_USER', 'C5_ROLE', 1)");
        update("insert into business_function (business_function_no, bf_code, url) values (9501, 'C5_BF', '/com.ec.c5/orders')");
        update("insert into bf_component (bf_component_no, business_function_no, bf_code, comp_code, url) values (9501, 9501, 'C5_BF', 'GRID', '/GRID')");
        // CLOSE carries threshold 20, 1 to 3 selected rows, remark and divider flags 'Y' and a
        // confirm text; the render test expects them back as threshold '20',
        // 'validateSelectedRowCount(1,3)', add_comment 'true', confirm 'Sure?' and a divider item
        // placed before CLOSE.
        update("insert into cntx_menu_item (bf_component_action_no, item_code, bf_code, comp_code, name, description, action_class_name,"
                + " threshold_level, min_selected_row, max_selected_row, remark_ind, confirm_message, sort_order, divider_ind)"
                + " values (9501, 'CLOSE', 'C5_BF', 'GRID', 'Close', 'Close the order', ?, 20, 1, 3, 'Y', 'Sure?', '1', 'Y')",
                GenericContextMenuProcedure.class.getName());
        // INFO has only a name and sort order '2', so it follows CLOSE (sort order '1') and has no
        // action class.
        update("insert into cntx_menu_item (bf_component_action_no, item_code, bf_code, comp_code, name, sort_order) values (9502, 'INFO', 'C5_BF', 'GRID', 'Info', '2')");
        // Item parameter of CLOSE, rendered as the action arg procedure.name with value C5_NOTE.
        update("insert into cntx_menu_item_param (bf_component_action_no, item_code, parameter_name, parameter_value) values (9501, 'CLOSE', 'procedure.name', 'C5_NOTE')");
        update("insert into class (class_name) values ('C5_ORDER')");
        // ORDER_NO is the only key property of C5_ORDER; the procedure tests pass
        // 'ROW_KEY.ORDER_NO' as an argument with class C5_ORDER.
        update("insert into dao_meta (class_name, property_name, data_type, is_key, sort_order) values ('C5_ORDER', 'ORDER_NO', 'STRING', 'Y', 1)");
        // H2 hands the current connection to a Java alias whose first parameter is a Connection,
        // so a C5_NOTE call with two arguments fills id and text.
        update("create alias C5_NOTE for \"" + ContextMenuRunTest.class.getName() + ".note\"");
        // Runs after the user and role rows exist, and stops the class if the login fails.
        assertTrue(login.login("C5_USER"));
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    /** The procedure the menu item runs: one t_temptext line per call. */
    public static void note(Connection c, String id, String text) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("insert into t_temptext (id, line_number, text)"
                + " select ?, count(*) + 1, ? from t_temptext where id = ?")) {
            ps.setString(1, id);
            ps.setString(2, text);
            ps.setString(3, id);
            ps.executeUpdate();
        }
    }

    /**
     * Looked up again on every call, under the session bean's application JNDI name.
     */
    private static IContextMenuSession session() throws Exception {
        return InitialContext.doLookup(ContextMenuSession.JNDI_APP_NAME);
    }

    @Test
    public void modelRendersTheComponentsMenu() throws Exception {
        // The model's componentID comes from the request parameter 'component', which the view
        // event below sets to COMPONENT.
        Element renderer = DocumentHelper.parseText("<renderer><model class='" + GenericContextMenuModel.class.getName()
                + "'><arg name='componentID' valuetype='requestParam' value='component'/></model></renderer>").getRootElement();
        ViewEventImpl viewEvent = new ViewEventImpl();
        viewEvent.setParameter("component", COMPONENT);
        QueryControllerBean controller = InitialContext.doLookup(QueryControllerBean.JNDI_GLOBAL_NAME);
        Document menu = controller.executeRenderer(renderer, new HashMap<>(), viewEvent, null);

        assertEquals("Options", menu.valueOf("/menu/@title"));
        // Divider first, then the items by sort order; CLOSE's divider flag yields the extra item
        // with id 'divider'.
        assertEquals("[divider, CLOSE, INFO]", ((List<Node>) menu.selectNodes("/menu/item/@id")).stream()
                .map(Node::getText).collect(Collectors.toList()).toString());
        Element close = (Element) menu.selectSingleNode("/menu/item[@id='CLOSE']");
        assertEquals(COMPONENT + "/CLOSE", close.valueOf("conditions/objectAccess"));
        assertEquals("20", close.valueOf("conditions/objectAccess/@threshold"));
        assertEquals("validateSelectedRowCount(1,3)", close.valueOf("conditions/function"));
        // The message is built from the item's minimum and maximum selected rows, 1 and 3.
        assertEquals("This operation can only be performed on 1 to 3 rows", close.valueOf("conditions/function/@message"));
        assertEquals("C5_NOTE", close.valueOf("action/arg[@name='procedure.name']/@value"));
        assertEquals("true", close.valueOf("action/arg[@name='add_comment']/@value"));
        assertEquals("Sure?", close.valueOf("action/arg[@name='confirm']/@value"));
        // The button id is the item code followed by 'MenuBtn'; the session test expects the same
        // value as buttonIDRef.
        assertEquals("CLOSEMenuBtn", close.valueOf("action/arg[@name='buttonID']/@value"));
        // INFO's action has no 'send' arg, and valueOf on a missing node gives the empty string.
        assertEquals("", menu.valueOf("/menu/item[@id='INFO']/action/arg[@name='send']/@value"));
    }

    @Test
    public void sessionAnswersServicesUrlsAndUnknownComponents() throws Exception {
        // One service, for CLOSE, which is the item carrying an action class; its buttonIDRef ties
        // it to CLOSE's button.
        List<Element> services = (List<Element>) session().getScreenServices(COMPONENT);
        assertEquals(1, services.size());
        assertEquals(GenericContextMenuProcedure.class.getName(), services.get(0).valueOf("arg[@name='actions']/action/@class"));
        assertEquals("CLOSEMenuBtn", services.get(0).valueOf("arg[@name='buttonIDRef']/@value"));
        assertTrue(session().getContextMenuURLS().contains(COMPONENT));
        assertTrue(session().hasContextMenu(COMPONENT));
        // A component with no menu items answers false rather than failing.
        assertFalse(session().hasContextMenu("/com.ec.c5/orders/NOGRID"));
    }

    /**
     * Builds the event as the menu sends it: arg1 names the key property of C5_ORDER, arg2 is the
     * literal 'closed', and the selected row keys are comma separated. The Action carries
     * GenericContextMenuProcedure as its only business action, and BusinessController handles the
     * event.
     */
    private static UserEventResponse runProcedure(String name, String selectedRows) throws Exception {
        UserEvent event = new UserEvent();
        event.setDocument(DocumentHelper.createDocument(DocumentHelper.createElement("data")));
        event.setParameter("procedure.name", name);
        event.setParameter("procedure.arg1", "ROW_KEY.ORDER_NO");
        event.setParameter("procedure.arg2", "closed");
        event.setParameter("selected_rows_key", selectedRows);
        event.setParameter("class", "C5_ORDER");
        Action action = new Action();
        action.setBusinessActionClassConfigs(Collections.singletonList(new BusinessActionConfig(
                DocumentHelper.createElement("action").addAttribute("class", GenericContextMenuProcedure.class.getName()))));
        event.setAction(action);
        UserEventHandler controller = InitialContext.doLookup(BusinessController.JNDI_GLOBAL_NAME);
        return controller.handleEvent(event);
    }

    @Test
    public void procedureRunsOncePerSelectedRowOrOnceWithoutRows() throws Exception {
        // With keys 'A1,A2' the procedure runs once per key and the key takes the place of
        // ROW_KEY.ORDER_NO, so one 'closed' line is written for A1 and one for A2.
        assertEquals(0, runProcedure("C5_NOTE", "A1,A2").getStatusCode());
        assertEquals(1, count("select count(*) from t_temptext where id = 'A1' and text = 'closed'"));
        assertEquals(1, count("select count(*) from t_temptext where id = 'A2' and text = 'closed'"));

        // With no selected rows it runs once and the argument is passed unchanged, so the line's
        // id is the text 'ROW_KEY.ORDER_NO' itself.
        assertEquals(0, runProcedure("C5_NOTE", "").getStatusCode());
        assertEquals(1, count("select count(*) from t_temptext where id = 'ROW_KEY.ORDER_NO'"));
    }

    @Test
    public void invalidOrFailingProcedureIsReported() throws Exception {
        // A name carrying ';' and a second statement is refused before any call, with status 2 and
        // a text starting 'Invalid procedure name'.
        UserEventResponse invalid = runProcedure("C5_NOTE; drop table class", "");
        assertEquals(2, invalid.getStatusCode());
        assertTrue(invalid.getText().startsWith("Invalid procedure name"));
        // A well-formed name with no procedure behind it also ends in status 2.
        assertEquals(2, runProcedure("C5_MISSING", "").getStatusCode());
    }
}
