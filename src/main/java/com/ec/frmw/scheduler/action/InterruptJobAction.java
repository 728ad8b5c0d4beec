/*
 * Interrupts a running scheduler job chosen by the user, identified by the HASH_CODE property of
 * the event's /data/object element, and reports through the response status whether the interrupt
 * was accepted.
 */
package com.ec.frmw.scheduler.action;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * The Class InterruptJobAction.
 */
public class InterruptJobAction extends AbstractBusinessAction {

  /**
   * {@inheritDoc}
   */
  @Override
  public Object execute(Connection conn) throws BusinessActionExecuteException {
    UserEventResponse res = new UserEventResponse();
    res.setStatusCode(0);
    res.setText("OK");

    Document eventDoc = this.getUserEvent().getDocument();
    // Both properties must be present, or property is null and the attribute read fails. The node
    // name is only logged.
    Element property = (Element) eventDoc.selectSingleNode("/data/object/property[@name='HASH_CODE']");
    String hashCode = property.attributeValue("datavalue");
    property = (Element) eventDoc.selectSingleNode("/data/object/property[@name='NODE_NAME']");
    String clusterNode = property.attributeValue("datavalue");

    String userName = ECSessionContext.getUserId();

    getLogger().debug("hashCode: [" + hashCode + "]");
    getLogger().debug("userName: [" + userName + "]");
    getLogger().debug("clusterNode: [" + clusterNode + "]");

    String sysName = ConnectionFactory.SYSTEM_NAME;
    getLogger().debug("sysName: [" + sysName + "]");
    getLogger().debug("killing job " + hashCode);

    // The call returns a list of results. Status 2 is set unless at least one entry is
    // Boolean.TRUE, so an empty list also counts as not found.
    List response = SchedulerUtil.interruptJob(sysName, hashCode);
    getLogger().debug("result: [" + response + "]");
    if (!response.contains(Boolean.TRUE)) {
      res.setStatusCode(2);
      res.setText("Could not find selected job (" + hashCode + ") - it may already have completed.");
    }

    return res;
  }
}
