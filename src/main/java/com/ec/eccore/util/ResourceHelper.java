/*
 * Resolves resource paths against the root of the deployed EAR, turning a leading web context root
 * into its module archive using META-INF/application.xml. The single instance, created on the
 * first getInstance, fills the static EAR root and context map. Stream and file lookups go through
 * getVirtualFile, which rejects paths that resolve outside the EAR.
 */
package com.ec.eccore.util;

import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.jboss.vfs.VirtualFile;

public class ResourceHelper {
  
  private static final Logger log = Logger.getLogger(ResourceHelper.class.getName());

  private static final Map<String, String> contextMap = new ConcurrentHashMap<String, String>();//<contextRoot, uri>
  private static VirtualFile earRoot;

  private static class InstanceHolder {
    private static final ResourceHelper instance =
      new ResourceHelper();
  }

  public static ResourceHelper getInstance()
  {
    return InstanceHolder.instance;
  }
  
  private ResourceHelper()
  {
    
    try {
      // get the root of the EAR 
      URL start = ResourceHelper.class
          .getResource(".");
      VirtualFile vFile = (VirtualFile) start.getContent();
      // Climbs five levels from this class's package directory, as seen through JBoss VFS, to
      // reach the EAR root.
      earRoot = vFile.getChild("../../../../../.");
      
      // Try parsing the application.xml file and loading contextRoots
      VirtualFile vfAppXml = earRoot
          .getChild("META-INF/application.xml");
      File file = vfAppXml.getPhysicalFile();
      XMLFormatHelper applicationDoc = new XMLFormatHelper(file);
      applicationDoc.removeNameSpaces("application");
      List<Element> contextList = applicationDoc.getDocument().selectNodes("/application/module/web");
      for (Element contextEl: contextList) {
        String webUri = contextEl.selectSingleNode("web-uri").getText();
        String contextRoot = contextEl.selectSingleNode("context-root").getText();
        contextMap.put(contextRoot, webUri);
      }
    } catch (IOException | DocumentException e) 
    {
      // A missing or unreadable application.xml only leaves the context map empty or partly
      // filled, and lookups then use paths unchanged.
      log.error("Unable to read application.xml : "+ e.getMessage(), e);
    }
  }

  
  public  InputStream getResourceAsStream(String relativeUrl) throws IOException {
    long startTime = System.nanoTime();
    VirtualFile vfAppXml = getVirtualFile(relativeUrl);
    InputStream stream = vfAppXml.openStream();
    if (log.isDebugEnabled()) {
      log.debug("GetResourceAsStream : " + relativeUrl + " " + (System.nanoTime() - startTime) + "ns");
    }
    return stream;
  }


  public File getResourceAsFile(String url) throws IOException {
    return getVirtualFile(url).getPhysicalFile();
  }


  /**
   * A plain classpath lookup relative to clazz, with no context mapping and no EAR containment
   * check.
   */
  public InputStream getResourceAsStream(Class<?> clazz, String relativePath) {
    return clazz.getResourceAsStream(relativePath);
  }

  
  
  private VirtualFile getVirtualFile(final String url) throws IOException {
    // The first segment, slash included, is taken as a context root. Given a mapping from /app to
    // app.war, /app/x.xml becomes app.war/x.xml. An unknown segment gets the root context's
    // web-uri prefixed instead, and a path with no second segment is used as is.
    Pattern pattern = Pattern.compile("([/]?[^/]+)/.*");
    Matcher matcher = pattern.matcher(url);
    String contextRoot;
    String processedUrl = url;
    if(matcher.matches()){
      contextRoot = matcher.group(1);
      if (contextMap.containsKey(contextRoot)){
        // replaceFirst treats the context root as a regular expression.
        processedUrl = url.replaceFirst(contextRoot, contextMap.get(contextRoot));
      }else if (contextMap.containsKey("/")) {
        processedUrl = contextMap.get("/") + url;
      }
    }
    VirtualFile file = earRoot.getChild(processedUrl);
    // ".." segments are resolved by getChild, so a path that climbs out of the EAR is not read.
    if (!file.getParentFileList().contains(earRoot)) {
      throw new FileNotFoundException("Not inside the EAR: " + url);
    }
    return file;
  }
}
