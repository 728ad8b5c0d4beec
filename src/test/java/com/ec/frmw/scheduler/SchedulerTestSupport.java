package com.ec.frmw.scheduler;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;

import com.ec.eccore.controller.ejb.BusinessController;
import com.ec.eccore.controller.ejb.UserEventHandler;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.model.Action;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;

import org.dom4j.DocumentHelper;
import standin.server.Server;

/**
 * Shared by the scheduler tests: the server start, a user W4_USER (role W4_ROLE) logged in in the VM
 * (LoginHelper, client-login) as the caller of the beans, the business action W4_TEST_1 (TestAction_1 and its
 * parameters), screen events run through BusinessController and a bounded poll for a scheduled run's result.
 */
final class SchedulerTestSupport {

    /**
     * Runas user of the schedules and the login of every test class that uses this support.
     */
    static final String USER = "W4_USER";
    /**
     * A single LoginHelper, so stop() logs out the same login that start() made.
     */
    private static final LoginHelper LOGIN = new LoginHelper();

    private SchedulerTestSupport() {
    }

    static void start() throws Exception {
        Server.start();
        // Seeds only when W4_USER is absent. Each test class calls start(), and without this check
        // the fixed numbers 9401 onward would be inserted twice.
        if (query("select count(*) from t_basis_user where user_id = ?", USER).equals("0")) {
            update("insert into t_basis_user (user_id, app_id, active) values (?, 1, 'Y')", USER);
            update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, 'W4_ROLE', 1)", USER);
            update("insert into business_action (business_action_no, name, action_class_name) values (9401, 'W4_TEST_1', ?)",
                    "com.ec.frmw.scheduler.action.TestAction_1");
            // MacroTest is the only parameter typed DATE_MACRO, the one the run tests attach
            // START_OF_DAY to.
            String[] params = { "idNumber", "writeExpression", "responseCode", "responseTxt", "MacroTest", "sleep",
                    "throwException", "throwExceptionMsg" };
            // Parameter numbers run from 9401 to 9408 in array order.
            for (int i = 0; i < params.length; i++) {
                update("insert into action_parameter (action_parameter_no, business_action_no, name, parameter_sub_type)"
                        + " values (?, 9401, ?, ?)", 9401 + i, params[i], "MacroTest".equals(params[i]) ? "DATE_MACRO" : null);
            }
        }
        // The login happens on every start, even when the seeding was skipped.
        LOGIN.login(USER);
    }

    static void stop() throws Exception {
        // Logs out before the server stops, while the login can still be ended.
        LOGIN.logout();
        Server.stop();
    }

    /** Runs a screen event through BusinessController: one business action with the event's document. */
    static UserEventResponse handle(String actionXml, String documentXml) throws Exception {
        // handleAll takes the document first, so the two arguments swap places here.
        return handleAll(documentXml, actionXml);
    }

    /** Runs a screen event through BusinessController: its business actions in turn, on the event's document. */
    static UserEventResponse handleAll(String documentXml, String... actionXml) throws Exception {
        UserEvent event = new UserEvent();
        event.setStateID("/com.ec.frmw.scheduler/test");
        event.setDocument(DocumentHelper.parseText(documentXml));
        return handle(event, actionXml);
    }

    /**
     * Parameters already on the event are kept. The actions run in the order given.
     */
    static UserEventResponse handle(UserEvent event, String... actionXml) throws Exception {
        List<BusinessActionConfig> configs = new ArrayList<>();
        for (String xml : actionXml) {
            configs.add(new BusinessActionConfig(DocumentHelper.parseText(xml).getRootElement()));
        }
        Action action = new Action();
        action.setBusinessActionClassConfigs(configs);
        event.setAction(action);
        // Uses the principal logged in by start(), so start() must have run first.
        event.setUserPrincipal(ECSessionContext.getCurrentPrincipal());
        UserEventHandler controller = InitialContext.doLookup(BusinessController.JNDI_GLOBAL_NAME);
        return controller.handleEvent(event);
    }

    /** Creates a schedule through CreateScheduleAction from the event document /data. */
    static UserEventResponse createSchedule(String data) throws Exception {
        // The given fragments are wrapped in the <data> root that the action reads.
        return handle("<action class=\"com.ec.frmw.scheduler.action.CreateScheduleAction\"/>", "<data>" + data + "</data>");
    }

    /** Waits (at most 30 s) until the query's first column is set and no longer UNKNOWN. */
    static String waitFor(String sql, Object... values) throws Exception {
        // Polls every 200 ms for at most 30 s.
        long end = System.currentTimeMillis() + 30000;
        String value;
        // null means there is no row yet, and UNKNOWN means the run has not ended; both keep the
        // poll going.
        while ((value = query(sql, values)) == null || "UNKNOWN".equals(value)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No result within 30 s: " + sql);
            }
            Thread.sleep(200);
        }
        return value;
    }
}
