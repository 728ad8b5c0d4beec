/*
 * Checks customise properties against rows inserted at setup: u1.limit, a SYSTEM property with
 * default none and values dated 2020 and 2021, and u1.theme, a USER property with default plain
 * and a value for U1_ROLE. Setup logs in U1_USER, whose role lets the USER lookup find dark;
 * logout runs before the server stops. Values are read through CustomiseHelper and changed through
 * the view that CustomiseMgr returns.
 */
package com.ec.eccore.util.customise.model.ejb;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.frmw.scheduler.model.LoginHelper;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;

import javax.ejb.FinderException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** Customise properties read through CustomiseHelper and kept through CustomiseView / CustomisePropertyBean. */
public class CustomiseRunTest {

    /**
     * One login shared by all tests, made in start and undone in stop.
     */
    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values ('U1_USER', 1, 'Y')");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values ('U1_USER', 'U1_ROLE', 1)");
        update("insert into ctrl_property_meta (key, version_type, datatype, default_value_string, label, category)"
                + " values ('u1.limit', 'SYSTEM', 'STRING', 'none', 'Limit', 'Limits')");
        update("insert into ctrl_property (property_no, key, daytime, value_string) values (-1, 'u1.limit', ?, 'low')", Date.valueOf("2020-01-01"));
        update("insert into ctrl_property (property_no, key, daytime, value_string) values (-2, 'u1.limit', ?, 'high')", Date.valueOf("2021-01-01"));
        update("insert into ctrl_property_meta (key, version_type, datatype, default_value_string) values ('u1.theme', 'USER', 'STRING', 'plain')");
        update("insert into ctrl_property (property_no, key, role_id, value_string) values (-3, 'u1.theme', 'U1_ROLE', 'dark')");
        assertTrue(login.login("U1_USER"));
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    @Test
    public void helperReadsCurrentSystemUserAndDefaultValues() throws Exception {
        // Without a date the latest value, 2021's high, is the current one.
        assertEquals("high", CustomiseHelper.getValueFromCustomise("u1.limit"));
        assertEquals("high", CustomiseHelper.getValueFromCustomise("u1.limit", "SYSTEM"));
        // With the third argument true the default value none is returned instead of a dated one.
        assertEquals("none", CustomiseHelper.getValueFromCustomise("u1.limit", null, true));
        assertEquals("dark", CustomiseHelper.getValueFromCustomise("u1.theme", "USER"));

        CustomiseProperty limit = CustomiseMgr.getCustomiseView().getProperty("u1.limit");
        // getValue takes the value in force on the date: 2020-06-30 falls between the 2020 and
        // 2021 rows, so low, while before 2020 only the default none applies.
        assertEquals("low", limit.getValue(Date.valueOf("2020-06-30")));
        assertEquals("none", limit.getValue(Date.valueOf("2019-06-30")));
        assertEquals("Limits", limit.getCategory());
        assertEquals("Limit", limit.getLabel());
        assertEquals("U1_ROLE", CustomiseMgr.getCustomiseView().getProperty("u1.theme").getFallBackRole());
    }

    @Test
    public void viewCreatesSetsRemovesAndWritesProperties() throws Exception {
        CustomiseView view = CustomiseMgr.getCustomiseView();
        // The arguments map to key, label, version type, datatype, category, value set and
        // default, as the getters below confirm; the last one is not read back.
        view.createProperty("u1.rate", "Rate", "SYSTEM", "NUMBER", "Rates", "1;2;5", 2.5, "Exchange rate");
        CustomiseProperty rate = view.getProperty("u1.rate");
        assertEquals(2.5, rate.getDefaultNumberValue(), 0);
        assertEquals("1;2;5", rate.getValueSet());
        assertEquals("Rates", rate.getCategory());

        // setValue stores a number whose string form is 7.0.
        rate.setValue(Date.valueOf("2022-01-01"), 7.0);
        assertEquals("7.0", rate.getValueString());
        String current = view.getCurrentXml("u1.", Date.valueOf("2022-02-01"));
        assertTrue(current, current.contains("key=\"u1.rate\"") && current.contains("7.0"));
        assertTrue(view.getHistoryXml("u1.").contains("key=\"u1.limit\""));
        // Three children under u1.: limit, theme and the new rate.
        assertEquals(3, view.getChildren("u1.").size());
        assertEquals(1, view.getProperties("Rates", "SYSTEM").size());
        // With its only dated value removed, the property falls back to the default 2.5.
        rate.removeValue(Date.valueOf("2022-01-01"));
        assertEquals(2.5, rate.getValueDouble(Date.valueOf("2022-02-01")), 0);

        File file = File.createTempFile("CustomiseProperties", ".xml");
        Files.write(file.toPath(), "<CustomiseProperties><propertyMeta key='u1.rate'/></CustomiseProperties>".getBytes());
        // validate accepts a well-formed CustomiseProperties file and refuses one whose root is
        // never closed.
        assertTrue(view.validate(file.toURI().toURL()));
        Files.write(file.toPath(), "<CustomiseProperties>".getBytes());
        assertFalse(view.validate(file.toURI().toURL()));
        file.delete();
    }

    @Test
    public void unknownKeysAndWrongVersionTypesAreRefused() throws Exception {
        assertNull(CustomiseHelper.getValueFromCustomise("u1.missing"));
        // A SYSTEM key asked for as USER gives null rather than an error.
        assertNull(CustomiseHelper.getValueFromCustomise("u1.limit", "USER"));
        try {
            CustomiseMgr.getCustomiseView().getProperty("u1.missing");
            fail();
        } catch (FinderException expected) {
        }
        try {
            // u1.theme is a USER property, so setting a dated value on it is refused.
            CustomiseMgr.getCustomiseView().getProperty("u1.theme").setValue(Date.valueOf("2022-01-01"), "x");
            fail();
        } catch (PropertyIsNotASystemTypeException expected) {
        }
    }
}
