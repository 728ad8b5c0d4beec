/*
 * Checks date handling against the database and the rows inserted at setup: DateHelper's
 * database-clock values and parsing, DaytimeSetup's time-scope minutes and summer-time table,
 * XMLDateFormatter round trips, and FilterQueryHelper building filter XML from request parameters
 * and remembering it in the session. Setup adds a METER_FREQ code U5_HR worth 60, three
 * daylight-saving changes with offsets 0, 60 and 0, and three presentation rows for U5_CLASS, two
 * of them with a filter URL key in different case. U5_USER is logged in for the tests and logged
 * out before the server stops.
 */
package com.ec.eccore.util.date;

import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.util.xml.FilterQueryHelper;
import com.ec.eccore.util.xml.XMLDateFormatter;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** Dates from the database clock (DateHelper), DaytimeSetup, XMLDateFormatter and FilterQueryHelper. */
public class DateRunTest {

    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values ('U5_USER', 1, 'Y')");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values ('U5_USER', 'U5_ROLE', 1)");
        update("insert into prosty_codes (code_type, code, alt_code) values ('METER_FREQ', 'U5_HR', '60')");
        update("insert into daylight_saving_changes (from_date, offset) values (?, 0)", Timestamp.valueOf("2020-10-25 01:00:00"));
        update("insert into daylight_saving_changes (from_date, offset) values (?, 60)", Timestamp.valueOf("2021-03-28 01:00:00"));
        update("insert into daylight_saving_changes (from_date, offset) values (?, 0)", Timestamp.valueOf("2021-10-31 01:00:00"));
        update("insert into class_attr_presentation (class_name, attribute_name, static_presentation_syntax) values ('U5_CLASS', 'DAYTIME', 'filterurl=/x')");
        update("insert into class_attr_presentation (class_name, attribute_name, static_presentation_syntax) values ('U5_CLASS', 'NAME', 'FilterUrl=/y')");
        update("insert into class_attr_presentation (class_name, attribute_name, static_presentation_syntax) values ('U5_CLASS', 'CODE', 'width=3')");
        assertTrue(login.login("U5_USER"));
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    /**
     * Whole epoch seconds let two clocks be compared within a tolerance.
     */
    private static long seconds(String isoDate) throws Exception {
        return DateHelper.toCalendar(isoDate).getTimeInMillis() / 1000;
    }

    @Test
    public void datesFollowTheDatabaseClock() throws Exception {
        String database = DateHelper.getCurrentSysdate();
        // The application's now and the database sysdate may differ by up to two seconds of run
        // time.
        assertTrue(Math.abs(seconds(DateHelper.SystemNow()) - seconds(database)) <= 2);
        // getToday is the database date at midnight, built from its first ten characters,
        // yyyy-MM-dd.
        assertEquals(database.substring(0, 10) + "T00:00:00", DateHelper.getToday());
        assertEquals("2021-03-01T00:00:00", DateHelper.getFirstOfNextMonth("2021-02-14T10:00:00"));

        // 2020 is a leap year, so the 29th of February parses; isValid is asked twice and must
        // answer the same both times.
        DateHelper parsed = new DateHelper("2020-02-29 10:15:00");
        assertTrue(parsed.isValid());
        assertTrue(parsed.isValid());
        assertEquals(Timestamp.valueOf("2020-02-29 10:15:00").getTime(), parsed.getDate().getTime());
        // Day-first dotted dates are not accepted.
        assertFalse(new DateHelper("29.02.2020").isValid());
    }

    @Test
    public void daytimeSetupReadsTimeScopesAndSummerTime() throws Exception {
        DaytimeSetup setup = new DaytimeSetup();
        setup.init();
        // The 60 comes from the alt_code of the U5_HR row.
        assertEquals(60, setup.getMinutesForTimeScopeCode("U5_HR"));
        assertTrue(setup.isSubDailyTimeScopeCode("U5_HR"));
        assertFalse(setup.isSubDailyTimeScopeCode("DAY"));
        assertTrue(setup.observeDst());
        // June 2021 lies after the change to offset 60 on 2021-03-28 and before the change back on
        // 2021-10-31; January 2021 lies in the offset-0 span from 2020-10-25.
        assertTrue(setup.isSummerTime("2021-06-01T00:00:00"));
        assertFalse(setup.isSummerTime("2021-01-01T00:00:00"));
        // At the change instant itself the shift is that row's 60 minutes.
        assertEquals(60, setup.getDstShift("2021-03-28T01:00:00"));
        try {
            // A code with no METER_FREQ row throws DaytimeException.
            setup.getMinutesForTimeScopeCode("U5_NONE");
            fail();
        } catch (DaytimeException expected) {
        }
    }

    @Test
    public void xmlDatesRoundTrip() throws Exception {
        // Round trips hold at a leap-day second and before 1970, where epoch times are negative.
        assertEquals("2024-02-29T23:59:58", XMLDateFormatter.dateToXmlFormat(XMLDateFormatter.xmlFormatToDate("2024-02-29T23:59:58")));
        assertEquals("1969-12-31T12:00:00", XMLDateFormatter.dateToXmlFormat(XMLDateFormatter.xmlFormatToDate("1969-12-31T12:00:00")));
        try {
            // A space in place of T makes the parse fail with a NumberFormatException whose
            // message is a key.
            XMLDateFormatter.xmlFormatToDate("2024-02-29 23:59:58");
            fail();
        } catch (NumberFormatException expected) {
            assertEquals("XML_DATE_FORMATTER_DELIMITERS_MISSING", expected.getMessage());
        }
    }

    @Test
    public void filterQueriesComeFromTheRequestAndTheSession() throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        // The proxy backs the session with a map: getAttribute reads from it, and any other call
        // puts its first two arguments into it, which fits setAttribute.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class },
                (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0]) : attributes.put((String) a[0], a[1]));
        ViewEventImpl first = new ViewEventImpl();
        first.setSession(session);
        // Parameters are named RetrieveArgs, then the attribute, then the filter part; NAME gets
        // value, operator and source.
        first.setParameter("RetrieveArgs.NAME.FilterValue", "ab cd");
        first.setParameter("RetrieveArgs.NAME.FilterOperator", "LIKE_LOWERCASE");
        first.setParameter("RetrieveArgs.NAME.FilterSource", "user");
        FilterQueryHelper helper = new FilterQueryHelper(first);
        // getFilterAttributes returns colon-separated names of U5_CLASS attributes whose
        // presentation syntax carries a filter URL, in either case: DAYTIME and NAME, not CODE.
        String names = helper.getFilterAttributes("U5_CLASS");
        assertEquals(2, names.split(":").length);
        // For LIKE_LOWERCASE, "ab cd" becomes %ab%cd%: the space turns into % and % wraps both
        // ends.
        assertEquals("<property name=\"NAME\" datavalue=\"%ab%cd%\" operator=\"LIKE_LOWERCASE\"/>", helper.addPropertiesByNameAssString("NAME"));

        ViewEventImpl next = new ViewEventImpl();
        next.setSession(session);
        // A new event without parameters still gets NAME's filter, read back from the shared
        // session.
        List<Element> remembered = new FilterQueryHelper(next).addPropertiesByName(names);
        assertEquals("%ab%cd%", remembered.get(0).attributeValue("datavalue"));

        // constructFromTo joins both dates into one value, which addFromToDate splits into quoted
        // fromdate and todate elements for the between operator.
        String between = helper.constructFromTo("2021-01-01T00:00:00", "2021-12-31T00:00:00");
        assertEquals("<fromdate>'2021-01-01T00:00:00'</fromdate><todate>'2021-12-31T00:00:00'</todate>",
                helper.addFromToDate("DAYTIME", between, "between"));
        // With two operators, addProperty makes one property per bound.
        assertEquals(2, helper.addProperty("DAYTIME", between, "'>=','<='").size());
        // An empty range gives empty output.
        assertEquals("", helper.addFromToDate("DAYTIME", "", "between"));
    }
}
