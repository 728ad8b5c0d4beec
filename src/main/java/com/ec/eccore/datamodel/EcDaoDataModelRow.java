/*
 * Wraps one dom4j element of the data model as a row of named cells. An element named "class" in
 * any case is a meta row, which defines the cells and attribute values for rows of that class.
 * Other rows resolve missing attributes and cell names through the meta row found by their class
 * name, then through the attribute default. Cell collections are built lazily, on first access,
 * from the element's property and label children; for data rows this also copies in cells the meta
 * row has but the row lacks, changing the wrapped element. Group rows start empty and are filled
 * through the live collections.
 */
package com.ec.eccore.datamodel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.util.NodeComparator;

public class EcDaoDataModelRow implements EcDataModelRow {
    private static final long serialVersionUID = -4747388637434156964L;
    private static final Logger log = Logger.getLogger(EcDataModelRow.class);
    /**
     * A single comparator instance is shared by all rows to order property and label children
     * before cells are built.
     */
    private static final Comparator propertyComparator = new PropertyComparator();
    private Element element = null;
    private EcDataModel dataModel = null;

    /**
     * Set once in the constructor from the element name and not changed afterwards.
     */
    private boolean metaRow = false;
    /**
     * Set by the group code after construction; it must be set before the first cell access,
     * because populateInternalDatastructures decides from it which lists to create.
     */
    private boolean groupRow = false;

    /**
     * Lazy caches filled once by populateInternalDatastructures; a non-null cellMap marks them as
     * built. cellNames and cellVisibleNames are created only for meta and group rows.
     */
    private Map<String, EcDataModelCell> cellMap;
    private List<EcDataModelCell> cellList;
    private List<String> cellNames;
    private List<String> cellVisibleNames;

    public EcDaoDataModelRow() {
    }

    public EcDaoDataModelRow(EcDataModel dataModel, Element row) {
        this.dataModel = dataModel;
        this.metaRow = "class".equalsIgnoreCase(row.getName());
        this.element = row;

        if (this.element == null) {
            throw new RuntimeException("EcDataModelRow can't be null");
        }
    }

    private void populateInternalDatastructures() {
        // Runs only once, so children added to or removed from the element later are not picked
        // up.
        if (cellMap == null) {
            if (this.getElement() != null) {
                List<Element> propList = this.getElement().selectNodes("property|label");

                // We reorder these, must be here (after the selectNodes)
                propList.sort(propertyComparator);

                String colName;
                // Data rows get no name lists of their own, because getCellNames and
                // getVisibleCellNames delegate to the meta row.
                if (isMetaRow() || isGroupRow()) {
                    cellNames = new ArrayList<String>(propList.size());
                    cellVisibleNames = new ArrayList<String>(propList.size());
                }

                cellList = new ArrayList(propList.size());
                cellMap = new LinkedHashMap<String, EcDataModelCell>(propList.size());

                for (Element el : propList) {
                    // Each cell is bound to this row through getCellInstance, and the
                    // LinkedHashMap keeps insertion order so cellMap matches cellList.
                    EcDataModelCell cell = getCellInstance(el);
                    colName = cell.getName();

                    cellMap.put(colName, cell);
                    cellList.add(cell);

                    // Only meta rows fill the name lists here; group rows keep empty lists until
                    // the group code adds names directly.
                    if (isMetaRow()) {
                        cellNames.add(colName);
                        if (!cell.getViewHidden()) {
                            cellVisibleNames.add(colName);
                        }
                    }
                }
            }

            // If we're not the meta row still, then fetch the meta cell and all of
            // it's default values when we don't else have this cell.
            if (!isMetaRow() && !isGroupRow()) {
                for (EcDataModelCell metaCell : getMetaRow().getCells()) {
                    if (!cellMap.containsKey(metaCell.getName())) {
                        // The meta-cell has got a new cell which we don't have.
                        Element newCellElement = ((EcDaoDataModelCell) metaCell).getElement().createCopy();
                        this.getElement().add(newCellElement);

                        // We copy it, and add it to the this object.
                        EcDataModelCell newCloneCell = getCellInstance(newCellElement);
                        cellMap.put(newCloneCell.getName(), newCloneCell);
                        cellList.add(newCloneCell);
                    }
                }
            }
        }
    }

    @Override
    public EcDataModelCell getCellInstance(Element el) {
        // Each call creates a new cell object around the given element; existing cells are neither
        // looked up nor reused.
        return new EcDaoDataModelCell(this, el);
    }

    public Element getElement() {
        return element;
    }

    public EcDataModelRow getMetaRow() {
        // A meta row answers for itself, which keeps the class-name lookup below from being needed
        // for it.
        if (this.isMetaRow()) {
            return this;
        }
        // The meta row is looked up by this row's class name, which falls back to the attribute's
        // default value.
        return getDataModel().getMetaRow(getEcClassName());
    }

    @Override
    public boolean isMetaRow() {
        return this.metaRow;
    }

    @Override
    public boolean isGroupRow() {
        return this.groupRow;
    }

    
    @Override
    public void setGroupRow(boolean isGroupRow) {
        this.groupRow = isGroupRow;
    }

    
    @Override
    public List<String> getCellNames() {
        // Meta and group rows return their own live lists. A data row returns its meta row's list,
        // so all data rows of one class share one name list and one index order.
        if (this.isMetaRow() || this.isGroupRow()) {
            populateInternalDatastructures();
            return cellNames;
        }
        return getMetaRow().getCellNames();
    }

    @Override
    public List<String> getVisibleCellNames() {
        if (this.isMetaRow() || this.isGroupRow()) {
            populateInternalDatastructures();
            return cellVisibleNames;
        }
        return getMetaRow().getVisibleCellNames();
    }

    @Override
    public Map<String, EcDataModelCell> getCellMap() {
        // Returns the live map, which the group code modifies directly to build group rows.
        populateInternalDatastructures();
        return cellMap;
    }

    @Override
    public List<EcDataModelCell> getCells() {
        populateInternalDatastructures();
        return cellList;
    }

    @Override
    public EcDataModelCell getCell(String cellName) {
        return this.getCellMap().get(cellName);
    }

    @Override
    public int getCellSize() {
        return this.getCells().size();
    }

    /**
     * 
     * @return attribute value. A meta row returns NULL if it doesn't exist;
     * any other row falls back to the value of attr from the meta row and
     * then to the default value.
     */
    public String getAttrValue(ECAttr attr) {
        // Attributes are read by the enum constant's string form, directly from this row's
        // element.
        String value = getElement().attributeValue(attr.toString());
        // The class name is not taken from the meta row, since the meta row is found by it. A
        // meta row returns null for a missing attribute and never uses the default value.
        if (value == null && !isMetaRow()) {
            if (attr != ECAttr.name) {
                value = ((EcDaoDataModelRow) getMetaRow()).getAttrValue(attr);
            }
            // Example: a data row without viewalign reads its meta row's viewalign; if the meta
            // row lacks it too, viewalign's default is used.
            if (value == null) {
                value = attr.getDefaultValue();
            }
        }
        return value;
    }

    public void setAttrValue(ECAttr attr, String val) {
        // dom4j's addAttribute replaces an existing attribute of the same name on this row's own
        // element.
        getElement().addAttribute(attr.toString(), val);
        if (log.isDebugEnabled()) log.debug("ECRow: " + attr + "=[" + val + "] UPDATED.");
    }

    public String getLabelAttr(String labelName, ECAttr attr) {
        // Match the label by name without building an XPath expression from the input
        Element e = null;
        // Only direct label children are scanned, and the first one whose name matches wins.
        for (Object node : this.getElement().elements("label")) {
            Element label = (Element) node;
            String name = label.attributeValue("name");
            if (name != null && name.equals(labelName)) {
                e = label;
                break;
            }
        }
        // A matching label without the attribute yields null, while a missing label yields the
        // attribute's default.
        if (e != null) {
            return e.attributeValue(attr.toString());
        }

        return attr.getDefaultValue();
    }

    // -----------------------------------------------------------
    // getter/setters
    // ------------------------------------
    @Override
    public EcDataModel getDataModel() {
        return dataModel;
    }

    @Override
    public int getCellIndexByName(String name) {
        if (!this.isMetaRow()) {
            this.getMetaRow().getCellIndexByName(name);
        }
        // Returns -1 when the name is absent; for a data row the list searched is the meta row's.
        return this.getCellNames().indexOf(name);
    }

    @Override
    public String getNameByCellIndex(int colIndex) {
        if (!this.isMetaRow()) {
            this.getMetaRow().getNameByCellIndex(colIndex);
        }
        // An index outside the name list throws IndexOutOfBoundsException.
        return this.getCellNames().get(colIndex);
    }

    @Override
    public String getObjectId() {
        Element e = getElement().element("id");
        // The object id is the text of the direct id child element, or null when there is none.
        return (e != null) ? e.getText() : null;
    }

    @Override
    public String getEcClassName() {
        return this.getAttrValue(ECAttr.name);
    }

    @Override
    public String getDataRecordId() {
        return this.getAttrValue(ECAttr.datarecordid);
    }

    @Override
    public String getDataLastUpdatedDate() {
        return this.getAttrValue(ECAttr.datalastupdateddate);
    }

    @Override
    public void setDataLastUpdatedDate(String dataLastUpdatedDate) {
        this.setAttrValue(ECAttr.datalastupdateddate, dataLastUpdatedDate);
    }

    @Override
    public String getDataCreatedBy() {
        return this.getAttrValue(ECAttr.datacreatedby);
    }

    @Override
    public String getDataCreatedDate() {
        return this.getAttrValue(ECAttr.datacreateddate);
    }

    @Override
    public String getDataLastUpdatedBy() {
        return this.getAttrValue(ECAttr.datalastupdatedby);
    }

    @Override
    public String getDataRecordStatus() {
        return this.getAttrValue(ECAttr.datarecordstatus);
    }

    @Override
    public String getDataRevNo() {
        return this.getAttrValue(ECAttr.datarevno);
    }

    @Override
    public String getDataRevText() {
        return this.getAttrValue(ECAttr.datarevtext);
    }

    @Override
    public String getDataRevEvent() {
        return this.getAttrValue(ECAttr.datarevevent);
    }

    @Override
    public void setDataRevText(String revText) {
        this.setAttrValue(ECAttr.datarevtext, revText);
        // Changing the revision text, or the revision event below, also sets the row's status to
        // modify.
        this.setAttrValue(ECAttr.status, "modify");
    }

    @Override
    public void setDataRevEvent(String revEvent) {
        this.setAttrValue(ECAttr.datarevevent, revEvent);
        this.setAttrValue(ECAttr.status, "modify");
    }

    /**
     * Returns the dataappstate.
     */
    @Override
    public String getDataAppState() {
        return this.getAttrValue(ECAttr.dataappstate);
    }

    @Override
    public String getDataAppDate() {
        return this.getAttrValue(ECAttr.dataappdate);
    }

    @Override
    public String getDataAppBy() {
        return this.getAttrValue(ECAttr.dataappby);
    }

    @Override
    public String getRowDeletedStatus() {
        return getAttrValue(ECAttr.rowdeletedstatus);
    }

    @Override
    public String getStatus() {
        return getAttrValue(ECAttr.status);
    }

    @Override
    public String getSqlTime() {
        return getAttrValue(ECAttr.sqlTime);
    }

    @Override
    public String getDaoTime() {
        return getAttrValue(ECAttr.daoTime);
    }

    @Override
    public void setStatus(String status) {
        this.setAttrValue(ECAttr.status, status);
    }

    @Override
    public boolean toggleRowDeletedStatus() {
        // The current state is read through the meta-row and default fallbacks, and anything but
        // "true" in any case counts as not deleted. Example: "TRUE" writes "false" and returns
        // false, while "yes" writes "true" and returns true.
        boolean wasRowMarkedAsDeleted = "true".equalsIgnoreCase(getAttrValue(ECAttr.rowdeletedstatus));
        // Always writes a lowercase "true" or "false" onto this row's own element, even when the
        // old value came from a fallback.
        setAttrValue(ECAttr.rowdeletedstatus, !wasRowMarkedAsDeleted + "");
        return !wasRowMarkedAsDeleted;
    }

    @Override
    public boolean cellExists(String cellName) {
        return this.getCellMap().containsKey(cellName);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // The hash uses the element's name, which is consistent with equals comparing element
        // content structurally.
        hash = 19 * hash + Objects.hashCode(this.element == null ? null : this.element.getName());
        hash = 19 * hash + Objects.hashCode(this.dataModel);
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
        final EcDaoDataModelRow other = (EcDaoDataModelRow) obj;
        NodeComparator comparator = new NodeComparator();
        // Elements are compared structurally by content, so two row objects wrapping equal copies
        // of one element are equal. A row without an element equals no other row object.
        if (this.element == null || other.element == null || comparator.compare(this.element, other.element) != 0) {
            return false;
        }
        // The data model is compared by identity, so rows with equal elements in different model
        // instances are not equal.
        if (this.dataModel != other.dataModel) {
            return false;
        }
        return true;
    }

}
