package com.ec.eccommon.dao.model.ejb.tree;

import com.ec.eccommon.dao.model.ejb.DAOHelper;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOSecurity;
import com.ec.eccommon.dao.model.ejb.util.DAOUtil;
import com.ec.eccore.util.DefaultValueHelper;
import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.customise.model.ejb.CustomiseProperty;
import com.ec.eccore.util.customise.model.ejb.CustomiseView;
import com.ec.eccore.util.customise.model.ejb.PropertyIsNotAUserTypeException;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * This class is used to hold all properties for a group model. <br>
 * <p/>
 * addObject() is used to add an object to the group model. An object added without a parent
 * object name becomes the top object of the model. The order of insertion of the objects
 * dictates their order within a level of the navigator.
 * <p/>
 * The getNavigator() is then used to build the navigator xml used by the front end.
 */
public class GroupModel implements Serializable {

	private static final long serialVersionUID = -1893941698389544269L;

	private static final Logger log = Logger.getLogger(GroupModel.class);

	/**
	 * List to hold all the objects in the model
	 *
	 * @see #addObject(String, String, String)
	 */
	private List<GroupModelProperty> objects = new ArrayList<GroupModelProperty>();

	// Used when findout if a target is on a specify level
	private static final String SELF = "self";

	// Used when findout if a target is on a specify level
	private static final String PARENT = "parent";

	// Group type for mapping query with front end views.
	private final String groupType;

	private GroupModelProperty topClass;

	private String screenUrl;

	private static final String[] DATEFIELDS = {"DATE", "FROMDATE", "TODATE"};

	private static final String[] DATELABELS = {"Date", "From Date", "To Date"};

	private static final String[] MONTHLABELS = {"Month", "From Month", "To Month"};

	private static final String[] YEARLABELS = {"Year", "From Year", "To Year"};

	private int dateType = -1;

	private static final int DATE_1 = 1;

	/**
	 * Number of data columns per row before the navigator wraps.
	 */
	private static AtomicInteger breakColumn = new AtomicInteger(4);

	public static final String CLASS_NAME = "GROUP_MODEL";

	public static final String QUERY_CLASS_NAME = "GROUPS";

	public static final String TOP_QUERY_CLASS_NAME = "OBJECTS";

	private String defaultToDate;

	/**
	 * Includes its own single quotes so it can be spliced straight into a to_date call.
	 */
	public static final String DBDATEFORMAT = "'YYYY-MM-DD\"T\"HH24:MI:SS'";

	public static final String TODATE = "to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS')";

	public GroupModel(String groupType) {
		this.groupType = groupType;
	}


	/**
	 * Adds a new object to the object list
	 *
	 * @param objectType the object type to add to the model
	 * @param parentObjectType map objectname of the current object to parent
	 * @param _label the label for this object.
	 * @see #objects
	 */
	public void addObject(String objectType, String parentObjectType, String _label) {

		// A null or empty parent makes this the top object. A later top object replaces the
		// earlier one as topClass, while both stay in objects.
		GroupModelProperty groupProperty = new GroupModelProperty();
		groupProperty.setObjectName(objectType);
		if (parentObjectType != null && !parentObjectType.equals("")) {
			groupProperty.setParentObjectName(parentObjectType);
		} else {
			topClass = groupProperty;
		}
		groupProperty.setLabel(_label);
		objects.add(groupProperty);

	}


	/**
	 * This method builds the navigator xml needed in order to display the navigator by the front
	 * end.
	 *
	 * @param targetType the type of level at which the search for the right object looks at
	 * @param target the target at which levels the real navigator will stop at
	 * @param date the list of columns date held in the dbase that needs to be validated
	 * @param dateFormat the dateformat to use for the date fields. Note that if the dateFormat is
	 *        MONTH or YEAR the date case will be changed to MONTH and YEAR
	 * @param screenUrl URL to the screen used when validating the date fields.
	 * @param mandatory If he navigator selection is mandatory, and the level on which it is
	 *        mandatory.
	 * @return a navigator xml in a format that this method think the front end expects it for it to
	 *         display.
	 * @throws GroupModelException in case of incorrect input.
	 */
	public Document getNavigator(
		String targetType,
		String target,
		String date,
		String dateFormat,
		String screenUrl,
		String condition,
		String mandatory,
		String showUserDefault,
		String objectIdList)
		throws GroupModelException, NamingException {

		if (log.isDebugEnabled()) {
			log.debug("Build group model navigator xml");
		}
		// Must be set before addDate, which reads screenUrl for its default dates.
		this.screenUrl = screenUrl;

		resetBreakColumn();

		// With a parent target the target level itself is not shown, so a condition has no popup
		// to apply to. The selection becomes mandatory on the parent level.
		if (PARENT.equalsIgnoreCase(targetType)) {
			if (condition != null) {
				log.warn("Condition on target can only be used if targettype is self");
				condition = null;
			}
			// targetType does not matter in this case
			mandatory=PARENT;
		}

		if (mandatory == null || mandatory.equals("")) {
			mandatory = SELF;
		}


		Element root = DocumentHelper.createElement("data");
		Document doc = DocumentHelper.createDocument(root);

		Element classElementg = DocumentHelper.createElement("class");
		classElementg.addAttribute("name", CLASS_NAME);

		Element objectElement = DocumentHelper.createElement("object");
		objectElement.addAttribute("name", CLASS_NAME);

		root.add(classElementg);
		root.add(objectElement);

		int currentLabelCol = 1;
		int currentDataCol = 1;
		int currentLabelRow = 1;
		int currentDataRow = 2;

		// addDate also sets dateType and defaultToDate. addPopupProperty and getObjectValues read
		// these, so it has to run before the popup loop.
		int dateCols = addDate(classElementg, objectElement, date, dateFormat, currentLabelCol, currentDataCol,currentLabelRow,currentDataRow);
		currentLabelCol += dateCols;
		currentDataCol += dateCols;

		HashMap popups = new HashMap();
		List targets = null;
		// Fills popups with one list per level, keyed "0", "1" and so on. An object is kept only
		// if the target lies at or below it, so the keys run from the top without gaps. The loop
		// below relies on this when it reads keys "0" to size-1. A top object must have been added
		// first.
		findChildren(targetType, target, topClass, popups, -1);

		// If we did not find the target We assume it is an interface. Let's get all implementing classes
		// and then try to build navigator.
		if (popups.isEmpty()) {
			// The target name matched no class in the model, so it is treated as an interface and
			// searched again through its implementing classes. targets stays null when the name
			// matched directly, and addHidden uses that to decide what TARGET holds.
			log.info("No classes in group model match the target(" + target + "). Trying interface!");

			try (Connection conn = ConnectionFactory.getConnection()) {
				targets = DAOSecurity.getChildClasses(target, conn);
			} catch (SQLException | DAOException e) {
				throw new GroupModelException("Error getting implementing classes", e);
			}

			if (log.isDebugEnabled()) {
				log.debug("Implementing classes: " + targets);
			}
			if (targets.isEmpty()) {
				log.warn("Target (" + target + ") not found");
			}
			findChildren(targetType, targets, topClass, popups, -1);
		}

		if (log.isDebugEnabled()) {
			log.debug("popup: " + popups);
		}
		// The hidden CLASS_NAMEn and OBJECT_IDn fields are placed from this column downwards, two
		// per level. Example: two date fields give currentDataCol 3, and with two levels total is
		// 9. Level 1 then uses columns 9 and 8, and level 2 uses 7 and 6.
		int total = currentDataCol + popups.size() * 3;

		final String objectIds;

		if (objectIdList == null) {
			objectIds = DefaultValueHelper.getGroupModelDefaultObjectIds(screenUrl, groupType, target, showUserDefault);
		} else {
			objectIds = objectIdList;
		}

		if (log.isDebugEnabled()) {
			log.debug("default values: " + objectIds);
		}
		StringTokenizer token = new StringTokenizer(objectIds, ":");

		String objectId = null;
		String parentObjectId = null;
		String prevParentObjectId = null;
		String className = null;
		String parentClassName = null;
		String prevParentClassName = null;
		String objectName = null;
		String defaultClasses = null;

		boolean access = true;
		boolean top = true;
		for (int i = 0; i < popups.size(); i++) {
			List properties = (List) popups.get("" + i);
			// Wrap to the next pair of rows once the data column passes the break column. Label
			// and data rows both move by 2, so each label stays directly above its field. With
			// break column 4 and two date fields, the first two levels sit in columns 3 and 4, and
			// the third level starts again at column 1.
			if (currentDataCol > breakColumn.get()) {
				currentLabelCol = 1;
				currentDataCol = 1;
				currentLabelRow += 2;
				currentDataRow += 2;
			}

			addPopupProperty(properties, groupType, classElementg, (i + 1), currentLabelCol, currentDataCol, currentLabelRow, currentDataRow, total, condition, target, date);

			// Builds an SQL IN list of this level's distinct class names, e.g. ('A','B'). The
			// duplicate test can use > 0 because the list always starts with "(".
			String classNames = "(";
			boolean first = true;
			for (Iterator it = properties.iterator(); it.hasNext(); ) {
				GroupModelProperty property = (GroupModelProperty) it.next();
				String name = property.getObjectName();
				if (first) {
					first = false;
					classNames = classNames + "'" + name + "'";
				} else {
					if (classNames.indexOf("'" + name + "'") > 0) {
						continue;
					}
					classNames = classNames + ",'" + name + "'";
				}
			}
			classNames = classNames + ")";

			String currentId = null;
			String currentClass = null;
			objectName = null;
			// Shift the last resolved id one level up before this level is resolved. The previous
			// pair is kept for the rollback below.
			if (objectId != null) {
				prevParentObjectId = parentObjectId;
				prevParentClassName = parentClassName;
				parentObjectId = objectId;
				parentClassName = className;
			}

			//If there are more elements in the token and we have access to the
			//previous element
			if (token.hasMoreElements() && access) {
				//then get the next id. Not we only get the element if we had access to
				//the previous one
				currentId = token.nextToken();
				// Ids are validated level by level, top first, one ':'-separated token per level.
				// Once one fails, access stays false and no later token is read, so deeper levels
				// are left empty. The first token is checked against its own class, since it has
				// no parent.
				Map values = getObjectValues(currentId, parentObjectId, groupType, top, target, condition, classNames);
				if (values != null) {
					currentClass = (String) values.get("CLASS");
					objectName = (String) values.get("NAME");
				} else {
					currentId = null;
					access = false;
				}
				top = false;
			}

			// if we have an id we set the values
			if (currentId != null) {

				objectId = currentId;
				className = currentClass;
				// add the current class to the list that is used to set the
				// default classes when new records are created
				if (defaultClasses == null) {
					defaultClasses = className;
				} else {
					defaultClasses = defaultClasses + "," + className;
				}
			}

			// we need to check if the user has changed the value. If we can't retrieve all the
			// values and that causes us to get the value on a parent... We need to reset it.
			if (objectId != null && objectId.equals(parentObjectId)) {
				// When a level gets no id, objectId still holds the previous level's id, which was
				// just copied into parentObjectId. Rolling the parent back keeps NAV_PARENT_* on
				// the parent of the last resolved object. Example: ids "A:B" over three levels
				// leave objectId B with parent A, not B.
				log.debug("Reset PARENT_XXX because the same values");
				parentObjectId = prevParentObjectId;
				parentClassName = prevParentClassName;
			}

			Element objectProperty = DocumentHelper.createElement("property");
			objectProperty.addAttribute("name", "OBJECT_NAME" + (i + 1));
			objectProperty.addAttribute("datavalue", objectName == null ? "" : objectName);
			objectElement.add(objectProperty);

			objectProperty = DocumentHelper.createElement("property");
			objectProperty.addAttribute("name", "CLASS_NAME" + (i + 1));
			objectProperty.addAttribute("datavalue", "");
			objectProperty.addAttribute("datavalue", classNames);
			objectElement.add(objectProperty);

			objectProperty = DocumentHelper.createElement("property");
			objectProperty.addAttribute("name", "OBJECT_ID" + (i + 1));
			objectProperty.addAttribute("datavalue", currentId == null ? "" : currentId);
			objectElement.add(objectProperty);

			currentLabelCol++;
			currentDataCol++;
			// Step past the two hidden columns this level used.
			total = total - 2;
		}

		// A single level has no parent level to require. This also overrides PARENT set above.
		if (popups.size() == 1) {
			// Since this is the top level there is no parent.
			// Mandatory must be on self here.
			mandatory = SELF;
		}
		// The 16 hidden NAV_, TARGET and TMP_ fields take consecutive columns on row 1, starting
		// here.
		total = currentDataCol + breakColumn.get();
		addHidden(classElementg, objectElement, total, groupType, objectId, parentObjectId, className, parentClassName, objectName, target, targets, condition, mandatory, defaultClasses);
		return doc;
	}


	/**
	 * This method will find the children leaf nodes of the currentObject passing in and assign it to
	 * the specified level
	 *
	 * @param targetType the type of level the target needs to be on
	 * @param target the targets level(class name) on which the navigator needs to display
	 * @param currentObject the current object to be added to the list
	 * @param list the actually list to hold the results.
	 * @param level the current level the object is on.
	 * @return a boolean flag indicating if the target was found or not
	 */
	private boolean findChildren(String targetType, String target, GroupModelProperty currentObject, HashMap list,
								 int level) {
		// assume we did not find the target queried.
		boolean foundTarget = false;

		ArrayList thisLevel = null;

		level++;
		if (log.isDebugEnabled()) {
			log.debug("currentObject: " + currentObject.getObjectName() + ", level: " + level);
		}
		// check if it is the target that was queried.
		if (!currentObject.getObjectName().equals(target)) {
			// loop through all objects and look for children that reference this object
			// as the parent
			for (int i = 0; i < objects.size(); i++) {
				GroupModelProperty property = (GroupModelProperty) objects.get(i);
				String parentObjectName = property.getParentObjectName();
				if (parentObjectName != null && parentObjectName.equals(currentObject.getObjectName())) {
					if (findChildren(targetType, target, property, list, level)) {
						foundTarget = true;
					} else {
						// if the subcall did not find the target we don't touch the value of the
						// foundTarget in case other children did find it.
					}
				}
			}
			// An ancestor is listed only when some descendant led to the target, so branches
			// without the target never appear.
			if (foundTarget) {
				thisLevel = (ArrayList) list.get("" + level);
				if (thisLevel == null) {
					thisLevel = new ArrayList();
					thisLevel.add(currentObject);
					list.put("" + level, thisLevel);
				} else {
					thisLevel.add(currentObject);
				}
			}
		} else {
			// Once the target is reached its children are not searched, so the navigator never
			// goes below the target.
			foundTarget = true;
			// With SELF the target is listed on its own level. Otherwise only its ancestors are,
			// and the navigator ends one level above it.
			if (targetType.equals(SELF)) {
				thisLevel = (ArrayList) list.get("" + level);
				if (thisLevel == null) {
					thisLevel = new ArrayList();
					thisLevel.add(currentObject);
					list.put("" + level, thisLevel);
				} else {
					thisLevel.add(currentObject);
				}
			}
		}

		return foundTarget;
	}


	/**
	 * This method will find the children leaf nodes of the currentObject passing in and assign it to
	 * the specified level
	 *
	 * @param targetType the type of level the target needs to be on
	 * @param targets the list of class names one of which will be on the specified level
	 * @param currentObject the current object to be added to the list
	 * @param list the actually list to hold the results.
	 * @param level the current level the object is on.
	 * @return a boolean flag indicating if the target was found or not
	 */
	private boolean findChildren(String targetType, List targets, GroupModelProperty currentObject, HashMap list,
								 int level) {
		// assume we did not find the target queried.
		boolean foundTarget = false;

		ArrayList thisLevel = null;

		// Unlike the single-target version, this always descends, because a listed class may sit
		// below another listed class.
		level++;
		if (log.isDebugEnabled()) {
			log.debug("currentObject: " + currentObject.getObjectName() + ", level: " + level);
		}
		// loop through all objects and look for children that reference this object
		// as the parent
		for (int i = 0; i < objects.size(); i++) {
			GroupModelProperty property = (GroupModelProperty) objects.get(i);
			String parentObjectName = property.getParentObjectName();
			if (parentObjectName != null && parentObjectName.equals(currentObject.getObjectName())) {
				if (findChildren(targetType, targets, property, list, level)) {
					foundTarget = true;
				} else {
					// if the subcall did not find the target we don't touch the value of the
					// foundTarget in case other children did find it.
				}
			}
		}

		// A matching class is listed on its own level whatever targetType is.
		if (targets.contains(currentObject.getObjectName())) {
			foundTarget = true;
			thisLevel = (ArrayList) list.get("" + level);
			if (thisLevel == null) {
				thisLevel = new ArrayList();
				thisLevel.add(currentObject);
				list.put("" + level, thisLevel);
			} else {
				thisLevel.add(currentObject);
			}
		} else if (foundTarget) {
			thisLevel = (ArrayList) list.get("" + level);
			if (thisLevel == null) {
				thisLevel = new ArrayList();
				thisLevel.add(currentObject);
				list.put("" + level, thisLevel);
			} else {
				thisLevel.add(currentObject);
			}
		}

		return foundTarget;
	}


	/**
	 * This method will add the object property to the layout element.
	 *
	 * @param properties the properties to be added as popups and labels.
	 * @param groupType the group type of this model
	 * @param element the element where to add the popups to.
	 * @param sort the level of the popup.
	 * @param labelCol the screen column where to put the label
	 * @param dataCol the screen column where to put the object.
	 * @param labelRow the screen row where to put the label
	 * @param dataRow the screen row where to put the object.
	 * @param total the total class columns in the retrieve arg. Used to place hidden fields
	 */
	private void addPopupProperty(List properties, String groupType, Element element, int sort, int labelCol,
								  int dataCol, int labelRow, int dataRow, int total, String condition,String target, String date) {
		String label = "";
		String className = null;
		boolean first = true;
		boolean targetOnThisLevel = false;


		for (Iterator it = properties.iterator(); it.hasNext(); ) {
			GroupModelProperty property = (GroupModelProperty) it.next();

			if (first) {
				first = false;
				className = property.getObjectName();
				label = label + property.getLabel();
			} else {
				String propertyLabel = property.getLabel();
				// A label already present in the joined text is not added again, so a heading like
				// "Well & Field" shows each distinct label once.
				if ((label.indexOf("& " + propertyLabel + " &")) > 0) {
				} else if ((label.indexOf("& " + propertyLabel)) > 0) {
				} else if ((label.indexOf(propertyLabel + " &")) > 0) {
				} else {
					label = label + " & " + property.getLabel();
				}
			}
			if (property.getObjectName().equals(target)) {
				targetOnThisLevel = true;
			}
		}

		Element classProperty = DocumentHelper.createElement("property");
		classProperty.addAttribute("name", "OBJECT_NAME" + sort);
		classProperty.addAttribute("datatype", "STRING");
		classProperty.addAttribute("viewlabel", label);
		classProperty.addAttribute("viewwidth", "150");
		classProperty.addAttribute("viewgroup", "1");
		classProperty.addAttribute("viewrow", "" + dataRow);
		classProperty.addAttribute("viewcol", "" + dataCol);

		// Level 1 picks from the top query. Lower levels are filtered by the id chosen on the
		// level above, through PARENT_OBJECT_ID=OBJECT_ID(sort-1).
		if (sort == 1) {
			classProperty.addAttribute("PopupQueryURL", "/com.ec.frmw.co.screens/query/group_model_top.xml");
			classProperty.addAttribute("PopupLayout", "/com.ec.frmw.co.screens/layout/group_model_top.xml");
			classProperty.addAttribute("PopupReturnColumn", "2");
			// Dependencies are '$'-separated assignments. dateType equals the number of date
			// fields, so DATE_1 means one DATE field feeds both FROMDATE and TODATE.
			classProperty.addAttribute("PopupDependency", "RetrieveArg.FROMDATE=Screen.this.currentRow."
					+ ((dateType == DATE_1) ? "DATE" : "FROMDATE") + "$"
					+ "RetrieveArg.TODATE=Screen.this.currentRow."
					+ ((dateType == DATE_1) ? "DATE" : "TODATE") + "$"
					+ "RetrieveArg.CLASS_NAME=" + className + "$" + "Screen.this.currentRow.OBJECT_ID" + sort
					+ "=ReturnField.OBJECT_ID"
					+ "$Screen.this.currentRow.TMP_CLASS_NAME=" + className
					+ "$Screen.this.currentRow.TMP_OBJECT_NAME=ReturnField.NAME"
					+ "$Screen.this.currentRow.TMP_OBJECT_ID=ReturnField.OBJECT_ID");
		} else if (condition != null && targetOnThisLevel) {
			// Only the level holding the target, when a condition is given, uses the popup screen
			// that passes TARGETCONDITION and TARGET on.
			classProperty.addAttribute("PopupURL", "/FrontController/com.ec.frmw.co.screens/group_model_nav_popup");
			classProperty.addAttribute("PopupDependency", "RetrieveArg.GROUP_TYPE=" + groupType + "$" +
					"RetrieveArg.FROMDATE=Screen.this.currentRow." + ((dateType == DATE_1) ? "DATE" : "FROMDATE") + "$"
					+ "RetrieveArg.TODATE=Screen.this.currentRow." + ((dateType == DATE_1) ? "DATE" : "TODATE") + "$"
					+ "RetrieveArg.TARGETCONDITION=Screen.this.currentRow.TARGETCONDITION$"
					+ "RetrieveArg.TARGET=Screen.this.currentRow.TARGET$"
					+ "RetrieveArg.PARENT_OBJECT_ID=Screen.this.currentRow.OBJECT_ID" + (sort - 1) + "$"
					+ "RetrieveArg.CLASS_NAME=Screen.this.currentRow.CLASS_NAME" + sort + "$"
					+ "Screen.this.currentRow.OBJECT_ID" + sort + "=ReturnField.OBJECT_ID" + "$"
					+ "Screen.this.currentRow.TMP_PARENT_CLASS_NAME=ReturnField.PARENT_CLASS_NAME" + "$"
					+ "Screen.this.currentRow.TMP_PARENT_OBJECT_ID=ReturnField.PARENT_OBJECT_ID" + "$"
					+ "Screen.this.currentRow.TMP_CLASS_NAME=ReturnField.CLASS_NAME" + "$"
					+ "Screen.this.currentRow.TMP_OBJECT_NAME=ReturnField.OBJECT_NAME" + "$"
					+ "Screen.this.currentRow.TMP_OBJECT_ID=ReturnField.OBJECT_ID");
			classProperty.addAttribute("PopupReturnColumn", "3");

		} else {
			classProperty.addAttribute("PopupQueryURL", "/com.ec.frmw.co.screens/query/group_model_sub.xml");
			classProperty.addAttribute("PopupLayout", "/com.ec.frmw.co.screens/layout/group_model_sub.xml");
			classProperty.addAttribute("PopupDependency", "RetrieveArg.GROUP_TYPE=" + groupType + "$" +
					"RetrieveArg.FROMDATE=Screen.this.currentRow." + ((dateType == DATE_1) ? "DATE" : "FROMDATE") + "$"
					+ "RetrieveArg.TODATE=Screen.this.currentRow." + ((dateType == DATE_1) ? "DATE" : "TODATE") + "$"
					+ "RetrieveArg.PARENT_OBJECT_ID=Screen.this.currentRow.OBJECT_ID" + (sort - 1) + "$"
					+ "RetrieveArg.CLASS_NAME=Screen.this.currentRow.CLASS_NAME" + sort + "$"
					+ "Screen.this.currentRow.OBJECT_ID" + sort + "=ReturnField.OBJECT_ID" + "$"
					+ "Screen.this.currentRow.TMP_PARENT_CLASS_NAME=ReturnField.PARENT_CLASS_NAME" + "$"
					+ "Screen.this.currentRow.TMP_PARENT_OBJECT_ID=ReturnField.PARENT_OBJECT_ID" + "$"
					+ "Screen.this.currentRow.TMP_CLASS_NAME=ReturnField.CLASS_NAME" + "$"
					+ "Screen.this.currentRow.TMP_OBJECT_NAME=ReturnField.OBJECT_NAME" + "$"
					+ "Screen.this.currentRow.TMP_OBJECT_ID=ReturnField.OBJECT_ID");
			classProperty.addAttribute("PopupReturnColumn", "3");
		}
		classProperty.addAttribute("PopupWidth", "250");
		classProperty.addAttribute("PopupHeight", "300");

		classProperty.addAttribute("PopupSortColumn", "CLASS_NAME");

		element.add(classProperty);

		Element labelElement = DocumentHelper.createElement("label");
		labelElement.addAttribute("name", "OBJECT_NAME" + sort);
		labelElement.addAttribute("viewgroup", "1");
		labelElement.addAttribute("viewrow", "" + labelRow);
		labelElement.addAttribute("viewcol", "" + labelCol);

		element.add(labelElement);

		classProperty = DocumentHelper.createElement("property");
		classProperty.addAttribute("name", "CLASS_NAME" + sort);
		classProperty.addAttribute("datatype", "STRING");
		classProperty.addAttribute("viewgroup", "1");
		classProperty.addAttribute("viewrow", "" + dataRow);
		// total and total-1 are the hidden columns getNavigator reserved for this level.
		classProperty.addAttribute("viewcol", "" + total);
		classProperty.addAttribute("viewhidden", "true");

		element.add(classProperty);

		classProperty = DocumentHelper.createElement("property");
		classProperty.addAttribute("name", "OBJECT_ID" + sort);
		classProperty.addAttribute("datatype", "STRING");
		classProperty.addAttribute("viewgroup", "1");
		classProperty.addAttribute("viewrow", "" + dataRow);
		classProperty.addAttribute("viewcol", "" + (total - 1));
		classProperty.addAttribute("viewhidden", "true");

		element.add(classProperty);
	}


	/**
	 * Adds the dates to the class and object elements for the datefields specified
	 *
	 * @param classElement The classElemet to add the date fields to
	 * @param objectElement The objectElement to add the values to
	 * @param date the string with the delimited date fields to validate
	 * @param format the format of the date fields
	 * @param labelCol the screen column where to put the label
	 * @param dataCol the screen column where to put the data.
	 * @throws GroupModelException in case of incorrect input variables
	 * @return the number of date columns that where added
	 */
	private int addDate(Element classElement, Element objectElement, String date, String format, int labelCol, int dataCol,int labelRow, int dataRow)
			throws GroupModelException {
		List list = Arrays.asList(DATEFIELDS);
		List labels = Arrays.asList(DATELABELS);
		if (format == null) {
			format = "DATE";
		}

		if (format.equals("MONTH")) {
			labels = Arrays.asList(MONTHLABELS);
		}

		if (format.equals("YEAR")) {
			labels = Arrays.asList(YEARLABELS);
		}

		// date must not be null. Each ':'-separated token has to be DATE, FROMDATE or TODATE, and
		// its label comes from the same position; e.g. FROMDATE under MONTH gets "From Month".
		StringTokenizer token = new StringTokenizer(date, ":");
		int dates = 0;
		while (token.hasMoreTokens()) {
			String name = token.nextToken();
			String defaultValue = name;
			if (!list.contains(name)) {
				throw new GroupModelException("Date type not valid: " + name);
			}

			Element classProperty = DocumentHelper.createElement("property");
			classProperty.addAttribute("name", name);
			classProperty.addAttribute("datatype", "DATE");
			classProperty.addAttribute("datarequired", "true");
			classProperty.addAttribute("viewgroup", "1");
			classProperty.addAttribute("viewrow", "" + dataRow);
			classProperty.addAttribute("viewcol", "" + (dataCol + dates));
			classProperty.addAttribute("viewlabel", (String) labels.get(list.indexOf(name)));

			if (format.equals("MONTH")) {
				classProperty.addAttribute("viewformatmask", "yyyy-MM");
				classProperty.addAttribute("pickerurl", "/FrontController/com.ec.pf.screenlet.common/filter_mth_picker");
				classProperty.addAttribute("pickerheight", "218");
				classProperty.addAttribute("pickerwidth", "201");
				classProperty.addAttribute("viewwidth", "65");
				// The default-value key follows the format, e.g. FROMDATE becomes FROMMONTH.
				// DATETIME and DATE keep the field name.
				defaultValue = DAOHelper.replaceString(defaultValue, "DATE", "MONTH");
			} else if (format.equals("YEAR")) {
				classProperty.addAttribute("viewformatmask", "yyyy");
				classProperty.addAttribute("pickerurl", "/FrontController/com.ec.pf.screenlet.common/filter_year_picker");
				classProperty.addAttribute("pickerheight", "218");
				classProperty.addAttribute("pickerwidth", "201");
				classProperty.addAttribute("viewwidth", "50");
				defaultValue = DAOHelper.replaceString(defaultValue, "DATE", "YEAR");

			} else if (format.equals("DATETIME")) {
				classProperty.addAttribute("viewformatmask", "yyyy-MM-dd HH:mm");
				classProperty.addAttribute("pickerurl", "/FrontController/com.ec.pf.screenlet.common/filter_date_time_picker");
				classProperty.addAttribute("pickerwidth", "208");
				classProperty.addAttribute("pickerheight", "310");
				classProperty.addAttribute("viewwidth", "112");
			} else {
				classProperty.addAttribute("viewformatmask", "yyyy-MM-dd");
				classProperty.addAttribute("viewwidth", "81");
			}

			classElement.add(classProperty);

			Element objectProperty = DocumentHelper.createElement("property");
			objectProperty.addAttribute("name", name);
			String defaultDate = DefaultValueHelper.getDate(defaultValue, screenUrl);
			objectProperty.addAttribute("datavalue", defaultDate);
			objectElement.add(objectProperty);

			Element labelElement = DocumentHelper.createElement("label");
			labelElement.addAttribute("name", name);
			labelElement.addAttribute("viewgroup", "1");
			labelElement.addAttribute("viewrow", "" + (labelRow));
			labelElement.addAttribute("viewcol", "" + (labelCol + dates));


			classElement.add(labelElement);

			// defaultToDate ends as the default of the last date field. getObjectValues uses it as
			// both from and to date.
			if (dates == 0) {
				defaultToDate = defaultDate;
			} else {
				defaultToDate = defaultDate;
			}

			dates++;
		}
		// dateType is the count of date fields, and addPopupProperty compares it with DATE_1.
		this.dateType = dates;
		if (log.isDebugEnabled()) {
			log.debug("this.dateType: " + this.dateType);
		}
		return dates;
	}


	/**
	 * This method will add the hidden fields needed by the navigator
	 */
	private void addHidden(Element classElement, Element objectElement, int total, String groupType, String objectId,
						   String parentObjectId, String className, String parentClassName, String objectName, String target, List targets, String condition, String mandatory, String defaultClassList) {
		classElement.add(addClassProperty("NAV_OBJECT_ID", "STRING", total++));
		classElement.add(addClassProperty("NAV_PARENT_OBJECT_ID", "STRING", total++));
		classElement.add(addClassProperty("NAV_CLASS_NAME", "STRING", total++));
		classElement.add(addClassProperty("NAV_PARENT_CLASS_NAME", "STRING", total++));
		classElement.add(addClassProperty("NAV_OBJECT_NAME", "STRING", total++));

		objectElement.add(addObjectProperty("NAV_OBJECT_ID", objectId));
		objectElement.add(addObjectProperty("NAV_PARENT_OBJECT_ID", parentObjectId));
		objectElement.add(addObjectProperty("NAV_CLASS_NAME", className));
		objectElement.add(addObjectProperty("NAV_PARENT_CLASS_NAME", parentClassName));
		objectElement.add(addObjectProperty("NAV_OBJECT_NAME", objectName));


		classElement.add(addClassProperty("GROUP_TYPE", "STRING", total++));
		classElement.add(addClassProperty("TARGET", "STRING", total++));
		classElement.add(addClassProperty("TARGETMANDATORY", "STRING", total++));
		classElement.add(addClassProperty("TARGETPARENT", "STRING", total++));
		classElement.add(addClassProperty("TARGETCONDITION", "STRING", total++));
		classElement.add(addClassProperty("TARGETDEFAULTCLASSES", "STRING", total++));

		objectElement.add(addObjectProperty("GROUP_TYPE", groupType));
		objectElement.add(addObjectProperty("TARGET", (targets != null && !targets.isEmpty()) ? getList(targets) : target));
		objectElement.add(addObjectProperty("TARGETMANDATORY", mandatory.toLowerCase()));
		objectElement.add(addObjectProperty("TARGETPARENT", getParents(targets, target)));
		objectElement.add(addObjectProperty("TARGETCONDITION", condition));
		objectElement.add(addObjectProperty("TARGETDEFAULTCLASSES", defaultClassList));


		classElement.add(addClassProperty("TMP_OBJECT_ID", "STRING", total++));
		classElement.add(addClassProperty("TMP_PARENT_OBJECT_ID", "STRING", total++));
		classElement.add(addClassProperty("TMP_CLASS_NAME", "STRING", total++));
		classElement.add(addClassProperty("TMP_PARENT_CLASS_NAME", "STRING", total++));
		classElement.add(addClassProperty("TMP_OBJECT_NAME", "STRING", total++));

		objectElement.add(addObjectProperty("TMP_OBJECT_ID", objectId));
		objectElement.add(addObjectProperty("TMP_PARENT_OBJECT_ID", parentObjectId));
		objectElement.add(addObjectProperty("TMP_CLASS_NAME", className));
		objectElement.add(addObjectProperty("TMP_PARENT_CLASS_NAME", parentClassName));
		objectElement.add(addObjectProperty("TMP_OBJECT_NAME", objectName));
	}


	private Element addClassProperty(String name, String datatype, int col) {
		Element classProperty = DocumentHelper.createElement("property");
		classProperty.addAttribute("name", name);
		classProperty.addAttribute("datatype", datatype);
		classProperty.addAttribute("viewgroup", "1");
		classProperty.addAttribute("viewrow", "1");
		classProperty.addAttribute("viewcol", "" + col);
		classProperty.addAttribute("viewhidden", "true");
		return classProperty;
	}


	private Element addObjectProperty(String name, String value) {
		Element objectProperty = DocumentHelper.createElement("property");
		objectProperty.addAttribute("name", name);
		objectProperty.addAttribute("datavalue", value != null ? value : "");
		return objectProperty;
	}

	/**
	 * Validates one default id as of defaultToDate and returns its CLASS and NAME. It returns null
	 * when the query matches no row or more than one.
	 */
	private Map getObjectValues(String id, String parentId, String groupType, boolean top, String target,
								String condition, String classNames) throws GroupModelException, NamingException {
		Element data = DocumentHelper.createElement("data");

		Element query = DocumentHelper.createElement("query");
		data.add(query);

		Element fromdate = DocumentHelper.createElement("fromdate");
		fromdate.setText(defaultToDate);

		Element todate = DocumentHelper.createElement("todate");
		todate.setText(defaultToDate);

		Element funcUrl = DocumentHelper.createElement("functionalobject");
		funcUrl.setText(screenUrl);

		query.add(fromdate);
		query.add(todate);
		query.add(funcUrl);

		String topClassName = null;
		if (top) {

			// The top level has no parent, so the object is looked up directly in its own class.
			topClassName = getClassName(id);

			Element classElement = DocumentHelper.createElement("class");
			classElement.addAttribute("name", topClassName);
			data.add(classElement);

			Element property = DocumentHelper.createElement("property");
			property.addAttribute("name", "NAME");
			classElement.add(property);

			Element objectElement = DocumentHelper.createElement("object");
			objectElement.addAttribute("name", topClassName);
			data.add(objectElement);

			property = DocumentHelper.createElement("property");
			property.addAttribute("name", "OBJECT_ID");
			property.addAttribute("datavalue", id);
			property.addAttribute("operator", "=");
			objectElement.add(property);

			Element sqlElm = DocumentHelper.createElement("sql");
			objectElement.add(sqlElm);

			Element whereElm = DocumentHelper.createElement("where");
			// A row is valid when daytime <= date < end_date. A null end_date is replaced by date
			// + 1, so open-ended rows always pass.
			whereElm.setText("to_date('" + defaultToDate + "'," + DBDATEFORMAT + ") >= daytime and "
					+ "to_date('" + defaultToDate + "'," + DBDATEFORMAT + ") < " +
					"nvl(end_date, to_date('" + defaultToDate + "'," + DBDATEFORMAT + ")+1)");
			sqlElm.add(whereElm);

		} else {
			// Lower levels look the id up in GROUPS under the given group type and parent id.
			Element classElement = DocumentHelper.createElement("class");
			classElement.addAttribute("name", QUERY_CLASS_NAME);
			data.add(classElement);

			Element property = DocumentHelper.createElement("property");
			property.addAttribute("name", "CLASS_NAME");
			classElement.add(property);

			property = DocumentHelper.createElement("property");
			property.addAttribute("name", "OBJECT_NAME");
			classElement.add(property);

			Element objectElement = DocumentHelper.createElement("object");
			objectElement.addAttribute("name", QUERY_CLASS_NAME);
			data.add(objectElement);

			property = DocumentHelper.createElement("property");
			property.addAttribute("name", "GROUP_TYPE");
			property.addAttribute("datavalue", groupType);
			property.addAttribute("operator", "=");
			objectElement.add(property);

			property = DocumentHelper.createElement("property");
			property.addAttribute("name", "OBJECT_ID");
			property.addAttribute("datavalue", id);
			property.addAttribute("operator", "=");
			objectElement.add(property);

			property = DocumentHelper.createElement("property");
			property.addAttribute("name", "PARENT_OBJECT_ID");
			property.addAttribute("datavalue", parentId);
			property.addAttribute("operator", "=");
			objectElement.add(property);

			Element sqlElm = DocumentHelper.createElement("sql");
			objectElement.add(sqlElm);

			Element whereElm = DocumentHelper.createElement("where");
			String sql = "to_date('" + defaultToDate + "'," + DBDATEFORMAT + ") >= start_date and "
					+ "to_date('" + defaultToDate + "'," + DBDATEFORMAT + ") < " +
					"nvl(end_date, to_date('" + defaultToDate + "'," + DBDATEFORMAT + ")+1)";

			try {
				if (condition != null && !condition.equals("")) {
					String classes = classNames;
					// The target is taken out of the IN list so that only the target class has to
					// meet the condition. Example: ('A','T','B') with target T becomes ('A',,'B')
					// and then ('A','B'). If only the target was listed, "()" remains and rows are
					// limited to the target class.
					classes = DAOHelper.replaceString(classes, "'" + target + "'", "");
					classes = DAOHelper.replaceString(classes, ",)", ")");
					classes = DAOHelper.replaceString(classes, "(,", "(");
					classes = DAOHelper.replaceString(classes, ",,", ",");
					if (classes.equals("()")) {
						// The condition is correlated to the outer row through tv_groups.object_id
						// and refers to the source table as o.
						sql = sql +
								" and class_name = '" + target + "' and exists (select 'a' from " + getSourceName(target) + " o"
								+ " where o.object_id = tv_groups.object_id and " + condition + ")";
					} else {
						sql = sql +
								" and (class_name in " + classes +
								" or (class_name = '" + target + "' and exists (select 'a' from " + getSourceName(target) + " o"
								+ " where o.object_id = tv_groups.object_id and " + condition + ")))";
					}
				}
			} catch (SQLException e1) {
				throw new GroupModelException("Error selection source name from db");
			}
			whereElm.setText(sql);
			sqlElm.add(whereElm);
		}

		Document queryDoc = DocumentHelper.createDocument(data);

		// The query is serialised only when debug is on. A formatting failure then aborts the
		// whole call.
		if (log.isDebugEnabled()) {
			try {
				log.debug("Calling dao with query: \n" + XMLFormatHelper.toXml(queryDoc));
			} catch (IOException e) {
				throw new GroupModelException("Parsing query failed");
			}

		}
		Document resultDoc = null;

		try {
			resultDoc = DAOUtil.getDAO().getObjects(queryDoc, null);
		} catch (NamingException | DAOException e) {
			log.fatal("Dao query failed", e);
			throw new GroupModelException("Dao query failed. See stacktrace for more information");
		}
		HashMap values = null;
		// A null result makes getNavigator stop reading further default ids.
		if (resultDoc.selectNodes("/data/object").size() > 1) {
			log.warn("More than one row returned when validatin default values! ");
		} else if (resultDoc.selectNodes("/data/object").isEmpty()) {
			log.warn("The user does not have access to this default value " + id + ", or it does not exist for this date!");
		} else {
			List properties = resultDoc.selectNodes("/data/object/property");
			if (properties != null) {
				values = new HashMap();

				for (Iterator it = properties.iterator(); it.hasNext(); ) {
					Element property = (Element) it.next();
					String name = property.attributeValue("name");
					if (name.equals("CLASS_NAME")) {
						values.put("CLASS", property.attributeValue("datavalue"));
					} else if (name.equals("OBJECT_NAME") || name.equals("NAME")) {
						values.put("NAME", property.attributeValue("datavalue"));
					}
				}
			}
			// For the top level the class is known from getClassName and replaces any CLASS the
			// result held.
			if (topClassName != null) {
				if (values == null) {
					values = new HashMap();
				}
				values.put("CLASS", topClassName);
			}
		}

		return values;
	}

	public static int getBreakColumn() {
		return breakColumn.get();
	}

	/**
	 * Read again on every getNavigator call. Decimals are truncated (4.7 gives 4), and the three
	 * lookup failures keep 4. breakColumn is static, so the value is shared by all instances, and
	 * getBreakColumn returns the one set by the latest call.
	 */
	private static void resetBreakColumn() {
		int col = 4;
		String key = "/com/ec/eccommon/genericmodel/navigator/BREAK_COL";
		try {
			CustomiseView view = CustomiseMgr.getCustomiseView();
			CustomiseProperty property = view.getProperty(key);
			Double value = property.getUserValueDouble();
			if (value != null) {
				col = value.intValue();
			}
		} catch (NamingException | FinderException | PropertyIsNotAUserTypeException e) {
			if (log.isDebugEnabled()) {
				log.debug("No value found for break col, defaulting to 4");
			}
		}

		breakColumn.set(col);
	}

	/**
	 * Comma-separated parent names of the targets, or of the single target, or null if none match.
	 * For targets, a name is skipped when it already occurs as a substring of the list.
	 */
	private String getParents(List targets, String target) {
		String parents = null;
		boolean first = true;
		for (Iterator it = objects.iterator(); it.hasNext(); ) {
			GroupModelProperty property = (GroupModelProperty) it.next();
			if (targets != null && targets.contains(property.getObjectName())) {
				String parentObjectName = property.getParentObjectName();
				if (first) {
					first = false;
					parents = parentObjectName;
				} else {
					if (parents == null) {
						parents = parentObjectName;
					} else if (parents.indexOf(parentObjectName) < 0) {
						parents = parents + "," + parentObjectName;
					}
				}
			} else if (property.getObjectName().equals(target)) {
				if (first) {
					first = false;
					parents = property.getParentObjectName();
				} else {
					parents = parents + "," + property.getParentObjectName();
				}
			}
		}
		return parents;
	}

	/**
	 * Comma-joined elements, or null for an empty list.
	 */
	private String getList(List list) {
		String value = null;
		boolean first = true;
		for (Iterator it = list.iterator(); it.hasNext(); ) {
			String element = (String) it.next();
			if (first) {
				first = false;
				value = element;
			} else {
				value = value + "," + element;
			}
		}
		return value;
	}

	/**
	 * Returns the first SOURCE_NAME for the class, or null when there is none or it is empty. The
	 * connection, statement and result set are closed in finally.
	 */
	private String getSourceName(String target) throws SQLException, NamingException {
		String sql = "select SOURCE_NAME from dao_meta where class_name = ? and rownum = 1";

		String source = null;

		ResultSet rs;
		Connection conn = null;
		PreparedStatement pstmt = null;
		rs = null;
		try {
			if (log.isDebugEnabled()) {
				log.debug("sql used to get source name: " + sql + "\nclassName: " + target);
			}
			conn = ConnectionFactory.getConnection();

			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, target);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				String data = rs.getString(1);
				if (data != null && !data.equals("")) {
					source = data;
				}
			}

		} finally {
			ConnectionFactory.cleanUp(conn, pstmt, rs);
		}

		return source;
	}

	private String getClassName(String objectId) throws GroupModelException {
		String className = null;
		try {
			className = DAOUtil.getClassName(objectId);
		} catch (DAOException e) {
			throw new GroupModelException(e.getMessage(), e);
		}
		return className;
	}
}
