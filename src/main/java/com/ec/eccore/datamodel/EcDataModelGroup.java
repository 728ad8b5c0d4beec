package com.ec.eccore.datamodel;

import java.util.List;

/**
 * A group the EcDataModel. Holds the attributes of the group and
 * derives the rows of the group from the cells of the model.
 */
public interface EcDataModelGroup {

    EcDataModel getDataModel();

    /**
     * Get the GROUP Rows. The visible cells of the first row that belong to
     * this group are collected into one row per viewrow, ordered by viewcol.
     * Gaps between viewcols are filled with hidden padding cells.
     *
     * @return The rows of this group.
     */
    List<EcDataModelRow> getRows();

    /**
     * viewRow must parse as an integer. The result is null when the group has no row at that
     * position.
     */
    public EcDataModelRow getRow(String viewRow);

    String getAttrValue(ECAttr attr);

    void setAttrValue(ECAttr attr, String val);

    String getViewGroup();

    String getViewSubGroup();

    String getViewRow();

    String getViewCol();

    String getViewColSpan();

    String getViewAlign();

    String getViewGroupLabel();

    void setViewGroupLabel(String viewGroupLabel);

}
