package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.util.WebServerHelper;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Web model that builds its document from the static "arg" entries of the
 * screen configuration (xml result url, xml value, text value or content),
 * optionally followed by merges and transformations.
 * 
 * @see AbstractWebModel
 */
public class GenericStaticModel extends AbstractWebModel implements
        DocumentModel {

    private Logger log = Logger.getLogger(GenericStaticModel.class);

    public GenericStaticModel() {
        super();
    }

    /**
     * Rebuilds the document on every call, so each call re-runs every fetch and transformation.
     */
    @Override
    public String toXml() throws ViewEventException {
        try {
            return XMLFormatHelper.toXml(this.toDocument());
        } catch (IOException e) {
            throw new ViewEventException("Error parsing document", e);
        }

    }

    /**
     * Later loader args replace the document set by earlier ones, so the order of args in the
     * configuration matters.
     */
    @Override
    public Document toDocument() throws ViewEventException {
        GenericUtilModel genericUtilModel = new GenericUtilModel();
        XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
        XMLFormatHelper result = new XMLFormatHelper();
        Iterator i;
        try {
            // The relative XPath "arg" selects only the direct child arg elements of the
            // configuration.
            i = this.getConfiguration().selectNodes("arg").iterator();
            while (i.hasNext()) {
                Element param = (Element) i.next();
                // Names are matched case-insensitively here and for xmlMerge, xslt and transform,
                // but exactly for xmlvalue, value and content.
                if ("xmlResultUrl".equalsIgnoreCase(param
                        .attributeValue("name"))) {
                    String urlString = (String) xmlResolveArgs
                            .resolveArgumentValue(param, this.getViewEvent());
                    // A null or empty URL skips the fetch, but the nested arguments below are
                    // still replaced in whatever document the helper already holds.
                    if (urlString != null && !"".equals(urlString)) {
                        result.getDocumentFromUrl(WebServerHelper.getWebServerURL() + urlString, true);
                    }
                    // Each nested arg is resolved against the current view event and collected by
                    // name, except substituteAllArgs, which is held aside; if it repeats, the last
                    // one wins.
                    Iterator j = param.selectNodes("arg").iterator();
                    HashMap<String, Object> arguments = new HashMap<String, Object>();
                    String subValue = null;
                    while (j.hasNext()) {
                        Element arg = (Element) j.next();
                        String name = arg.attributeValue("name");
                        Object value = xmlResolveArgs.resolveArgumentValue(arg,
                                this.getViewEvent());
                        if ("substituteAllArgs".equalsIgnoreCase(name)) {
                            subValue = (String) value;
                            continue;
                        }
                        log.debug("Resolving param: [" + name + "], old value ["
                                + arg.attributeValue("value")
                                + "] with new value [" + value + "]");
                        arguments.put(name, value);
                    }

                    // Replacement runs even when no URL was fetched.
                    result.replaceArguments(arguments);
                    if (subValue != null) {
                        genericUtilModel.substituteAllArgs(result, subValue,
                                this.getViewEvent());
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("xmlResultUrl has found this xml: \n"
                                + result.toXml());
                    }
                } else if ("xmlvalue".equals(param.attributeValue("name"))) {
                    // Empty or null resolved text leaves the current document unchanged.
                    String xmlText = (String) xmlResolveArgs
                            .resolveArgumentValue(param, this.getViewEvent());
                    if (xmlText != null && xmlText.length() > 0) {
                        result.setXml(xmlText);
                    }
                } else if ("value".equals(param.attributeValue("name"))) {
                    String text = (String) xmlResolveArgs.resolveArgumentValue(
                            param, this.getViewEvent());
                    if (text != null && text.length() > 0) {
                        // For example, a resolved value Hello becomes <text>Hello</text>, which
                        // replaces the helper's document.
                        Document doc = DocumentHelper.createDocument();
                        Element textElement = doc.addElement("text");
                        textElement.setText(text);
                        result.setDocument(doc);
                    }
                } else if ("content".equals(param.attributeValue("name"))) {
                    // Unlike value, the element's own literal text is used and is not resolved
                    // through XMLResolveArgs.
                    String text = param.getText();
                    if (text != null && text.length() > 0) {
                        Document doc = DocumentHelper.createDocument();
                        Element textElement = doc.addElement("text");
                        textElement.setText(text);
                        result.setDocument(doc);
                    }
                } else if ("xmlMerge".equalsIgnoreCase(param
                        .attributeValue("name"))) {
                    // The resolved value of the arg is the merge URL, and the element itself is
                    // also passed so its settings can be read.
                    String url = (String) xmlResolveArgs.resolveArgumentValue(
                            param, this.getViewEvent());
                    genericUtilModel.performeXmlMerge(result, url, param,
                            this.getViewEvent());
                } else if ("xslt".equalsIgnoreCase(param.attributeValue("name"))) {
                    genericUtilModel.performeXsltTransformation(result, param,
                            this.getViewEvent());
                } else if ("transform".equalsIgnoreCase(param
                        .attributeValue("name"))) {
                    genericUtilModel
                            .doTransformation(result, param, this.getViewEvent());
                }

            }
        } catch (TransformerException | DocumentException | IOException e) {
            // Transformation, parsing and I/O failures are all rethrown as ViewEventException,
            // keeping the original as the cause.
            log.error("Got an exception: " + e.getMessage(), e);
            throw new ViewEventException(e.getMessage(), e);
        }
        return result.getDocument();
    }

}
