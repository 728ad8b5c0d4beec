/*
 * Runs a list of transformation steps over a dom4j document, where each entry is a Java
 * transformer described by DocumentTransformerData or an XSLT stylesheet described by XSLTItem.
 * Each step's output document becomes the next step's input, and only the last step writes into
 * the result object the caller passed in. The public methods parse or format the input, return it
 * unchanged when the list is empty, and otherwise build a DocumentResult or a StringWriter-backed
 * StreamResult for the chain. Compiled stylesheets live in a static map registered with CacheMgr
 * and shared by all instances until cleanCache empties it.
 */
package com.ec.eccore.util.xml;

import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.ResourceHelper;
import com.ec.eccore.util.transform.DocumentTransformerData;
import com.ec.eccore.util.transform.TransformerHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;

public class XSLTHelper {

  private static final Logger log = Logger.getLogger(XSLTHelper.class);

  // compiled stylesheets, keyed by URL
  private static Map xsltCache = CacheMgr.registerCacheableObject(new Hashtable(), "XSLTHelper::xsltCache");

  public Document transformAsDocument(List xsltList, String xml) throws TransformerException, DocumentException {
    if (xsltList.isEmpty()) {
      return DocumentHelper.parseText(xml);
    }

    DocumentResult result = new DocumentResult();
    // A DocumentResult makes the last step produce a dom4j Document instead of text.
    transform(xsltList, DocumentHelper.parseText(xml), result);

    return result.getDocument();
  }

  public Document transformAsDocument(List xsltList, Document document) throws TransformerException,
      DocumentException {
    if (xsltList.isEmpty()) {
      return document;
    }

    DocumentResult result = new DocumentResult();
    transform(xsltList, document, result);

    return result.getDocument();
  }

  public String transformAsString(List xsltList, String xml) throws TransformerException, DocumentException {
    if (xsltList.isEmpty()) {
      return xml;
    }

    // The initial capacity only sizes the buffer; the writer grows as needed.
    StringWriter writer = new StringWriter(8192);

    javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(writer);
    transform(xsltList, DocumentHelper.parseText(xml), result);

    try {
      writer.close();
    } catch (java.io.IOException e) {
      log.warn("failed to close writer", e);
    }
    return writer.toString();
  }

  public String transformAsString(List xsltList, Document document) throws TransformerException, DocumentException,
      java.io.IOException {
    if (xsltList.isEmpty()) {
      return XMLFormatHelper.toXml(document);
    }

    StringWriter writer = new StringWriter(8192);

    javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(writer);
    transform(xsltList, document, result);

    try {
      writer.close();
    } catch (java.io.IOException e) {
      log.warn("failed to close writer", e);
    }
    return writer.toString();
  }

  /**
   * transformedXml must be a DocumentResult or StreamResult and is written only by the last entry;
   * earlier entries write to fresh DocumentResults.
   */
  private void transform(List xsltList, Document doc, Object transformedXml) throws TransformerException {
    int iteration = 0;
    Object result = null;

    boolean isDebug = log.isDebugEnabled();
    boolean isInfo = log.isInfoEnabled();

    if (!xsltList.isEmpty()) {

      TransformerFactory factory = null;

      if (isDebug) {
        log.debug("About to run xslt, using " + xsltList.size() + " xslts");
      }

      for (Object xsltEntry : xsltList) {
        // The 1-based counter equals the list size only on the last entry, which selects where the
        // output goes.
        iteration++;

        // java - transformer //do before XSLTItem
        if (xsltEntry instanceof DocumentTransformerData) {
          DocumentTransformerData data = (DocumentTransformerData) xsltEntry;

          TransformerHelper transformerHelper = new TransformerHelper();
          String javaClassName = data.getJavaClassName();
          try {
            long startTime = System.currentTimeMillis();
            Document newDoc =
                transformerHelper.transform(doc, data.getParameter(), data.getViewEvent(), javaClassName);
            doc = newDoc;
            
            // When the chain ends with a Java transformer, the caller's result must be a
            // DocumentResult, so transformAsString with such a chain throws here.
            if (iteration == xsltList.size()) {
              if (!(transformedXml instanceof DocumentResult)) {
                throw new TransformerException("Transformed XML has invalid type: " + 
                                               (transformedXml == null ? "null" : transformedXml.getClass().getName()));
              }
              DocumentResult documentResult = (DocumentResult) transformedXml;
              final Document docResult = documentResult.getDocument();
              // The root is detached first because a dom4j element can belong to only one parent.
              docResult.add(newDoc.getRootElement().detach());
            }

            if (isInfo) {
              long endTime = System.currentTimeMillis();
              log.info("Transform finished: " + javaClassName + " [" + (endTime - startTime) + "ms]");
            }
          } catch (ReflectiveOperationException
                   | com.ec.eccore.util.transform.TransformerException e) {
            // Both reflection and transformer failures surface as a javax.xml TransformerException
            // naming the class.
            throw new TransformerException("Failed running " + javaClassName, e);
          }
        }

        // An entry that is neither kind is skipped without output.
        if (xsltEntry instanceof XSLTItem) {
          XSLTItem xsltItem = (XSLTItem) xsltEntry;

          if (isDebug) {
            log.debug("Executing XSLT transformation on XML-data. ");
          }

          String url = xsltItem.getUrl();

          if (isDebug) {
            log.debug("XSLT source is " + url);
          }

          Templates templates = (Templates) xsltCache.get(url);

          if (templates == null) {
            if (factory == null) {
              // The factory is created only on the first cache miss and reused for later misses in
              // the same call.
              factory = TransformerFactory.newInstance();
            }

            try {
              // The stylesheet is loaded through ResourceHelper by URL; an IOException is wrapped
              // in a TransformerException.
              templates = factory.newTemplates(new StreamSource(ResourceHelper.getInstance().getResourceAsStream(url)));
            } catch (IOException e) {
              throw new TransformerException(e);
            }

            xsltCache.put(url, templates);
            log.info("Putting XSLT to cache: " + url);
          } else {
            log.info("Using XSLT cache");
          }

          log.debug("Stylesheet set");

          // Templates can be shared, but a Transformer is built per use, so parameters set below
          // apply only to this step.
          Transformer transformer = templates.newTransformer();

          for (Object o : xsltItem.getParameters().keySet()) {
            String key = (String) o;
            transformer.setParameter(key, xsltItem.getParameter(key));
            if (isDebug) {
              log.debug("Adding parameter " + key);
            }
          }

          DocumentSource source = new DocumentSource(doc);

          if (iteration == xsltList.size()) {
            result = transformedXml;
          } else {
            // Intermediate output is kept as a Document so it can be fed to the next entry.
            result = new DocumentResult();
          }

          if (isDebug) {
            log.debug("Transform started");
          }

          long startTime = System.currentTimeMillis();

          if (result instanceof DocumentResult) {
            transformer.transform(source, (DocumentResult) result);
            // Replacing doc makes this step's output the input of the next entry.
            doc = ((DocumentResult) result).getDocument();
          }
          if (result instanceof StreamResult) {
            // A StreamResult occurs only on the last step, so doc need not be updated afterwards.
            transformer.transform(source, (StreamResult) result);
          }

          // Note: duration of transformation is measured only on INFO log level.
          if (isInfo) {
            long endTime = System.currentTimeMillis();
            log.info("Transform finished: " + url + " [" + (endTime - startTime) + "ms]");
          }
        }
      }
    }
  }

  /**
   * The next transformation of each URL recompiles its stylesheet.
   */
  public void cleanCache() {
    xsltCache.clear();
    log.info("XSLTCache cleared");
  }

}
