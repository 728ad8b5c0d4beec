package com.ec.eccore.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * ECAttr is the in-memory data defintion row, it maps directly to the
 * rows in the data_attr database table.
 */

public enum  ECAttr {

    /**
     * The first argument is the default, and the rest form the list isValid accepts. The default
     * is repeated in the list so that it validates.
     */
    datatype ("STRING","STRING","BOOLEAN","DATE","NUMBER","FLOAT","INTEGER"),
    /**
     * A single argument picks the one-argument constructor, so any value is accepted.
     */
    viewtaborder (""),
    dataunit(""),
    viewlabel(""),
    viewformatmask(""),
    datarequired("false","false","true"),
    vieweditable("true","false","true"),
    viewtype("text","text", "label", "textarea", "checkbox",  "password", "link" ),
    viewhidden("false","false", "true"),
    viewwidth("70"),

    //max allowable length of a string value
    datalength(""),
    
	viewlabeluom(""),
	viewunit(""),
    verificationStatus (""),
    verificationText(""),

    viewtranslate (""),
    pickerurl(""),
    pickerheight(""),
    pickerwidth(""),
    PopupQueryURL(""),
    PopupLayout("/com.ec.pf.screenlet.popup/layout.xml"),
    PopupURL("/com.ec.pf.screenlet.popup/popup"),
    PopupWhereColumn(""),
    PopupWhereOperator(""),
    PopupStatic(""),
    PopupWhereValue(""),
    PopupReturnColumn(""),
    PopupDependency(""),
    PopupWidth("400"),
    PopupHeight("400"),
    PopupCache("false", "false", "true"),
    PopupSortColumn(""),
    PopupIsInsertable("false", "false", "true"),
    viewlabelhead (""),

    //the url of the javascript function that will render the filter field
    filterurl (""),
    //for filter popup: the height of the window
    filterheight (""),
    //for filter popup: the width of the window
    filterwidth( ""),
    /**
     * The default "" is not in the list, so isValid rejects this attribute's own default.
     */
    filtertype("", "none", "freetext","category","daterange","numberrange"),
    sortheader(""),

    //specifies which arithmetic function (e.g. sum, max, mim) is to be applied to this colum if it is a sum numeric field.
    //columns of this type appear in the summary row of the table
    viewcolsumfunc(""),


    //grouping/positioning
    //all components with the same viewradio will share the same response
    viewradio(""),
    viewgroup(""),
    viewgrouplabel(""),
    viewsubgroup(""),
    viewrow(""),
    viewcol(""),
    viewrowspan(""),
    viewcolspan(""),
    viewalign("left","left", "right", "center"),
    viewvalign("top","top", "middle", "bottom"),
    viewtextareacols("70"),
    viewtextarearows("20"),
    //if set, then controller.save is automatically called when the value changes
    viewautosave("false","false", "true"),
     
    
    name (""),
    datavalue (""),
    /**
     * The values here are the ones XMLDataFormatter tests for: unchanged, modify, create and
     * remove.
     */
    status("unchanged","unchanged","modify","create","remove"),
    // 'marked as deleted', but not really removed.
    rowdeletedstatus("false", "true", "false"),

    datadaytime (""),
    
    //revision support
    datarevtext (""),
    datarevevent (""),
    datarevno (""),
    
    datacreatedby (""),
    datacreateddate (""),
    datalastupdatedby (""),
    datalastupdateddate (""),    
    datarecordstatus(""),

    //attributes related to the application state (not the [record]status)
    dataappstate (""),
    dataappby (""), //dataappby=data applicable by
    dataappdate (""),
    datarecordid (""),

     //image tag (for special data view)
    image(""),

    // used by the viewer (portal) in BPM.  Contains *all* the form xml elements
    // data that needs feeding back to the workflow engine.
    bpmviewertag(""),
    //the amount of time taken to execute the sql between all controllers and the database,
    // the rendering time is excluded
    //it is equal to: LOADTIME_OFFSET(n) - the time at which the screen controller issues the database call.
    //the result node can then update this field so that the accumulated the "sqlTime" for each component
    //can be calculated
    sqlTime ("0"),
    //the difference between this value and 'sqlTime' is the approximate internal pre-dao performance overhead
    daoTime ("0"),

    
    linkUrl (""),
    /**
     * Only "new" and "top" are valid targets.
     */
    linkTarget ("new", "new", "top"),
        

    ;

    private String defaultValue =null;
    private List<String> validValueList =null;

    ECAttr (String pdefaultValue) {
            defaultValue =pdefaultValue;
            validValueList =null;
    }

    /**
     * Java prefers the fixed-arity constructor for single-argument constants, so this one runs
     * only when at least one valid value is given.
     */
    ECAttr (String pdefaultValue, String... validValues) {
            defaultValue =pdefaultValue;
            validValueList =new ArrayList<>();

            for ( String validValue : validValues ) {
                    validValueList.add(validValue );
            }
    }

    public String getDefaultValue () {
        return defaultValue;
    }

    public boolean isValid ( String valueToValidate) {
            // A null list means the attribute is unrestricted. Otherwise the match is exact and
            // case-sensitive, so "TRUE" fails where "true" is listed.
            return validValueList !=null ? validValueList.contains( valueToValidate ) : true;
    }

}
