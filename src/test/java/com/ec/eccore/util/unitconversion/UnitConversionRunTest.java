/*
 * Checks unit conversion against rules that setup writes to ctrl_unit_conversion and
 * ctrl_unit_obj_conversion. One test covers document post-processing that converts and labels
 * property values. Another covers direct UnitConversion.convert calls: the reverse direction, a
 * per-object rule, a rule flagged for the user exit, and equal units. A third covers the refusals
 * for a missing unit, a missing rule and a daytime before any rule. Setup inserts a user, role,
 * unit labels and rules, then logs in.
 */
package com.ec.eccore.util.unitconversion;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.math.BigDecimal;
import java.sql.Date;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** Values and data documents converted between units with the rules of UnitConversionRuleEJB. */
public class UnitConversionRunTest {

    /**
     * Column order of the rule rows: from and to unit, valid-from daytime, multiplier, added
     * number, precision and the use_ue flag. A null added number leaves the rule a pure
     * multiplication, as the expected results show.
     */
    private static final String RULE = "insert into ctrl_unit_conversion (from_unit, to_unit, daytime, mult_fact, add_numb, precision, use_ue)"
            + " values (?, ?, ?, ?, ?, ?, ?)";
    /**
     * Every rule starts at START, so a daytime before it has no rule, which the last refusal
     * checks.
     */
    private static final Date START = Date.valueOf("2000-01-01");
    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values ('U4_USER', 1, 'Y')");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values ('U4_USER', 'U4_ROLE', 1)");
        update("insert into ctrl_unit (unit, label) values ('U4_C', 'degC')");
        update("insert into ctrl_unit (unit, label) values ('U4_F', 'degF')");
        // C to F: 100 * 1.8 + 32 = 212, which rounds to precision 2 as 212.00.
        update(RULE, "U4_C", "U4_F", START, 1.8, 32, 2, "N");
        // M to FT with no added number: 10 * 3.28084 = 32.8084, which precision 3 gives as 32.808.
        update(RULE, "U4_M", "U4_FT", START, 3.28084, null, 3, "N");
        // KM to MI with use_ue 'Y': 10 * 0.621371 = 6.21371, which precision 2 gives as the
        // expected 6.21.
        update(RULE, "U4_KM", "U4_MI", START, 0.621371, null, 2, "Y");
        // Per-object rule for U4_WELL only: factor 3 and precision 1, so 10 metres become 30.0 for
        // that object while other objects keep the general rule.
        update("insert into ctrl_unit_obj_conversion (from_unit, to_unit, object_id, daytime, mult_fact, precision) values (?, ?, ?, ?, ?, ?)",
                "U4_M", "U4_FT", "U4_WELL", START, 3, 1);
        assertTrue(login.login("U4_USER"));
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    @Test
    public void documentValuesAreConvertedAndLabelled() throws Exception {
        Document doc = DocumentHelper.parseText("<data><class><property name='TEMP' dataunit='U4_C' viewunit='U4_F'/>"
                + "<property name='DEPTH' dataunit='U4_M' viewlabeluom='metres'/></class>"
                + "<object><property name='TEMP' datavalue='100' datadaytime='2020-01-01T00:00:00'/><property name='DEPTH' datavalue='7'/></object>"
                + "<object><property name='TEMP' datavalue=''/></object></data>");
        // postProcess converts each datavalue from the class property's dataunit to its viewunit
        // and sets viewlabeluom. TEMP goes from 100 to 212.00 and takes the U4_F label in
        // brackets.
        new XMLFormatHelper(doc).postProcess();
        assertEquals("212.00", doc.valueOf("/data/object[1]/property[@name='TEMP']/@datavalue"));
        // An empty datavalue stays empty and does not fail the conversion.
        assertEquals("", doc.valueOf("/data/object[2]/property[@name='TEMP']/@datavalue"));
        // DEPTH has no viewunit, so its value stays 7, while its given viewlabeluom is only
        // wrapped in brackets.
        assertEquals("7", doc.valueOf("/data/object[1]/property[@name='DEPTH']/@datavalue"));
        assertEquals("[degF]", doc.valueOf("/data/class/property[@name='TEMP']/@viewlabeluom"));
        assertEquals("[metres]", doc.valueOf("/data/class/property[@name='DEPTH']/@viewlabeluom"));
    }

    @Test
    public void rulesAreReversedPickedPerObjectAndRunThroughTheUserExit() throws Exception {
        UnitConversion conversion = new UnitConversion();
        // Only the C to F rule exists, so this runs it backwards: (212 - 32) / 1.8 = 100, kept at
        // precision 2 as 100.00.
        assertEquals(new BigDecimal("100.00"), conversion.convert("U4_F", "U4_C", new BigDecimal("212")));
        assertEquals(new BigDecimal("32.808"), conversion.convert("U4_M", "U4_FT", new BigDecimal("10"), "2020-01-01T00:00:00", "U4_OTHER"));
        // Same units and value as the line above, but for object U4_WELL, so the object rule
        // applies: 10 * 3 = 30.0.
        assertEquals(new BigDecimal("30.0"), conversion.convert("U4_M", "U4_FT", new BigDecimal("10"), "2020-01-01T00:00:00", "U4_WELL"));
        assertEquals(new BigDecimal("6.21"), conversion.convert("U4_KM", "U4_MI", new BigDecimal("10")));
        // Equal units need no rule, and the value comes back as given, at scale 0.
        assertEquals(new BigDecimal("10"), conversion.convert("U4_KM", "U4_KM", new BigDecimal("10")));

        Element property = DocumentHelper.createElement("property");
        // addLabel, given U4_C, an empty string and null, sets viewlabeluom to the ctrl_unit label
        // of U4_C in brackets.
        new UnitOfMeasureHelper().addLabel(property, "U4_C", "", null);
        assertEquals("[degC]", property.attributeValue("viewlabeluom"));
    }

    @Test
    public void missingUnitsAndRulesAreRefused() throws Exception {
        UnitConversion conversion = new UnitConversion();
        try {
            // An empty from unit counts as missing and is refused with a NullPointerException
            // carrying that message.
            conversion.convert("", "U4_C", BigDecimal.ONE);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("Missing from unit", expected.getMessage());
        }
        try {
            // No rule links C and M in either direction.
            conversion.convert("U4_C", "U4_M", BigDecimal.ONE);
            fail();
        } catch (UnitConversionException expected) {
        }
        try {
            // The C to F rule starts at START, later than the requested daytime, so no rule
            // applies.
            conversion.convert("U4_C", "U4_F", BigDecimal.ONE, "1999-01-01T00:00:00");
            fail();
        } catch (UnitConversionException expected) {
        }
    }
}
