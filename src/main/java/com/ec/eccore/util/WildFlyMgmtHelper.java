/*
 * Runs WildFly management operations over the native management port and returns the response as
 * JSON. The management address is read through JmxHelper on the first call, and read again on
 * later calls while it is still null. Each execute call opens and closes its own
 * ModelControllerClient.
 */
package com.ec.eccore.util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;
import org.jboss.as.controller.client.ModelControllerClient;
import org.jboss.as.controller.client.helpers.Operations;
import org.jboss.dmr.ModelNode;

/**
 * Helper class to retrieve information from the Wildfly Management API
 */
public class WildFlyMgmtHelper {

  private static final Logger log = Logger.getLogger(WildFlyMgmtHelper.class);
  private static String mgmtHostAddress = null;
  private static final int  mgmtHostPort = 9999;

  private WildFlyMgmtHelper() {}

  private synchronized static void init() {
    try {
      mgmtHostAddress = (String) JmxHelper.getAttribute("jboss.as:interface=management","inetAddress");
    } catch (AttributeNotFoundException | InstanceNotFoundException | MalformedObjectNameException | MBeanException | ReflectionException e) {
        log.error("Unable to lookup management address", e);
    }
  }

  public static String execute(Map<String, String> address, String operation) throws IOException, OperationFailedException  {
      return execute(address, operation, new LinkedHashMap<String, String>());   
  }

  public static String execute(Map<String, String> address, String operation, Map<String, String> operationMap) throws OperationFailedException, IOException {
    if (mgmtHostAddress == null) {
      init();
    }
    ModelControllerClient client = ModelControllerClient.Factory.create(mgmtHostAddress, mgmtHostPort);
    try {
      ModelNode addressNode = new ModelNode();
      // Entries become address path elements in iteration order. A multi-level address, such as
      // subsystem=undertow and then server=default-server, therefore needs an ordered map like
      // LinkedHashMap.
      for (Map.Entry<String, String> entry : address.entrySet()) {
        addressNode.add(entry.getKey(), entry.getValue());
      }

      ModelNode operationNode  = new ModelNode();
      operationNode.get("operation").set(operation);
      operationNode.get("address").set(addressNode);

      for (Map.Entry<String, String> entry : operationMap.entrySet()) {
        String paramKey   = entry.getKey();
        String paramValue = entry.getValue();
        // Each parameter is sent as a string value, e.g. name=socket-binding for read-attribute.
        operationNode.get(paramKey).set(paramValue);
      }

      ModelNode resultNode = client.execute(operationNode);
      String result = null;
      if (Operations.isSuccessfulOutcome(resultNode)) {
        // The whole response node, outcome and result together, is returned as JSON text.
        result = resultNode.toJSONString(false);
      } else {
        // A failed outcome raises OperationFailedException carrying the server's failure
        // description.
        throw new OperationFailedException("Management operation failed : " + Operations.getFailureDescription(resultNode));
      }
      return result;
    } finally {
      if (client != null) {
        // Closed whatever the outcome, so no connection is reused across calls.
        client.close();
      }
    }
  }
}
