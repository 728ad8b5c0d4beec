/*
 * Wraps one XML element of a row as a data-model cell and reads and writes all of its settings as
 * attributes on that element. Attribute reads fall back from the cell's own element to the
 * matching cell of the row's meta row, and then to the attribute's default. Values are stored as
 * strings in the datavalue attribute. They are converted on demand to Boolean, BigDecimal,
 * BigInteger, Date or String according to datatype and viewtype, and the converted value is
 * cached. Setting a value writes the string back only when it differs from the current one, then
 * marks both the cell and its row as modified. Label elements are normalised at construction so
 * they behave as string cells filled from their sibling property.
 */
package com.ec.eccore.datamodel;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * This class maps a cell element to a cell data.
 */
public class EcDaoDataModelCell implements EcDataModelCell {

    private static final long serialVersionUID = -3695872697050052025L;
    /**
     * The logger is registered under the interface's name, so log settings for EcDataModelCell
     * apply to this class.
     */
    private static final Logger log = Logger.getLogger(EcDataModelCell.class);
    /**
     * Row whose element contains this cell's element; it also supplies the meta row used for
     * attribute fallback and gets its status changed by setDataValue.
     */
    private EcDaoDataModelRow parentRow = null;
    /**
     * Column name used as the lookup key; for label cells it is derived and differs from the
     * element's name attribute.
     */
    private String colName = null;
    /**
     * Backing XML element; every attribute read and write goes to it, so the XML document holds
     * the cell's state.
     */
    private Element element = null;
    /**
     * Created lazily by getEcDateFormat and reused for parsing stored date strings.
     */
    private SimpleDateFormat ecDateformat = null;
    /**
     * Buffer for the data. The data values are held as String in the value-attribute. Additionally the data is stored as
     * underlying dataType.
     */
    protected Object dataValue = null;
    /**
     * Lazy caches filled on first read; setViewEditable resets vieweditable.
     */
    private Boolean vieweditable = null;
    private Boolean viewhidden = null;
    private String viewFormatMask = null;

    /**
     * Creates a new instance of a cell element.
     *
     * @param parentRow
     * @param colName
     */
    public EcDaoDataModelCell(final EcDataModelRow parentRow, final String colName) {
        // The cast requires the DAO row implementation; the element is then found by name among
        // the row's property children.
        this.parentRow = (EcDaoDataModelRow) parentRow;
        this.colName = colName;
        this.element = this.findCellElement(parentRow, colName);
        // Fails fast when no property with this name exists, so every constructed cell has a
        // backing element.
        if ((this.colName == null) || (this.element == null)) {
            throw new RuntimeException("EcDataModelCell can't find matching element in XML document for row [" + parentRow
                    + "] and column [" + colName + "]");
        }
    }

    /**
     * Creates a new instance of a cell element.
     *
     * @param parentRow
     * @param cellElement
     */
    public EcDaoDataModelCell(final EcDataModelRow parentRow, final Element cellElement) {
        // Attributes copied from a label's connected property; viewlabel is renamed to datavalue
        // when it is copied.
        ECAttr[] attrs = {ECAttr.viewlabel, ECAttr.viewlabeluom, ECAttr.viewhidden};
        this.parentRow = (EcDaoDataModelRow) parentRow;
        // Label elements get a synthetic column name: for example, name "Start date:" becomes
        // "LABEL__Start_date_" because spaces and colons are replaced with underscores.
        if ("label".equals(cellElement.getName())) {
            // If the cell is a label,
            String cellName = cellElement.attributeValue(ECAttr.name.toString());
            // define the name
            this.colName = ("LABEL__" + cellName).replaceAll("[ :]", "_");
            // and define the detail for a label
            cellElement.addAttribute(ECAttr.datatype.toString(), "STRING");
            // Labels are forced to STRING data and the label view type, which makes getReadOnly
            // return true and getDataValue return the text unconverted.
            cellElement.addAttribute(ECAttr.viewtype.toString(), "label");
            // Defaults are written only when absent, and the connected property may still
            // overwrite them below.
            if (cellElement.attribute(ECAttr.viewhidden.toString()) == null) {
                cellElement.addAttribute(ECAttr.viewhidden.toString(), "false");
            }
            if (cellElement.attribute(ECAttr.datavalue.toString()) == null) {
                cellElement.addAttribute(ECAttr.datavalue.toString(), cellName);
            }

            // and define the detail from the connected property
            Element connectedElement = (Element) cellElement.selectSingleNode("../property[@name='" + cellName + "']");
            // The connected property is a sibling property element with the same name, because the
            // XPath is relative to the label's parent.
            if (connectedElement != null) {
                for (ECAttr attr : attrs) {
                    Attribute attribute = connectedElement.attribute(attr.toString());
                    if (attribute != null) {
                        // Example: a property with viewlabel "Pressure" sets the label's datavalue
                        // to "Pressure", replacing the name default; viewlabeluom and viewhidden
                        // keep their own names.
                        String attrName = attr.equals(ECAttr.viewlabel) ? ECAttr.datavalue.toString() : attr.toString();
                        cellElement.addAttribute(attrName, attribute.getValue());
                    }
                }
            }
        } else {
            // Ordinary cells take the name attribute as it is; a missing attribute gives null, and
            // the check below then throws.
            this.colName = cellElement.attributeValue(ECAttr.name.toString());
        }
        this.element = cellElement;
        if ((this.colName == null) || (this.element == null)) {
            throw new RuntimeException("EcDataModelCell can't find matching element in XML document for row [" + parentRow
                    + "] and column [" + colName + "]");
        }
    }

    /**
     * Scans only the direct property children of the row element and returns the first whose name
     * attribute matches exactly, or null when none does.
     */
    private Element findCellElement(final EcDataModelRow parentRow, final String colName) {
        List<Element> cellList = ((EcDaoDataModelRow) parentRow).getElement().elements("property");

        for (Element e : cellList) {
            Attribute nameAttr = e.attribute(ECAttr.name.toString());
            if (nameAttr != null) {
                if (colName.equals(nameAttr.getText())) {
                    return e;
                }
            }
        }
        return null;
    }

    public Element getElement() {
        return this.element;
    }

    @Override
    public EcDataModelRow getParentRow() {
        return this.parentRow;
    }

    @Override
    public boolean isMetaCell() {
        // A cell is meta exactly when its row is the meta row; meta cells end the attribute
        // fallback chain.
        return this.parentRow.isMetaRow();
    }

    protected EcDataModelCell getMetaCell() {
        if (isMetaCell()) {
            return this;
        }

        // The meta cell is looked up by column name in the row's meta row; a missing one raises an
        // error instead of falling back to a default.
        EcDataModelCell metaCell = this.parentRow.getMetaRow().getCell(this.colName);
        if (metaCell == null) {
            throw new IllegalStateException("EcDataModelCell with name [" + getName() + "] is missing meta cell.");
        }
        return metaCell;
    }

    /**
     * Read the value of cell from buffer. If the value is not found use the value of the meta cell.
     *
     * @param attr {@link ECAttr} Attribute
     * @return Value of the attribute or the attribute's default value (if attribute not exists)
     */
    @Override
    public String getAttrValue(final ECAttr attr) {
        // Lookup order: this element's attribute, then the meta cell's, then the attribute's
        // default. An empty string present on the element counts as a value and stops the
        // fallback.
        String value = getElement().attributeValue(attr.toString());
        if ((value == null) && (!isMetaCell())) {
            return getMetaCell().getAttrValue(attr);
        } else if (value == null) {
            value = attr.getDefaultValue();
        }
        return value;
    }

    /**
     * Write the value of cell to buffer.
     *
     * @param attr {@link ECAttr} Attribute
     * @param value Value of the attribute
     */
    public void setAttrValue(final ECAttr attr, final String value) {
        // addAttribute replaces an existing attribute of the same name. The cached dataValue and
        // the view caches are not refreshed by this write.
        getElement().addAttribute(attr.toString(), value);
        if (log.isDebugEnabled()) {
            log.debug("Buffer cell [" + this.colName + "] <--  " + attr + "=[" + value + "] UPDATED.");
        }
    }

    protected boolean attrExists(final ECAttr attr) {
        return getElement().attribute(attr.toString()) != null;
    }

    protected SimpleDateFormat getEcDateFormat() {
        if (ecDateformat == null) {
            // The pattern matches the stored datavalue format and carries no time zone, so parsing
            // uses the JVM default zone.
            ecDateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        }
        return ecDateformat;
    }

    @Override
    public String getDataValueString() {
        return getAttrValue(ECAttr.datavalue);
    }

    @Override
    public Object getDataValue() {
        // Conversion runs once and is then cached. A null result is not remembered, so cells with
        // empty or unparseable values are converted again on every call.
        if (dataValue == null) {
            String stringValue = getAttrValue(ECAttr.datavalue);
            String dataType = getDataType();
            String viewType = getViewType();
            Object value;
            try {
                // A checkbox view takes precedence over the datatype. Only exactly "Y" gives true,
                // so "N", "y", empty or null all give false.
                if ("BOOLEAN".equalsIgnoreCase(dataType) || "checkbox".equals(viewType)) {
                    value = "Y".equals(stringValue);
                } else if ("STRING".equalsIgnoreCase(dataType)) {
                    // Password views never return the stored text as the value; they return an
                    // empty string.
                    value = ("password".equals(viewType)) ? "" : stringValue;
                } else if ((stringValue != null) && (!"".equals(stringValue))) {
                    // For non-string types, empty or missing text yields null. NUMBER and FLOAT
                    // both become BigDecimal ("12.50" keeps scale 2), INTEGER becomes BigInteger
                    // and unknown types stay String; datatype matching here ignores case.
                    if ("DATE".equalsIgnoreCase(dataType)) {
                        value = getEcDateFormat().parse(stringValue);
                    } else if ("NUMBER".equalsIgnoreCase(dataType)) {
                        value = new BigDecimal(stringValue);
                    } else if ("FLOAT".equalsIgnoreCase(dataType)) {
                        value = new BigDecimal(stringValue);
                    } else if ("INTEGER".equalsIgnoreCase(dataType)) {
                        value = new BigInteger(stringValue);
                    } else {
                        value = stringValue;
                    }
                } else {
                    value = null;
                }
            } catch (ParseException | NumberFormatException ex) {
                // Parse failures are logged and treated as an empty value rather than thrown to
                // the caller.
                log.error("Can't convert dataValue [" + stringValue + "] to native data type: " + ex.getMessage());
                value = null;
            }
            dataValue = value;
        }
        return dataValue;
    }

    /**
     * Used by setDataValue to decide whether a new value is a real change; it starts from plain
     * equality and then relaxes it for numbers and dates.
     */
    protected boolean equals(final Object first, final Object second) {
        boolean equals = (first == second) || ((first != null) && first.equals(second));
        // Example: 1.0 and 1.00 differ under equals, but compareTo gives 0, so they count as equal
        // here.
        if ((first instanceof BigDecimal) && (second instanceof BigDecimal)) {
            // Value with different scale are not equals in BigDecimal.equals().
            equals = ((BigDecimal) first).compareTo((BigDecimal) second) == 0;
        } else if ((first instanceof Date) && (second instanceof Date)) {
            // Date with different time are not equals in Date.equals()
            int pos = getViewFormatMask().indexOf("HH");
            // When the view mask has no HH, only year, month and day are compared in the default
            // calendar, so two times on the same day are equal. With HH in the mask, the plain
            // Date.equals result stands.
            if (pos == -1) {
                //Time is not important then compare only date part.
                Calendar newVal = Calendar.getInstance();
                newVal.setTime((Date) first);
                Calendar oldVal = Calendar.getInstance();
                oldVal.setTime((Date) second);
                equals = (newVal.get(Calendar.YEAR) == oldVal.get(Calendar.YEAR))
                        && (newVal.get(Calendar.MONTH) == oldVal.get(Calendar.MONTH))
                        && (newVal.get(Calendar.DAY_OF_MONTH) == oldVal.get(Calendar.DAY_OF_MONTH));
            }
        }
        return equals;
    }

    @Override
    public void setDataValue(final Object value) {
        //save value if necessary
        if (dataValue == null) {
            // Loads the converted current value so the comparison below sees the same types a
            // caller would get back.
            dataValue = getDataValue();
        }
        //compare value
        if (equals(value, dataValue)) {
            // Unchanged values return before any attribute write, so the status flags stay
            // untouched.
            return;
        }
        log.debug("Datavalue changed:" + value + "," + dataValue + " for " + this);
        String strValue = null;
        // Conversion to the stored string: null clears the value to "", BigDecimal uses plain
        // notation (1E+3 becomes "1000"), Boolean becomes "Y" or "N", Date goes through
        // processSetDateValue, and anything else uses toString.
        if (value == null) {
            strValue = "";
        } else if (value instanceof BigDecimal) {
            strValue = ((BigDecimal) value).toPlainString();
        } else if (value instanceof Double) {
            strValue = Double.toString((Double) value);
        } else if (value instanceof Float) {
            strValue = Float.toString((Float) value);
        } else if (value instanceof Integer) {
            strValue = Integer.toString((Integer) value);
        } else if (value instanceof Boolean) {
            strValue = ((Boolean) value) ? "Y" : "N";
        } else if (value instanceof Date) {
            strValue = processSetDateValue((Date) value);
        } else {
            strValue = value.toString();
        }
        // The cache takes the caller's object as given, so a later getDataValue returns it without
        // reparsing the string written next.
        dataValue = value;
        setAttrValue(ECAttr.datavalue, strValue);
        //Compare status and change if necessary
        String status = getStatus();
        // Only an "unchanged" cell moves to "modify", and any other status is kept; the row's
        // status is handled the same way right after.
        if ("unchanged".equals(status)) {
            this.setStatus("modify");
        }
        //Compare status at row-level and change if necessary.
        status = this.parentRow.getAttrValue(ECAttr.status);
        if ("unchanged".equals(status)) {
            this.parentRow.setAttrValue(ECAttr.status, "modify");
        }
    }

    @Override
    public String getPopupWidth() {
        // Popup size comes straight from the meta cell and ignores any value on this cell's own
        // element.
        return getMetaCell().getAttrValue(ECAttr.PopupWidth);
    }

    @Override
    public String getPopupHeight() {
        return getMetaCell().getAttrValue(ECAttr.PopupHeight);
    }

    @Override
    public boolean isTimePicker() {
        String formatMask = getViewFormatMask();
        // Only a mask of exactly HH:mm, in any letter case, counts as a time picker;
        // processSetDateValue uses the wider test of an HH: prefix.
        if (formatMask.equalsIgnoreCase("HH:mm")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isNumericDatatype() {

        String dt = getDataType();
        // Only exact uppercase names match, and DOUBLE is accepted here as numeric.
        return "NUMBER".equals(dt) || "FLOAT".equals(dt) || "DOUBLE".equals(dt) || "INTEGER".equals(dt);
    }

    @Override
    public int getTextAreaRows() {
        String rows = getAttrValue(ECAttr.viewtextarearows);
        // The attribute text is parsed as an int; a non-numeric value throws NumberFormatException
        // to the caller.
        return Integer.parseInt(rows);
    }

    @Override
    public int getTextAreaCols() {
        String cols = getAttrValue(ECAttr.viewtextareacols);
        return Integer.parseInt(cols);
    }

    @Override
    public String getPopupIsInsertable() {
        return getAttrValue(ECAttr.PopupIsInsertable);
    }

    @Override
    public String getPopupURL() {
        return getAttrValue(ECAttr.PopupURL);
    }

    @Override
    public String getPopupLayout() {
        return getAttrValue(ECAttr.PopupLayout);
    }

    @Override
    public String getPopupQueryURL() {
        return getAttrValue(ECAttr.PopupQueryURL);
    }

    @Override
    public String getPopupWhereColumn() {
        return getAttrValue(ECAttr.PopupWhereColumn);
    }

    @Override
    public String getPopupWhereValue() {
        return getAttrValue(ECAttr.PopupWhereValue);
    }

    @Override
    public String getPopupWhereOperator() {
        return getAttrValue(ECAttr.PopupWhereOperator);
    }

    @Override
    public String getPopupStatic() {
        return getAttrValue(ECAttr.PopupStatic);
    }

    @Override
    public String getPopupReturnColumn() {
        return getAttrValue(ECAttr.PopupReturnColumn);
    }

    @Override
    public String getPopupDependency() {
        return getAttrValue(ECAttr.PopupDependency);
    }

    @Override
    public String getPopupCache() {
        return getAttrValue(ECAttr.PopupCache);
    }

    /**
     * For time-only masks (starting with HH:), the date part comes from the cell's current value,
     * because the picker supplies only the time.
     */
    protected String processSetDateValue(Date value) {
        //for timepicker, only time should be stored
        String datePattern = getViewFormatMask();
        String returnValue = "";
        Date dateValue = value;
        if (datePattern.startsWith("HH:")) {
            //get original value
            Date originalDate = (Date) getDataValue();
            // Without a current value, a fixed fallback date supplies the date part.
            originalDate = originalDate == null ? new Date(70, 0, 1) : originalDate;
            // A null time keeps the original date set to midnight; this sets the fields in place
            // on the Date object held as the current value.
            if (value == null) {
                //Time is set to empty by user -->
                dateValue = originalDate;
                dateValue.setHours(0);
                dateValue.setMinutes(0);
                dateValue.setSeconds(0);
            } else {
                //Date-part of value is invalid, should be replaced by original date
                Calendar cal = Calendar.getInstance();
                cal.setTime(value);
                // Example: a picked time of 14:30 keeps its hours and minutes, while year, month
                // and day are taken from the original, because Calendar.set replaces only those
                // three fields.
                cal.set(originalDate.getYear() + 1900, originalDate.getMonth(), originalDate.getDate());
                dateValue = cal.getTime();
            }
        }
        if (dateValue != null) {
            // Always the same stored pattern as getEcDateFormat, independent of the view mask.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            returnValue = format.format(dateValue);
        }
        return returnValue;
    }

    @Override
    public Object getYearDataValue() {
        Object value = getDataValue();
        if (value == null) {
            return null;
        }
        // Formats the cached value with the view mask (a mask of yyyy gives just the year); the
        // cast requires the cell to hold a Date.
        SimpleDateFormat ecDateformat = new SimpleDateFormat(getViewFormatMask());
        return ecDateformat.format((Date) value);
    }

    @Override
    public void setYearDataValue(Object value) {
        SimpleDateFormat ecDateformat = new SimpleDateFormat(getViewFormatMask());
        try {
            // Parses with the view mask and passes the Date through setDataValue, so change
            // detection and status updates apply; a parse failure is logged and leaves the value
            // unchanged.
            setDataValue(value == null ? null : ecDateformat.parse(value.toString()));
        } catch (ParseException e) {
            log.info("Parse Exception in setYearDataValue : " + e.getMessage());
        }
    }

    @Override
    public String getLinkUrl() {
        return getAttrValue(ECAttr.linkUrl);
    }

    @Override
    public String getLinkTarget() {
        return getAttrValue(ECAttr.linkTarget);
    }

    @Override
    public void setLinkUrl(final String url) {
        setAttrValue(ECAttr.linkUrl, url);
    }

    @Override
    public void setLinkTarget(final String target) {
        setAttrValue(ECAttr.linkTarget, target);
    }

    @Override
    public String getName() {
        return this.colName;
    }

    @Override
    public void setName(final String value) {
        // Renames both the in-memory key and the element's name attribute, keeping findCellElement
        // lookups consistent.
        colName = value;
        setAttrValue(ECAttr.name, value);
    }

    @Override
    public String getDataType() {
        return getAttrValue(ECAttr.datatype);
    }

    @Override
    public String getViewType() {
        return getAttrValue(ECAttr.viewtype);
    }

    @Override
    public String getViewEditable() {
        if (vieweditable == null) {
            // Normalised to "true" only when the resolved attribute is exactly "true"; any other
            // value reads as "false".
            vieweditable = "true".equals(this.getAttrValue(ECAttr.vieweditable));
        }
        return vieweditable.toString();
    }

    @Override
    public void setViewEditable(final String viewEditable) {
        // The cache is reset after the write so the next getViewEditable re-reads the attribute.
        this.setAttrValue(ECAttr.vieweditable, viewEditable);
        // Clear cache.
        this.vieweditable = null;
    }

    @Override
    public void setDataType(final String value) {
        setAttrValue(ECAttr.datatype, value);
    }

    @Override
    public String getDataDaytime() {
        return getAttrValue(ECAttr.datadaytime);
    }

    @Override
    public void setDataDaytime(String value) {
        setAttrValue(ECAttr.datadaytime, value);
    }

    @Override
    public String getStatus() {
        return getAttrValue(ECAttr.status);
    }

    @Override
    public void setStatus(final String value) {
        setAttrValue(ECAttr.status, value);
    }

    @Override
    public String getViewFormatMask() {
        if (viewFormatMask == null) {
            viewFormatMask = this.getAttrValue(ECAttr.viewformatmask);
            // DATE cells without a mask get a date-and-time mask, which also makes the date
            // comparison in equals include the time.
            if (((viewFormatMask == null) || ("".equals(viewFormatMask))) && ("DATE".equals(this.getDataType()))) {
                viewFormatMask = "yyyy-MM-dd HH:mm";
            }
        }
        return viewFormatMask;
    }

    @Override
    public void setViewFormatMask(String value) {
        setAttrValue(ECAttr.viewformatmask, value);
    }

    @Override
    public String getVieweditable() {
        // Raw attribute value, unlike getViewEditable, which normalises and caches it.
        return getAttrValue(ECAttr.vieweditable);
    }

    @Override
    public String getViewWidth() {
        return getAttrValue(ECAttr.viewwidth);
    }

    @Override
    public void setViewWidth(final String value) {
        setAttrValue(ECAttr.viewwidth, value);
    }

    @Override
    public String getViewAlign() {
        return getAttrValue(ECAttr.viewalign);
    }

    @Override
    public String getViewAutoSave() {
        return getAttrValue(ECAttr.viewautosave);
    }

    @Override
    public String getViewGroup() {
        return getAttrValue(ECAttr.viewgroup);
    }

    @Override
    public String getViewRow() {
        return getAttrValue(ECAttr.viewrow);
    }

    @Override
    public String getViewCol() {
        return getAttrValue(ECAttr.viewcol);
    }

    @Override
    public boolean isViewColSumFunc() {
        return "true".equals(getAttrValue(ECAttr.viewcolsumfunc));
    }

    @Override
    public void setViewAlign(final String value) {
        setAttrValue(ECAttr.viewalign, value);
    }

    @Override
    public boolean getViewHidden() {
        if (this.viewhidden == null) {
            // Cached after the first read; only exactly "true" hides the cell.
            this.viewhidden = "true".equals(this.getAttrValue(ECAttr.viewhidden));
        }
        return this.viewhidden;
    }

    @Override
    public Boolean getReadOnly() {
        String viewType = getViewType();
        // Label cells are always read-only; other cells are read-only only when vieweditable
        // resolves to exactly "false".
        if ("label".equalsIgnoreCase(viewType)) {
            return true;
        }
        String viewEditable = this.getVieweditable();
        return "false".equals(viewEditable);
    }

    @Override
    public Boolean getDisabled() {
        // Unlike getReadOnly, the label view type does not count here.
        String viewEditable = this.getVieweditable();
        return "false".equals(viewEditable);
    }

    @Override
    public String getViewLabelHead() {
        return getAttrValue(ECAttr.viewlabelhead);
    }

    @Override
    public String getViewlabel() {
        return getAttrValue(ECAttr.viewlabel);
    }

    @Override
    public void setViewlabel(final String value) {
        setAttrValue(ECAttr.viewlabel, value);
    }

    @Override
    public String getViewLabelUom() {
        return getAttrValue(ECAttr.viewlabeluom);
    }

    @Override
    public Boolean getDataRequired() {
        // A read-only cell is never reported as required, even when datarequired is "true".
        return "true".equalsIgnoreCase(getAttrValue(ECAttr.datarequired)) && !getReadOnly();
    }

    @Override
    public void setDataRequired(boolean required) {
        setAttrValue(ECAttr.datarequired, required ? "true" : "false");
    }

    @Override
    public String getText() {
        // Returns the element's text content, which is separate from the datavalue attribute.
        return getElement().getText();
    }

    @Override
    public String getDataRevText() {
        return getAttrValue(ECAttr.datarevtext);
    }

    @Override
    public void setDataRevText(final String value) {
        setAttrValue(ECAttr.datarevtext, value);
    }

    @Override
    public String getDataLastUpdatedDate() {
        return getAttrValue(ECAttr.datalastupdateddate);
    }

    @Override
    public String getDataCreatedBy() {
        return getAttrValue(ECAttr.datacreatedby);
    }

    @Override
    public String getDataCreatedDate() {
        return getAttrValue(ECAttr.datacreateddate);
    }

    @Override
    public String getDataLastUpdatedBy() {
        return getAttrValue(ECAttr.datalastupdatedby);
    }

    @Override
    public String getDataRecordStatus() {
        return getAttrValue(ECAttr.datarecordstatus);
    }

    @Override
    public String getDataRevNo() {
        return getAttrValue(ECAttr.datarevno);
    }

    @Override
    public String getDataRevEvent() {
        return getAttrValue(ECAttr.datarevevent);
    }

    @Override
    public String getDataAppState() {
        return getAttrValue(ECAttr.dataappstate);
    }

    @Override
    public String getDataAppDate() {
        return getAttrValue(ECAttr.dataappdate);
    }

    @Override
    public String getDataAppBy() {
        return getAttrValue(ECAttr.dataappby);
    }

    @Override
    public String getImage(final String type) {
        String images = getAttrValue(ECAttr.image);
        if ((images != null) && !images.isEmpty()) {
            // The images attribute holds type=value entries, and the capture runs to the next $ or
            // the end. Example: "view=a.png$edit=b.png" with type "edit" gives "b.png".
            String pattern = type + "=([^$]*)";
            Matcher matcher = Pattern.compile(pattern).matcher(images);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals: parent row and element.
        int hash = 5;
        hash = 29 * hash + Objects.hashCode(this.parentRow);
        hash = 29 * hash + Objects.hashCode(this.element);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EcDaoDataModelCell other = (EcDaoDataModelCell) obj;
        // Parent rows must be the same instance, while elements are compared with their own
        // equals.
        if (this.parentRow != other.parentRow) {
            return false;
        }
        if (!Objects.equals(this.element, other.element)) {
            return false;
        }
        return true;
    }
}
