/*
 * Pivots a flat list of objects into a cross tab: properties whose names start with a break prefix
 * (_ID, _SORT_ORDER, _LABEL, _VALUE) turn runs of objects into rows, with one column per distinct
 * sort order. transform first splits the class property definitions into those before and after
 * the break properties. It then scans the objects once to collect column definitions keyed by sort
 * order, and again to group consecutive objects into rows. createNewRowOfValues seeds every column
 * with an empty value at the start of each row, and moveRow writes the collected values onto the
 * row's element. The input document is changed too, since break properties are detached from it
 * and the row elements are moved out of it.
 */
package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentTransformer;
import com.ec.eccore.util.transform.TransformerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;

public class SimpleCrossTabTransformer implements IDocumentTransformer {
  private static final Logger log = Logger.getLogger(SimpleCrossTabTransformer.class);
  
  /**
   * Key in the args map whose value is the break prefix; a value of X matches X_ID, X_SORT_ORDER,
   * X_LABEL and X_VALUE.
   */
  private static final String BREAK_ATTRIBUTE = "BREAK_ATTRIBUTE";
  
  /**
   * Compiled once and shared by all calls; they address the class element, its property
   * definitions and the object rows under the data root.
   */
  public static final XPath dataClassXPath = DocumentHelper.createXPath("/data/class");
  public static final XPath dataClassPropertyXPath = DocumentHelper.createXPath("/data/class/property");
  public static final XPath dataObjectXPath = DocumentHelper.createXPath("/data/object");
  
  
  
  

  /**
   * Returns a new document with the cross tab, or the input itself when no prefix is given. Every
   * object needs a _SORT_ORDER break property, since its value is the key in TreeMaps that use
   * natural ordering, and these reject a null key.
   */
  @Override
  @SuppressWarnings("unchecked")
	public Document transform(Document data, Map<String, String> args, ViewEvent viewEvent) throws TransformerException {
		String breakAttribute = args.get(BREAK_ATTRIBUTE);
		Document newData;
    if (log.isInfoEnabled()) log.info("Arguments to the SimpleCrossTabTransformer. " + BREAK_ATTRIBUTE + " = " + breakAttribute);
    Element classElement;
    String className;
    {
      // The class name is read before the prefix check, so /data/class must exist even when the
      // input is returned unchanged.
      Node classNode = dataClassXPath.selectSingleNode(data);
      classElement = (Element)classNode;
      className = classElement.attributeValue("name");
    }
    
    if (breakAttribute == null || breakAttribute.equals("")) {
  		log.warn("Missing value for " + BREAK_ATTRIBUTE + ". Returning document data as received");
  		return data;
  	}
    newData = DocumentHelper.createDocument();
    Element root = newData.addElement("data");
    // Keys are positions in the class property list, so iterating the TreeMap restores the input
    // order; with properties A, X_ID, X_VALUE, B, A is stored at 0 in firstSet and B at 3 in
    // lastSet.
    SortedMap<Integer, Element> firstSet = new TreeMap<Integer, Element>();// Columns before the columns corresponding to the "breakAttribute"
    SortedMap<Integer, Element> lastSet = new TreeMap<Integer, Element>();// Columns after the columns corresponding to the "breakAttribute"
    int count = 0;    
    boolean first = true;
    
    Element crossTabBreakProperty = null;//Placeholder property for all the column values of the cross tab

    //Separate out the property nodes into 3 sets
    for (Element propertyElement : (List<Element>)dataClassPropertyXPath.selectNodes(data)) {
      String name = propertyElement.attributeValue("name");
      // Any property whose name starts with the prefix counts as a break property and goes into
      // neither set.
      if (!name.startsWith(breakAttribute)) {
        if (first) {
          firstSet.put(count, propertyElement);//first set before the columns corresponding to the "breakAttribute"
        }
        else {
          lastSet.put(count, propertyElement);//Last set after the columns corresponding to the "breakAttribute"
        }
      }
      else {
        // Once any break property has been seen, every later non-break property goes to lastSet,
        // even if break properties are not contiguous.
        first = false;
        if (name.equals(breakAttribute + "_VALUE")) {
          // This _VALUE definition is the template cloned for every cross tab column and the
          // source of each column's viewcol.
          crossTabBreakProperty = propertyElement;
        }
      }
      count++;
    }//End of separating the property nodes.
    
    // One definition per distinct sort order; objects sharing a sort order overwrite each other,
    // so the last one scanned sets that column's name and label.
    SortedMap<Integer, ColumnDefinition> breakColDefs = new TreeMap<Integer, ColumnDefinition>();//for storing column definition of break attributes. Here the integer is sort order
    
    List<Element> objects = dataObjectXPath.selectNodes(data);
    
    for (Element objectElement : objects) {//Making the columnDefMap
    	ColumnDefinition colDef = new ColumnDefinition();
      Integer sortOrder = null;
      Iterator<Element> propertyIteratory = objectElement.elementIterator("property");
      while (propertyIteratory.hasNext()) {
        Element propertyElement = propertyIteratory.next();
        String name = propertyElement.attributeValue("name");
        String value = propertyElement.attributeValue("datavalue");
        if (name.startsWith(breakAttribute)) {
          // Suffix matches are used here, whereas the second pass compares exact names.
          if (name.endsWith("_ID")) {
            // With prefix X and an _ID value of 5 the column is named X_5.
            colDef.name = breakAttribute + "_" + value;
          }
          else if (name.endsWith("_SORT_ORDER")) {
            sortOrder = Integer.valueOf(value);
          }
          else if (name.endsWith("_LABEL")) {
            colDef.viewLabel = value;
          }
          else if (name.endsWith("_VALUE")) {
            colDef.viewcol = crossTabBreakProperty.attributeValue("viewcol");
          }
        }
      }
      breakColDefs.put(sortOrder, colDef);
    }//End of making the columnDefMap    
    
    List<Element> objectElements = new ArrayList<Element>();
    // Starts below any sort order so the first object cannot close a row.
    int currentSortOrder = Integer.MIN_VALUE;
    boolean firstRow = true;
    SortedMap<Integer, ColumnValue> breakColValues = new TreeMap<Integer, ColumnValue>();//for storing values for the columns corresponding to "breakAttribute"
    Element previousElement = null;
    for (Element objectElement : objects) {
      String objectId = objectElement.selectSingleNode("id").getText();
      String dataLastUpdatedDate = objectElement.valueOf("@datalastupdateddate");
      String dataLastUpdatedBy = objectElement.valueOf("@datalastupdatedby");
      String dataCreatedBy = objectElement.valueOf("@datacreatedby");
      String dataCreatedDate = objectElement.valueOf("@datacreateddate");
      String dataRecordStatus = objectElement.valueOf("@datarecordstatus");
      String dataRevNo = objectElement.valueOf("@datarevno");
      String dataRevText = objectElement.valueOf("@datarevtext");
      String dataRevEvent = objectElement.valueOf("@datarevevent");
      String dataAppState = objectElement.valueOf("@dataappstate");
      String dataAppBy = objectElement.valueOf("@dataappby");
      String dataAppDate = objectElement.valueOf("@dataappdate");
      String dataRecordId = objectElement.valueOf("@datarecordid");      
      
      if (log.isTraceEnabled()) log.trace("Parsing object with id = " + objectId);

      ColumnValue colValue = new ColumnValue();
      colValue.columnId = objectId;
      Integer sortOrder = null;
      Iterator<Element> propertyIteratory = objectElement.elementIterator("property");
      while (propertyIteratory.hasNext()) {
        Element propertyElement = propertyIteratory.next();
        String name = propertyElement.attributeValue("name");
        String value = propertyElement.attributeValue("datavalue");
        // Seeds placeholders only once, on the first property of the first object; later rows are
        // seeded where the sort order stops increasing.
        if (firstRow) {
        	createNewRowOfValues(objectElement, propertyElement, breakColDefs, breakColValues);
        	firstRow = false;
        }
        if (name.startsWith(breakAttribute)) {
          // Removed from the object so the element kept as a row holds only its non-break
          // properties plus the generated columns.
          propertyElement.detach();
          if (name.equals(breakAttribute + "_ID")) {
            colValue.name = breakAttribute + "_" + value;
          }
          else if (name.equals(breakAttribute + "_SORT_ORDER")) {
            sortOrder = new Integer(value);
            // A sort order that does not increase starts a new row
            if (sortOrder.intValue() <= currentSortOrder) {
            	moveRow(objectElements, previousElement, breakColValues);
            	// Reseeding resets every column to an empty placeholder, so a column missing from
            	// the next group does not keep the previous row's value.
            	createNewRowOfValues(objectElement, propertyElement, breakColDefs, breakColValues);
            }
            currentSortOrder = sortOrder.intValue(); 
          }
          else if (name.equals(breakAttribute + "_VALUE")) {
            colValue.value = value;
            colValue.dataDaytime = propertyElement.valueOf("@datadaytime");
            colValue.updatedDate = dataLastUpdatedDate;
            colValue.updatedBy = dataLastUpdatedBy;
            colValue.createdBy = dataCreatedBy;
            colValue.createdDate = dataCreatedDate;
            colValue.recordStatus = dataRecordStatus;
            colValue.revNo = dataRevNo;
            colValue.revText = dataRevText;
            colValue.revEvent = dataRevEvent;
            colValue.approvalState = dataAppState;
            colValue.approvedBy = dataAppBy;
            colValue.approvalDate = dataAppDate;
            colValue.recordId = dataRecordId;
            
						colValue.verificationStatus = propertyElement.valueOf("@verificationStatus");
						colValue.verificationText = propertyElement.valueOf("@verificationText");
						
						colValue.viewEditable = propertyElement.valueOf("@vieweditable");
          }
        }
      }//End of iterating through the object properties.
      // Replaces the placeholder for this object's column with its real value and audit data.
      breakColValues.put(sortOrder, colValue);
      // The last object of a group becomes that row's element when the group ends.
      previousElement = objectElement;
      //-----------------------------End of processing of a ROW--------------------------------- 
    }//End of iterating through the objects
    
		// Closes the final group; with no objects previousElement is null and moveRow does
		// nothing.
		moveRow(objectElements, previousElement, breakColValues);
    
    //Building the class definition and the rows of the final XML.
    Element classElement1 = root.addElement("class");
    classElement1.addAttribute("name", className);
    for (Entry<Integer, Element> setElement : firstSet.entrySet()) {
    	classElement1.add((Element)setElement.getValue().clone());
    }
    for (Entry<Integer, ColumnDefinition> colEntry : breakColDefs.entrySet()) {
    	ColumnDefinition colDef = colEntry.getValue();
      // Each column is a copy of the _VALUE definition, keeping its other attributes. '+' is
      // replaced the same way as in moveRow so class and row property names match.
      Element propElement = (Element)crossTabBreakProperty.clone();
      classElement1.add(propElement);
      propElement.addAttribute("name", colDef.name.replace("+", "__plus__"));
      propElement.addAttribute("viewlabel", colDef.viewLabel);
      propElement.addAttribute("viewcol", colDef.viewcol);
    }
    for (Entry<Integer, Element> setElement : lastSet.entrySet()) {
    	classElement1.add((Element)setElement.getValue().clone());
    }
    for (Element element : objectElements) {
    	// Detached first because a dom4j node can belong to only one parent.
    	root.add(element.detach());
    }
    //End of Building the final XML.
    
    return newData;
	}
	
	/**
	 * Appends the row element to the output list, adds one property per column in sort order and
	 * replaces the row's id text with the column ids, each followed by "$"; ids 11, 12 and 13 give
	 * "11$12$13$". The row's audit attributes are raised to those of the most recently updated
	 * column.
	 */
	private void moveRow(List<Element> objectElements, Element objectElement, SortedMap<Integer, ColumnValue> breakColValues) {
		if (objectElement == null) {
    	return;
    }
    StringBuilder id = new StringBuilder();
    objectElements.add(objectElement);
    for (Entry<Integer, ColumnValue> entry : breakColValues.entrySet()) {
    	ColumnValue col = entry.getValue();
    	Element newPropertyElement = objectElement.addElement("property");
    	newPropertyElement.addAttribute("name", col.name.replace("+", "__plus__"));
      newPropertyElement.addAttribute("id", col.columnId);
      newPropertyElement.addAttribute("datavalue", col.value);
      newPropertyElement.addAttribute("datadaytime", col.dataDaytime);
      newPropertyElement.addAttribute("status", "unchanged");
      newPropertyElement.addAttribute("datalastupdateddate", col.updatedDate);        	
      
      // Re-read on each pass so it tracks the latest date written so far; dates are compared as
      // strings, so their text format must sort in time order.
      String objectLastUpdatedDate = objectElement.valueOf("@datalastupdateddate");
      String lastLastUpdatedDate = col.updatedDate;
  		if (lastLastUpdatedDate.compareTo(objectLastUpdatedDate) > 0) {
  			objectElement.addAttribute("datalastupdateddate", lastLastUpdatedDate);
  			objectElement.addAttribute("datalastupdatedby", col.updatedBy);
  			objectElement.addAttribute("datacreatedby", col.createdBy);
  			objectElement.addAttribute("datacreateddate", col.createdDate);
  			objectElement.addAttribute("datarecordstatus", col.recordStatus);
  			objectElement.addAttribute("datarevno", col.revNo);
  			objectElement.addAttribute("datarevtext", col.revText);
  			objectElement.addAttribute("datarevevent", col.revEvent);
  			objectElement.addAttribute("dataappstate", col.approvalState);
  			objectElement.addAttribute("dataappby", col.approvedBy);
  			objectElement.addAttribute("dataappdate", col.approvalDate);
  			objectElement.addAttribute("datarecordid", col.recordId);
  		}

      id.append(col.columnId).append("$");

			// valueOf yields an empty string for a missing attribute, so these optional attributes
			// are written only when the source property had them.
			if (col.verificationStatus != null && !col.verificationStatus.equals("")) {
				newPropertyElement.addAttribute("verificationStatus", col.verificationStatus);
			}
			if (col.verificationText != null && !col.verificationText.equals("")) {
				newPropertyElement.addAttribute("verificationText", col.verificationText);
			}
			
			if (col.viewEditable != null && !col.viewEditable.equals("")) {
				newPropertyElement.addAttribute("vieweditable", col.viewEditable);
			}
    }//End of building the cross tab properties of the row
    // The row's id becomes the joined column ids, so it no longer matches the object's own id.
    objectElement.selectSingleNode("id").setText(id.toString());
	}
	
	/**
	 * Puts an empty ColumnValue into breakColValues for every column definition, overwriting
	 * entries under the same sort orders. Audit data comes from objectElement, and day time,
	 * verification and editability come from propertyElement. That element is the object's first
	 * property on the first row and its _SORT_ORDER property after that.
	 */
	private void createNewRowOfValues(Element objectElement, Element propertyElement, SortedMap<Integer, ColumnDefinition> breakColDefs, SortedMap<Integer, ColumnValue> breakColValues) {
		String objectId = objectElement.selectSingleNode("id").getText();
    String dataLastUpdatedDate = objectElement.valueOf("@datalastupdateddate");
    String dataLastUpdatedBy = objectElement.valueOf("@datalastupdatedby");
    String dataCreatedBy = objectElement.valueOf("@datacreatedby");
    String dataCreatedDate = objectElement.valueOf("@datacreateddate");
    String dataRecordStatus = objectElement.valueOf("@datarecordstatus");
    String dataRevNo = objectElement.valueOf("@datarevno");
    String dataRevText = objectElement.valueOf("@datarevtext");
    String dataRevEvent = objectElement.valueOf("@datarevevent");
    String dataAppState = objectElement.valueOf("@dataappstate");
    String dataAppBy = objectElement.valueOf("@dataappby");
    String dataAppDate = objectElement.valueOf("@dataappdate");
    String dataRecordId = objectElement.valueOf("@datarecordid");      
    
		int i = 0;
		for (Entry<Integer, ColumnDefinition> entry : breakColDefs.entrySet()) {
    	Integer sortOrder = entry.getKey();
    	ColumnDefinition colDef = entry.getValue();
      ColumnValue colValue = new ColumnValue();
      // For object id 7 and three columns this gives 70, 71 and 72, which become part of the row
      // id for columns left empty.
      colValue.columnId = objectId + i++;
    	colValue.value = "";
    	colValue.name = colDef.name;
    	colValue.dataDaytime = propertyElement.valueOf("@datadaytime");
    	colValue.updatedDate = dataLastUpdatedDate;
      colValue.updatedBy = dataLastUpdatedBy;
      colValue.createdBy = dataCreatedBy;
      colValue.createdDate = dataCreatedDate;
      colValue.recordStatus = dataRecordStatus;
      colValue.revNo = dataRevNo;
      colValue.revText = dataRevText;
      colValue.revEvent = dataRevEvent;
      colValue.approvalState = dataAppState;
      colValue.approvedBy = dataAppBy;
      colValue.approvalDate = dataAppDate;
      colValue.recordId = dataRecordId;
    	colValue.verificationStatus = propertyElement.valueOf("@verificationStatus");
			colValue.verificationText = propertyElement.valueOf("@verificationText");
			colValue.viewEditable = propertyElement.valueOf("@vieweditable");
    	breakColValues.put(sortOrder, colValue);
    	log.debug("Added " + sortOrder + " : " +colValue.name + " to breakColValues");
		}
		
	}
	
	/**
	 * Column header built from the break properties of the objects sharing one sort order;
	 * toString leaves out viewcol.
	 */
	private static class ColumnDefinition {
		private String name;
		private String viewLabel;
		private String viewcol;
		
    @Override
    public String toString() {
      return "ColumnDefinition: name = " + name + ", viewLabel = " + viewLabel;
    }
	}
	
	/**
	 * One cell of a row: its value and id plus the object's audit attributes, which moveRow copies
	 * onto the row element when this cell's update date is the latest.
	 */
	private static class ColumnValue {
		private String columnId;
		private String name;
		private String value;
		private String viewEditable;
		private String verificationStatus;
		private String verificationText;
		private String dataDaytime;
		private String createdBy;
		private String createdDate;
		private String updatedBy;
		private String updatedDate;
		private String recordStatus;
		private String revNo;
		private String revText;
		private String revEvent;
		private String approvalState;
		private String approvedBy;
		private String approvalDate;
		private String recordId;
    private Element propertyElement;
	}
  
}
