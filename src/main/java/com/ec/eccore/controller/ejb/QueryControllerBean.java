/*
 * Builds the XML document for one renderer element. executeRenderer creates each <model> child by
 * class name, configures and initialises it against the view event, and merges the output of the
 * DocumentModels into one document. That document is then fed through each <transformer> child in
 * order, with resolveTransformerArgs turning the transformer's <arg> children into parameters, and
 * ends with a formatting post-process. The bean keeps no state between calls.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.model.IWebModel;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.transform.TransformerHelper;
import com.ec.eccore.util.unitconversion.UnitConversionException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

@Stateless
@RolesAllowed({"WEB"})
public class QueryControllerBean {

  // Lookup names in the global, application and module JNDI namespaces, each ending in the simple
  // class name QueryControllerBean.
  public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + QueryControllerBean.class.getSimpleName();
  public static final String JNDI_APP_NAME    = "java:app/frmw-core/" + QueryControllerBean.class.getSimpleName();
  public static final String JNDI_MODULE_NAME = "java:module/" + QueryControllerBean.class.getSimpleName();

  private static Logger log = Logger.getLogger(QueryControllerBean.class);

  /**
   * Executes a single renderer: runs its models, applies its transformers
   * and returns the resulting document.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public Document executeRenderer(Element renderer, Map<String, String> params, ViewEvent viewEvent, OutputStream os) throws ClassNotFoundException, TransformerException, InstantiationException, IllegalAccessException, WebModelInitException, ViewEventException, com.ec.eccore.util.transform.TransformerException, UnitConversionException, IOException {
    long startTime = 0;
    if (log.isDebugEnabled()) {
      startTime = System.nanoTime();
      log.debug("\n");
      log.debug("*** ======================================== ***");
      log.debug("*** START - JSFController.executeRenderer()  ***");
      log.debug("*** ViewId         : [" + viewEvent.getViewID() + "]");
      log.debug("*** Renderer Name  : [" + (renderer != null ? renderer.valueOf("@name") : "") + "]");
      log.debug("*** Renderer Model : [" + (renderer != null ? renderer.valueOf("model/@class") : null) + "]");
      log.debug("*** - - - - - - - - - - - - - - - - - - - -  ***");
    }

    Document resultDoc = null;
    // Each model class needs a no-argument constructor and must implement IWebModel; a class that
    // cannot be found, built or cast fails the whole call rather than being skipped.
    List<Element> modelList = renderer.selectNodes("./model");
    for (Element modelEl : modelList) {
      String modelClassName = modelEl.attributeValue("class");
      Class<?> clazz = Class.forName(modelClassName); // Get model class reference

      IWebModel model = (IWebModel)clazz.newInstance(); // Instantiate a new model instance
      // Set configuration and initialize the model.
      model.setConfiguration(modelEl);
      model.init(viewEvent);

      // Models that are not DocumentModels are initialised but add nothing; if none are, resultDoc
      // stays null and is passed to the transformers as null.
      if (model instanceof DocumentModel) {
        DocumentModel dmodel = (DocumentModel)model;
        // The size check counts every <model>, not only DocumentModels, so two models of which one
        // is a DocumentModel still take the merging branch.
        if(modelList.size() <= 1) {
          //only one model available
          resultDoc = dmodel.toDocument();
        } else {
          // The shared root is created once, on the first DocumentModel. Example: models A and B
          // with no tag attribute give <multimodeldoc> holding A's root and then B's root, each
          // stamped with its model name.
          if(resultDoc == null) {
            String rendererTag = renderer.attributeValue("tag");
            resultDoc = DocumentHelper.createDocument(DocumentHelper.
                                                        createElement(rendererTag == null ? "multimodeldoc" : rendererTag));
            log.debug("Found multiple <model>'s, merging all results XMl into <" + rendererTag + ">");
          }
          Document tmpDoc = dmodel.toDocument();
          tmpDoc.getRootElement().addAttribute("name", model.getName());
          resultDoc.getRootElement().appendContent(tmpDoc); // Append content of temp doc to resultDoc
        }
      }
      // Transform data using possible XSLT transformers.
    }
    TransformerHelper transformHelper = new TransformerHelper();
    List<Element> transformers = renderer.selectNodes("./transformer");
    if (!transformers.isEmpty()) {
      Iterator<Element> it = transformers.iterator();
      while (it.hasNext()) {
        //apply each transformer with its resolved arguments added to the parameters.
        Element transformer = it.next();
        String transClazzName = transformer.attributeValue("class");
        log.debug("Transformer [" + transClazzName + "] executing.");
        // The resolved arguments are written into the caller's params map, so they outlive the
        // call and later transformers also see earlier ones; a repeated name overwrites the
        // earlier value.
        params.putAll(resolveTransformerArgs(transformer, viewEvent));
        // Each transformer receives the previous one's output, so element order is chain order;
        // every transformer gets the same output stream.
        resultDoc = transformHelper.transform(resultDoc, params, viewEvent, transClazzName, os);
      }
    }
    // Skipped when neither the models nor the transformers produced a document.
    if (resultDoc != null) {
      //This section handles data post processing
      XMLFormatHelper xmlFormatHelper = new XMLFormatHelper(resultDoc);
      xmlFormatHelper.postProcess();
    }

    if (log.isDebugEnabled()) {
      log.debug("Renderer returned :\n" + XMLFormatHelper.toXml(resultDoc));
      log.debug("\n");
      log.debug("*** - - - - - - - - - - - - - - - - - - - -  ***");
      log.debug("*** END -  JSFController.executeRenderer()   ***");
      log.debug("*** ViewId : [" + viewEvent.getViewID() + "]");
      // Integer division truncates to whole milliseconds: 2,700,000 ns logs as 2ms.
      log.debug("*** Time   : [" + (System.nanoTime() - startTime) / (1000000) + "ms]");
      log.debug("*** ======================================== ***");
    }
    return resultDoc;
  }

  // Builds a fresh map from the transformer's direct <arg> children, keyed by each name attribute;
  // values are resolved against the view event and stringified, a null result stays null, and a
  // repeated name keeps the last value.
  private Map<String, String> resolveTransformerArgs(Element transformer,
                                                         ViewEvent viewEvent) {
    XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
    Map<String, String> params = new HashMap<String, String>();
    /* Put any parameters into the transformer by looping through each of the arguments */
    List<Element> args = transformer.elements("arg");
    for (Element arg : args) {
        Object value =
            xmlResolveArgs.resolveArgumentValue(arg, viewEvent);
        //set the argument into the transformer
        params.put(arg.attributeValue("name"),
                   value == null ? null : value.toString());
    }
    return params;
  }
}
