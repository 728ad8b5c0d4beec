/*
 * Builds the layout rows of one view group of a data model by regrouping the cells of the model's
 * first row by their viewrow and viewcol attributes. The group keeps its own attributes in an
 * in-memory map, starting with the group id as viewgroup, and falls back to each attribute's
 * default. The first call to getRows or getRow sorts the first row's cells and builds one
 * synthetic group row per viewrow. It caches those rows ordered by viewrow, and later calls reuse
 * that cache, so later changes to the cells do not show up.
 */
package com.ec.eccore.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class EcDaoDataModelGroup implements EcDataModelGroup {

    private static final Logger log = Logger.getLogger(EcDaoDataModelGroup.class);
    private static final String PADDING_META_CELL_NAME = "PADDING_";
    /**
     * Lazily built cache keyed by numeric viewrow; it stays null until the first getRows or getRow
     * call and is never rebuilt afterwards.
     */
    private Map<Integer, EcDataModelRow> groupRowMap = null;
    /**
     * Attributes set on the group; a missing key makes getAttrValue return the attribute's default
     * value.
     */
    private final Map<ECAttr, String> metaMap = new HashMap<>();
    private EcDataModel dataModel = null;

    /**
     * Create a group instance
     * @param dataModel - the model this group belongs to
     * @param groupId - the group id
     */
    protected EcDaoDataModelGroup(EcDataModel dataModel, Integer groupId) {
        this.dataModel = dataModel;
        // The group id is stored as the viewgroup attribute, which getRows compares against each
        // cell's viewgroup string.
        setAttrValue(ECAttr.viewgroup, groupId.toString());
    }

    @Override
    public EcDataModel getDataModel() {
        return dataModel;
    }

    @Override
    public String getAttrValue(ECAttr attr) {
        String value = metaMap.get(attr);
        if (value == null) {
            value = attr.getDefaultValue();
        }
        return value;
    }

    @Override
    public void setAttrValue(ECAttr attr, String val) {
        metaMap.put(attr, val);
    }

    @Override
    public EcDataModelRow getRow(String viewRow) {
        // A non-numeric viewRow throws NumberFormatException; a numeric one with no cells in this
        // group returns null.
        Integer iViewRow = Integer.parseInt(viewRow);
        if (groupRowMap == null) {
            // Building the cache on demand lets getRow be called before getRows.
            this.getRows();
        }
        return groupRowMap.get(iViewRow);
    }

    @Override
    public List<EcDataModelRow> getRows() {
        if (groupRowMap == null) {
            // A TreeMap keeps group rows in ascending viewrow order, which is the order getRows
            // returns.
            groupRowMap = new TreeMap();
            // With no rows in the model the map stays empty and is still cached, so later calls
            // return an empty list.
            if (this.getDataModel().getRowCount() > 0) {

                // Sort the cells
                this.getDataModel().getFirstRow().getCells().sort((EcDataModelCell s1, EcDataModelCell s2) -> Integer.parseInt(s1.getViewCol().isEmpty() ? "0" : s1.getViewCol()) - Integer.parseInt(s2.getViewCol().isEmpty() ? "0" : s2.getViewCol()));

                // Iterate through the cells and create grouped rows
                ListIterator<EcDataModelCell> it = this.getDataModel().getFirstRow().getCells().listIterator();
                // The first row's cell list was sorted in place by numeric viewcol, with an empty
                // viewcol counting as 0. Cells of one viewrow therefore arrive in column order
                // with equal columns adjacent, and that row's own cell list is reordered too.
                while (it.hasNext()) {
                    EcDataModelCell cell = it.next();
                    // A cell with no viewrow gets -1 and is skipped by the check below, as are
                    // cells of other groups and hidden cells.
                    int viewRow = cell.getViewRow().isEmpty() ? -1 : Integer.parseInt(cell.getViewRow());
                    if (viewRow >= 0 && this.getViewGroup().equals(cell.getViewGroup()) && !cell.getViewHidden()) {
                        EcDataModelRow groupRow = groupRowMap.get(viewRow);
                        if (groupRow == null) {
                            // Create the group row
                           Element objectElement = DocumentHelper.createElement("object");
                           objectElement.addAttribute("name", getDataModel().getMetaRow().getEcClassName());
                           objectElement.addAttribute("viewrow", viewRow+"");
                           groupRow = new EcDaoDataModelRow(getDataModel(), objectElement);
                           // Marking it as a group row makes it keep its own name lists instead of
                           // delegating to a meta row.
                           groupRow.setGroupRow(true);
                           
                            groupRowMap.put(viewRow, groupRow);
                        }
                        
                        // Skip a cell that has the same viewcol as the previous cell of the row
                        EcDataModelCell priorCell = groupRow.getCells().isEmpty() ? null : groupRow.getCells().get(groupRow.getCells().size()-1);
                        // Only the last cell already in this row is checked; because of the sort,
                        // equal viewcols are adjacent, so the later cell is dropped with a
                        // warning.
                        if (priorCell != null && cell.getViewCol().equals(priorCell.getViewCol())) {
                            log.warn("Duplicate cell position for '"+priorCell.getName()+"' and '"+cell.getName()+"': viewgroup="+cell.getViewGroup()+",viewrow="+cell.getViewRow()+",viewcol="+cell.getViewCol());
                            continue;
                        }
                        // Add the padding cells
                        int viewCol = cell.getViewCol().isEmpty() ? 0 : Integer.parseInt(cell.getViewCol());
                        // Viewcol is treated as 1-based, so a row holding n cells has filled
                        // columns 1 to n. Example: in an empty row, a cell at viewcol 3 adds
                        // padding at 1 and 2 and becomes the third entry. A following cell at
                        // viewcol 5 then adds padding at 4. A viewcol of 0 or 1 adds no padding.
                        int currentViewCol = groupRow.getCells().size();
                        for ( int i=currentViewCol+1; i<viewCol; i++) {
                            EcDataModelCell paddingCell = this.createPaddingMetaCell(this.getViewGroup(), viewRow, i);
                            addGroupRowCell(groupRow, paddingCell);
                        }
                        addGroupRowCell(groupRow, cell);

                    }
                }
            }
        }

        // A fresh list is returned on each call, so callers can reorder it without touching the
        // cache, though the row objects themselves are shared.
        return new ArrayList(groupRowMap.values());
    }

    /**
     * Keeps the group row's map, cell list, name list and visible-name list in step. Hidden cells,
     * including every padding cell, are left out of the visible names.
     */
    private void addGroupRowCell(EcDataModelRow groupRow, EcDataModelCell cell) {
        groupRow.getCellMap().put(cell.getName(), cell);
        groupRow.getCells().add(cell);
        groupRow.getCellNames().add(cell.getName());
        if (!cell.getViewHidden()) {
            groupRow.getVisibleCellNames().add(cell.getName());
        }
    }

    private EcDataModelCell createPaddingMetaCell(String viewgroup, int viewrow, int viewcol) {
        Element paddingCellElement = DocumentHelper.createElement("label");
        // The name encodes group, row and column; group 2, row 1, column 4 gives PADDING_2-1-4, so
        // padding cells at different columns of one group row get distinct names.
        paddingCellElement.addAttribute("name", PADDING_META_CELL_NAME+viewgroup+"-"+viewrow+"-"+viewcol);
        // The meta row creates the cell from a detached label element, so the element is not added
        // to the meta row's XML; the cast needs getCellInstance to return an EcDaoDataModelCell.
        EcDaoDataModelCell paddingCell = (EcDaoDataModelCell)this.getDataModel().getMetaRow().getCellInstance(paddingCellElement);
        paddingCell.setAttrValue(ECAttr.datatype, "STRING");
        paddingCell.setAttrValue(ECAttr.viewtype, "label");
        paddingCell.setAttrValue(ECAttr.viewgroup, viewgroup);
        paddingCell.setAttrValue(ECAttr.viewrow, Integer.toString(viewrow));
        paddingCell.setAttrValue(ECAttr.viewcol, Integer.toString(viewcol));
        // Hidden, so the cell occupies a column position without appearing among the visible cell
        // names.
        paddingCell.setAttrValue(ECAttr.viewhidden, "true");
        return paddingCell;
    }

    // ---------------------------------------------
    // setter / getters
    // ---------------------------------------------
    @Override
    public String getViewGroup() {
        // Layout getters read the group's own attribute map, falling back to the attribute
        // defaults.
        return this.getAttrValue(ECAttr.viewgroup);
    }

    @Override
    public String getViewSubGroup() {
        return this.getAttrValue(ECAttr.viewsubgroup);
    }

    @Override
    public String getViewRow() {
        return this.getAttrValue(ECAttr.viewrow);
    }

    @Override
    public String getViewCol() {
        return this.getAttrValue(ECAttr.viewcol);
    }

    @Override
    public String getViewColSpan() {
        return this.getAttrValue(ECAttr.viewcolspan);
    }

    @Override
    public String getViewAlign() {
        return this.getAttrValue(ECAttr.viewalign);
    }

    @Override
    public String getViewGroupLabel() {
        return getAttrValue(ECAttr.viewgrouplabel);
    }

    @Override
    public void setViewGroupLabel(String viewGroupLabel) {
        setAttrValue(ECAttr.viewgrouplabel, viewGroupLabel);
    }

}
