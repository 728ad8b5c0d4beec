package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccommon.dao.model.ejb.DAOHelper;
import com.ec.eccommon.dao.model.ejb.tree.GroupModel;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.DefaultValueHelper;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Web model that builds a static navigator document (date fields, object
 * popups and other fields) from the "arg" entries of the screen
 * configuration, optionally followed by merges and transformations.
 * 
 * @see AbstractWebModel
 */
public class GenericStaticNavigatorModel extends AbstractWebModel
        implements
            DocumentModel {
    private static final Logger log = Logger
            .getLogger(GenericStaticNavigatorModel.class.getName());
    /**
     * Null until addDate runs, and it is never reset, so it keeps the last date default across
     * calls on the same instance; getVisibleValue uses it instead of sysdate when set.
     */
    private String defaultDate = null;

    public GenericStaticNavigatorModel() {
        super();
    }

    @Override
    public void init(ViewEvent viewEvent) throws WebModelInitException {
        super.init(viewEvent);
    }

    // Date fixed variable strings
    private static String[] DATEFIELDS = {"DATE", "FROMDATE", "TODATE",
            "FROMDATETIME", "TODATETIME", "FORECAST_DATE"};
    /**
     * Parallel to DATEFIELDS by index: addDate finds a label through the field's position, so for
     * example index 3, FROMDATETIME, gives "From Daytime". Both arrays must keep the same order
     * and length.
     */
    private static String[] LABELS = {"Date", "From Date", "To Date",
            "From Daytime", "To Daytime", "Forecast Date"};

    @Override
    public String toXml() throws ViewEventException {
        try {
            return XMLFormatHelper.toXml(this.toDocument());
        } catch (IOException e) {
            throw new ViewEventException("Error parsing document", e);
        }
    }

    /**
     * Makes two passes over the args: the first collects the layout parameters, and the second
     * runs merges and transforms on the built document.
     */
    @Override
    public Document toDocument() throws ViewEventException {
        XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();

        // Get the default parameters from the screen configuration
        String date = null;
        String popups = null;
        String others = null;
        String showUserDefault = null;
        String objectId = null;
        String format = null;

        // When a name appears more than once, the last occurrence wins; names are matched
        // case-insensitively.
        Iterator i = this.getConfiguration().selectNodes("arg").iterator();
        while (i.hasNext()) {
            Element param = (Element) i.next();
            if ("date".equalsIgnoreCase(param.attributeValue("name"))) {
                date = (String) xmlResolveArgs.resolveArgumentValue(param,
                        this.getViewEvent());
            } else if ("popupClasses"
                    .equalsIgnoreCase(param.attributeValue("name"))) {
                popups = (String) xmlResolveArgs.resolveArgumentValue(param,
                        this.getViewEvent());
            } else if ("format".equalsIgnoreCase(param.attributeValue("name"))) {
                format = (String) xmlResolveArgs.resolveArgumentValue(param,
                        this.getViewEvent());
            } else if ("otherFields"
                    .equalsIgnoreCase(param.attributeValue("name"))) {
                others = (String) xmlResolveArgs.resolveArgumentValue(param,
                        this.getViewEvent());
            } else if ("showUserDefault"
                    .equalsIgnoreCase(param.attributeValue("name"))) {
                showUserDefault = (String) xmlResolveArgs.resolveArgumentValue(
                        param, this.getViewEvent());
            } else if ("objectId"
                    .equalsIgnoreCase(param.attributeValue("name"))) {
                objectId = (String) xmlResolveArgs.resolveArgumentValue(param,
                        this.getViewEvent());
                if (log.isDebugEnabled()) {
                    log.debug("Have found objectId[" + objectId + "]");
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("date: " + date + ", format: " + format + ", popups: "
                    + popups + ", others: " + others + ", showUserDefault: "
                    + showUserDefault + ", objectId: " + objectId);
        }

        // Build the data xml structure
        Document doc = this.buildXml(date, popups, others, showUserDefault,
                objectId, format);

        // Transform it
        GenericUtilModel genericUtilModel = new GenericUtilModel();
        // The helper wraps the freshly built document; merges and transforms may replace it, and
        // the helper's document is returned.
        XMLFormatHelper result = new XMLFormatHelper(doc);

        try {
            Iterator iterator = this.getConfiguration().selectNodes("arg")
                    .iterator();
            while (iterator.hasNext()) {
                Element param = (Element) iterator.next();
                if ("xmlMerge".equalsIgnoreCase(param.attributeValue("name"))) {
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

            // Runs after every merge and transform, so it works on their output.
            super.addDefaultsFromURL(result, this.getViewEvent());

        } catch (TransformerException e) {
            // Only TransformerException is caught here; a ViewEventException from buildXml has
            // already propagated unchanged.
            log.error("Got an exception: " + e.getMessage(), e);
            throw new ViewEventException(e.getMessage(), e);
        }

        return result.getDocument();
    }

    // Build the xml structure.
    private Document buildXml(String date, String popups, String others,
            String showUserDefault, String objectId, String format)
            throws ViewEventException {
        // Labels start on row 1 and data on row 2, and each field takes one column. For example,
        // date "FROMDATE:TODATE" places labels at columns 1 and 2 of row 1 and inputs at columns 1
        // and 2 of row 2, so popups start at column 3.
        Element root = DocumentHelper.createElement("data");

        Element classElement = DocumentHelper.createElement("class");
        classElement.addAttribute("name", "STATIC_NAV");

        Element objectElement = DocumentHelper.createElement("object");
        objectElement.addAttribute("name", "STATIC_NAV");

        root.add(classElement);
        root.add(objectElement);

        int currentLabelCol = 1;
        int currentDataCol = 1;
        int currentLabelRow = 1;
        int currentDataRow = 2;
        int dataCols = 0; // the number of columns added in the last step
        if (date != null && !date.equals("")) {
            dataCols = this.addDate(classElement, objectElement, date,
                    currentLabelCol, currentDataCol, currentLabelRow,
                    currentDataRow, format);
            currentLabelCol += dataCols;
            currentDataCol += dataCols;
        }
        if (popups != null && !popups.equals("")) {
            // Wrapping follows the same rule addPopups uses internally. With a break column of 5,
            // currentDataCol 3 and four popups, the popups land at columns 3, 4 and 5, then at
            // column 1 two rows lower. Here 4 + 3 = 7 > 5 gives column 2 on rows 3 and 4, which is
            // where the next field belongs.
            dataCols = this.addPopups(classElement, objectElement, popups,
                    currentLabelCol, currentDataCol, currentLabelRow,
                    currentDataRow, date, false, showUserDefault, objectId);
            // When the popups pass the break column, later fields continue two rows lower, with
            // the columns recomputed from the break column.
            if (dataCols + currentDataCol > GroupModel.getBreakColumn()) {
                currentLabelCol = dataCols + currentLabelCol
                        - GroupModel.getBreakColumn();
                currentDataCol = dataCols + currentDataCol
                        - GroupModel.getBreakColumn();
                currentLabelRow += 2;
                currentDataRow += 2;
            } else {
                currentLabelCol += dataCols;
                currentDataCol += dataCols;
            }
        }
        // Other fields start at the position left after the popups, with the same wrap rule.
        if (others != null && !others.equals("")) {
            this.addOtherFields(classElement, objectElement, others,
                    currentLabelCol, currentDataCol, currentLabelRow,
                    currentDataRow);
            currentLabelCol += dataCols;
            currentDataCol += dataCols;
        }

        // The <class> and <object> elements were already attached to root, so children added to
        // them appear in the returned document.
        return DocumentHelper.createDocument(root);
    }

    // Add all fixed Date fields with correct format. returns the number
    // of fields added.
    private int addDate(Element classElement, Element objectElement, String date,
            int labelCol, int dataCol, int labelRow, int dataRow, String format)
            throws ViewEventException {
        // The date spec is a colon-separated list of DATEFIELDS names, for example
        // "FROMDATE:TODATE", and each name becomes one DATE input in the next column.
        List list = Arrays.asList(DATEFIELDS);
        List labels = Arrays.asList(LABELS);
        // A missing format means plain dates; any format other than MONTH, YEAR or DATE_TIME gets
        // the plain date mask without a picker URL.
        if (format == null) {
            format = "DATE";
        }

        StringTokenizer token = new StringTokenizer(date, ":");
        int dates = 0; // the number of date objects added
        while (token.hasMoreTokens()) {
            String name = token.nextToken();
            String defaultValue = name; // the default value names
            String labelname = name; // the label names

            // Matching is case-sensitive, so "fromdate" is rejected and the whole build fails with
            // a ViewEventException.
            if (!list.contains(name)) {
                throw new ViewEventException("Date type not valid: " + name);
            }

            Element classProperty = DocumentHelper.createElement("property");
            classProperty.addAttribute("name", name);
            classProperty.addAttribute("datatype", "DATE");
            classProperty.addAttribute("datarequired", "true");
            classProperty.addAttribute("viewgroup", "1");
            classProperty.addAttribute("viewrow", "" + dataRow);
            classProperty.addAttribute("viewcol", "" + (dataCol + dates));

            // MONTH and YEAR also change the key used for the default value, passing DATE and
            // MONTH (or YEAR) to DAOHelper.replaceString on the field name. The property name and
            // label stay as given.
            if (format.equals("MONTH")) {
                classProperty.addAttribute("viewformatmask", "yyyy-MM");
                classProperty.addAttribute("pickerurl",
                        "/FrontController/com.ec.pf.screenlet.common/filter_mth_picker");
                classProperty.addAttribute("pickerheight", "218");
                classProperty.addAttribute("pickerwidth", "201");
                classProperty.addAttribute("viewwidth", "65");
                defaultValue = DAOHelper.replaceString(defaultValue, "DATE",
                        "MONTH");
            } else if (format.equals("YEAR")) {
                classProperty.addAttribute("viewformatmask", "yyyy");
                classProperty.addAttribute("pickerurl",
                        "/FrontController/com.ec.pf.screenlet.common/filter_year_picker");
                classProperty.addAttribute("pickerheight", "218");
                classProperty.addAttribute("pickerwidth", "201");
                classProperty.addAttribute("viewwidth", "50");
                defaultValue = DAOHelper.replaceString(defaultValue, "DATE",
                        "YEAR");
            } else if (format.equals("DATE_TIME")) {
                // For DATE_TIME, the label is looked up as name + "TIME" where that is one of
                // DATEFIELDS. For example, FROMDATE gives FROMDATETIME, labelled "From Daytime";
                // DATE and FORECAST_DATE keep their own labels.
                labelname = list.contains(name + "TIME") ? name + "TIME" : name;
                classProperty.addAttribute("viewformatmask", "yyyy-MM-dd HH:mm");
                classProperty
                        .addAttribute("pickerurl",
                                "/FrontController/com.ec.pf.screenlet.common/filter_date_time_picker");
                classProperty.addAttribute("pickerheight", "310");
                classProperty.addAttribute("pickerwidth", "208");
                classProperty.addAttribute("viewwidth", "112");
            } else {
                classProperty.addAttribute("viewformatmask", "yyyy-MM-dd");
                classProperty.addAttribute("viewwidth", "81");
            }
            // labelname is always in DATEFIELDS here: it is either the validated name or, for
            // DATE_TIME, a name whose "TIME" form was just found in the list.
            classProperty.addAttribute("viewlabel",
                    (String) labels.get(list.indexOf(labelname)));

            classElement.add(classProperty);

            // Set the current date to several uses. Used in the
            // getVisibleValue method.
            defaultDate = DefaultValueHelper.getDate(defaultValue,
                    this.getViewEvent().getViewID());

            // defaultDate was just overwritten, so after the loop it holds the last date's
            // default, for example TODATE's for "FROMDATE:TODATE", and that is the date
            // getVisibleValue uses for popups.
            Element objectProperty = DocumentHelper.createElement("property");
            objectProperty.addAttribute("name", name);
            objectProperty.addAttribute("datavalue", defaultDate);

            objectElement.add(objectProperty);

            Element labelElement = DocumentHelper.createElement("label");
            labelElement.addAttribute("name", name); // Use the
                                                     // specified name
                                                     // and not the
                                                     // labelname
            labelElement.addAttribute("viewgroup", "1");
            labelElement.addAttribute("viewrow", "" + labelRow);
            labelElement.addAttribute("viewcol", "" + (labelCol + dates));

            classElement.add(labelElement);

            // The count doubles as the column offset for the next date and as the return value.
            dates++;
        }

        return dates;
    }

    // Add all popups. When objectId is set it overrides the user default
    // object. Returns the number of popups added.
    private int addPopups(Element classElement, Element objectElement, String popups,
            int labelCol, int dataCol, int labelRow, int dataRow, String date,
            boolean popupOnly, String showUserDefault, String objectId)
            throws ViewEventException {

        // no counts all popups added, while currentCol restarts at 0 after each wrap, so the
        // return value is the total even across rows.
        int no = 0; // the number of popups added
        int currentCol = 0;
        // Holds the object id of the latest popup, so after the loop NAV_OBJECT_ID gets the last
        // popup's id.
        String lastObjectId = null;

        StringTokenizer token = new StringTokenizer(popups, ":");
        while (token.hasMoreTokens()) {
            String className = token.nextToken();

            // Continue on a new row when past the break column
            if (dataCol + currentCol > GroupModel.getBreakColumn()) {
                labelCol = 1;
                dataCol = 1;
                labelRow = labelRow + 2;
                dataRow = dataRow + 2;
                currentCol = 0;
            }

            Element classProperty = DocumentHelper.createElement("property");
            classProperty.addAttribute("name", className);
            classProperty.addAttribute("datatype", "STRING");
            classProperty.addAttribute("viewwidth", "150");
            classProperty.addAttribute("datarequired", "true");
            classProperty.addAttribute("viewgroup", "1");
            classProperty.addAttribute("viewrow", "" + dataRow);
            classProperty.addAttribute("viewcol", "" + (dataCol + currentCol));
            // Runs one database query per popup class to fetch its label.
            classProperty.addAttribute("viewlabel", this.getLabel(className));

            classProperty.addAttribute("PopupURL",
                    "/FrontController/com.ec.frmw.co.screens/object_popup?CLASS_NAME="
                            + className);
            classProperty.addAttribute("PopupReturnColumn", "2");
            classProperty.addAttribute("PopupWidth", "250");
            classProperty.addAttribute("PopupHeight", "300");
            // The dependency binds the retrieve date to FROMDATE when the date spec contains it,
            // otherwise (also without a date spec) to DATE. It copies the returned OBJECT_ID into
            // both <class>_OBJECT_ID and NAV_OBJECT_ID.
            classProperty
                    .addAttribute(
                            "PopupDependency",
                            "RetrieveArg.DAYTIME=Screen.this.currentRow."
                                    + (date != null && date.indexOf("FROMDATE") >= 0
                                            ? "FROMDATE"
                                            : "DATE")
                                    + "$" + "Screen.this.currentRow."
                                    + className + "_OBJECT_ID="
                                    + "ReturnField.OBJECT_ID$"
                                    + "Screen.this.currentRow.NAV_OBJECT_ID="
                                    + "ReturnField.OBJECT_ID");

            classElement.add(classProperty);

            // If there is a default value for the user, set it
            lastObjectId = DefaultValueHelper.getDefaultClassObjectId(className,
                    this.getViewEvent().getViewID(), showUserDefault);

            // A given objectId overrides the selected user-default.
            if (objectId != null) {
                lastObjectId = objectId;
            }
            // Get the visible name of the object at the default date.
            String visibleValue = this.getVisibleValue(lastObjectId);

            // If nothing was found, fall back to the given objectId
            if ((visibleValue == null || visibleValue.equals(""))
                    && objectId != null && !objectId.equals(lastObjectId)) {
                lastObjectId = objectId;
                visibleValue = this.getVisibleValue(lastObjectId);
            }
            // The lastObjectId is set to "" if there are no data
            if (visibleValue == null) {
                visibleValue = "";
                lastObjectId = "";
            }

            Element objectProperty = DocumentHelper.createElement("property");
            objectProperty.addAttribute("name", className);
            objectProperty.addAttribute("datavalue", visibleValue);

            objectElement.add(objectProperty);

            Element labelElement = DocumentHelper.createElement("label");
            labelElement.addAttribute("name", className);
            labelElement.addAttribute("viewgroup", "1");
            labelElement.addAttribute("viewrow", "" + labelRow);
            labelElement.addAttribute("viewcol", "" + (labelCol + currentCol));

            classElement.add(labelElement);

            // Create the hidden classProperty for the class OBJECT_ID
            classProperty = DocumentHelper.createElement("property");
            classProperty.addAttribute("name", className + "_OBJECT_ID");
            classProperty.addAttribute("datatype", "STRING");

            classProperty.addAttribute("viewhidden", "true");
            classProperty.addAttribute("viewgroup", "1");

            classElement.add(classProperty);

            objectProperty = DocumentHelper.createElement("property");
            objectProperty.addAttribute("name", className + "_OBJECT_ID");
            objectProperty.addAttribute("datavalue", lastObjectId);

            objectElement.add(objectProperty);

            no++;
            currentCol++;
        }
        // Add the hidden fields NAV_OBJECT_ID. This is used to get the value
        // selected form a popup.
        if (!popupOnly) {
            // Only the buildXml path adds this; the public overloads pass popupOnly true so they
            // do not add a second NAV_OBJECT_ID.
            Element classProperty = DocumentHelper.createElement("property");
            classProperty.addAttribute("name", "NAV_OBJECT_ID");
            classProperty.addAttribute("datatype", "STRING");

            classProperty.addAttribute("viewhidden", "true");
            classProperty.addAttribute("viewgroup", "1");

            classElement.add(classProperty);

            Element objectProperty = DocumentHelper.createElement("property");
            objectProperty.addAttribute("name", "NAV_OBJECT_ID");
            objectProperty.addAttribute("datavalue", lastObjectId);

            objectElement.add(objectProperty);
        }

        return no;
    }

    // Get the label from the class
    private String getLabel(String className) {
        // Returns a readable placeholder when the class has no label or is missing, but returns
        // null if the connection or query fails, because the exception is only logged at debug
        // level.
        String label = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String sql = "select label from class where class_name = ?";

            if (log.isDebugEnabled()) {
                log.debug("sql: " + sql + "\nclassName: " + className);
            }

            conn = ConnectionFactory.getConnection();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, className);

            rs = pstmt.executeQuery();
            if (rs.next()) {
                label = rs.getString(1);
                if (label == null || label.equals("")) {
                    label = "Label not set on class " + className;
                }
            } else {
                label = "Class not found " + className;
            }
        } catch (SQLException | NamingException e) {
            if (log.isDebugEnabled()) {
                log.debug("Exception ignored: " + e.getMessage());
            }
        } finally {
            // Runs on success and failure alike, so each popup's connection is released before the
            // next query.
            ConnectionFactory.cleanUp(conn, pstmt, rs);
        }
        return label;
    }

    // Add all other fields (non-popup and non-date fields).
    private void addOtherFields(Element classElement, Element objectElement,
            String fields, int labelCol, int dataCol, int labelRow,
            int dataRow) {
        // Each name becomes a required STRING input labelled with its raw name. It takes one
        // column and wraps like the popups.
        int no = 0; // the number of OtherFields added
        int currentCol = 0;

        StringTokenizer token = new StringTokenizer(fields, ":");
        while (token.hasMoreTokens()) {
            String name = token.nextToken();

            // Continue on a new row when past the break column
            if (dataCol + currentCol > GroupModel.getBreakColumn()) {
                labelCol = 1;
                dataCol = 1;
                labelRow += 2;
                dataRow += 2;
                currentCol = 0;
            }

            Element property = DocumentHelper.createElement("property");
            property.addAttribute("name", name);
            property.addAttribute("viewgroup", "1");
            property.addAttribute("viewrow", "" + dataRow);
            property.addAttribute("viewcol", "" + (dataCol + currentCol));
            property.addAttribute("viewwidth", "120");
            property.addAttribute("viewlabel", name);
            property.addAttribute("datatype", "STRING");
            property.addAttribute("datarequired", "true");

            classElement.add(property);

            property = DocumentHelper.createElement("property");
            property.addAttribute("name", name);
            // The value comes from DefaultValueHelper, keyed by field name and view ID.
            property.addAttribute("datavalue", DefaultValueHelper.getDefaultValue(name, this.getViewEvent().getViewID()));

            objectElement.add(property);

            no++;
            currentCol++;
        }
    }

    // Add all popups. Use results in run time. Parameter popups must be one
    // combined String with ":" as separator.
    public int addPopups(XMLFormatHelper helper, String popups, int labelCol,
            int dataCol, int labelRow, int dataRow, String date, String objectId)
            throws ViewEventException {
        // Requires a document that already has /data/class and /data/object, as built by buildXml.
        // The user-default flag is null and popupOnly is true, so no NAV_OBJECT_ID is added; the
        // returned count lets callers advance their columns.
        Document doc = helper.getDocument();
        Element classElement = (Element) doc
                .selectSingleNode("/data/class");
        Element objectElement = (Element) doc
                .selectSingleNode("/data/object");

        return this.addPopups(classElement, objectElement, popups, labelCol,
                dataCol, labelRow, dataRow, date, true, null, objectId);
    }

    // Add all popups. Use results in run time. Parameter popups must be one
    // combined String with ":" as separator.
    public int addPopups(XMLFormatHelper helper, String popups, int labelCol,
            int dataCol, int labelRow, int dataRow, String date)
            throws ViewEventException {
        // Same as the overload above, but without an object id, so only the user default, if any,
        // fills each popup.
        Document doc = helper.getDocument();
        Element classElement = (Element) doc
                .selectSingleNode("/data/class");
        Element objectElement = (Element) doc
                .selectSingleNode("/data/object");

        return this.addPopups(classElement, objectElement, popups, labelCol,
                dataCol, labelRow, dataRow, date, true, null, null);
    }

    // Add all other fields (non-popup and non-date fields). Use results in
    // run time. Parameter fields must be one combined String with ":" as
    // separator.
    public void addOtherFields(XMLFormatHelper helper, String fields,
            int labelCol, int dataCol, int labelRow, int dataRow) {
        // Requires the /data/class and /data/object elements built by buildXml. Positions are
        // given by the caller, and the wrap uses the break column.
        Document doc = helper.getDocument();
        Element classElement = (Element) doc
                .selectSingleNode("/data/class");
        Element objectElement = (Element) doc
                .selectSingleNode("/data/object");

        this.addOtherFields(classElement, objectElement, fields, labelCol,
                dataCol, labelRow, dataRow);
    }

    // Get the object name for objectId at the default date (or sysdate when
    // no default date is set).
    private String getVisibleValue(String objectId) throws ViewEventException {
        // An empty or null id gives an empty name without a database call, and addPopups keeps
        // that id as is.
        if (objectId == null || objectId.length() == 0) {
            return "";
        }

        // Without a date default the name is taken at sysdate. Otherwise defaultDate is bound as
        // the second parameter and parsed with the mask shown, so it must be a date and time
        // separated by a literal T.
        String dateArgName = "sysdate";
        String dateArgValue = null;
        if (defaultDate != null) {
            dateArgName = "to_date(? ,'YYYY-MM-DD\"T\"HH24:MI:SS')";
            dateArgValue = defaultDate;
        }
        String sql = "select ecdp_objects.GetObjName(?, " + dateArgName
                + ") from dual";

        String objectName = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            conn = ConnectionFactory.getConnection();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, objectId);
            // The second parameter exists only when the to_date placeholder was used, so it is
            // bound only then.
            if (dateArgValue != null) {
                pstmt.setString(2, dateArgValue);
            }

            rs = pstmt.executeQuery();
            // No row leaves objectName null, which addPopups turns into empty value and id.
            if (rs.next()) {
                objectName = rs.getString(1);
            }

        } catch (NamingException | SQLException e) {
            // The exception message includes the SQL text that failed.
            throw new ViewEventException("Sql failed: " + sql);
        } finally {
            ConnectionFactory.cleanUp(conn, pstmt, rs);
        }
        return objectName;
    }
}
