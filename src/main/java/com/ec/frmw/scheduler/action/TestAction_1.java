/*
 * Scheduler test action driven entirely by request parameters, so a scheduled job can exercise
 * reading, asserting, writing, waiting, failing and chosen results. execute runs fixed steps in
 * order: optionally read the t_temptext row with id SCHEDULER_UNIT_TEST and line number idNumber,
 * check it against the assert parameters, optionally write writeExpression to that row, optionally
 * sleep, optionally throw, then build the response. A step that throws stops all later ones, so a
 * failed assertion means nothing is written. No commit is issued here.
 */
package com.ec.frmw.scheduler.action;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.quartz.SchedulerUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TestAction_1 extends AbstractBusinessAction {
    public TestAction_1() {
        super();
    }

    @Override
    public Object execute(final Connection conn) throws BusinessActionExecuteException {
        getLogger().debug("Starting the TestAction");
        getLogger().info("#-#-# userEvent.getStateID()      : " + getUserEvent().getStateID());
        getLogger().info(
                "#-#-# userEvent.getUserPrincipal(): " + getUserEvent().getUserPrincipal());
        getLogger().info("#-#-# userEvent.getParmeters()    : \n" + getUserEvent().getParmeters());
        getLogger().info("#-#-# Input screenArgXML          : \n" + getScreenArgXML().asXML());

        // A null or empty sleep, writeExpression or throwException turns that step off.
        final String sleep = getUserEvent().getParameter("sleep");
        final String idNumber = getUserEvent().getParameter("idNumber");
        final String readValue = getUserEvent().getParameter("readValue");
        final String assertReadValue = getUserEvent().getParameter("assertReadValue");
        final String negatedAssertReadValue = getUserEvent().getParameter("negatedAssertReadValue");
        final String writeExpression = getUserEvent().getParameter("writeExpression");
        final String responseCode = getUserEvent().getParameter("responseCode");
        final String responseTxt = getUserEvent().getParameter("responseTxt");
        final String throwException = getUserEvent().getParameter("throwException");
        final String throwExceptionMsg = getUserEvent().getParameter("throwExceptionMsg");

        final String macroTest = getUserEvent().getParameter("MacroTest");

        getLogger().info("Macro Test : " + macroTest);

        String value = null;
        getLogger().info("#-#-# Reading value...");
        final String sql = "select * from t_temptext where id = 'SCHEDULER_UNIT_TEST' and line_number = ?";
        // The statement is prepared even when reading is off. It is only executed when
        // SchedulerUtil.isTrue accepts readValue.
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            if (SchedulerUtil.isTrue(readValue)) {
                ps.setString(1, idNumber);
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first matching row is used. With no row, or SQL NULL in TEXT, value
                    // stays null.
                    if (rs.next()) {
                        value = rs.getString("TEXT");
                        value = rs.wasNull() ? null : value;
                    }
                    getLogger().info("#-#-# Reading value: [" + value + "]");
                }
            }
        } catch (final SQLException ex) {
            throw new BusinessActionExecuteException("Error reading value", ex);
        }
        // value must equal assertReadValue exactly, so a null value always fails a set
        // assertReadValue.
        if ((assertReadValue != null) && !assertReadValue.equals(value)) {
            getLogger().info(
                    "#-#-# ASSERT ERROR: value[" + value + "] != [" + assertReadValue + "]");
            throw new BusinessActionExecuteException("ASSERT ERROR: value[" + value + "] != ["
                    + assertReadValue + "]");
        }
        // The negated check fails when value equals negatedAssertReadValue, so a null value never
        // fails it.
        if ((negatedAssertReadValue != null) && negatedAssertReadValue.equals(value)) {
            getLogger().info(
                    "#-#-# NEGATED ASSERT ERROR: value[" + value + "] != ["
                            + negatedAssertReadValue + "]");
            throw new BusinessActionExecuteException("ASSERT ERROR: : value[" + value + "] != ["
                    + negatedAssertReadValue + "]");

        }
        // Upsert: the row is updated first and inserted only when the update touched no rows.
        if ((writeExpression != null) && (writeExpression.length() > 0)) {
            getLogger().info("#-#-# Writing value...");
            final String updateQuery = "update t_temptext set text = ? where id = 'SCHEDULER_UNIT_TEST' and line_number = ?";
            try (PreparedStatement ps = conn.prepareStatement(updateQuery)) {
                ps.setString(1, writeExpression);
                ps.setString(2, idNumber);
                int rowCount = ps.executeUpdate();
                if (rowCount <= 0) {
                    final String insertQuery = "insert into t_temptext (id, line_number, text) values ('SCHEDULER_UNIT_TEST', ?, ?)";
                    try (PreparedStatement psInner = conn.prepareStatement(insertQuery)) {
                        psInner.setString(1, idNumber);
                        psInner.setString(2, writeExpression);
                        rowCount = psInner.executeUpdate();
                        // Reaching here means the insert also reported no rows, which is treated
                        // as a write failure.
                        if (rowCount <= 0) {
                            throw new BusinessActionExecuteException(
                                    "Tried both UPDATE and INSERT, neither worked...");
                        }
                    }
                }
            } catch (final SQLException ex) {
                throw new BusinessActionExecuteException("Error Writing Value", ex);
            }
            getLogger().info("#-#-# Written value: [" + writeExpression + "]");
        }
        // sleep takes milliseconds, minutes:seconds or hours:minutes:seconds. Example: "1:30"
        // gives 60000 + 30000 = 90000 ms, and "2:0:5" gives 7200000 + 0 + 5000 = 7205000 ms. Four
        // or more parts leave the total at 0.
        if ((sleep != null) && (sleep.length() > 0)) {
            try {
                final String[] sleepParts = sleep.split(":");
                long sleepLong = 0;

                if (sleepParts.length == 1) {
                    sleepLong += Long.parseLong(sleepParts[0]);
                    getLogger().debug("Only 1 part in sleep so we treat it as MS");
                } else if (sleepParts.length == 2) {
                    sleepLong += Long.parseLong(sleepParts[0]) * 60 * 1000;
                    sleepLong += Long.parseLong(sleepParts[1]) * 1000;
                } else if (sleepParts.length == 3) {
                    sleepLong += Long.parseLong(sleepParts[0]) * 60 * 60 * 1000;
                    sleepLong += Long.parseLong(sleepParts[1]) * 60 * 1000;
                    sleepLong += Long.parseLong(sleepParts[2]) * 1000;
                }
                getLogger().info("#-#-# Sleeping for " + sleepLong + "ms");
                Thread.sleep(sleepLong);
                getLogger().info("#-#-# Waking up.");
            } catch (final NumberFormatException e) {
                throw new BusinessActionExecuteException("Can't read the 'sleep' parameter.");
            } catch (final InterruptedException e) {
                throw new BusinessActionExecuteException("Got interrupted when sleeping!");
            }
        }
        // A value of BusinessActionExecuteException, in any case, throws that exception with
        // throwExceptionMsg. Any other non-empty value runs an integer division by zero, which
        // throws ArithmeticException.
        if ((throwException != null) && (throwException.length() > 0)) {
            float f;
            if ("BusinessActionExecuteException".equalsIgnoreCase(throwException)) {
                getLogger().info(
                        "#-#-# Throwing BusinessActionExecuteException('" + throwExceptionMsg
                                + "')");
                throw new BusinessActionExecuteException(throwExceptionMsg);
            } else {
                getLogger().info(
                        "#-#-# Throwing DivideByZeroException('" + throwExceptionMsg + "')");
                f = 1 / 0;
            }
        }

        final UserEventResponse res = new UserEventResponse();
        getLogger().info("#-#-# Setting ResponseCode[" + responseCode + "]");
        // An unrecognised or missing responseCode leaves the status code as UserEventResponse
        // initialises it.
        if ("OK".equalsIgnoreCase(responseCode)) {
            res.setStatusCode(0);
        } else if ("WARNING".equalsIgnoreCase(responseCode)) {
            res.setStatusCode(1);
        } else if ("ERROR".equalsIgnoreCase(responseCode)) {
            res.setStatusCode(2);
        }
        getLogger().info("#-#-# Setting ResponseTxt[" + responseTxt + "]");
        // responseTxt is used unless it is null or empty and MacroTest has a value; in that case
        // MacroTest becomes the text.
        if (SchedulerUtil.isNullOrEmpty(responseTxt) && !SchedulerUtil.isNullOrEmpty(macroTest)) {
            res.setText(macroTest);
        }
        else {
            res.setText(responseTxt);
        }

        return res;
    }
}
