/*
 * Sets the state of a scheduler cluster node from screen arguments and reports whether the change
 * took effect. execute first resolves every arg element of the screen argument XML to a value and
 * keeps the ones named SET_STATE, USER_NAME and CLUSTER_NODE. It then maps short state names to
 * the constants passed to SchedulerUtil.setState. Finally it checks the returned text to choose an
 * OK or error response.
 */
package com.ec.frmw.scheduler.action;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.dom4j.Element;

public class SetClusterNodeStateAction extends AbstractBusinessAction {
    @Override
    public Object execute(final Connection conn) throws BusinessActionExecuteException,
    ExecutionException {
        String val = null;
        final UserEventResponse res = new UserEventResponse();
        boolean success = false;
        String setState = null;
        String userName = null;
        String clusterNode = null;
        final Iterator it = getScreenArgXML().elementIterator("arg");
        while (it.hasNext()) {
            // Reset for each arg, so an arg with an unrecognised valuetype yields null instead of
            // the previous arg's value.
            val = null;
            final Element argEl = (Element) it.next();
            final String argName = argEl.attributeValue("name");
            final String argVal = argEl.attributeValue("value");
            final StringBuffer sb = new StringBuffer();
            sb.append("Got arg ").append(argName).append(": ");
            sb.append('[').append(argVal).append(']');
            sb.append(" (").append(argEl.attributeValue("valuetype")).append(')');
            getLogger().debug(sb.toString());
            if ("constant".equalsIgnoreCase(argEl.attributeValue("valuetype"))) {
                val = argVal;
            } else if ("requestParam".equalsIgnoreCase(argEl.attributeValue("valuetype"))) {
                val = getUserEvent().getParameter(argVal);
            } else if ("requestObjectValue"
                    .equalsIgnoreCase(argEl.attributeValue("valuetype"))) {
                // Scans every property of the object in the event document. The last property
                // whose name matches argVal case-insensitively supplies the datavalue.
                final org.dom4j.Element objElement = (org.dom4j.Element) getUserEvent()
                        .getDocument().selectSingleNode("/data/object");
                final Iterator it2 = objElement.elementIterator("property");
                while (it2.hasNext()) {
                    final org.dom4j.Element propElement = (org.dom4j.Element) it2.next();
                    final String propElname = propElement.attributeValue("name");
                    if (argVal.equalsIgnoreCase(propElname)) {
                        val = propElement.attributeValue("datavalue");
                    }
                }
            }
            // Arg names match case-insensitively, and userName is only logged below.
            if (P_SET_STATE.equalsIgnoreCase(argName)) {
                setState = val;
            } else if ("USER_NAME".equalsIgnoreCase(argName)) {
                userName = val;
            } else if (P_CLUSTER_NODE.equalsIgnoreCase(argName)) {
                clusterNode = val;
            } else {
                getLogger().debug("UNKNOWN ARG:" + argEl.asXML());
            }
        }
        getLogger().debug("setState: [" + setState + "]");
        getLogger().debug("userName: [" + userName + "]");
        getLogger().debug("clusterNode: [" + clusterNode + "]");
        getLogger().debug("sysName: [" + ConnectionFactory.SYSTEM_NAME + "]");
        String response = "<no state changed>";
        // Without a SET_STATE value no call is made and the response stays "<no state changed>",
        // which later produces the error status.
        if (setState != null) {
            // STANDBY and RUNNING, in any case, become the SERVER_STATE_ constants; any other
            // value is passed to setState unchanged.
            if (setState.equalsIgnoreCase("STANDBY")) {
                setState = "SERVER_STATE_STANDBY";
                log.debug("setting state " + setState);
            } else if (setState.equalsIgnoreCase("RUNNING")) {
                setState = "SERVER_STATE_RUNNING";
                log.debug("setting state " + setState);
            }
            response = SchedulerUtil.setState(clusterNode, setState);
            log.debug("result: [" + response + "]");
        }
		
		// Success means the text after the last '=' in the returned string equals the requested
		// state. Example: for RUNNING, a returned "x=SERVER_STATE_RUNNING" splits to a last part
		// of SERVER_STATE_RUNNING, a match, giving status 0 and OK; any mismatch gives status 2.
		String[] resultState = response.split("=");
        if (resultState[resultState.length - 1].equals(setState)) {
            success = true;
        }
		if ( success ){
			res.setStatusCode(0);
			res.setText("OK");
		} else {
			res.setStatusCode(2);
			res.setText("An error occured");
		}
        return res;
    }
    /**
     * Arg names recognised for the requested state and the target node.
     */
    private static final String P_SET_STATE = "SET_STATE";
    private static final String P_CLUSTER_NODE = "CLUSTER_NODE";
}
