/*
 * Reads and invokes JMX MBeans on the application server, and derives the web server's scheme,
 * port, bound address, host and socket-binding group from them. Every public lookup first calls
 * findMBeanServer, which takes the first in-process MBean server or else a remote adaptor bound in
 * JNDI; nothing is cached between calls. The String-based getAttribute and getNames feed the
 * higher-level getters, which log JMX failures and return a fallback value instead of throwing.
 */
package com.ec.eccore.util;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class JmxHelper {

  private static final Logger log = Logger.getLogger(JmxHelper.class.getName());

  /**
   * System property that forces getScheme to report https when it is set to CONFIDENTIAL, in any
   * letter case.
   */
  private static final String TRANSPORT_GUARANTEE_PROP = "com.ec.eccore.transport.guarantee";

  private JmxHelper() {
  }
  
  /**
   * Returns every MBean name matching a pattern such as domain:key=value,*; a null query means no
   * extra filtering, and no match gives an empty set. IOException from a remote connection
   * propagates.
   */
  @SuppressWarnings({})
  public static Set<ObjectName> queryNames(String jmxObjectExp) throws MalformedObjectNameException, MBeanException, IOException {

    MBeanServerConnection server = findMBeanServer();
    ObjectName objectExp =  new ObjectName(jmxObjectExp);
    Set<ObjectName> objectNames = server.queryNames(objectExp, null);
    if(log.isDebugEnabled()){
      log.debug("Querying JMX: Exp:["+ objectExp +"], returned:["+objectNames+"]");
    }
    return objectNames;
  }
  
  /**
   * The cast to T is unchecked, so a wrong type only surfaces as ClassCastException at the
   * caller's cast, as in getScheme's String or getWebServerPort's Integer.
   */
  @SuppressWarnings({})
  public static <T> T getAttribute(String jmxObjectName, String attrName) throws MBeanException,
                                                                                                            MalformedObjectNameException, AttributeNotFoundException,
                                                                                                            InstanceNotFoundException, ReflectionException {
    MBeanServerConnection server = findMBeanServer();
    ObjectName objectName = new ObjectName(jmxObjectName);
    Object value; 
    try {
      value = server.getAttribute(objectName, attrName);
    } catch (IOException e){
      throw new AttributeNotFoundException ("Could not locate attribute "+attrName+" for object "+objectName.toString());
    }
    
    if(log.isDebugEnabled()){
      log.debug("Retrieving JMX attribute: Mbean:["+ jmxObjectName +"], Attribute:["+attrName+"] == " +" Value:["+value+"]");
    }
    return (T) value;
  }
  
  
  /**
   * Collects one key property from each matching name. For example, pattern
   * jboss.as:socket-binding-group=* with key socket-binding-group yields each group's name. The
   * order follows the server's set, and a name lacking the key adds null.
   */
  @SuppressWarnings({})
  public static List<String> getNames(String jmxObjectName, String keyProperty) throws MBeanException,
                                                                                                            MalformedObjectNameException, AttributeNotFoundException,
                                                                                                            InstanceNotFoundException, ReflectionException {
    MBeanServerConnection server = findMBeanServer();
    ObjectName objectName = new ObjectName(jmxObjectName);
    Set names; 
    try {
      names = server.queryNames(objectName, null);
    } catch (IOException e){
      throw new AttributeNotFoundException ("Could not locate attribute "+keyProperty+" for object "+objectName.toString());
    }
    
    List<String> valueList = new LinkedList<String>();
    
    for(Object element : names){
      ObjectName mbean = (ObjectName) element;
      String name = mbean.getKeyProperty(keyProperty);
      valueList.add(name);
    }
    
    if(log.isDebugEnabled()){
      for (String name: valueList) {
        log.debug("Retrieving JMX attribute: Mbean:["+ jmxObjectName +"], Key Property:[" + keyProperty + "] == " +" Name:["+name+"]");
      }
    }
    return valueList;
  }

  
  /**
   * The loop returns on its first pass, so only the first MBean server of this JVM is used. A
   * SecurityException while listing is ignored so the JNDI fallback is still tried, and a failed
   * lookup becomes MBeanException.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static MBeanServerConnection findMBeanServer() throws MBeanException {
    try {
      for (Iterator iterator = MBeanServerFactory.findMBeanServer(null).iterator(); iterator.hasNext();) {
        MBeanServer srv = (MBeanServer) iterator.next();
        return srv;
      }
    } catch (SecurityException e) {
    }

    try {
      // Use the JNDI as a final resort...
      return (MBeanServerConnection) new InitialContext().lookup( "jmx/rmi/RMIAdaptor" );
    } catch (NamingException e) {
      throw new MBeanException (e, "Mbean server could not be located, locally or remotely");
    }
  }

  
  
  /**
   * Unlike the String overload, this one passes IOException to the caller unchanged.
   */
  public static Object getAttribute(ObjectName objectName, String attrName) throws AttributeNotFoundException,
                                                                                                                            InstanceNotFoundException, MBeanException, ReflectionException, IOException {
    MBeanServerConnection server = findMBeanServer();
    Object value = server.getAttribute(objectName, attrName);
    
    if(log.isDebugEnabled()){
      log.debug("Retrieving JMX attribute: Mbean:["+ objectName.getCanonicalKeyPropertyListString() +"], Attribute:["+attrName+"] == " +" Value:["+value+"]");
    }
    return value;
  }

  
  /**
   * methodSignature holds the parameter type names matching methodArguments position by position,
   * which JMX uses to choose among overloaded operations.
   */
  public static Object invoke(String mbeanName, String methodName, Object[] methodArguments, String[] methodSignature) throws MalformedObjectNameException,
                                                                                                                         InstanceNotFoundException, MBeanException, ReflectionException, IOException {
    MBeanServerConnection server = findMBeanServer();
    ObjectName name = new ObjectName(mbeanName);
    if(log.isDebugEnabled()){
      log.debug("Invoking JMX call: "+ name.getCanonicalName() +"."+methodName+"("+methodArguments+")");
    }
    
    return server.invoke(name, methodName, methodArguments, methodSignature);
  }

  /**
   * Uses the socket-binding name of the default Undertow HTTP listener as the scheme, e.g. http.
   * If that lookup fails it assumes https, and the transport-guarantee property overrides either
   * result to https.
   */
  public static String getScheme() {
    String scheme = null;
    try {
      scheme = (String) JmxHelper.getAttribute("jboss.as:subsystem=undertow,server=default-server,http-listener=default","socket-binding");
    }
    catch (InstanceNotFoundException  | MalformedObjectNameException  | AttributeNotFoundException  | MBeanException  | ReflectionException e){
      log.debug("JMX lookup : \"jboss.as:subsystem=undertow,server=default-server,http-listener=default\", \"socket-binding\" failed. assuming HTTPS");
      scheme = "https";
    }
    String transportGuarantee = System.getProperty(TRANSPORT_GUARANTEE_PROP);
    if("CONFIDENTIAL".equalsIgnoreCase(transportGuarantee)){
      log.debug("System property "+TRANSPORT_GUARANTEE_PROP+"="+transportGuarantee+" : setting scheme to HTTPS");
      scheme = "https";
    }
    log.debug("scheme is "+scheme);
    return scheme;
  }
  
  
  /**
   * The scheme doubles as the socket-binding name: for group g and scheme http it reads boundPort
   * of jboss.as:socket-binding-group=g,socket-binding=http as text. It returns null if a JMX
   * lookup fails.
   */
  public static String getWebServerPort(final String scheme) {

    String port = null;
      String socketBindingGroup;
      try {
          socketBindingGroup = getSocketBindingGroup();
          port =((Integer) JmxHelper.getAttribute("jboss.as:socket-binding-group="+socketBindingGroup+",socket-binding="+scheme,"boundPort")).toString();
      } catch (AttributeNotFoundException | InstanceNotFoundException | MalformedObjectNameException | MBeanException | ReflectionException e) {
          log.error("Unable to getWebServerPort", e);
      }
    
    return port;
  }

  public static String getWebServerAddress(final String scheme) {

    String address = null;
    String socketBindingGroup;
    try {
      socketBindingGroup = getSocketBindingGroup();
      
      address =(String) JmxHelper.getAttribute("jboss.as:socket-binding-group="+socketBindingGroup+",socket-binding="+scheme,"boundAddress");
    } catch (AttributeNotFoundException | InstanceNotFoundException | MalformedObjectNameException | MBeanException | ReflectionException e) {
      log.error("Unable to getWebServeradress", e);
    }
    // The wildcard bind address becomes localhost so the value can be used in URLs; a failed
    // lookup leaves null.
    if  ("0.0.0.0".equals(address) ){
      address="localhost";
    }
  
    
    return address;
  }
  
  
  /**
   * Host attribute of the server management root, or an empty string if the lookup fails.
   */
  public static String getHost() {

    String host = "";
    try {
      host =(String) JmxHelper.getAttribute("jboss.as:management-root=server", "host");
      
    } catch (AttributeNotFoundException | InstanceNotFoundException | MalformedObjectNameException | MBeanException | ReflectionException e) {
        log.error("Unable to lookup host", e);
    }
    return host;
  }
  
  public static String getSocketBindingGroup() {

    String socketBindingGroup = "";
    try {
      List<String> nameList = getNames("jboss.as:socket-binding-group=*","socket-binding-group");
      // Takes the first group the query returns; with several groups, which one comes first
      // depends on the server's set order. On JMX failure the result stays empty.
      socketBindingGroup=nameList.get(0);
      
    } catch (AttributeNotFoundException | InstanceNotFoundException | MalformedObjectNameException | MBeanException | ReflectionException e) {
        log.error("Unable to lookup socket-binding-group", e);
    }
    return socketBindingGroup;
  }

}
