package com.ec.eccore.datamodel;

import java.io.Serializable;

/**
 * EcDataModelCell is a single property or label of a row. Names with the LABEL__ prefix mark label
 * cells, and the EC_CELL keys name cell-related values stored elsewhere.
 */
public interface EcDataModelCell extends Serializable {

    public static final String EC_CELL = "EC_CELL";
    public static final String EC_CELL_NEW_VALUE = "EC_CELL_NEW_VALUE";
    public static final String EC_CELL_SCREENLET_ID = "EC_CELL_SCREENLET_ID";
    public static final String EC_CELL_LABEL_PREFIX = "LABEL__";

    public String getName();

    public void setName(String name);

    public EcDataModelRow getParentRow();

    /**
     * Returns the attribute value.
     * @deprecated
     */
    @Deprecated
    public String getAttrValue(ECAttr attr);

    public Object getDataValue();

    String getDataValueString();

    public void setDataValue(Object dataValue);

    public String getDataAppBy();

    public String getDataAppDate();

    public String getDataAppState();

    public String getDataCreatedBy();

    public String getDataCreatedDate();

    public String getDataDaytime();

    public String getDataLastUpdatedBy();

    public String getDataLastUpdatedDate();

    public String getDataRecordStatus();

    public Boolean getDataRequired();

    public String getDataRevEvent();

    public String getDataRevNo();

    public String getDataRevText();

    public String getDataType();

    public Boolean getDisabled();

    public String getPopupCache();

    public String getPopupDependency();

    public String getPopupHeight();

    public String getPopupIsInsertable();

    public String getPopupLayout();

    public String getPopupQueryURL();

    public String getPopupReturnColumn();

    public String getPopupStatic();

    public String getPopupURL();

    public String getPopupWhereColumn();

    public String getPopupWhereOperator();

    public String getPopupWhereValue();

    public String getPopupWidth();

    public Boolean getReadOnly();

    public String getStatus();

    public String getText();

    public int getTextAreaCols();

    public int getTextAreaRows();

    public String getViewAlign();

    public String getViewAutoSave();

    public String getViewEditable();

    public String getViewFormatMask();

    public boolean getViewHidden();

    public String getViewLabelHead();

    public String getViewLabelUom();

    public String getViewType();

    public String getViewWidth();

    public String getVieweditable();

    public String getViewlabel();

    /**
     * A meta cell belongs to a meta row and holds the defaults that data row cells copy.
     */
    public boolean isMetaCell();

    public Object getYearDataValue();

    /**
     * Return the view group of the cell,
     * if there is no meta data found
     *  - return the default view group,
     *  - EMPTY
     */
    public String getViewGroup();

    /**
     * Return the view row of the cell within its group,
     * if there is no meta data found
     *  - return the default view row,
     *  - EMPTY
     */
    public String getViewRow();

    /**
     * Return the column position in the absolute
     * column position of the underlying model.
     * Hidden columns are also included in the
     * calculation
     */
    public String getViewCol();
    
    /**
     * Whether the sum of a column gets included in the collection
     * to show a SUM function on the page.
     */
    public boolean isViewColSumFunc();

    public boolean isNumericDatatype();

    public boolean isTimePicker();

    public void setDataDaytime(String dataDaytime);

    public void setDataRequired(boolean dataRequired);

    public void setDataRevText(String dataRevText);

    public void setDataType(String dataType);

    public void setStatus(String status);

    public void setViewAlign(String viewAlign);

    public void setViewEditable(String viewEditable);

    public void setViewFormatMask(String viewFormatMask);

    public void setViewWidth(String viewWidth);

    public void setViewlabel(String viewlabel);

    public void setYearDataValue(Object yearDataValue);

    public String getLinkUrl();
    public String getLinkTarget();
    public void setLinkUrl(String linkUrl);
    public void setLinkTarget(String linkTarget);

    /**
     * The imageStyle argument is passed through by the caller to pick the image variant.
     */
    public String getImage(String imageStyle);

}
