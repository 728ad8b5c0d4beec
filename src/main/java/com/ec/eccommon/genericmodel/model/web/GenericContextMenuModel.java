package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccore.controller.ejb.ContextMenuSession;
import com.ec.eccore.controller.ejb.IContextMenuSession;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * This model is a MODEL which calls the Context Menu Session.
 */

public class GenericContextMenuModel extends AbstractWebModel implements DocumentModel {
    private static final Logger log = Logger.getLogger(GenericContextMenuModel.class);

    @Override
    public String toXml() throws ViewEventException {
        try {
            return XMLFormatHelper.toXml(this.toDocument());
        } catch (IOException ex) {
            throw new ViewEventException("Error parsing document", ex);
        }
    }

    @Override
    public Document toDocument() throws ViewEventException {
        GenericUtilModel genericUtilModel = new GenericUtilModel();
        XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
        XMLFormatHelper result = new XMLFormatHelper();
        try {
            List<Element> params = this.getConfiguration().selectNodes("arg");
            for (Element param : params) {
                String attributeName = param.attributeValue("name");
                // Arg names are matched ignoring case, and an arg without a name attribute maps to
                // the empty string, matches no case and is skipped.
                switch (attributeName != null ? attributeName.toLowerCase() : "") {
                case "componentid":
                    String componentID =
                            (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                    // A new InitialContext and a new session lookup are made for every componentid
                    // arg, not once per model.
                    InitialContext ctx = new InitialContext();
                    IContextMenuSession menuSess = (IContextMenuSession)ctx.lookup(ContextMenuSession.JNDI_APP_NAME);
                    Document doc = menuSess.getContextMenuXML(componentID);
                    // A null menu document leaves the result untouched, so later steps still see
                    // what earlier args produced.
                    if (doc != null) {
                        result.setDocument(doc);
                    }
                    break;
                case "xmlmerge":
                    String url =
                            (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                    // The arg is resolved to a URL first, and then the arg element itself is also
                    // passed so the helper can read its nested settings.
                    genericUtilModel.performeXmlMerge(result, url, param, this.getViewEvent());
                    break;
                case "xslt":
                    genericUtilModel.performeXsltTransformation(result, param, this.getViewEvent());
                    break;
                case "transform":
                    genericUtilModel.doTransformation(result, param, this.getViewEvent());
                    break;
                }
            }

        } catch (TransformerException | RemoteException | NamingException e) {
            log.error("Got an exception: " + e.getMessage(), e);
            throw new ViewEventException(e.getMessage(), e);
        }
        return result.getDocument();
    }
}
