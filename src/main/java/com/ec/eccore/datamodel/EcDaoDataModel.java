/*
 * Wraps a dom4j document whose <data> root holds <class> definition elements and <object> data
 * elements, and serves them as row, meta-row and group objects. Row and group caches are built
 * lazily from the current document and are dropped whenever a document is set. Meta rows built
 * from the class elements survive a new document unless its class definitions differ. Filtering
 * works in place by renaming non-matching object elements so that row building skips them, and
 * dirty tracking reads status attributes. getDocToSave turns those flags into a document for
 * storing: either the whole document, or only the changed rows with their pruned class
 * definitions.
 */
package com.ec.eccore.datamodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.util.NodeComparator;

public class EcDaoDataModel implements EcDataModel {

	/**
	 * Key for the placeholder meta row added when the document has no <class> element; it is not a
	 * class name taken from the data.
	 */
	private static final String EMPTY_META_ID = "__EMPTY";
	static final Logger log = Logger.getLogger(EcDaoDataModel.class);

	/**
	 * Current document; null after clear(), so accessors check for null before touching the root.
	 */
	private Document ecXmlData = null;
	/**
	 * Row cache built by getRows() from visible <object> elements; an empty list means not yet
	 * built, so clearing it forces a rebuild on next access.
	 */
	private List<EcDataModelRow> rows = new ArrayList<EcDataModelRow>();
	/**
	 * Meta rows keyed by class name in document order, so the first entry comes from the first
	 * <class>; never empty once read through getMetaRowMap().
	 */
	private Map<String, EcDataModelRow> metaRows = new LinkedHashMap<String, EcDataModelRow>();

	/**
	 * Going through setEcDataXmlDoc runs the metadata check and cache reset on the starting
	 * document, exactly as for any later document.
	 */
	protected EcDaoDataModel() {
		// Always have a valid ecXmlData document with only <data> root element
		setEcDataXmlDoc(DocumentHelper.createDocument(DocumentHelper.createElement("data")));
	}

	public static EcDaoDataModel getNewInstance() {
		// create a new EcDataModel object with a empty document
		return new EcDaoDataModel();
	}

	@Override
	public void clearCache() {
		// Drops rows and groups only; setEcDataXmlDoc decides separately whether meta rows must
		// go.
		rows.clear();
		groups = null;
	}

	@Override
	public Document getEcDataXmlDoc() {
		return ecXmlData;
	}

	// -------------------- GROUP-RELATED METHODS -------------------- //

	// Retains the groups for the object, created lazily by getGroupMap().
	private Map<Integer, EcDataModelGroup> groups;

	/**
	 * A TreeMap sorts by numeric id, so getGroups() lists 2, 10, 30 rather than the string order
	 * 10, 2, 30.
	 */
	private Map<Integer, EcDataModelGroup> getGroupMap() {
		if (groups ==  null) {
			groups = new TreeMap<Integer, EcDataModelGroup>();
		}
		return groups;
	}

	@Override
	public EcDataModelGroup createGroupInstance(Integer groupId) {
		// A new group is not registered here; it only enters the map when passed to addGroup().
		if (getGroupMap().containsKey(groupId)) {
			// Reuse the group already registered for this id
			return groups.get(groupId);
		} else {
			return new EcDaoDataModelGroup(this, groupId);
		}
	}

	@Override
	public EcDataModelGroup addGroup(EcDataModelGroup group) {
		// viewGroup must parse as a base-ten int. The first group stored for an id is kept, and
		// the argument is returned even when another group already holds that id.
		Integer groupId = Integer.parseInt(group.getViewGroup());
		if (!getGroupMap().containsKey(groupId)) {
			groups.put(groupId, group);
		}
		return group;
	}

	@Override
	public List<EcDataModelGroup> getGroups() {

		// Built only when empty, which after clearCache() means a fresh TreeMap.
		if (getGroupMap().isEmpty()) {

			// Only the first meta row supplies groups; each cell with a non-empty viewGroup gives
			// one group per distinct id.
			for (EcDataModelCell cell : getMetaRow().getCells()) {

				String viewGroup = cell.getViewGroup();

				if (!viewGroup.isEmpty()) {

					Integer groupId = Integer.parseInt(viewGroup);
					// For a repeated id createGroupInstance returns the registered group, so the
					// same object comes back and its label is simply set again.
					EcDataModelGroup group = addGroup(createGroupInstance(groupId));

					// The label comes from a <group> under any <class> whose viewsubgroup matches;
					// with no such element the label stays unset.
					Element groupElement = (Element) ecXmlData.getRootElement()
							.selectSingleNode("class/group[@viewsubgroup='" + viewGroup + "']");

					if (groupElement != null) {
						group.setViewGroupLabel(groupElement.attributeValue(ECAttr.viewgrouplabel.toString()));
					}

				}

			}

		}

		// DO NOT EVER return "groups"! else our copy is accessible and may be accidentally modified
		return new ArrayList<EcDataModelGroup>(groups.values());

	}

	@Override
	public EcDataModelGroup getGroup(String groupId) {
		getGroups(); // Populate the group cache if it is empty
		return getGroupMap().get(Integer.decode(groupId));
	}

	// -------------------- <row> level METHODS -------------------- //

	@SuppressWarnings("unchecked")
	private boolean isMetaModelUpdated(Document data) {
		// ecXmlData already points at the new document, so getClassElements() reads the new
		// classes while a non-empty metaRows still holds rows built from the previous document.
		NodeComparator comparator = new NodeComparator();
		int newClassCount = 0;

		if (data != null) {

			for (Element newClassElm : (List<Element>) getClassElements()) {

				String className = newClassElm.attributeValue("name");
				EcDaoDataModelRow oldMetaRow = (EcDaoDataModelRow)getMetaRow(className);
				// NodeComparator returns 0 only for structurally equal nodes, so any changed
				// attribute or child of a class element counts as a change.
				Element oldClassElm = (oldMetaRow == null) ? null : oldMetaRow.getElement();

				// If the class is new OR its definition differs from the cached one
				if (oldClassElm == null || comparator.compare(oldClassElm, newClassElm) != 0) {
					log.debug("Metadata (<class>) has changed, clearing.");
					return true;
				}

				newClassCount++;

			}

		}

		// getMetaRows() is never empty, so a null document or one without <class> always reports a
		// change, e.g. a count of 0 against the one placeholder row.
		int oldClassCount = getMetaRows().size();

		if (newClassCount != oldClassCount) {
			log.debug("Metadata (<class>) has been added or removed, clearing.");
			return true;
		}

		log.debug("Metadata (<class>) has not changed, using cache.");
		return false;

	}

	@Override
	public void setEcDataXmlDoc(Document data) {
		ecXmlData = data;
		if (isMetaModelUpdated(data)) {
			// getMetaRowMap() rebuilds them lazily from the new document after this.
			metaRows.clear();
		}
		clearCache();
	}

	private Element getElement(String xPath) {
		// Selects relative to the <data> root and returns the first match, or null when nothing
		// matches or there is no document.
		return (ecXmlData != null) ? (Element)ecXmlData.getRootElement().selectSingleNode(xPath) : null;
	}

	@SuppressWarnings({ "unchecked" })
	private List<Element> getClassElements() {
		// Returns only direct <class> children of the root, and an empty list when there is no
		// document, so callers can loop without a null check.
		return (ecXmlData != null) ? (List<Element>)ecXmlData.getRootElement().elements("class") : Collections.<Element>emptyList();
	}

	@SuppressWarnings({ "unchecked" })
	private List<Element> getObjectElements() {
		// Only elements still named object count, so rows renamed objectHIDDEN by filterColumn()
		// drop out of getRows().
		return (ecXmlData != null) ? (List<Element>)ecXmlData.getRootElement().elements("object") : Collections.<Element>emptyList();
	}

	@Override
	public void clear()
	{
		// Afterwards getRows() is empty and getMetaRow() yields the placeholder row.
		setEcDataXmlDoc(null);
	}

	// -------------------- data row methods -------------------- //

	@Override
	public List<EcDataModelRow> getRows() {

		// Also empties the cache so rows from an earlier document do not linger.
		if (ecXmlData == null) {

			rows.clear();
			return rows;

		}

		// Rebuilt only when empty; addRow() inserts into this same list, so its additions last
		// until the next clearCache().
		if (rows.isEmpty()) {

			for (Element o : getObjectElements()) {
				rows.add(getRowInstance(o));
			}

		}

		return rows;

	}

	@Override
	public EcDataModelRow getRowInstance(Element o) {
		// Each call wraps the element in a new row object; the same row object is handed out again
		// only through the rows cache.
		return new EcDaoDataModelRow(this, o);
	}

	/**
	 * Method returns the rows whose class name matches, ignoring case.
	 * @return list of rows of the given class
	 */
	@Override
	public List<EcDataModelRow> getRows(String className) {

		List<EcDataModelRow> mcRows = new ArrayList<EcDataModelRow>();

		// Works on the cached visible rows, so rows hidden by filterData() are excluded.
		for (EcDataModelRow row : getRows()) {

			if (row.getEcClassName().equalsIgnoreCase(className)) {
				mcRows.add(row);
			}

		}

		return mcRows;

	}

	@SuppressWarnings("unchecked")
	@Override
	public void filterData(Map<String, Object> filterMap) {

		// Rows hidden by an earlier filter are restored first, so each call filters the full data
		// instead of narrowing the previous result.
		List<Element> hiddenData = (List<Element>) getEcDataXmlDoc().selectNodes("/data/objectHIDDEN");
		for (Element element : hiddenData) {
			element.setName("object");
		}

		if (log.isDebugEnabled()) {
			log.debug("Suggest data, clearing out old hidden rows: " + hiddenData.size());
			log.debug("Suggest data, total " + getRowCount() + " rows. Filter:");
		}
		rows.clear();

		// Each entry hides the rows that fail its column, so a row stays visible only if it passes
		// every column filter.
		for (Map.Entry<String, Object> entry : filterMap.entrySet()) {
			filterColumn(entry.getKey(), entry.getValue());
		}

		clearCache();
	}

	// Quotes a value as an XPath string literal, using concat() when it holds both quote kinds
	private static String xpathLiteral(String value) {
		String text = String.valueOf(value);
		// String.valueOf turns null into the text null.
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		// Example: it's becomes "it's", and a'b"c becomes concat('a',"'",'b"c').
		return "concat('" + text.replace("'", "',\"'\",'") + "')";
	}

	@SuppressWarnings("unchecked")
	private void filterColumn(String colName, Object suggest) {

		if (suggest != null) {

			StringBuilder filterConditionString = new StringBuilder();
			String[] tokenList;
			String filterOperator;

			// A String[] gives alternatives joined by or. Any other value is lowercased and split
			// on spaces into words that must all match, joined by and.
			if (suggest instanceof String[]) {

				tokenList = (String[]) suggest;
				filterOperator = "or";

			} else {

				String suggestString = suggest.toString().toLowerCase();
				tokenList = suggestString.toString().split(" ");
				filterOperator = "and";

			}

			// A value made only of spaces splits into no tokens, leaving the column unfiltered.
			if (tokenList.length == 0) {
				return;
			}

			boolean first = true;
			// Columns with a popup return column or a _POPUP name need a whole-value match, others
			// a substring match; the column must exist in the first meta row.
			boolean isSelectFilter = !(getMetaRow().getCell(colName).getPopupReturnColumn().isEmpty()) || (getMetaRow().getCell(colName).getName().contains("_POPUP"));

			// Build one condition per token
			for (String filter : tokenList) {

				if (!first) {
					filterConditionString.append(" " + filterOperator + " ");
				}
				// Example: suggest "red car" on a plain column gives
				// (contains(lower-case(@datavalue),'red')) and
				// (contains(lower-case(@datavalue),'car')).
				if (isSelectFilter == true) {
					filterConditionString.append("(lower-case(@datavalue) = " + xpathLiteral(filter.toLowerCase()) + ")");
				} else {
					filterConditionString.append("(contains(lower-case(@datavalue)," + xpathLiteral(filter.toLowerCase()) + "))");
				}
				first = false;

			}

			// select all rows that are not needed in the list and set them as Hidden
			List<Element> filteredData = (List<Element>) getEcDataXmlDoc().selectNodes(
					"data/object[property[@name ='" + colName + "' and not( "
					+ filterConditionString + ")"
					+ "]]");
			// Only objects that have the column and fail the condition are renamed; objects
			// lacking that property stay visible.
			for (Element element : filteredData) {
				element.setName("objectHIDDEN");
			}

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public int getRowBufferIndex(EcDataModelRow row) {

		// Meta rows are not in the row list, so they return -1 like a null row; indexOf also
		// returns -1 for a row that is not cached.
		if (row == null) {
			return -1;
		} else if (row.isMetaRow()) {
			int rowIndex = -1;
			return rowIndex;
		} else {
			int rowIndex = getRows().indexOf(row);
			return rowIndex;
		}

	}

	@Override
	public EcDataModelRow getFirstRow() {
		return (getRowCount() > 0) ? getRows().get(0) : null;
	}

	@Override
	public EcDataModelRow getMetaRow() {
		// Cannot fail on an empty map, since getMetaRowMap() always adds at least the placeholder
		// row.
		return getMetaRows().iterator().next();
	}

	@Override
	public Collection<EcDataModelRow> getMetaRows() {
		return getMetaRowMap().values();
	}

	private Map<String, EcDataModelRow> getMetaRowMap() {

		if (metaRows.isEmpty()) {

			if (ecXmlData != null) {

				// A later <class> with the same name replaces the earlier row, but the
				// LinkedHashMap keeps the first one's position.
				for (Element classElement : getClassElements()) {
					EcDataModelRow metaRow = getRowInstance(classElement);
					metaRows.put(metaRow.getEcClassName(), metaRow);
				}

			}

			// The placeholder wraps a detached empty class element, so a document without classes
			// still yields one meta row.
			if (metaRows.isEmpty()) {
				// Fall back to an empty metaRow when the document has no <class>
				metaRows.put(EMPTY_META_ID, getRowInstance(DocumentHelper.createElement("class")));
			}

		}

		return metaRows;

	}

	@Override
	public EcDataModelRow getMetaRow(String className) {
		return getMetaRowMap().get(className);
	}

	@Override
	public int getRowCount() {
		return getRows().size();
	}

	@Override
	public boolean isDirty() {

		// Only object-level status is read here; property status is not consulted.
		if(null != getElement("/data/object[@status='modify']")) {
			return true;
		} else if(null != getElement("/data/object[@status='create']")) {
			return true;
		} else if (null != getElement("/data/object[@status='remove']")) {
			return true;
		} else if (null != getElement("/data/object[@status='unchanged']") && null != getElement("/data/object[@rowdeletedstatus='true']")){
			return true;
		}
		return false;

	}

	@SuppressWarnings("unchecked")
	@Override
	public void resetDirtyComponent() {

		List<Element> dirtyElements = new ArrayList<Element>();
		// Elements without a status attribute do not match != and are left as they are.
		dirtyElements.addAll(getEcDataXmlDoc().selectNodes("/data/object[@status!='unchanged']"));
		dirtyElements.addAll(getEcDataXmlDoc().selectNodes("/data/object/property[@status!='unchanged']"));

		for (Element element : dirtyElements) {
			element.addAttribute(ECAttr.status.toString(), "unchanged");
		}

		// Clearing the deletion flag as well leaves isDirty() false after a reset.
		List<Element> rowDeletedElements = getEcDataXmlDoc().selectNodes("/data/object[@rowdeletedstatus='true']");
		for (Element element : rowDeletedElements) {
			element.addAttribute(ECAttr.rowdeletedstatus.toString(), "false");
		}

	}


	@SuppressWarnings("unchecked")
	@Override
	public List<String> getObjectPropertyAttrList(String valueColName, ECAttr attr, boolean distinct, String conditionColumn, String conditionColumnValue, String operation) {

		List<String> values = new ArrayList<String>();

		String xPath = "/data/object";
		// If attr's text is datavalue, column price with condition type='A' and SUM gives
		// sum(/data/object[property[@name='type']/@datavalue='A']/property[@name='price'][@datavalue
		// != '']/@datavalue).
		if (conditionColumn != null && !conditionColumn.equals("")) {
			xPath += "[property[@name='" + conditionColumn + "']/@" + attr.toString() + "=" + xpathLiteral(conditionColumnValue) + "]";
		}
		xPath += "/property[@name='" + valueColName + "']";
		// Empty values are excluded because XPath reads '' as NaN, which would make the whole sum
		// NaN.
		if (operation != null && operation.equals("SUM")) {
			xPath += "[@" + attr.toString() + " != '']";
		}
		xPath += "/@" + attr.toString();
		if (operation != null && operation.equals("SUM")) {
			xPath = "sum(" + xPath + ")";
		}

		List<?> attributes;
		if (distinct) {
			// dom4j drops nodes whose value under the comparison path . repeats, keeping the first
			// of each value in document order.
			attributes = ecXmlData.getRootElement().selectNodes(xPath, ".", distinct);
		}
		else {
			attributes = ecXmlData.getRootElement().selectNodes(xPath);
		}
		for (Object attribute : attributes) {
			// A sum() expression yields a Number instead of attributes, and the second branch
			// turns it into text.
			if (attribute instanceof Attribute) {
				values.add(((Attribute)attribute).getText());
			} else if (attribute instanceof Number) {
				values.add(attribute.toString());
			}
		}

		return values;

	}

	@Override
	public List<String> getObjectPropertyAttrList(String valueColName, ECAttr attr, boolean distinct, String conditionColumn, String conditionColumnValue) {
		return getObjectPropertyAttrList(valueColName, attr, distinct, conditionColumn, conditionColumnValue, null);
	}

	@Override
	public List<String> getObjectPropertyAttrList(String valueColName, ECAttr attr, boolean distinct) {
		return getObjectPropertyAttrList(valueColName, attr, distinct, null, null);
	}

	public List<String> getObjectPropertyAttrListGrouped(String colName, ECAttr attr, String groupColumn) {

		List<String> values = new ArrayList<String>();

		@SuppressWarnings("unchecked")
		List<Attribute> attributes = ecXmlData.getRootElement().selectNodes("/data/object/property[@name='" + groupColumn + "']/@" + attr.toString(), ".",true);
		for (Attribute attribute : attributes) {
			// For each key, sums colName over objects whose grouping column equals it, skipping
			// empty values; e.g. groups A and B give two totals.
			String key = attribute.getText();
			// use Object since it will be a double value
			String value = ecXmlData.getRootElement().selectObject("sum(/data/object[property[@name='" + groupColumn + "']/@" + attr.toString() + "=" + xpathLiteral(key) + "]/property[@name='" + colName + "'][@" + attr.toString() + " != '']/@" + attr.toString() + ")").toString();
			values.add(value);
		}

		return values;

	}

	@SuppressWarnings("unchecked")
	@Override
	public Document getDocToSave(String granularity) {
		Document origDataDoc = getEcDataXmlDoc();

		// Find all of the rows that have been flagged for deletion, and make them remove
		// or take them out if Create was set, as they never existed in the DB
		List<Element> deletedRows = origDataDoc.selectNodes("/data/object[@" + ECAttr.rowdeletedstatus + "='true']");
		// Works on the live document, so these status changes and detachments persist after the
		// call.
		for (Element row : deletedRows) {
			if ("create".equals(row.attributeValue("status"))) {
				row.detach();
			} else {
				row.addAttribute(ECAttr.status.toString(), "remove");
				log.debug("Row [" + row.getUniquePath() + "] is marked for deletion, setting status='remove'");
			}
		}

		// Returns the live document itself, unchanged rows included.
		if ("all".equals(granularity)) {
			return origDataDoc;
		}
		else {
			Document docToStore = DocumentHelper.createDocument();
			Element dataNode = docToStore.addElement("data");

			HashSet<String> modifiedClasses = new HashSet<String>();
			// Changed objects are cloned, so the pruning below never touches the live document;
			// the name attribute records which class definitions are needed.
			List<Element> modifiedRows = origDataDoc.selectNodes("/data/object[@status!='unchanged']");
			for (Element row : modifiedRows) {
				dataNode.add((Element) row.clone());
				modifiedClasses.add(row.attributeValue("name"));
				log.debug("Row [" + row.getUniquePath() + "] is modified/created/deleted.");
			}
			// By default or with changedFields, modified rows keep only properties whose status is
			// modify; created and removed rows keep all of theirs.
			if (granularity == null || "changedFields".equals(granularity)) {
				List<Element> emptyPropsForModdedRows =
					docToStore.selectNodes("/data/object[@status='modify']/property[@status!='modify']");
				for (Element unmoddedProp : emptyPropsForModdedRows) {
					unmoddedProp.detach();
				}
			}
			for (EcDataModelRow metaRow : getMetaRows()) {
				if (modifiedClasses.contains(metaRow.getEcClassName())) {
					// copy the class element so the cached one stays unchanged
					Element classElm = (Element) ((EcDaoDataModelRow)metaRow).getElement().clone();
					// Runs before classElm is added, so it prunes /data/class/property only in
					// class elements already placed in docToStore, against property names from
					// every stored object.
					removeUnusedProperties(docToStore, metaRow, classElm);

					// Trims this clone to the properties used by stored objects of its own class,
					// only by default or with changedFields.
					removeUnusedProperties(granularity, docToStore, metaRow, classElm);
					dataNode.add(classElm);
				}
			}
			return docToStore;
		}
	}

	@SuppressWarnings("unchecked")
	private void removeUnusedProperties(String granularity, Document docToStore, EcDataModelRow metaRow,
			Element classElm) {
		//null is default
		// Get the names of the properties used in this class
		if (granularity == null || "changedFields".equals(granularity)) {
		HashSet<String> classPropertySet = new HashSet<String>();
		List<Element> objectProperties =
			docToStore.selectNodes("/data/object[@name='" + metaRow.getEcClassName() + "']/property");
		for (Element objectProperty : objectProperties) {
			classPropertySet.add(objectProperty.attributeValue("name"));
		}
		// Get all properties that are in the class but not used in any object of that class
		List<Element> unusedClassProps = new ArrayList<Element>();
		// Unused properties are collected first and detached after the loop, so the element list
		// is not changed while it is being iterated.
		for (Element classProperty : (List<Element>)classElm.elements("property")) {
			if (!classPropertySet.contains(classProperty.attributeValue("name"))) {
				unusedClassProps.add(classProperty);
			}
		}
		// Remove the unused properties
		for (Element classProperty : unusedClassProps) {
			classProperty.detach();
		}
		}
	}

	@SuppressWarnings("unchecked")
	private void removeUnusedProperties(Document docToStore, EcDataModelRow metaRow,
			Element classElm) {
		// Get the names of the properties used in any object

		Set<String> classPropertySet = new HashSet<String>();
		// Names are pooled across every class, so a name used by any object keeps same-named
		// properties in all stored classes.
		List<Element> objectProperties = docToStore.selectNodes("/data/object/property");
		for (Element objectProperty : objectProperties) {
			classPropertySet.add(objectProperty.attributeValue("name"));
		}
		// Remove class properties in the document that no object uses
		List<Element> classProperties = docToStore.selectNodes("/data/class/property");
		for (Element classProperty : classProperties) {
			if (!classPropertySet.contains(classProperty.attributeValue("name"))) {
				classProperty.detach();
			}
		}
	}

	@Override
	public void addRow(EcDataModelRow newRow) {
		// Adds to the cache only; the document gets no element, so clearCache() or a new document
		// discards the row.
		rows.add(newRow);
	}

	@Override
	public void addRow(int index, EcDataModelRow newRow) {
		// Index must lie between 0 and the current size, else List.add throws
		// IndexOutOfBoundsException.
		rows.add(index, newRow);
	}

	protected void addMetaRow(String className, EcDataModelRow newRow) {
		// An existing entry under className is kept; otherwise the new row is stored under its own
		// class name.
		if (!metaRows.containsKey(className)) {
			metaRows.put(newRow.getEcClassName(), newRow);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Document getEcDataXmlDocByRowIndex(List<EcDataModelRow> selectedRows) {
		// Cloning the whole document lets the <class> element be detached without altering the
		// live one.
		Document tempData = (Document) getEcDataXmlDoc().clone();
		Document selectedRowsInEcXmlData = DocumentHelper.createDocument();
		selectedRowsInEcXmlData.addElement("data");
		// Only the first <class> is copied; the selected rows must be EcDaoDataModelRow instances
		// and are cloned from the live document in list order.
		Element cls = (Element) tempData.getRootElement().selectSingleNode(
				"/data/class");
		selectedRowsInEcXmlData.getRootElement().add(cls.detach());
		if (log.isDebugEnabled()){
			log.debug("the selectedRowsInEcXmlData :" + selectedRowsInEcXmlData.asXML());
		}
		for (EcDataModelRow row : selectedRows) {
			selectedRowsInEcXmlData.getRootElement().add(
					(Element)((EcDaoDataModelRow)row).getElement().clone());
			if (log.isDebugEnabled()){
				log.debug("the selectedRowsInEcXmlData :" + selectedRowsInEcXmlData.asXML());
			}
		}// end for loop

		return selectedRowsInEcXmlData;
	}



}
