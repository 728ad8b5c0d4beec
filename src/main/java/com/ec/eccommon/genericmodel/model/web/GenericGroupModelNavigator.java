package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccommon.dao.model.ejb.tree.GroupModel;
import com.ec.eccommon.dao.model.ejb.tree.GroupModelException;
import com.ec.eccommon.dao.model.ejb.util.DAO;
import com.ec.eccommon.dao.model.ejb.util.DAOUtil;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.model.SessionNavValueHelper;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.ejb.EJBException;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * GenericGroupModelNavigator.java
 * 
 * the model calls the getGroupModel function on the DAO and return the document that contains the
 * GroupModel
 * use such arguments for the xml file:
 * 
 * <model name="com.ec.eccommon.genericmodel.model.web.GenericGroupModelNavigator">
 * <arg name="groupmodel" method="setup">
 * <arg name="name" value="groupModelName" />
 * </arg>
 * <arg name="Target" method="setup">
 * <arg name="name" value="target" />
 * </arg>
 * <arg name="TargetType" method="setup">
 * <argument name="name" value="targetType" /> </arg> <arg name="date" method="Popup">
 * <argument name="spec"> <selectText /> <labelCreator> <expr expr="@formLabel" /> </labelCreator>
 * <decorator> <argument name="transform"> <arg name="name" value="DateTransformDecorator" /> </arg>
 * </decorator> </argument> </arg> <arg name="format" method="Static"> <arg name="staticValue"
 * value="MODEL" /> </arg> <arg name="popupclasses" method="setup"> <arg name="name"
 * value="ecclocation:ecctoolin:ectenv:ectexcho:ectexczo:ectexcde:ectexcdm:ectexfo:ectexcvo"/>
 * </arg> </model>
 */

public class GenericGroupModelNavigator extends AbstractWebModel implements DocumentModel {

    private static final Logger log = Logger.getLogger(GenericGroupModelNavigator.class);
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

        // Every setting stays null unless a matching arg is configured, and null is what reaches
        // the DAO call.
        String groupModel = null;
        String target = null;
        String targetType = null;
        String date = null;
        String format = null;
        String popups = null;
        String others = null;
        String targetcondition = null;
        String targetMandatory = null;
        String showUserDefault = null;
        String objectIdList = null;
        HashMap<String, Object> args = new HashMap<>();

        XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
        // First pass: each known name, matched ignoring case, stores its resolved value cast to
        // String; when a name repeats, the last value wins.
        for (Element param : (List<Element>) this.getConfiguration().selectNodes("arg")) {
            String paramName = param.attributeValue("name");
            switch (paramName != null ? paramName.toLowerCase() : "") {
            case "groupmodel":
                groupModel = (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                break;
            case "target":
                target = (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                break;
            case "targettype":
                targetType = (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                break;
            case "date":
                date = (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                break;
            case "format":
                format = (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                break;
            case "popupclasses":
                popups = (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                break;
            case "otherfields":
                others = (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                break;
            case "targetcondition":
                targetcondition =
                        (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                break;
            case "targetmandatory":
                targetMandatory =
                        (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                break;
            case "showuserdefault":
                showUserDefault =
                        (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                break;
            case "objectidlist":
                objectIdList =
                        (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                break;
            default:
                // Unknown names beginning with "$" are resolved and kept in args; any other
                // unknown name is only logged at info level.
                if (paramName.startsWith("$")) {
                    args.put(paramName,
                            xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent()));
                } else {
                    log.info("Argument not used: " + paramName);
                }
            }
        }

        XMLFormatHelper result = new XMLFormatHelper();
        Document navDoc;
        try {

            if (log.isDebugEnabled()) {
                log.debug("params: groupmodel: " + groupModel + " targettype: " + targetType
                        + ", target: " + target + ", date: " + date + "format" + format
                        + ", targetCondition:" + targetcondition + ", targetMandatory: "
                        + targetMandatory + ", showUserDefault: " + showUserDefault);
                log.debug("params: popups: " + popups + ", others: " + others + ", date: " + date);
            }

            // The view id is passed alongside the configured settings.
            navDoc = dao.getGroupModel(groupModel, targetType, target, date, format,
                    this.getViewEvent().getViewID(), targetcondition, targetMandatory,
                    showUserDefault, objectIdList);
            result.setDocument(navDoc);

            // Extra fields are added only when popup classes or other fields are non-empty; the
            // same test guards addPosition further down.
            if (((popups != null) && (!(popups.equals("")))) || ((others != null)
                    && (!(others.equals(""))))) {
                this.addAdditional(result, popups, others, date);
            }

        } catch (EJBException | GroupModelException | NullPointerException e) {
            log.error("Got an exception: " + e.getMessage(), e);
            throw new ViewEventException(e.getMessage(), e);
        }

        GenericUtilModel genericUtilModel = new GenericUtilModel();
        try {
            // Second pass over the same args, after the group model and extra fields exist, so
            // these steps see them; names are compared ignoring case, and every other arg is
            // ignored here.
            Iterator<Element> i = this.getConfiguration().selectNodes("arg").iterator();
            while (i.hasNext()) {
                Element param = i.next();
                if ("xmlMerge".equalsIgnoreCase(param.attributeValue("name"))) {
                    String url =
                            (String) xmlResolveArgs.resolveArgumentValue(param, this.getViewEvent());
                    genericUtilModel.performeXmlMerge(result, url, param, this.getViewEvent());
                } else if ("xslt".equalsIgnoreCase(param.attributeValue("name"))) {
                    genericUtilModel.performeXsltTransformation(result, param, this.getViewEvent());
                } else if ("transform".equalsIgnoreCase(param.attributeValue("name"))) {
                    genericUtilModel.doTransformation(result, param, this.getViewEvent());
                }
            }
        } catch (TransformerException e) {
            log.error("Got an exception: " + e.getMessage(), e);
            throw new ViewEventException(e.getMessage(), e);
        }

        if (((popups != null) && (!(popups.equals("")))) || ((others != null)
                && (!(others.equals(""))))) {
            // Runs after the merge, XSLT and transform steps, so it adjusts label positions in
            // their output.
            this.addPosition(result, popups, others);
        }

        String disableNavigatorCache = this.getViewEvent().getParameter("RetrieveArgs.DISABLE_NAVIGATOR_CACHE");
        // Session values are applied unless the parameter equals "TRUE" or "Y" in any letter case.
        // Example: "y" skips them, while "false" or a missing parameter applies them.
        if ((disableNavigatorCache == null)
                || (!((disableNavigatorCache.equalsIgnoreCase("TRUE"))
                        || (disableNavigatorCache.equalsIgnoreCase("Y"))))) {
            SessionNavValueHelper sessionValues = new SessionNavValueHelper();
            navDoc = result.getDocument();
            // The date, target condition and format settings from the first pass are passed along,
            // and the returned document replaces the current one.
            navDoc = sessionValues.getSessionNavValues(this.getViewEvent(), navDoc, date,
                    targetcondition, format);
            result.setDocument(navDoc);
        }

        // URL defaults are added last, on top of every earlier step.
        super.addDefaultsFromURL(result, this.getViewEvent());
        return result.getDocument();
    }

    /**
     * Finds the highest viewrow among the class labels, then the highest viewcol within that row,
     * and starts the new fields one column further right, with labels on that row and data on the
     * next. Example: labels on rows 0 to 2 with row 2 reaching column 4 give label column 5 row 2
     * and data column 5 row 3. With no labels both maxima stay -1, so fields start at column 0,
     * label row -1 and data row 0.
     */
    private void addAdditional(XMLFormatHelper helper, String popups, String others, String date)
            throws ViewEventException {
        if (log.isDebugEnabled()) {
            log.debug("Read GM xml and locate last property");
        }
        Document doc = helper.getDocument();
        List viewrows = doc.selectNodes("/data/class/label/@viewrow");
        int maxCol = -1;
        int maxRow = -1;
        Iterator it = viewrows.iterator();
        while (it.hasNext()) {
            Attribute element = (Attribute) it.next();
            // Each viewrow value must parse as an integer; otherwise Integer.valueOf throws
            // NumberFormatException.
            int value = Integer.valueOf(element.getStringValue());
            if (value > maxRow) {
                maxRow = value;
            }
        }
        // The path is built from the highest row found, so only labels on that row count toward
        // the highest column; with maxRow -1 nothing matches.
        List viewcols =
                doc.selectNodes("/data/class/label[@viewrow=" + maxRow + "]/@viewcol");
        it = viewcols.iterator();
        while (it.hasNext()) {
            Attribute element = (Attribute) it.next();
            int value = Integer.valueOf(element.getStringValue());
            if (value > maxCol) {
                maxCol = value;
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("maxCol: " + maxCol + ", maxRow: " + maxRow);
        }

        int currentLabelCol = maxCol + 1;
        int currentDataCol = maxCol + 1;
        int currentLabelRow = maxRow;
        int currentDataRow = maxRow + 1;

        // A separate static navigator model, initialised with the same view event, does the actual
        // adding into this helper.
        GenericStaticNavigatorModel staticModel = new GenericStaticNavigatorModel();
        try {
            staticModel.init(this.getViewEvent());
        } catch (WebModelInitException e) {
            log.error("Got an exception: " + e.getMessage(), e);
            throw new ViewEventException(e.getMessage(), e);
        }

        int addCols = 0;
        if ((popups != null) && !(popups.equals(""))) {
            // addPopups returns how many columns it used, and the following fields start after
            // them. Without wrapping, label column 5 and 3 added columns move the start to column
            // 8.
            addCols = staticModel.addPopups(helper, popups, currentLabelCol, currentDataCol,
                    currentLabelRow, currentDataRow, date);
            // When the popups pass the break column, the position wraps and both rows move down
            // by two. Example: with break column 10, label column 8 and 3 added columns, the new
            // label column is 11 - 10 = 1.
            if ((addCols + currentDataCol) > GroupModel.getBreakColumn()) {
                currentLabelCol = (addCols + currentLabelCol)
                        - GroupModel.getBreakColumn();
                currentDataCol = (addCols + currentDataCol)
                        - GroupModel.getBreakColumn();
                currentLabelRow = currentLabelRow + 2;
                currentDataRow = currentDataRow + 2;
            } else {
                currentLabelCol += addCols;
                currentDataCol += addCols;
            }
        }

        if ((others != null) && !(others.equals(""))) {
            // Other fields start where the popups ended, or at the original positions when no
            // popups were added.
            staticModel.addOtherFields(helper, others, currentLabelCol, currentDataCol,
                    currentLabelRow, currentDataRow);
        }
    }

    /**
     * For each colon-separated name in others, copies the same-named property's viewcol onto its
     * label and sets the label's viewrow to one less than the property's, placing the label
     * directly above its data. Example: a property at row 4, column 2 puts its label at row 3,
     * column 2.
     */
    private void addPosition(XMLFormatHelper helper, String popups, String others) {
        Document doc = helper.getDocument();
        if (!(StringUtils.isEmpty(others))) {
            StringTokenizer token = new StringTokenizer(others, ":");
            while (token.hasMoreTokens()) {
                String name = token.nextToken();
                Element label =
                        (Element) doc.selectSingleNode("/data/class/label[@name='" + name + "']");
                // Only names that have a label are moved, and for each of them the same-named
                // property must exist with a numeric viewrow.
                if (label != null) {
                    Element property =
                            (Element) doc.selectSingleNode("/data/class/property[@name='" + name + "']");
                    label.addAttribute("viewcol", property.attributeValue("viewcol"));
                    label.addAttribute("viewrow",
                            String.valueOf(Integer.parseInt(property.attributeValue("viewrow")) - 1));
                }
            }
        }
    }
}
