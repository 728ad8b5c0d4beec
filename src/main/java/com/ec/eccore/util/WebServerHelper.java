/*
 * Supplies the web server URL and port, and lists the deployed EC applications with their web
 * contexts and their web and EJB modules. Scheme, port and address come from JmxHelper on the
 * first URL or port call and stay in static fields after that. Deployment listings read each
 * application's descriptor over JMX on every call and return sorted sets, which are empty if
 * lookups fail.
 */
package com.ec.eccore.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

public class WebServerHelper {

  private static final Logger log = Logger
      .getLogger(WebServerHelper.class);

  /**
   * init replaces this with the JMX-reported address, which may be null if that lookup fails.
   */
  private static String serverName = "localhost";
  private static String scheme = null;
  private static String port = null;
  private static boolean initialized = false;

  private static synchronized void init() {
    if (!initialized) {

      synchronized (WebServerHelper.class){
        if (!initialized) {
      
          scheme = JmxHelper.getScheme();
          port = JmxHelper.getWebServerPort(scheme);
          serverName = JmxHelper.getWebServerAddress(scheme);
  
          log.debug("Found the web server port [" + port 
                    + "] and scheme [" + scheme 
                    + "] by querying the JMX server on Jboss / WildFly");
          // Set whatever the lookups returned, so the first values, null included, are kept for
          // the life of the class.
          initialized = true;
      
        }
      }
    }
  }

  public static String getWebServerURL() {
    init();
    return scheme + "://" + serverName + ":" + port;
  }

  public static String getHttpPort(){
    init();
    return port;
  }
  
//Deployment info
  private static synchronized Set<String> getDeploymentInfo(String ECApp, String xpath) {

    Set<String> deploymentInfo = new TreeSet<String>();

    try{

      String tmp = (String) JmxHelper.getAttribute("jboss.management.local:J2EEServer=Local,j2eeType=J2EEApplication,name="+ECApp, "deploymentDescriptor");
      // Strip the DOCTYPE preamble before parsing
      if(tmp.contains("<!DOCTYPE")){
        tmp=tmp.substring(tmp.indexOf("<application>"));
      }
      Document deployDescriptor = DocumentHelper.parseText(tmp);

      @SuppressWarnings("unchecked")
	List<Node> nodes = deployDescriptor.selectNodes(xpath);
      // Text of each matching node, such as a module's web-uri; the TreeSet sorts the entries and
      // merges duplicates.
      for (Node node : nodes) {
        String nodeText = node.getText();
        deploymentInfo.add(nodeText);
      }
    }catch (JMException|DocumentException e){
      // Any JMX or parse failure happens before the loop, so the set is then empty.
      log.error("Problem getting deployment info",e);
    }
    
    return deploymentInfo;
  }


  public static Set<String> getDeployedECApps(){
    Set<String> ecApps = new TreeSet<String>();
    try {
      
      Set<ObjectName> objectNames = JmxHelper.queryNames("jboss.management.local:J2EEServer=Local,j2eeType=J2EEApplication,*");
      for(ObjectName jmxObject : objectNames){
        log.debug("Checking for EnergyX app in: ["+ jmxObject.getCanonicalName() + "]");
        // A substring test on the canonical name, so name=EC also accepts any application whose
        // name starts with EC, such as ECX.
        if (jmxObject.getCanonicalName().contains("name=EnergyComponents") || jmxObject.getCanonicalName().contains("name=EC")) {
          String name = jmxObject.getKeyProperty("name");
          log.debug("Found deplyed EC app: ["+ name+ "]");
          ecApps.add(name);
        }
        
      }
    } catch (MalformedObjectNameException
             | MBeanException
             | IOException e) {
      log.error("Can't find deployed EC app: [" + e.getMessage() + "]");
    }
    return ecApps;
  }
  
  public static Set <String>getDeployedECModules(String ecAppName){
    Set<String> modules = new TreeSet<String>();
    Set<String> tmp = new TreeSet<String>();
    tmp.addAll(getWebModules(ecAppName));
    tmp.addAll(getEjbModules(ecAppName));
    for(Iterator iterator = tmp.iterator();iterator.hasNext();){
       String moduleName = (String)iterator.next();
       // Drops the final extension, so app-web.war and app-web.jar both become app-web and merge
       // in the set.
       modules.add(moduleName.substring(0,moduleName.lastIndexOf(".")));
    }
    return modules;
  }
  
  public static Set<String> getWebModules(String ecAppName) {
    log.debug("Getting deployment info from ECApp: [" + ecAppName+ "]");
    return getDeploymentInfo(ecAppName, "application/module/web/web-uri");
  }
  /**
   * Unions the web modules of every application getDeployedECApps finds, with one descriptor read
   * per application.
   */
  public static synchronized Set<String> getWebModules() {
      Set<String> webModules = new TreeSet<String>();
      for(String appName : getDeployedECApps()){
        log.debug("Getting deployment info from ECApp: [" + appName+ "]");
        webModules.addAll(getWebModules(appName));
      }
    return webModules;
  }


  public static Set<String> getWebContexts(String ecAppName) {
    log.debug("Getting deployment info from ECApp: [" + ecAppName+ "]");
    return getDeploymentInfo(ecAppName, "application/module/web/context-root");
  }

  public static synchronized Set<String> getWebContexts() {
    Set<String> webCtx = new TreeSet<String>();
    for(String appName : getDeployedECApps()){
      log.debug("Getting deployment info from ECApp: [" + appName+ "]");
      webCtx.addAll(getWebContexts(appName));
    }
    return webCtx;
  }

  /**
   * The XPath selects the ejb elements themselves, whose text is the EJB archive name.
   */
  public static Set<String> getEjbModules(String ecAppName) {
    log.debug("Getting deployment info from ECApp: [" + ecAppName+ "]");
    return getDeploymentInfo(ecAppName, "/application/module/ejb");
  }
  
  public static Set<String> getEjbModules() {
    Set<String> ejbModules = new TreeSet<String>(); 
    for(String appName : getDeployedECApps()){
      log.debug("Getting deployment info from ECApp: [" + appName+ "]");
      ejbModules.addAll(getEjbModules(appName));
    }
    return ejbModules;
  }
  
  /**
   * contextPath names another web application on this server, and a slash is prefixed to make the
   * resource path absolute. A malformed URL gives null.
   */
  public static URL getResource(final ServletContext context,
      final String contextPath, final String resource) {
    try {
      ServletContext sctx = context.getContext(contextPath);
      URL url = sctx.getResource("/" + resource);
      return url;
    } catch (MalformedURLException e) {
      log.error("Problem reading resource: [" + e.getMessage() + "]", e);
      return null;
    }
  }

  public static InputStream getResourceAsStream(final ServletContext context,
      final String contextPath, final String resource) {
    URL res = getResource(context, contextPath, resource);
    try {
      if (res != null) {
        return res.openStream();
      }
    } catch (IOException e) {
      log.error("Problem reading resource stream: [" + e.getMessage()
                    + "]", e);
    }
    // Returns an empty stream instead of null when the resource is missing or cannot be opened, so
    // callers can read it without a null check.
    return new ByteArrayInputStream(new byte[0]);
  }  


}
