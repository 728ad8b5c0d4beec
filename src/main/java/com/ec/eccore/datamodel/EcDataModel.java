package com.ec.eccore.datamodel;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/*
  Interface that provides access the Data Model.
  Data model encapsulates access to xml dataxml the application returns.
 */
public interface EcDataModel {

    /**
     * EcDataModel gives access to rows, meta rows and groups that are backed by one XML document.
     * getMetaRow without a name returns the first meta row, and the named variant returns null
     * when the class has no meta row.
     */
    String NEW_INSERTED_ROW = "NEW_INSERTED_ROW";

    /**
     * Returns the Dom4j document which is wrapped by this object.
     * @deprecated
     */
    @Deprecated
    Document getEcDataXmlDoc();

    public void setEcDataXmlDoc(Document ecDocument);

    EcDataModelGroup createGroupInstance(Integer groupId);
    
    EcDataModelGroup addGroup(EcDataModelGroup group);

    List<EcDataModelGroup> getGroups();
    
    EcDataModelGroup getGroup(String groupId);

    void clearCache();

    void clear();

    /**
     * Returns the number of rows we've got.
     */
    int getRowCount();

    public int getRowBufferIndex(EcDataModelRow row);

    List<EcDataModelRow> getRows();

    /**
     * @param ecClassName - name of the EC class.
     * @return All rows for given class.
     */
    List<EcDataModelRow> getRows(String ecClassName);

    void filterData(Map<String, Object> filterOptions);

    /**
     * Get the FIRST MetaRow found, even if this
     * is NOT a meta row, it must still return a meta row.
     */
    EcDataModelRow getMetaRow();

    /**
     * Retrieve a meta row from the model.
     * @return EcRow or NULL if not exist
     */
    EcDataModelRow getMetaRow(String ecClassName);

    /**
     * Retrieve a collection of all the meta rows.
     */
    Collection<EcDataModelRow> getMetaRows();

    /**
     * Returns an instance of a data model row.
     */
    EcDataModelRow getRowInstance(Element element);

    void addRow(EcDataModelRow row);

    void addRow(int rowIndex, EcDataModelRow row);

    boolean isDirty();

    /**
     * This builds a document that holds only the rows passed in.
     */
    Document getEcDataXmlDocByRowIndex(List<EcDataModelRow> rowsToSave);

    /**
     * Clears the ecDocList of all deleted rows.
     */
    void resetDirtyComponent();

    List<String> getObjectPropertyAttrList(String ecClassName, ECAttr attr, boolean onlyVisible,
            String filterValue, String filterAttr, String defaultSelectValue);

    List<String> getObjectPropertyAttrList(String ecClassName, ECAttr attr, boolean onlyVisible,
            String filterValue, String filterAttr);

    /**
     * @return All properties of the given attribute `attr` of the
     *   objects `ecClassName`
     */
    List<String> getObjectPropertyAttrList(String ecClassName, ECAttr attr, boolean onlyVisible);

    /**
     * Groups take their cells from this row, so the layout for a group comes from the first row
     * alone.
     */
    EcDataModelRow getFirstRow();

    /**
     * Returns the document which can or should be saved.
     * @param className restricts the document to only this classname
     * @return document or null if document is empty.
     */
    Document getDocToSave(String className);

}
