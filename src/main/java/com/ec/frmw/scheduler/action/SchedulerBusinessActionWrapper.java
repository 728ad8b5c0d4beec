/*
 * Fills the current user event's parameter map with one of three fixed sets of scheduler job
 * parameters and returns an empty response. The set is chosen by the screen argument which_calc,
 * read through getParam before anything is written. Values go straight into the shared userEvent
 * parameters, so anything later handling the same event sees them.
 */
package com.ec.frmw.scheduler.action;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEventResponse;

import java.sql.Connection;

import org.dom4j.Element;

public class SchedulerBusinessActionWrapper extends AbstractBusinessAction {

    @Override
    public Object execute(final Connection conn) throws BusinessActionExecuteException {

        final UserEventResponse response = new UserEventResponse();

        // getParam never returns null, so an absent or unresolved which_calc arrives as an empty
        // string and falls to the last branch.
        final String whichCalculation = getParam("which_calc");
        
        // Matching is case-insensitive, and each put replaces any value the event already had
        // under that key.
        if("old".equalsIgnoreCase(whichCalculation)) {
            userEvent.getParmeters().put("startdate", "2003-01-01T00:00:00");
            userEvent.getParmeters().put("enddate", "2003-01-02T00:00:00");
            userEvent.getParmeters().put("period", "DAY");
            userEvent.getParmeters().put("jobid", "1");
            userEvent.getParmeters().put("jobname", "Daily Volume Allocation");
            userEvent.getParmeters().put("jobcode", "DAILY_ALLOC_VOL");
            userEvent.getParmeters().put("loglevel", "FULL");
            userEvent.getParmeters().put("context", "EC_PROD");
            userEvent.getParmeters().put("simulate", "N");
            userEvent.getParmeters().put("calc_collection_id", "E70F2F1988107F6CE04367F6340A1E2D");
            userEvent.getParmeters().put("calc_collection_name", "AS2_Onshore");
        } else if("excel".equalsIgnoreCase(whichCalculation)) {
            userEvent.getParmeters().put("startdate", "2011-01-25T00:00:00");
            userEvent.getParmeters().put("enddate", "2011-01-26T00:00:00");
            userEvent.getParmeters().put("period", "DAY");
            userEvent.getParmeters().put("jobid", "E70DD5120C0F6F4EE04367F6340AE1FB");
            userEvent.getParmeters().put("jobname", "Daily Volume Allocation");
            userEvent.getParmeters().put("jobcode", "DAILY_ALLOC_VOL");
            userEvent.getParmeters().put("loglevel", "FULL");
            userEvent.getParmeters().put("logclass", "CALC_TRAN_TO_LOG");
            userEvent.getParmeters().put("context", "EC_TRAN_TO");
            userEvent.getParmeters().put("event_type", "LOAD");
            userEvent.getParmeters().put("parcel_no", "83");
            userEvent.getParmeters().put("storage_id", "E7107865497D0143E04367F6340A4312");
            userEvent.getParmeters().put("lifting_account_id", "E71078654A6F0143E04367F6340A4312");
        } else {
            userEvent.getParmeters().put("startdate", "2003-01-01T00:00:00");
            userEvent.getParmeters().put("enddate", "2003-01-02T00:00:00");
            userEvent.getParmeters().put("period", "DAY");
            userEvent.getParmeters().put("jobid", "E70CE4DE2EA90C90E04367F6340A30BE");
            userEvent.getParmeters().put("jobname", "Daily Well Volume");
            userEvent.getParmeters().put("jobcode", "EC_DAILY_VOLUME");
            userEvent.getParmeters().put("loglevel", "FULL");
            userEvent.getParmeters().put("context", "EC_PROD");
            userEvent.getParmeters().put("simulate", "N");
            userEvent.getParmeters().put("calc_collection_id", "E70F2F1988107F6CE04367F6340A1E2D");
            userEvent.getParmeters().put("calc_collection_name", "AS2_Onshore");
        }

        return response;
    }

    /**
     * Takes the value attribute of the first arg element in screenArgXML whose name matches. When
     * valuetype is exactly requestParam and that value is non-empty, the value is treated as a
     * request parameter name. Example: <arg name="which_calc" value="calc"
     * valuetype="requestParam"/> returns the request parameter calc.
     */
    private String getParam(final String name) {
        final Element argElement = (Element) screenArgXML
                .selectSingleNode("arg[@name='" + name + "']");
        String value = null;
        if (argElement != null) {
            value = argElement.attributeValue("value");
            final String type = argElement.attributeValue("valuetype");
            if ((type != null) && type.equals("requestParam") && (value != null) && !value.equals("")) {
                value = userEvent.getParameter(value);
            }
        }

        // A missing element, missing value attribute or absent request parameter all come back as
        // an empty string rather than null.
        return value == null ? "" : value;
    }
}
