package com.ec.eccore.datamodel;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * EcDataModelRow is a row of the model: a meta row describing a class, a data row, or a group row
 * assembled from cells of one group.
 */
public interface EcDataModelRow extends Serializable {

    EcDataModel getDataModel();

    /**
     * Whether it's a meta row or not (i.e. the element name is "class")
     * @return true if this row represents a class object, instead of an
     * instance of that class.
     * 
     */
    boolean isMetaRow();

    /**
     * Whether or not this row is a "grouped row", which is
     * a aggregation of many rows.
     */
    boolean isGroupRow();
    /**
     * A group row takes its cell names from its own lists instead of from a meta row.
     */
    void setGroupRow(boolean isGroupRow);

    /**
     * Return the cell implementation for the abstract cell
     * representation.
     */
    EcDataModelCell getCellInstance(Element e);

    /**
     * Check whether the cellName exists on the row.
     */
    boolean cellExists(String cellName);

    /**
     * Returns the correct cell implementation seen from the ABSTRACT
     * representation.
     * @param cellName
     * @return EcCell if EcCell exists.
     */
    EcDataModelCell getCell(String cellName);

    /**
     * A data row returns the names of its meta row, so the order follows the meta row's sorted
     * cells.
     */
    List<String> getCellNames();

    List<String> getVisibleCellNames();

    List<EcDataModelCell> getCells();

    /**
     *
     * @return Map containing {colName: EcRowCell}
     *
     */
    Map<String, EcDataModelCell> getCellMap();

    int getCellSize();

    /**
     * Returns the EC class id
     */
    String getEcClassName();

    /**
     * Returns the object id
     */
    String getObjectId();

    String getStatus();

    /**
     * Sets the STATUS attribute.
     *
     * @param status
     */
    void setStatus(String status);

    /**
     * This flips the deleted flag and returns the new state, true when the row is now marked
     * deleted.
     */
    public boolean toggleRowDeletedStatus();

    /**
     * Returns the ROWDELETEDSTATUS attribute
     */
    String getRowDeletedStatus();

    /**
     * The result is -1 when the name is not one of the meta row's cell names.
     */
    int getCellIndexByName(String name);

    /**
     * colIndex is checked against the meta cell names; an index out of range throws
     * IndexOutOfBoundsException.
     */
    String getNameByCellIndex(int colIndex);

    String getDataAppBy();

    String getDataAppDate();

    String getDataAppState();

    String getDataCreatedBy();

    String getDataCreatedDate();

    String getDataLastUpdatedBy();

    String getDataLastUpdatedDate();

    String getDataRecordId();

    /**
     * Returns the status.
     */
    String getDataRecordStatus();

    /**
     * Returns the revision event.
     */
    String getDataRevEvent();

    String getDataRevNo();

    /**
     * Returns the revision text for the latest revision.
     */
    String getDataRevText();

    /**
     * Sets the DATALASTUPDATEDDATE attribute on the row tag.
     *
     * @param dataLastUpdatedDate
     */
    void setDataLastUpdatedDate(String dataLastUpdatedDate);

    /**
     * Sets the revision event, and marks this row as modified.
     *
     * @param event
     */
    void setDataRevEvent(String event);

    /**
     * Sets the revision text, and marks this row as modified.
     *
     * @param revText
     */
    void setDataRevText(String revText);

    /**
     *
     * @return SQL Time for the inquiry
     */
    String getSqlTime();


    /**
     *
     * @return DAO Time for the inquiry
     */
    String getDaoTime();
}
