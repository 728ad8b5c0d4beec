/*
 * Builds a view's XML document from DAO calls configured as "arg" children of the model
 * configuration, processed in document order against one shared result holder. init must run first
 * because it obtains the DAO that the query, empty-row and revision-info steps call. Query steps
 * load a query document, fill in its arguments, optionally update the navigator model and store
 * the DAO's answer as the result, while merge, XSLT and transform steps work on whatever earlier
 * steps left. After all args, presentation syntax is applied to the final document, and any
 * checked failure is logged and rethrown as ViewEventException.
 */
package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;
import com.ec.eccommon.dao.model.ejb.navigator.NavigatorModel;
import com.ec.eccommon.dao.model.ejb.navigator.NavigatorModelException;
import com.ec.eccommon.dao.model.ejb.presentation.CustomPresentationSyntaxHelper;
import com.ec.eccommon.dao.model.ejb.util.DAO;
import com.ec.eccommon.dao.model.ejb.util.DAOUtil;
import com.ec.eccommon.dao.model.ejb.validation.ValidationHelper;
import com.ec.eccore.controller.event.ErrorObject;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.naming.NamingException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * This model is a generic DAO MODEL which calls the DAO ejb.<br>
 * Usage :<br>
 * <model name="com.ec.eccommon.genericmodel.model.web.GenericDaoModel"> <arg name="daoqueryxml"
 * method="URL"> <arg name="name" value="foo/bar.xml" /> <arg name="bindFactory"
 * value="com.ec.eccommon.genericmodel.bindfactory.DynamicPopupBindFactory" /> </arg> <arg
 * name="daoqueryxml" method="URL"> <arg name="name" value="foo/bar.xml" /> </arg> <arg
 * name="xmlmerge" method="URL"> <arg name="name" value="foo/bar.xml" /> </arg>
 * </model>
 */
public class GenericDaoModel extends AbstractWebModel implements DocumentModel {
    private static final Logger log = Logger.getLogger(GenericDaoModel.class);
    private DAO dao;

    @Override
    public void init(ViewEvent viewEvent) throws WebModelInitException {
        super.init(viewEvent);

        try {
            dao = DAOUtil.getDAO();
        } catch (NamingException e) {
            // Any naming failure aborts init, so a model that initialised successfully always has
            // a DAO.
            throw new WebModelInitException();
        }
    }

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
            Iterator<Element> i = this.getConfiguration().elementIterator("arg");
            // The navigator flag is carried across args: each query step receives the previous
            // value and returns its own. Example: a first daoqueryxml with NavModel "Y" followed
            // by a second one without a NavModel arg also updates the navigator on the second.
            boolean doNavModel = false;
            while (i.hasNext()) {
                Element param = i.next();
                String paramName = param.attributeValue("name");
                // Names are compared ignoring case; an arg with no name maps to the empty string
                // and is skipped.
                switch (paramName != null ? paramName.toLowerCase() : "") {
                case "daoqueryxmlmeta":
                    doNavModel = processDaoXmlMeta(xmlResolveArgs, result, doNavModel, param);
                    break;
                case "daoqueryxml":
                    doNavModel = processDaoQueryXml(genericUtilModel, xmlResolveArgs, result, doNavModel, param);
                    break;
                case "daorevisioninfo":
                    processDaoRevisionInfo(result);
                    break;
                case "xmlmerge":
                    processXmlMerge(genericUtilModel, xmlResolveArgs, result, param);
                    break;
                case "xslt":
                    genericUtilModel.performeXsltTransformation(result, param, this.getViewEvent());
                    break;
                case "transform":
                    genericUtilModel.doTransformation(result, param, this.getViewEvent());
                    break;
                }
            }
            Document resultDoc = result.getDocument();
            // Runs once, only after every arg succeeded, on the document held at that point; that
            // document is then returned.
            CustomPresentationSyntaxHelper.applyPresentationSyntax(resultDoc, this.getViewEvent());
        } catch (DocumentException | IOException | TransformerException | CreateException | FinderException
                | com.ec.eccore.util.transform.TransformerException | EJBException | SQLException | DAOException
                | NamingException | NavigatorModelException e) {
            log.error("Got an exception: " + e.getMessage(), e);
            throw new ViewEventException(e.getMessage(), e);
        }
        return result.getDocument();

    }

    /**
     * Loads the query document named by the param, fills it from the param's nested args,
     * optionally updates the navigator model, calls the DAO's getObjects and replaces the result
     * with its answer. Returns the navigator flag as updated by a NavModel nested arg, or
     * unchanged when there is none.
     */
    private boolean processDaoQueryXml(GenericUtilModel genericUtilModel, XMLResolveArgs xmlResolveArgs,
            XMLFormatHelper result, boolean doNavModel, Element param)
            throws DocumentException, IOException, com.ec.eccore.util.transform.TransformerException,
            NavigatorModelException, DAOException, CreateException, NamingException, FinderException, SQLException,
            TransformerException {
        XMLFormatHelper queryXml = this.resolveQueryXml(param, this.getViewEvent());
        // Runs on the freshly resolved query, before any nested argument values are put into it.
        genericUtilModel.moveVarsToBind(queryXml);

        Iterator<Element> j = param.selectNodes("arg").iterator();
        HashMap<String, Object> arguments = new HashMap<>();
        String subValue = null;
        while (j.hasNext()) {
            Element arg = j.next();
            String name = arg.attributeValue("name");
            Object value = xmlResolveArgs.resolveArgumentValue(arg, this.getViewEvent());
            // substituteAllArgs is kept aside and not put in the map, navmodel both sets the flag
            // and is passed on, and every other value is stored under its name as written in the
            // configuration.
            switch (name != null ? name.toLowerCase() : "") {
            case "substituteallargs":
                subValue = (String) value;
                break;
            case "navmodel":
                // Only the exact string "Y" turns the flag on; any other value, for example "y" or
                // "true", turns it off even if an earlier step had turned it on.
                doNavModel = "Y".equals(value);
                arguments.put(name, value);
                break;
            default:
                arguments.put(name, value);
                break;
            }
        }
        // Validation sees the full argument map before any value is written into the query.
        GenericUtilModel.validateNonBindVarArgs(queryXml, arguments);
        queryXml.replaceArguments(arguments);
        if (subValue != null) {
            // Applied only when a substituteAllArgs nested arg exists, and after the ordinary
            // argument replacement.
            genericUtilModel.substituteAllArgs(queryXml, subValue, this.getViewEvent());
        }
        // IN operators are expanded after all substitutions, so they see the final argument
        // values.
        genericUtilModel.expandINOperators(queryXml);

        if (doNavModel) {
            // The navigator works from the prepared query and updates the view event's document
            // before the DAO is called.
            NavigatorModel navModel = new NavigatorModel(queryXml.getDocument());
            navModel.updateQueryFile(this.getViewEvent().getDocument());
        }

        queryXml.addFunctionalObject(this.getViewEvent().getViewID());

        if (log.isDebugEnabled()) {
            log.debug("Calling DAO, with query:\n" + queryXml.toXml());
        }
        // The start time is taken only when debug logging is on; otherwise it stays 0 and is read
        // only inside the matching debug block below.
        long daoStartTime = 0;
        if (log.isDebugEnabled()) {
            log.debug("Calling DAO");
            daoStartTime = System.currentTimeMillis();
        }
        Document resultDoc = dao.getObjects(queryXml.getDocument(), null);

        ErrorObject errorObject = this.getViewEvent().getErrorObject();
        // An error object on the view event is attached to the DAO result under the view id before
        // that result is stored.
        if (errorObject != null) {
            ValidationHelper valHelper = new ValidationHelper();
            valHelper.addErrorObject(resultDoc, errorObject, this.getViewEvent().getViewID());
        }

        // Replaces any document left by earlier steps, so a second daoqueryxml arg discards the
        // first query's result.
        result.setDocument(resultDoc);
        if (log.isDebugEnabled()) {
            long totalTime = System.currentTimeMillis() - daoStartTime;
            log.debug("DAO has returned [" + totalTime + "ms]");

            log.debug("DAO has returned: \n" + result.toXml());
        }
        return doNavModel;
    }

    private void processXmlMerge(GenericUtilModel genericUtilModel, XMLResolveArgs xmlResolveArgs,
            XMLFormatHelper result, Element param) throws com.ec.eccore.util.transform.TransformerException {
        String url = (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
        genericUtilModel.performeXmlMerge(result, url, param, this.getViewEvent());
    }

    /**
     * Reads the class name, object id and daytime from the RetrieveArgs request parameters of the
     * view event, not from the configuration, and stores the DAO's revision info as the new
     * result.
     */
    private void processDaoRevisionInfo(XMLFormatHelper result)
            throws DAOException, IOException {
        String className = this.getViewEvent().getParameter("RetrieveArgs.className");
        String objectName = this.getViewEvent().getParameter("RetrieveArgs.objectId");
        String daytimeIso = this.getViewEvent().getParameter("RetrieveArgs.daytime");
        if (log.isDebugEnabled()) {
            log.debug("Calling DAO.getRevisionInfo(" + className + ", " + objectName + ", " + daytimeIso + ")....");
        }
        Document resultDoc = dao.getRevisionInfo(className, objectName, daytimeIso);

        result.setDocument(resultDoc);
        if (log.isDebugEnabled()) {
            log.debug("DAO.getRevisionInfo() has returned:\n" + result.toXml());
        }
    }

    /**
     * Unlike the query step, every nested arg, NavModel included, goes into the argument map,
     * there is no bind move, validation or IN expansion, and the DAO is asked for an empty row
     * instead of objects.
     */
    private boolean processDaoXmlMeta(XMLResolveArgs xmlResolveArgs, XMLFormatHelper result, boolean doNavModel,
            Element param) throws DocumentException, IOException, DAOException, NavigatorModelException,
            com.ec.eccore.util.transform.TransformerException {
        XMLFormatHelper queryXml = resolveQueryXml(param, this.getViewEvent());

        Iterator<Element> j = param.selectNodes("arg").iterator();
        HashMap<String, Object> arguments = new HashMap<>();
        while (j.hasNext()) {
            Element arg = j.next();
            String name = arg.attributeValue("name");
            Object value = xmlResolveArgs.resolveArgumentValue(arg, this.getViewEvent());
            arguments.put(name, value);
            if (log.isDebugEnabled()) {
                log.debug("Resolving param: [" + name + "], old value [" + arg.attributeValue("value")
                        + "] with new value [" + value + "]");
            }
            // The name is matched ignoring case; when no NavModel arg exists the incoming flag is
            // returned unchanged.
            if (name.equalsIgnoreCase("NavModel")) {
                doNavModel = "Y".equals(value);
            }
        }
        queryXml.replaceArguments(arguments);
        queryXml.addFunctionalObject(this.getViewEvent().getViewID());
        if (log.isDebugEnabled()) {
            log.debug("Calling DAO-EMPTYROW, with query:\n" + queryXml.toXml());
        }
        result.setDocument(dao.getEmptyRow(queryXml.getDocument()));
        if (doNavModel) {
            // Here the navigator is built from the DAO's empty-row answer after the call, and
            // updates static presentation rather than the query.
            NavigatorModel navModel = new NavigatorModel(result.getDocument());
            navModel.updateStaticPres(this.getViewEvent().getDocument());
        }
        if (log.isDebugEnabled()) {
            log.debug("DAO-EMPTYROW has finaly returned: \n" + result.toXml());
        }
        return doNavModel;
    }
}
