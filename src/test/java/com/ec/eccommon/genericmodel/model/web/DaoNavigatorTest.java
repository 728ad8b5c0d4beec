/*
 * Checks the navigator models against a small schema. setUp registers two object classes, each
 * with its view and its dao_meta rows. It also adds the area-to-well relation in both a navigator
 * model and a group, one object of each class and two customised defaults. Each test builds a
 * renderer string with model() and renders it through DaoClassDataTest.render with a view event.
 * It then reads class and object properties from the resulting dom4j document by XPath. setUp runs
 * once, after DaoClassDataTest's own setup, and every test reads the rows it inserts.
 */
package com.ec.eccommon.genericmodel.model.web;

import static com.ec.TestDatabase.update;
import static com.ec.eccommon.genericmodel.model.web.DaoClassDataTest.render;
import static com.ec.eccommon.genericmodel.model.web.DaoClassDataTest.viewEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.util.DefaultValueHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The navigators, run as QueryControllerBean runs them, on a navigator model and a group model of two object classes. */
public class DaoNavigatorTest {

    @BeforeClass
    public static void start() throws Exception {
        // DaoClassDataTest's class setup has to run before this class inserts its own rows into
        // the database that setup prepares.
        DaoClassDataTest.start();
        setUp();
    }

    @AfterClass
    public static void stop() throws Exception {
        DaoClassDataTest.stop();
    }

    /** Area and well classes, related in navigator model W2_NAV and group W2_GEO, with one object each. */
    static void setUp() throws Exception {
        // Each pair is a class name and its label. The same loop gives both classes an OV_ view
        // over tv_objects, filtered by class name, and three dao_meta properties.
        for (String[] cl : new String[][] { { "W2N_AREA", "Area" }, { "W2N_WELL", "Well" } }) {
            update("insert into class (class_name, class_type, label) values (?, 'OBJECT', ?)", cl[0], cl[1]);
            update("create view OV_" + cl[0] + " as select * from tv_objects where class_name = '" + cl[0] + "'");
            // Each spec is NAME:TYPE:KEY. For example, "OBJECT_ID:STRING:Y" splits into property
            // OBJECT_ID, data type STRING and is_key Y, so OBJECT_ID is the only key property of
            // each class.
            for (String p : new String[] { "OBJECT_ID:STRING:Y", "NAME:STRING:N", "DAYTIME:DATE:N" }) {
                String[] f = p.split(":");
                update("insert into dao_meta (class_name, property_name, source_name, data_type, is_key) values (?, ?, ?, ?, ?)",
                        cl[0], f[0], "OV_" + cl[0], f[1], f[2]);
            }
        }
        // This is the customised default for the DATE key, stored as a string. The first test
        // expects exactly this value back as the navigator's DATE.
        update("insert into ctrl_property_meta (key, version_type, datatype, default_value_string) values (?, 'USER', 'STRING', '2020-01-01T00:00:00')",
                DefaultValueHelper.KEY + "/DATE");
        // This is the default object chain for W2_NAV's well level. "A1:W1" lists the area, then
        // the well, in the same colon-separated form the tests pass as objectIdList.
        update("insert into ctrl_property_meta (key, version_type, datatype, default_value_string) values (?, 'USER', 'STRING', 'A1:W1')",
                DefaultValueHelper.KEY + "/navmodel/W2_NAV/W2N_WELL/W2N_WELL");
        // The relation from area to well, role AREA and 1:N, in group W2_GEO. The group navigator
        // test reads W2N_AREA back as TARGETPARENT.
        update("insert into class_relation (from_class_name, to_class_name, role_name, group_type, multiplicity) values"
                + " ('W2N_AREA', 'W2N_WELL', 'AREA', 'W2_GEO', '1:N')");
        // The same area-to-well relation in navigator model W2_NAV, which GenericNavigatorModel
        // reads.
        update("insert into nav_model (model, from_class_name, to_class_name, role_name, multiplicity) values ('W2_NAV', 'W2N_AREA', 'W2N_WELL', 'AREA', '1:N')");
        // Each row is an id, a class and a version name. Both objects start on 2019-01-01, before
        // the 2020-01-01 default date, so they exist at the date the navigator uses.
        for (String[] o : new String[][] { { "A1", "W2N_AREA", "Area one" }, { "W1", "W2N_WELL", "Well one" } }) {
            update("insert into objects (object_id, class_name, start_date) values (?, ?, to_date('2019-01-01', 'yyyy-mm-dd'))", o[0], o[1]);
            update("insert into objects_version (object_id, daytime, name) values (?, to_date('2019-01-01', 'yyyy-mm-dd'), ?)", o[0], o[2]);
        }
        // Places W1 under ancestor A1 in W2_NAV from 2019-01-01, the chain that objectIdList A1:W1
        // selects.
        update("insert into nav_model_object_relation (model, object_id, class_name, ancestor_object_id, ancestor_class_name, daytime)"
                + " values ('W2_NAV', 'W1', 'W2N_WELL', 'A1', 'W2N_AREA', to_date('2019-01-01', 'yyyy-mm-dd'))");
        // The same parent link recorded as group membership in W2_GEO, for the group model
        // navigator.
        update("insert into groups (group_type, object_id, class_name, parent_object_id, parent_class_name, start_date) values"
                + " ('W2_GEO', 'W1', 'W2N_WELL', 'A1', 'W2N_AREA', to_date('2019-01-01', 'yyyy-mm-dd'))");
    }

    /**
     * Builds a renderer named nav with one model element of the given class. args are read as
     * name/value pairs, so model(X.class, "navmodel", "W2_NAV") adds <arg name='navmodel'
     * value='W2_NAV'/>. An odd count fails on the last name. Values are inserted as they are, so
     * they must not contain quotes or angle brackets.
     */
    static String model(Class<?> model, String... args) {
        StringBuilder r = new StringBuilder("<renderer name='nav'><model class='" + model.getName() + "'>");
        for (int i = 0; i < args.length; i += 2) {
            r.append("<arg name='").append(args[i]).append("' value='").append(args[i + 1]).append("'/>");
        }
        return r.append("</model></renderer>").toString();
    }

    @Test
    public void buildsTheNavigatorModelWithItsObjects() throws Exception {
        // The levels appear as numbered properties: level 1 is the area (OBJECT_NAME1) and level 2
        // is the well (OBJECT_ID2).
        Document nav = render(model(GenericNavigatorModel.class, "navmodel", "W2_NAV", "target", "W2N_WELL", "targettype", "self",
                "date", "DATE", "objectIdList", "A1:W1", "popupClasses", "W2N_AREA"), viewEvent());
        assertEquals("NAV_MODEL", nav.valueOf("/data/class/@name"));
        assertEquals("Area one", nav.valueOf("/data/object/property[@name='OBJECT_NAME1']/@datavalue"));
        assertEquals("W1", nav.valueOf("/data/object/property[@name='OBJECT_ID2']/@datavalue"));
        // the default date comes from the navigator's customised default value (DefaultValueHelper)
        assertEquals("2020-01-01T00:00:00", nav.valueOf("/data/object/property[@name='DATE']/@datavalue"));
        // a default object that does not exist at the date is refused, and so are the levels below it
        Document refused = render(model(GenericNavigatorModel.class, "navmodel", "W2_NAV", "target", "W2N_WELL", "targettype", "self",
                "date", "DATE", "objectIdList", "A9:W1"), viewEvent());
        // A9 has no object row, so level 1 is empty, and W1 is dropped with it even though W1
        // exists.
        assertEquals("", refused.valueOf("/data/object/property[@name='OBJECT_ID1']/@datavalue"));
        assertEquals("", refused.valueOf("/data/object/property[@name='OBJECT_ID2']/@datavalue"));
    }

    @Test
    public void takesDefaultObjectsFromTheCustomisationAndTheSession() throws Exception {
        // There is no objectIdList here. With showUserDefault Y, the well comes from the
        // customised navmodel default "A1:W1" inserted in setUp.
        String renderer = model(GenericNavigatorModel.class, "navmodel", "W2_NAV", "target", "W2N_WELL", "targettype", "self", "date", "DATE",
                "showUserDefault", "Y");
        assertEquals("W1", render(renderer, viewEvent()).valueOf("/data/object/property[@name='OBJECT_ID2']/@datavalue"));

        // the navigator values the user chose earlier in the session win over the defaults
        ViewEventImpl event = viewEvent();
        // The session values are keyed by property name, with each level given as an id and name
        // pair. Here area A1 is chosen and the well is left blank.
        Map<String, String> chosen = new HashMap<>();
        chosen.put("DATE", "2020-02-01T00:00:00");
        chosen.put("DATE_DAY", "2020-02-01T00:00:00");
        chosen.put("OBJECT_NAME1", "Area one");
        chosen.put("OBJECT_ID1", "A1");
        chosen.put("OBJECT_NAME2", "");
        chosen.put("OBJECT_ID2", "");
        // The session map is stored under "DATE&W2_NAV", whose two parts match this renderer's
        // date arg and navmodel arg.
        event.getSession().setAttribute("SESSION_GM_DEFAULT_VALUES", Collections.singletonMap("DATE&W2_NAV", chosen));
        Document nav = render(renderer, event);
        assertEquals("2020-02-01T00:00:00", nav.valueOf("/data/object/property[@name='DATE']/@datavalue"));
        assertEquals("A1", nav.valueOf("/data/object/property[@name='OBJECT_ID1']/@datavalue"));
        // The blank well chosen in the session wins over the customised W1, so OBJECT_ID2 is
        // empty.
        assertEquals("", nav.valueOf("/data/object/property[@name='OBJECT_ID2']/@datavalue"));
    }

    @Test
    public void buildsTheGroupModelNavigator() throws Exception {
        // This uses the groupmodel arg and group W2_GEO in place of navmodel.
        Document nav = render(model(GenericGroupModelNavigator.class, "groupmodel", "W2_GEO", "target", "W2N_WELL", "targettype", "self",
                "date", "DATE", "objectIdList", "A1:W1"), viewEvent());
        assertEquals("GROUP_MODEL", nav.valueOf("/data/class/@name"));
        assertEquals("Well one", nav.valueOf("/data/object/property[@name='OBJECT_NAME2']/@datavalue"));
        // TARGETPARENT names the class above the target in W2_GEO. That is W2N_AREA, per the
        // class_relation row from setUp.
        assertEquals("W2N_AREA", nav.valueOf("/data/object/property[@name='TARGETPARENT']/@datavalue"));
    }

    @Test
    public void buildsTheStaticNavigatorThroughItsTransform() throws Exception {
        // The transform arg is appended inside the model element by replacing its closing tag, so
        // it follows the args that model() wrote.
        String renderer = model(GenericStaticNavigatorModel.class, "date", "DATE:FROMDATETIME", "format", "DATE_TIME", "popupClasses", "W2N_WELL",
                "objectId", "W1").replace("</model>", "<arg name='transform' value='" + ReadOnlyTransformer.class.getName() + "'/></model>");
        // The request value RetrieveArgs.DATE supplies the date the static navigator shows.
        Document nav = render(renderer, viewEvent("RetrieveArgs.DATE", "2020-01-01T00:00:00"));
        assertEquals("Date", nav.valueOf("/data/class/property[@name='DATE']/@viewlabel"));
        assertEquals("false", nav.valueOf("/data/class/property[@name='DATE']/@vieweditable"));
        // without a date spec the popup takes the date from DATE
        Document undated = render(model(GenericStaticNavigatorModel.class, "popupClasses", "W2N_WELL", "objectId", "W1"), viewEvent());
        // Only the prefix is compared, because the dependency string continues after the $ with
        // text this test does not fix.
        assertTrue(undated.valueOf("/data/class/property[@name='W2N_WELL']/@PopupDependency").startsWith("RetrieveArg.DAYTIME=Screen.this.currentRow.DATE$"));
    }
}
