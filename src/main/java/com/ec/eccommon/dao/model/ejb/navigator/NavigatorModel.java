package com.ec.eccommon.dao.model.ejb.navigator;

import com.ec.eccommon.dao.model.ejb.DAOHelper;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOClass;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;
import com.ec.eccommon.dao.model.ejb.ecdb.DaoMetaClassEJB;
import com.ec.eccommon.dao.model.ejb.util.DAOUtil;
import com.ec.eccore.util.DefaultValueHelper;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.IOException;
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

import javax.ejb.EJBException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;

/**
 * This is the navigator model generator application used in frontcontroller.
 * After instantiating the class call getNavModel to generate the xml used to create
 * the navigator in the workspace.
 *
 * <p>After getting the result xml some elements need to be added in order for the front
 * controller to work. These are done in updateQueryFile.
 *
 */
public class NavigatorModel {

	/**
	 * The log used
	 */
	private static final Logger log = Logger.getLogger(NavigatorModel.class);
	
	/** 
	 * The model meta info questioned for. 
	 */
	private NavigatorModelMeta navigatorModelMeta;

	/**
	 * the model used in this navigator
	 */
	private String navModel;

	/**
	 * The model key, used to look up the default values of the navigator
	 */
	private String navModelKey;
	
	/**
	 * The mandatory class forced from the url
	 */
	private String forceNavClass;
	
	/**
	 * The class name for the generated data. 
	 */
	private static String CLASS_NAME = "NAV_MODEL";
	
	/** The self target constant. */
	private static final String SELF = "self";
	
	/** The parent target constant. */
	private static final String PARENT = "parent";
	
	/** The date field names */
	private static String[] DATEFIELDS = {"DATE","FROMDATE","TODATE"};
    
	/** The date field names */
	private static String[] DATELABELS = {"Date","From Date","To Date"};
		
	/** The month field names */
	private static String[] MONTHLABELS = {"Month","From Month","To Month"};
		
	/** The year field names */
	private static String[] YEARLABELS = {"Year","From Year","To Year"};

	/** The number of date fields added */
	private int dateType = -1;
	/** Constant that indicates one date field */
	private static int DATE_1 = 1;
	
    /** The value of the last date field added */
    private String defaultToDate;
    
	/** The url of the current request */
	private String screenUrl;

	/** 
	 * The query used to identify a query in FrontController. This is only set when using
	 * {@link #NavigatorModel(Document)} and used when calling
	 * {@link #updateQueryFile(Document)}. Supply it when using that method, otherwise an NullPointerException
	 * will be thrown.
	 */
	private Document queryDoc;
	
	/** To look for the sql element in query document */
	private static final XPath sqlWherePath = DocumentHelper.createXPath("/data/object/sql/where");
	/** To look for the object element in query document */
	private static final XPath objectPath = DocumentHelper.createXPath("/data/object");
	/** To retrieve the class name used in query document */
	private static final XPath classPath = DocumentHelper.createXPath("/data/class");	
	/** To find the object id popup property in the query document */
	private static final XPath objectIdPath = DocumentHelper.createXPath("/data/object/property[@name='OBJECT_ID_POPUP']");
	/** List of the top class and all classes with the force attribut set to true */
	private List<String> mandatoryClasses;
	
	/** The class used in the query for the top levels */
	private static String TOP_QUERY_CLASS_NAME = "OBJECTS";

	/** The class used in the query here */
	private static String QUERY_CLASS_NAME = "NAV_MODEL_OBJ_RELATION";
		
    public static final String DBDATEFORMAT = "'YYYY-MM-DD\"T\"HH24:MI:SS'";
	public static final String TODATE = "to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS')";

	/**
	 * Constructs a model. When using this constructor use getNavModel to generate
	 * the xml. 
	 *
	 * @param navModel the model to use
	 * @param screenUrl the used screen
	 *
	 * @throws NavigatorModelException occurs if navigator model data cannot be retrieved
	 * @throws NamingException occurs if the JNDI lookup fails
	 */
	public NavigatorModel(String navModel, String screenUrl) throws NavigatorModelException, NamingException {
		this(navModel, screenUrl, null);
	}
	
    
	/**
	 * Constructs a model. When using this constructor use getNavModel to generate
	 * the xml. 
	 *
	 * @param navModel the model to use
	 * @param screenUrl the used screen
	 * @param navModelKey the model key used to find default values
	 *
	 * @throws NavigatorModelException occurs if navigator model data cannot be retrieved
	 * @throws NamingException occurs if the JNDI lookup fails
	 */
	public NavigatorModel(String navModel, String screenUrl, String navModelKey) throws NavigatorModelException, NamingException {

		if (navModel == null) {
			throw new NavigatorModelException("navModel argument cannot be null");		
		}
		this.navModel = navModel;

		// The meta lookup is keyed by the session's system name and the model.
		this.navigatorModelMeta = new NavigatorModelMeta(new NavigatorModelMetaPK(ECSessionContext.getSystemName(), navModel));
		
		this.screenUrl = screenUrl;
		this.navModelKey = navModelKey;
	}
	
	/**
	 * Use the following constructor to get access to the
	 * {@link #updateQueryFile(Document) updateQueryFile method} and
	 * {@link #updateStaticPres(Document) updateStaticPres method}.
	 *
	 * @param doc a document which is used to identify
	 * what query to update in FrontController
	 *
	 */
	public NavigatorModel(Document doc) {
		// Only queryDoc is set here. navModel and the meta stay null, so getNavModel cannot be
		// used on an instance built this way.
		this.queryDoc = doc;
	}

	
	/**
	 * Get the navigator model from the database and creates the data model for the
	 * front controller. The initial value(s) are validated against the database.
	 *
	 * @param targetType "self" if the target level is shown in the navigator, "parent" if
	 * 		  the navigator stops at the level above target. Any condition is ignored for "parent".
	 * @param target     The last level in model. All nodes below this are ignored.
	 * @param date A list (":" separated) of date names (DATE, FROMDATE, TODATE) to add to query.
	 * 		  The field order are decided by the order in the list.
	 * @param format the date format (DATE, MONTH or YEAR)
	 * @param condition a sql condition appended to navigator. The condition will apply to the target level.
	 *        condition is not allowed if targetType is "parent".
	 * @param mandatory the mandatory setting
	 * @param showUserDefault passed on when looking up default values
	 * @param objectIdList use these values as default, a list of object_ids (":" separated)
	 * @param bfprofile The id of the business function.
	 * @param forceNavClass the class forced to be mandatory
	 *
	 * @return the navigator data document
	 * @throws NavigatorModelException occurs if navigator model data cannot be retrieved
	 * @throws NamingException occurs if misspelled lookup name
	 */
	public Document getNavModel(String targetType, String target, 
			String date, String format, String condition, String mandatory, String showUserDefault, String objectIdList, String bfprofile, String forceNavClass) throws NavigatorModelException, EJBException, NamingException {

		this.forceNavClass = forceNavClass;
		// The class element carries the layout and the object element carries the values. Both use
		// the same name so they pair up.
		Element root = DocumentHelper.createElement( "data" );
		Document doc = DocumentHelper.createDocument(root);
		Element classElement = DocumentHelper.createElement( "class" );
		classElement.addAttribute( "name", CLASS_NAME );
		Element objectElement = DocumentHelper.createElement( "object" );
		objectElement.addAttribute( "name", CLASS_NAME );

		root.add(classElement);
		root.add(objectElement);

		// Enforce that condition is null if parent is used.
		if ("parent".equalsIgnoreCase(targetType)) {
			
			// The condition applies only to the target level, and that level is not shown when the
			// target type is "parent".
			if (condition != null) {
				log.warn("Condition on target can only be used if targettype is self");
				condition = null;
			}
			
			mandatory = PARENT;
		}
		
		int currentLabelCol = 1;
		int currentDataCol = 1;
		int currentLabelRow = 1;
		int currentDataRow = 2;		

		// Add pickers for the date(s)
		int dateCols = addDate(classElement, objectElement, date, format, currentLabelCol, currentDataCol, currentLabelRow, currentDataRow);
		// Popups start in the column right after the last date field. Labels use row 1 and data
		// row 2.
		currentLabelCol += dateCols;
		currentDataCol += dateCols;

		// Maps a level, as a decimal string from "0", to the nodes shown on that level.
		Map<String, List<NavigatorModelProperty>> popups = new HashMap<String, List<NavigatorModelProperty>>();
        
		NavigatorModelProperty topClass = this.navigatorModelMeta.findTopClass();
		mandatoryClasses = new ArrayList<String>();
		mandatoryClasses.add(topClass.getToClass());
		// Starting at -1 makes the top class level 0.
		findChildren(targetType, target, topClass, popups, -1);		

		if (log.isDebugEnabled()) {
			log.debug("popup: " + popups);	
			log.debug("mandatoryClasses: " + mandatoryClasses);
		}
		// Each level uses two hidden columns (OBJECT_IDn, CLASS_NAMEn) counted down from the
		// right, so a third column per level is reserved here. For example, with no dates and two
		// levels: total = 1 + 3*2 = 7. Level 1 puts CLASS_NAME1 at 7 and OBJECT_ID1 at 6. After
		// the -2 step, level 2 puts CLASS_NAME2 at 5 and OBJECT_ID2 at 4.
		int total = currentDataCol + 3 * popups.size();

		// Get the passed initial value(s). If not passed, get default value(s).
		String objectIds = objectIdList;
		if (objectIds == null) {
			if (navModelKey != null) {
				// The key is the text starting 6 characters after the last "model", which skips
				// the word and one separator. For example, "a/b/model/x" gives lastIndexOf = 4, so
				// the key starts at 10 and is "x".
				String key = navModelKey.substring(navModelKey.lastIndexOf("model") + 6, navModelKey.length());
				// The default lookup key combines the model key suffix and the target, such as
				// "x/WELL".
				objectIds = DefaultValueHelper.getNavModelDefaultObjectIds(screenUrl, navModel, key + "/" +target, showUserDefault);
			}
			else {
				log.warn("Nav model key is null. Not possible to get default values for this navigator");
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("default values: " + objectIds);		
		}
		
		// At this point we have retrieved all nodes of the navigator.
		// Pull out the rows and build the data model for tree navigator
		boolean access = true;
		// With no ids given and no defaults found, there are no tokens, so every level starts
		// empty.
		StringTokenizer token = new StringTokenizer(objectIds != null ? objectIds : "", ":");

		// The levels are sorted in the map in the order they should be passed to the navigator.
		// First entry is always the level of top node. Last entry is always the level of the target node.
		String objectId = null;
		String parentObjectId = null;
		String prevParentObjectId = null;		
		String className = topClass.getToClass();
		String parentClassName = null;
		String prevParentClassName = null;
		String objectName = null;
		String defaultClasses = null;
		
		boolean top = true;
		// Keys run "0".."size-1" without gaps, because findChildren adds every ancestor of the
		// target at its own level. A missing key would hand a null list to addPopupProperty.
		for ( int i=0; i<popups.size(); i++) {

			// Get the popups to add to this level, i.e. which property.toClass that are displayed
			List<NavigatorModelProperty> properties = (List<NavigatorModelProperty>)popups.get(""+i);
			addPopupProperty(properties, classElement, i + 1, currentLabelCol, currentDataCol, currentLabelRow, currentDataRow, total, condition, target, bfprofile);
			// Calculate the datavalue to use in popupURL
			String classNames = "(";
			boolean first = true;

			Iterator<NavigatorModelProperty> it = properties.iterator();
			while (it.hasNext()) {

				NavigatorModelProperty property = it.next();
				String name = property.getToClass();

				if (first) {
					first = false;
					classNames = classNames + "'" + name + "'";
				}
				else {
					// The list always starts with "(", so a real match is never at index 0. A
					// result above 0 therefore means the class is already listed, and duplicate
					// class names across branches are dropped.
					if (classNames.indexOf("'" + name + "'")>0) {
						continue;
					}
					else {
						classNames = classNames + ",'" + name + "'";
					}
				}
			}
			// This is a quoted SQL list such as ('WELL','FIELD'). It is stored as CLASS_NAMEn,
			// which doProfile later searches for the profile class.
			classNames = classNames + ")";


			String currentId = null;
			String currentClass = null;
			objectName = null;

			// If the previous level has an objectId it becomes the parent of the current level
			if (objectId != null) {
				prevParentObjectId = parentObjectId;
				prevParentClassName = parentClassName;
				parentObjectId = objectId;
				parentClassName = className;
			}

			// Once one level fails validation, no more ids are consumed. Every deeper level is
			// then left with an empty OBJECT_ID and OBJECT_NAME.
			if (token.hasMoreElements() && access) {

				currentId = token.nextToken();
				
				Map<String, String> values = getObjectValues(currentId, parentObjectId, top, target, condition, classNames);
				if(values != null) {
					currentClass = (String)values.get("CLASS");
					objectName = (String)values.get("NAME");
				}
				else {
					// The user does not have access to the requested object_id, or it does not exist for this date
					currentId = null;
					access = false;
				}
				// Only the first consumed id is checked against the top-level query. Every later
				// id is checked as a relation under parentObjectId.
				top = false;
			}

			if (currentId != null) {
				// the current level has a valid object, keep it
				objectId = currentId;
				className = currentClass;
				if (defaultClasses != null) {
				    defaultClasses += "," + className;
				}
				else {
				    defaultClasses = className;
				}
			}

			// If previous parent object id and current object id are the same
			// the parentObjectId must be wrong (since there can never be a relation to the same object in the navigator)
			if (objectId != null && objectId.equals(parentObjectId)) {
				if (log.isDebugEnabled()) {
					log.debug("Reset PARENT_XXX because the same values");
				}
				parentObjectId = prevParentObjectId;
				parentClassName = prevParentClassName;
			}

			Element objectProperty = DocumentHelper.createElement( "property" );
			objectProperty.addAttribute( "name", "OBJECT_NAME"+(i+1));
			// return values when reopened
			objectProperty.addAttribute("datavalue", objectName == null ? "" : objectName);
			objectElement.add(objectProperty);
			objectProperty = DocumentHelper.createElement( "property" );
			objectProperty.addAttribute( "name", "CLASS_NAME"+(i+1));
			objectProperty.addAttribute("datavalue", "");
			objectProperty.addAttribute("datavalue", classNames);
			objectElement.add(objectProperty);
			objectProperty = DocumentHelper.createElement( "property" );
			objectProperty.addAttribute( "name", "OBJECT_ID"+(i+1));
			// return values when reopened
			objectProperty.addAttribute("datavalue", currentId == null ? "" : currentId);
			objectElement.add(objectProperty);

			// increment column position
			currentLabelCol++;
			currentDataCol++;
			total = total-2;

		} // For popups

		if (popups.size() == 1) {
			// Special case where there is only the top level
			mandatory = SELF;
		}

		// add hidden elements
		total = currentDataCol;
		List<String> targets = null;
		
		addHidden(classElement, objectElement, total, navModel,
				objectId, parentObjectId, className, parentClassName, objectName, target, targets, condition, mandatory, defaultClasses, bfprofile);
		return doc;
	}

	/**
     * Adds a number of date elements to the class and object wrapper elements. Each date is paired with a corresponding
     * label element with view position and view value. The dates are passed 
     * as a ':' separated list, which are paired with the elements in {@link #DATEFIELDS}.
     * @param classElement The class element
     * @param objectElement The object element
     * @param date The ':' separated list of date elements, paired with {@link #DATEFIELDS}
	 * @param format the format of the date.  DATE - yyyy-mm-dd, MONTH - yyyy-mm, YEAR - yyyy (no validation to format)
     * @param labelCol The first label column
     * @param dataCol The first data column, always the same row
     * @param labelRow The labels row
     * @param dataRow The data row
     * @return columns processed, i.e. number of dates added
     * @throws NavigatorModelException if the date list is invalid
     */
    private int addDate(Element classElement, Element objectElement, String date, String format, int labelCol, int dataCol, int labelRow, int dataRow) throws NavigatorModelException{
        
        List<String> list = Arrays.asList(DATEFIELDS);
        List<String> labels = Arrays.asList(DATELABELS);
		if (format == null) {
			format = "DATE";
		}
		if ("MONTH".equals(format)) {
			labels = Arrays.asList(MONTHLABELS);
		}
		if ("YEAR".equals(format)) {
			labels = Arrays.asList(YEARLABELS);
		}
        
        StringTokenizer token = new StringTokenizer(date, ":");
        int dates = 0; 
        while (token.hasMoreTokens()) {
            // check for valid date
            String name = token.nextToken();
			String defaultValue = name;
            // A name outside DATEFIELDS throws. Any valid names listed before it have already been
            // added to both elements.
            if (! list.contains(name)) {
                throw new NavigatorModelException("Date type not valid: " + name);                
            }

    		// Add datepicker to class
            Element classProperty = DocumentHelper.createElement( "property" );
    		classProperty.addAttribute( "name", name);
    		classProperty.addAttribute( "datatype", "DATE");
    		classProperty.addAttribute( "datarequired", "true");
    		classProperty.addAttribute( "viewgroup", "1");
    		classProperty.addAttribute( "viewrow", ""+dataRow);
    		// Dates take data columns dataCol to dataCol+n-1, and the caller shifts the popup
    		// columns by the returned count.
    		classProperty.addAttribute( "viewcol", ""+(dataCol + dates));
    		// Labels are chosen by position, so the label arrays must stay aligned with
    		// DATEFIELDS.
    		classProperty.addAttribute( "viewlabel", labels.get(list.indexOf(name)));			
			
			// Set format and width based on format argument...
			if ("MONTH".equals(format)) {
	            classProperty.addAttribute( "viewformatmask", "yyyy-MM");
		        classProperty.addAttribute( "pickerurl", "/FrontController/com.ec.pf.screenlet.common/filter_mth_picker");
		        classProperty.addAttribute( "pickerheight", "218");
	    	    classProperty.addAttribute( "pickerwidth", "201");                			
				// Adjust the width since format is month
	    		classProperty.addAttribute( "viewwidth", "65");
				// The default lookup key follows the format; for example, FROMDATE becomes
				// FROMMONTH.
				defaultValue = DAOHelper.replaceString(defaultValue, "DATE", "MONTH");
			}
			else if ("YEAR".equals(format)) {
	            classProperty.addAttribute( "viewformatmask", "yyyy");
		        classProperty.addAttribute( "pickerurl", "/FrontController/com.ec.pf.screenlet.common/filter_year_picker");
		        classProperty.addAttribute( "pickerheight", "218");
	    	    classProperty.addAttribute( "pickerwidth", "201");                			
				// Adjust the width since format is year
	    		classProperty.addAttribute( "viewwidth", "50");
				defaultValue = DAOHelper.replaceString(defaultValue, "DATE", "YEAR");
			}
			else {
	            classProperty.addAttribute( "viewformatmask", "yyyy-MM-dd");			
				classProperty.addAttribute( "viewwidth", "81");
			}
			
    		classElement.add(classProperty);
    		
    		// Add date to object
    		Element objectProperty = DocumentHelper.createElement( "property" );
    		objectProperty.addAttribute( "name", name);
    		
    		// set default value
            String defaultDate = DefaultValueHelper.getDate(defaultValue, screenUrl);			
	        objectProperty.addAttribute("datavalue", defaultDate);
    		objectElement.add(objectProperty);

			// add label to class
			Element labelElement = DocumentHelper.createElement( "label" );
			labelElement.addAttribute( "name", name );
			labelElement.addAttribute( "viewgroup", "1");
			labelElement.addAttribute( "viewrow", ""+labelRow);
			labelElement.addAttribute( "viewcol", ""+(labelCol + dates));				
			classElement.add(labelElement);
    		
    		// keep the last date, used as query date
    		defaultToDate = defaultDate;
			
            dates++;
        }
        // A value of DATE_1 makes every popup read its date bounds from the DATE column.
        dateType = dates; // Used to know later on how many dates fields to handle
        return dates;
    }
	
	/**
	 * Recursively add the nodes on the path to target to the passed map, grouped by level.
	 * The top node is added to the map with key zero.
	 *
	 * @param targetType "self" if the target level itself is added.
	 * @param target     The last level.
	 * @param currentObject the current node
	 * @param list The list of nodes of same "level", under the passed key
	 * @param level the level of the parent node
	 * @return true if the target was found at or below the current node
	 */
	private boolean findChildren( String targetType, String target, NavigatorModelProperty currentObject, Map<String, List<NavigatorModelProperty>> list, int level) throws EJBException, NamingException {

		boolean foundTarget = false;
		List<NavigatorModelProperty> thisLevel = null;

		// Increase level counter
		level++;

		if (log.isDebugEnabled()) {
			log.debug("currentObject: " + currentObject.getToClass() + ", level: " +level);
		}
		// If not the target class process the children, otherwise just continue
		if (! currentObject.getToClass().equals(target) ) {

			// Process the children for current object
			// Get all children for current object
			Iterator<NavigatorModelProperty> it = this.navigatorModelMeta.getNavItems().iterator();

			while (it.hasNext()) {

				NavigatorModelProperty property = it.next();

				// Only process if not root object (the root object has no parent)
				String parentObjectName = property.getFromClass();
				if (parentObjectName != null) {

					if (parentObjectName.equals(currentObject.getToClass())) {

						// If any of the children is target then we must include current node as well
						if (findChildren(targetType, target, property, list, level)) {
							foundTarget = true;
						}

						// If the child is mandatory add it to the mandatory list
						if (property.isForce()) {
							// Forced children are added even when no target lies below them.
							mandatoryClasses.add(property.getToClass());		
						}

					} // children found
				} // parent
			} // Iterator items

			// If a target was found under this node, add the node as well
			if (foundTarget) {
				thisLevel = (List<NavigatorModelProperty>)list.get(""+level);
				if (thisLevel == null) {
					thisLevel = new ArrayList<NavigatorModelProperty>();
					thisLevel.add(currentObject);
					list.put(""+level, thisLevel);
				}
				else {
					thisLevel.add(currentObject);
				}
				
				// Recursion returns bottom-up. So once the forced class adds its parent, each
				// ancestor that is already mandatory adds its own parent, and the chain grows
				// upward toward the top.
				if(forceNavClass != null) {
					if(currentObject.getToClass().equals(forceNavClass)) {
						mandatoryClasses.add(currentObject.getToClass());	
						if (!mandatoryClasses.contains(currentObject.getFromClass()) ) {
							mandatoryClasses.add(currentObject.getFromClass());	
						}
					}
					else if (mandatoryClasses.contains(currentObject.getToClass())) {
						if (!mandatoryClasses.contains(currentObject.getFromClass()) ) {
							mandatoryClasses.add(currentObject.getFromClass());	
						}						
					}					
				}
			}
		} // = target
		else {

			// The target counts as found for its ancestors even with "parent", where the target
			// level itself is not added.
			foundTarget = true;

			// the target level is only added if the navigator shows the target itself
			if (SELF.equals(targetType)) {

				thisLevel = (List<NavigatorModelProperty>)list.get(""+level);
				if (thisLevel == null) {
					thisLevel = new ArrayList<NavigatorModelProperty>();
					thisLevel.add(currentObject);
					list.put(""+level, thisLevel);
				}
				else {
					thisLevel.add(currentObject);
				}
				
				if(forceNavClass != null) {
					if(currentObject.getToClass().equals(forceNavClass)) {
						mandatoryClasses.add(currentObject.getToClass());	
						if (!mandatoryClasses.contains(currentObject.getFromClass()) ) {
							mandatoryClasses.add(currentObject.getFromClass());	
						}
					}
				}
			}
		}
		return foundTarget;
	}

	/**
	 * Add all popups for this level. If there is more than one property the labels
	 * are concatenated.
	 * The first level uses the top popup. Lower levels use the sub popup wrapper if a condition
	 * applies to the target on this level or a business function is used, otherwise the standard popup.
	 *
	 * <p>Do not handle hidden columns which is added after all popups are added.
	 *
	 * @param properties the children propertys related to current object.
	 * @param element class element
	 * @param sort Level counter when adding to class element
	 * @param labelCol The label column
	 * @param dataCol the column of the added element
	 * @param total The last column, needed for passing this to sub query
	 * @param labelRow The label row
	 * @param dataRow The data element row
	 * @param condition added when popup is used, maight be null
	 * @param target Needed when defining popup since target might be on that level
	 * @param bfprofile Needed to know if bf is used.
	 */
	private void addPopupProperty(List<NavigatorModelProperty> properties, Element element, int sort, int labelCol, int dataCol, int labelRow, int dataRow, int total, String condition, String target, String bfprofile) {

		// Get all children
		String label = "";
		String className = null;
		boolean first = true;
		boolean targetOnThisLevel = false;

		Iterator<NavigatorModelProperty> it = properties.iterator();
		while (it.hasNext()) {
			NavigatorModelProperty property = it.next();
			// Get all properties and concatenate the labels
			if (first) {
				first = false;
				className = property.getToClass();
				label += property.getLabel();
			}
			else {

				// Only add label, and only once
				String propertyLabel = property.getLabel();
				// Repeated labels are skipped, so two children labelled Well and Field give "Well
				// & Field".
				if (!propertyLabel.equals(label) &&
					label.indexOf("& " + propertyLabel + " &") <= 0 &&
					label.indexOf("& " + propertyLabel) <= 0 &&
					label.indexOf(propertyLabel + " &") <= 0) {
					label += " & " + property.getLabel();
				}
			}
			if (property.getToClass().equals(target)) {
				targetOnThisLevel = true;				
			}
		}
		// Add the class property used as popup
		// The data values are also used as hidden element by the popup
		Element classProperty = DocumentHelper.createElement( "property" );
		classProperty.addAttribute( "name", "OBJECT_NAME"+sort);
		classProperty.addAttribute( "datatype", "STRING");
		classProperty.addAttribute( "viewlabel", label);
		classProperty.addAttribute( "viewwidth", "150");
		classProperty.addAttribute( "viewgroup", "1");
		classProperty.addAttribute( "viewrow", ""+dataRow);
		classProperty.addAttribute( "viewcol", ""+dataCol );

 		// NOTE: The value used by Navigator are passed from the Navigator object element
 		// The popupQueryURL is needed for standard popups and sub popups if they are
 		// done via standard popup otherwise popupURL

		// If condition is defined it should only be used when defining the sub popup.
		// Exception: If condition argument is null it is still possible to filter by setting
		// TARGETCONDITION and RetrieveArg.TARGETCONDITION to sql condition (NavigatorModel generated
		// where clause is complimented with content of RetrieveArg.TARGETCONDITION in sub query).
		if (sort == 1) {
			// The first level picks from all objects of the top class. It uses a fixed query and
			// layout, not the relation table.
			classProperty.addAttribute("PopupQueryURL", "/com.ec.frmw.co.screens/query/nav_model_top.xml");
			classProperty.addAttribute("PopupLayout", "/com.ec.frmw.co.screens/layout/nav_model_top.xml");
			classProperty.addAttribute("PopupReturnColumn", "NAME");
			// Param passing: classProperty provides OBJECT_ID1
			// RetrieveArg.fromDate from objectProperty FROMDATE
			// RetrieveArg.toDate from objectProperty TODATE
			classProperty.addAttribute("PopupDependency", 

					"RetrieveArg.FROMDATE=Screen.this.currentRow." + (dateType==DATE_1 ? "DATE" : "FROMDATE") +
					"$RetrieveArg.TODATE=Screen.this.currentRow." + (dateType==DATE_1 ? "DATE" : "TODATE") +
					"$RetrieveArg.CLASS_NAME=" + className + "$Screen.this.currentRow.OBJECT_ID" + sort + "=ReturnField.OBJECT_ID" +
					"$Screen.this.currentRow.TMP_CLASS_NAME=" + className + 					
					"$Screen.this.currentRow.TMP_OBJECT_NAME=ReturnField.NAME" +					
					"$Screen.this.currentRow.TMP_OBJECT_ID=ReturnField.OBJECT_ID" );
		}
		else {
			// if condition is used on the target IT NEEDS TO BE DONE HERE! IT IS USED IN THE SUB POPUP CREATED!!
			if (condition != null && targetOnThisLevel || bfprofile != null) {
				classProperty.addAttribute("PopupURL", "/FrontController/com.ec.frmw.co.screens/nav_model_sub_popup");				
				// Param passing: classProperty provides OBJECT_ID, PARENT_OBJECT_ID and PARENT_CLASS_NAME
				// RetrieveArg.fromDate from objectProperty FROMDATE
				// RetrieveArg.toDate from objectProperty TODATE
				classProperty.addAttribute("PopupDependency", 
						"RetrieveArg.NAV_MODEL=" + navModel +
						"$RetrieveArg.FROMDATE=Screen.this.currentRow." + (dateType==DATE_1 ? "DATE" : "FROMDATE") +
						"$RetrieveArg.TODATE=Screen.this.currentRow." + (dateType==DATE_1 ? "DATE" : "TODATE") +
						"$RetrieveArg.TARGETCONDITION=Screen.this.currentRow.TARGETCONDITION" +
						"$RetrieveArg.BFPROFILE=Screen.this.currentRow.BFPROFILE" +
						"$RetrieveArg.TARGET=Screen.this.currentRow.TARGET" +                         
						"$RetrieveArg.ANCESTOR_OBJECT_ID=Screen.this.currentRow.OBJECT_ID" + (sort-1) +							
						"$RetrieveArg.CLASS_NAME=Screen.this.currentRow.CLASS_NAME" + sort + 
						"$Screen.this.currentRow.OBJECT_ID" + sort + 
						"=ReturnField.OBJECT_ID" + 
						"$Screen.this.currentRow.TMP_ANCESTOR_CLASS_NAME=ReturnField.ANCESTOR_CLASS_NAME" +
						"$Screen.this.currentRow.TMP_ANCESTOR_OBJECT_ID=ReturnField.ANCESTOR_OBJECT_ID" +
						"$Screen.this.currentRow.TMP_CLASS_NAME=ReturnField.CLASS_NAME" +
						"$Screen.this.currentRow.TMP_OBJECT_NAME=ReturnField.OBJECT_NAME" + 
						"$Screen.this.currentRow.TMP_OBJECT_ID=ReturnField.OBJECT_ID" );
				classProperty.addAttribute("PopupReturnColumn", "OBJECT_NAME");				
			}
			else {
				classProperty.addAttribute("PopupQueryURL", "/com.ec.frmw.co.screens/query/nav_model_sub.xml");
				classProperty.addAttribute("PopupLayout", "/com.ec.frmw.co.screens/layout/nav_model_sub.xml");
				// Param passing: classProperty provides OBJECT_ID, PARENT_OBJECT_ID and PARENT_CLASS_NAME
				// RetrieveArg.fromDate from objectProperty FROMDATE
				// RetrieveArg.toDate from objectProperty TODATE			
				classProperty.addAttribute("PopupDependency", 
						"RetrieveArg.NAV_MODEL=" + navModel +
						"$RetrieveArg.FROMDATE=Screen.this.currentRow." + (dateType==DATE_1 ? "DATE" : "FROMDATE") +						
						"$RetrieveArg.TODATE=Screen.this.currentRow." + (dateType==DATE_1 ? "DATE" : "TODATE") +							
						"$RetrieveArg.ANCESTOR_OBJECT_ID=Screen.this.currentRow.OBJECT_ID" + (sort-1) +							
						"$RetrieveArg.CLASS_NAME=Screen.this.currentRow.CLASS_NAME" + sort + 
						"$Screen.this.currentRow.OBJECT_ID" + sort + 
						"=ReturnField.OBJECT_ID" + 
						"$Screen.this.currentRow.TMP_ANCESTOR_CLASS_NAME=ReturnField.ANCESTOR_CLASS_NAME" +
						"$Screen.this.currentRow.TMP_ANCESTOR_OBJECT_ID=ReturnField.ANCESTOR_OBJECT_ID" +
						"$Screen.this.currentRow.TMP_CLASS_NAME=ReturnField.CLASS_NAME" +
						"$Screen.this.currentRow.TMP_OBJECT_NAME=ReturnField.OBJECT_NAME" + 
						"$Screen.this.currentRow.TMP_OBJECT_ID=ReturnField.OBJECT_ID" );
				classProperty.addAttribute("PopupReturnColumn", "OBJECT_NAME");								
			}
				
		}
		classProperty.addAttribute("PopupWidth", "250");
		classProperty.addAttribute("PopupHeight", "300");
		classProperty.addAttribute("PopupSortColumn", "CLASS_NAME");
		element.add(classProperty);

		// Add label to class
		Element labelElement = DocumentHelper.createElement( "label" );
		labelElement.addAttribute( "name", "OBJECT_NAME"+sort);
		labelElement.addAttribute( "viewgroup", "1");
		labelElement.addAttribute( "viewrow", ""+labelRow);
		labelElement.addAttribute( "viewcol", ""+labelCol );
		element.add(labelElement);

		// add hidden property
		classProperty = DocumentHelper.createElement( "property" );
		classProperty.addAttribute( "name", "CLASS_NAME"+sort);
		classProperty.addAttribute( "datatype", "STRING");
		classProperty.addAttribute( "viewgroup", "1");
		classProperty.addAttribute( "viewrow", ""+dataRow);
		// The hidden pair for this level sits at the column reserved by the caller: CLASS_NAME at
		// total and OBJECT_ID at total-1.
		classProperty.addAttribute( "viewcol", ""+total );
		classProperty.addAttribute( "viewhidden", "true");
		element.add(classProperty);

		classProperty = DocumentHelper.createElement( "property" );
		classProperty.addAttribute( "name", "OBJECT_ID"+sort);
		classProperty.addAttribute( "datatype", "STRING");
		classProperty.addAttribute( "viewgroup", "1");
		classProperty.addAttribute( "viewrow", ""+dataRow);
		classProperty.addAttribute( "viewcol", ""+(total -1));
		classProperty.addAttribute( "viewhidden", "true");
		element.add(classProperty);
	}
	
	/**
	 * Create a hidden class property element.
	 *
	 * @param name property name
	 * @param datatype datatype
	 * @param col the position in the query
	 * @return the element created
	 */
	private Element addClassProperty(String name, String datatype, int col) {

		Element classProperty = DocumentHelper.createElement( "property" );
		classProperty.addAttribute( "name", name);
		classProperty.addAttribute( "datatype", datatype);
		classProperty.addAttribute( "viewgroup", "1");
		classProperty.addAttribute( "viewrow", "1");
		classProperty.addAttribute( "viewcol", ""+col);
		classProperty.addAttribute( "viewhidden", "true");
		return classProperty;
	}

	/**
	 * Create an object property element with the passed value.
	 *
	 * @param name property name
	 * @param value the value to add, null is transferred to ""
	 * @return the element created
	 */
	private Element addObjectProperty(String name, String value) {

		Element objectProperty = DocumentHelper.createElement( "property" );
		objectProperty.addAttribute( "name", name);
		objectProperty.addAttribute("datavalue", value != null ? value : "");
		return objectProperty;
		
	}
	
	/** Generate a string limited by "," from passed list */
	private String getList(List<String> list) {
		
		String value = null;
		Iterator<String> it = list.iterator();
		boolean first = true;
		while(it.hasNext()) {
			
			String element = (String)it.next();
			if (first) {
				first = false;
				value = element;
			}
			else {
				value += "," + element;
			}

		}
		// Null for an empty list. addObjectProperty then writes it as "".
		return value;
	}

	/** Double single quotes so the value can be used inside a sql string literal */
	private static String escapeSql(String value) {
		// Doubling quotes keeps a value inside its literal; for example, O'Neil becomes O''Neil.
		// Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Add hidden elements. Must be called after all popups have been added
	 *
	 * @param classElement The class element
	 * @param objectElement The object element
	 * @param total the column position
	 * @param navModel the model used
	 * @param objectId position current object_id (used by popups)
	 * @param parentObjectId position for ancestor's object_id (used by popups)
	 * @param className position for current class_name (used by popups)
	 * @param parentClassName position for ancestor's class_name (used by popups)
	 * @param objectName the current object name
	 * @param target The target passed
	 * @param targets A list of targets
	 * @param condition Condition passed in.
	 * @param mandatory the mandatory setting
	 * @param defaultClassList the classes of the default values
	 * @param bfprofile the business function
	 */
	private void addHidden(Element classElement, Element objectElement, int total, String navModel,
			String objectId, String parentObjectId, String className, String parentClassName, String objectName,
			String target, List<String> targets, String condition, String mandatory, String defaultClassList,
			String bfprofile) {

    	// Fifteen hidden columns take consecutive numbers from total. With total = 3,
    	// NAV_OBJECT_ID is at 3 and TMP_OBJECT_NAME at 17. The object properties below must use
    	// the same names, because values are matched to columns by name.
    	classElement.add(addClassProperty("NAV_OBJECT_ID", "STRING", total++));
    	classElement.add(addClassProperty("NAV_ANCESTOR_OBJECT_ID", "STRING", total++));
    	classElement.add(addClassProperty("NAV_CLASS_NAME", "STRING", total++));			
    	classElement.add(addClassProperty("NAV_ANCESTOR_CLASS_NAME", "STRING", total++));			
    	classElement.add(addClassProperty("NAV_OBJECT_NAME", "STRING", total++));			
        
    	objectElement.add(addObjectProperty("NAV_OBJECT_ID", objectId));
		objectElement.add(addObjectProperty("NAV_ANCESTOR_OBJECT_ID", parentObjectId));		
		objectElement.add(addObjectProperty("NAV_CLASS_NAME", className));						
		objectElement.add(addObjectProperty("NAV_ANCESTOR_CLASS_NAME", parentClassName));						
		objectElement.add(addObjectProperty("NAV_OBJECT_NAME", objectName));						
						
		// the model
    	classElement.add(addClassProperty("NAV_MODEL", "STRING", total++));			
    	classElement.add(addClassProperty("TARGET", "STRING", total++));			
    	classElement.add(addClassProperty("TARGETCONDITION", "STRING", total++));			
    	classElement.add(addClassProperty("BFPROFILE", "STRING", total++));			
    	classElement.add(addClassProperty("MANDATORY", "STRING", total++));	
		
		// Add hidden property with values
		objectElement.add(addObjectProperty("NAV_MODEL", navModel));
		objectElement.add(addObjectProperty("TARGET", target));
		objectElement.add(addObjectProperty("TARGETCONDITION", condition));
		objectElement.add(addObjectProperty("BFPROFILE", bfprofile));
		// The written value is the comma-joined list from findChildren, which always starts with
		// the top class.
		objectElement.add(addObjectProperty("MANDATORY", getList(mandatoryClasses)));						
    	
		// add hidden columns for use when selecting
    	classElement.add(addClassProperty("TMP_OBJECT_ID", 				"STRING", total++));			
    	classElement.add(addClassProperty("TMP_ANCESTOR_OBJECT_ID", 	"STRING", total++));			
    	classElement.add(addClassProperty("TMP_CLASS_NAME", 			"STRING", total++));			
    	classElement.add(addClassProperty("TMP_ANCESTOR_CLASS_NAME", 	"STRING", total++));			
    	classElement.add(addClassProperty("TMP_OBJECT_NAME", 			"STRING", total++));			
        
    	// TMP_ values start equal to the NAV_ values. Popups then overwrite them through the
    	// ReturnField assignments in PopupDependency.
    	objectElement.add(addObjectProperty("TMP_OBJECT_ID", objectId));
		objectElement.add(addObjectProperty("TMP_ANCESTOR_OBJECT_ID", parentObjectId));		
		objectElement.add(addObjectProperty("TMP_CLASS_NAME", className));						
		objectElement.add(addObjectProperty("TMP_ANCESTOR_CLASS_NAME", parentClassName));						
		objectElement.add(addObjectProperty("TMP_OBJECT_NAME", objectName));		
    }

	/** Update the query file with default values.
	 * 
	 * @param argDoc The document with parameters. The mandatory arguments are: NAV_MODEL, TARGET, NAV_CLASS_NAME and NAV_OBJECT_ID
	 * 
	 * @throws NavigatorModelException if the profile class or owner class cannot be retrieved
	 */
	public void updateQueryFile(Document argDoc) throws NavigatorModelException {

		Element navModelEl = (Element)argDoc.selectSingleNode("//NAV_MODEL");
		Element targetEl = (Element)argDoc.selectSingleNode("//TARGET");
		Element profileEl = (Element)argDoc.selectSingleNode("//BFPROFILE");		

		if (navModelEl == null || targetEl == null) {
			log.warn("Missing mandatory argumens NAV_MODEL and TARGET to update query file");
			return;
		}

		String navMod = navModelEl.getText();
		String target = targetEl.getText();
		String bfProfile = profileEl != null ? profileEl.getText() : null;
		
		if (target == null || "".equals(target) || navMod == null || "".equals(navMod)) {
			return;
		}

		Element navClassEl = (Element)argDoc.selectSingleNode("//NAV_CLASS_NAME");
		Element navObjectEl = (Element)argDoc.selectSingleNode("//NAV_OBJECT_ID");

		// If we dont have names for previous level we cannot proceed!
		if (navClassEl == null || "".equals(navClassEl.getText()) ||
			navObjectEl == null || "".equals(navObjectEl.getText())) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Updating query file: navModel: " + navMod + ", target: " + target + ", bfProfile: " + bfProfile + ", Nav Class Name: " + navClassEl.getText() + ", Nav Object id: " + navObjectEl.getText());
		}

		// Needs queryDoc from the Document constructor, with a /data/class element whose name is
		// the queried class.
		Element sqlWhereEl = (Element)sqlWherePath.selectSingleNode(queryDoc);
		Element classEl = (Element)classPath.selectSingleNode(queryDoc);
		String className = classEl.attributeValue("name");
		String whereText = null;
		// With no sql/where, one is created under /data/object. If that object is also missing,
		// one is created and named after the query class.
		if (sqlWhereEl == null) {

			sqlWhereEl = DocumentHelper.createElement( "where" );
			Element sqlEl = DocumentHelper.createElement("sql");
			sqlEl.add(sqlWhereEl);

			Element objEl = (Element)objectPath.selectSingleNode(queryDoc);
			if (objEl == null) {
				objEl = DocumentHelper.createElement( "object" );
				objEl.addAttribute( "name", className );
				queryDoc.getRootElement().add(objEl);
			}
			objEl.add(sqlEl);
			whereText = "";
		}
		else {
			whereText = sqlWhereEl.getText();
			whereText += " and ";
		}

		// If target class equals selection use object_id comparison
		if (navClassEl.getText().equals(target)) {			
			whereText += "object_id = '" + escapeSql(navObjectEl.getText()) + "'";
		}
		else {
			// Determine if the profile class is above the target (and navObject) then use use that insted of previous level relation

			boolean doProfile = false;
			String profileClass = null;
			String ownerClassName = null;
			if (bfProfile != null && !"".equals(bfProfile)) {

				try {
					profileClass = getProfileClassName(bfProfile);
				}
				catch (SQLException e) {
					throw new NavigatorModelException("Error getting profile class for business function", e);
				}
				catch (NamingException e) {
					throw new NavigatorModelException("Error getting profile class for business function", e);
				}

				// A business function without a profile class stops the update with an error
				// instead of silently skipping the filter.
				if (profileClass == null) {
					throw new NavigatorModelException("There is no profile class for the business function ->" + bfProfile);
				}

				doProfile = doProfile(argDoc, profileClass);
			}

			if (doProfile) {

				try {
					ownerClassName = getOwnerClassName(className);
				}
				catch (SQLException e) {
					throw new NavigatorModelException("Error getting owner class name from class: " + className);
				}
				catch (NamingException e) {
					throw new NavigatorModelException("Error getting owner class name from class: " + className);
				}
				DAOClass daoClass = getDAOClass(profileClass);
				String sourceProfileClass = daoClass.getSourceName();

				// The profile relation is not one step above current, i.e. different from previous level 
				if ((ownerClassName == null && className.equalsIgnoreCase(profileClass)) ||
					(ownerClassName != null && ownerClassName.equalsIgnoreCase(profileClass))) {
					whereText += "object_id in " +
					"(select object_id from nav_model_object_relation where object_id in " +
					"(select c.object_id from bf_profile_setup b, " + sourceProfileClass + " c, nav_model_object_relation r " +
					"where b.bf_code = '" + escapeSql(bfProfile) + "' and b.profile_code = c.bf_profile and c.object_id = r.object_id and r.ancestor_object_id = '" + escapeSql(navObjectEl.getText()) + "') " +
					"and class_name = '" + escapeSql(target) + "' and model = '" + escapeSql(navMod) + "')";
				}
				else if (ownerClassName != null && !ownerClassName.equalsIgnoreCase(profileClass) ){
					whereText += "object_id in " +
					"(select object_id from nav_model_object_relation where ancestor_object_id in " +
					"(select c.object_id from bf_profile_setup b, " + sourceProfileClass + " c, nav_model_object_relation r " +
					"where b.bf_code = '" + escapeSql(bfProfile) + "' and b.profile_code = c.bf_profile and c.object_id = r.object_id and r.ancestor_object_id = '" + escapeSql(navObjectEl.getText()) + "') " +
					"and class_name = '" + escapeSql(target) + "' and model = '" + escapeSql(navMod) + "')";
				}
				else {
					whereText += "object_id in " +
					"(select object_id from nav_model_object_relation where ancestor_object_id = '" + escapeSql(navObjectEl.getText()) + "' " +
					"and class_name = '" + escapeSql(target) + "' and model = '" + escapeSql(navMod) + "')";					
				}
			}
			else {
				whereText += "object_id in " +
				"(select object_id from nav_model_object_relation where ancestor_object_id = '" + escapeSql(navObjectEl.getText()) + "' " +
				"and class_name = '" + escapeSql(target) + "' and model = '" + escapeSql(navMod) + "')";
			}
		}

		Element navConditionEl  = (Element)argDoc.selectSingleNode("//TARGETCONDITION");
		if (navConditionEl  != null && !"".equals(navConditionEl.getText())) {

			String parentName = navConditionEl.getParent().getName();
			// Only added when sent in as retrieve args
			if ("RetrieveArgs".equalsIgnoreCase(parentName)) {
				whereText += " and " + navConditionEl.getText();
			}
		}

		// The where element is already attached to the query document, so setting its text here
		// updates the query in place. The early returns above leave the query unchanged.
		sqlWhereEl.setText(whereText);
		
	} // end method


	/**
	 * Is a profile relation required for this class, i.e. Check if the user clicked on
	 * the row displaying the profile class
	 *
	 * @param argDoc generic xml with argumetns
	 * @param profileClass the profile class from bf.profile_class
	 *
	 * @return true if profile relation is needed
	 */
	private boolean doProfile(Document argDoc, String profileClass) {

		// Get the arguments
		boolean doIt = true;
		boolean doProfile = false;
		Element navEl = (Element)argDoc.selectSingleNode("//nav");
		int i = 1;
		if (navEl != null) {
			// Levels are read as CLASS_NAME1, CLASS_NAME2, … and the loop ends at the first
			// missing number.
			while (doIt) {

				Element classEl = (Element)navEl.selectSingleNode("CLASS_NAME" + i);
				Element objEl = (Element)navEl.selectSingleNode("OBJECT_ID" + i);
				if (classEl == null) {
					// Done
					doIt = false;
				}
				else if (classEl.getText().indexOf("'" + profileClass + "'")>0) {
					String id = objEl.getText();
					// A profile relation is needed only when the user left that level's object
					// unselected.
					if (id == null || "".equals(id)) {
						doProfile = true;
					}
					doIt = false;
				}
				i++;
			}
		}
		return doProfile;
	}

	/**
	 * Update the query with the popup config needed to select data, using the
	 * navigator parameters NAV_MODEL, TARGET, BFPROFILE, TARGETCONDITION, NAV_CLASS_NAME and NAV_OBJECT_ID.
	 *
	 * <p>Modify the objectId popup. Adds a new popup using page calling
	 * object popup. The content in the popup is defined by
	 * target class.
	 *
	 */
	public void updateStaticPres(Document argDoc) throws NavigatorModelException {

		Element navModelEl = (Element)argDoc.selectSingleNode("//NAV_MODEL");
		Element targetEl = (Element)argDoc.selectSingleNode("//TARGET");

		if (navModelEl == null || targetEl == null) {
			return;
		}

		String target = targetEl.getText();
		
		// Get the data class name
		Element classEl = (Element)classPath.selectSingleNode(queryDoc);
		String className = classEl.attributeValue("name");

		try {

			// Validate class
			if (validateClass(className)) {
				
				// Pass all nav arguments on to the popup
				Element navEl = (Element)argDoc.selectSingleNode("//nav");
				String navRetrieveArg = "";
				if (navEl != null) {
					@SuppressWarnings("unchecked")
					Iterator<Element> i = navEl.elementIterator();
					while (i.hasNext()) {

						Element e = i.next();
						// Every child of nav is passed on. For example, children NAV_MODEL and
						// TARGET give
						// "RetrieveArg.nav.NAV_MODEL=RetrieveArgs.nav.NAV_MODEL$RetrieveArg.nav.TARGET=RetrieveArgs.nav.TARGET".
						if (!navRetrieveArg.isEmpty()) {
							navRetrieveArg += "$";
						}
						navRetrieveArg += "RetrieveArg.nav." + e.getName() + "=RetrieveArgs.nav." + e.getName();
					}
				}

				// The query document must hold a property named OBJECT_ID_POPUP under
				// /data/object. Its popup attributes are set or replaced here.
				Element classAttrEl = (Element)objectIdPath.selectSingleNode(queryDoc);
				classAttrEl.addAttribute("PopupURL", "/FrontController/com.ec.frmw.co.screens/object_popup_with_nav_param" +
						"?CLASS_NAME=" + target);
				classAttrEl.addAttribute("PopupDependency", "RetrieveArg.NAV_MODEL=RetrieveArgs." + "nav." + "NAV_MODEL" +
						"$RetrieveArg.BFPROFILE=RetrieveArgs." + "nav." + "BFPROFILE" +	
		    	   		"$RetrieveArg.TARGET=RetrieveArgs." + "nav." + "TARGET" + 
		    	   		"$RetrieveArg.TARGETCONDITION=RetrieveArgs." + "nav." + "TARGETCONDITION" +
		    	   		"$RetrieveArg.NAV_CLASS_NAME=RetrieveArgs." + "nav." + "NAV_CLASS_NAME" + 
		    	   		"$RetrieveArg.NAV_OBJECT_ID=RetrieveArgs." + "nav." + "NAV_OBJECT_ID" + 
		    	   		(!navRetrieveArg.isEmpty() ? "$" + navRetrieveArg : "") +
						"$RetrieveArg.DAYTIME=Screen.this.currentRow.DAYTIME" + 
		    	   		"$RetrieveArg.OBJECT_START_DATE=Screen.this.currentRow.OBJECT_START_DATE" +
		    	   		"$Screen.this.currentRow.OBJECT_ID=ReturnField.OBJECT_ID");
				classAttrEl.addAttribute("PopupReturnColumn", "NAME");
				classAttrEl.addAttribute("PopupWidth", "250");
				classAttrEl.addAttribute("PopupHeight", "300");			

				if (log.isDebugEnabled()) {
					log.debug("Updated result xml: Popup added to new object element and attribute Object Id Popup");
				}
			}
			else {
				log.info("No popup config added since the class is not a data class or object id does not have db_pres_syntax");
			}
		}
		catch (NamingException e) {
			throw new NavigatorModelException("Unable to    validate class", e);
		}
		catch (SQLException e) {
			throw new NavigatorModelException("Unable to validate class", e);
		}
	}


	/**
	 * Validate if passed class is a data class and if there is a popup.
	 * True is returned only if all requirements are fulfilled.
	 * @param className the data class to check
	 *
	 * @return true if data class and popup exists
	 */
	private boolean validateClass(String className) throws NamingException, SQLException {

		boolean ok = false;

		String sql = "select c.class_type, a.db_pres_syntax " +
					 "from class c, class_attr_presentation a " +
				     "where c.class_name = ? " +
				     "and c.class_name = a.class_name " +
				     "and a.attribute_name = 'OBJECT_ID'";
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;

	    try {

	    	if (log.isDebugEnabled()) {
				log.debug("sql used to check class: " + sql + "\nclassName: " + className);
			}

	    	conn = ConnectionFactory.getConnection();
	    	pstmt = conn.prepareStatement(sql);
	    	pstmt.setString(1, className);
	    	rs = pstmt.executeQuery();

	    	// Only the first row is checked. The class must be of type DATA and have a non-empty
	    	// OBJECT_ID presentation syntax.
	    	if (rs.next()) {
	    		String classType = rs.getString(1);
	    		String popup = rs.getString(2);
	    		if ("DATA".equalsIgnoreCase(classType) && popup != null && !"".equals(popup)) {
	    			ok = true;
	    		}
	    	}
	    }
	    finally {
	        ConnectionFactory.cleanUp(conn, pstmt, rs);
	    }
		return ok;
	}
			
	/**
	 * Return the profile class name of the business function. No validation is made.
	 *
	 * @param bfprofile the id used to query
	 *
	 * @return the profile class name, null if not exists
	 */
	public static String getProfileClassName(String bfprofile) throws SQLException, NamingException {

		String sql = "select profile_class_name from BUSINESS_FUNCTION where bf_code = ?";
		String className = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;

	    try {

	    	conn = ConnectionFactory.getConnection();
	    	pstmt = conn.prepareStatement(sql);
	    	pstmt.setString(1, bfprofile);
	    	rs = pstmt.executeQuery();

	    	if (rs.next()) {
	    		String data = rs.getString(1);
	    		// An empty profile class name is reported as null, the same as when no row exists.
	    		if (data != null && !"".equals(data)) {
	    			className = data;
	    		}
	    	}
	    }
	    finally {
	        ConnectionFactory.cleanUp(conn, pstmt, rs);
	    }
		return className;
	}	

	/**
	 * Return the owner class name of the passed class. No validation is made.
	 *
	 * @param dataClass the data class used
	 *
	 * @return the owner class name, null if none
	 */
	private String getOwnerClassName(String dataClass) throws SQLException, NamingException {

		// SALE_CONTRACT is mapped to CONTRACT
		String sql = "select decode(class_name, 'SALE_CONTRACT', 'CONTRACT', owner_class_name) from class where class_name = ?";
		String ownerClass = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;

	    try {

	    	if (log.isDebugEnabled()) {
				log.debug("sql used to get owner class: " + sql + "\ndataClass: " + dataClass);
			}
	    	conn = ConnectionFactory.getConnection();
	    	pstmt = conn.prepareStatement(sql);
	    	pstmt.setString(1, dataClass);
	    	rs = pstmt.executeQuery();

	    	// Null when the class has no row or no owner. SALE_CONTRACT always reports CONTRACT.
	    	if (rs.next()) {
	    		ownerClass = rs.getString(1);
	    	}
	    }
	    finally {
	        ConnectionFactory.cleanUp(conn, pstmt, rs);
	    }
		return ownerClass;
	}

	/**
	 * Get class and name values for passed objectId. Server call.
	 *
	 * @param id object_id to validate
	 * @param parentId the ancestor object_id, used for non top nodes
	 * @param top if we are dealing with top node
	 * @param target the target
	 * @param condition the condition
	 * @param classNames the class names of this level
	 *
	 * @return map with values or null if object does not exist for this date or user lacks permission to use it.
	 */
	private Map<String, String> getObjectValues(String id, String parentId, boolean top, 
			String target, String condition, String classNames) throws NavigatorModelException {
		
		Element data = DocumentHelper.createElement( "data" );
		Element query = DocumentHelper.createElement( "query" );
		data.add(query);
		Element fromdate = DocumentHelper.createElement( "fromdate" );
		// Both bounds are the last date field's value, so the default object is checked at one
		// point in time. The string must match DBDATEFORMAT, which includes a literal T between
		// date and time.
		fromdate.setText(defaultToDate);					
		Element todate = DocumentHelper.createElement( "todate" );
		todate.setText(defaultToDate);
		Element funcUrl = DocumentHelper.createElement( "functionalobject" );
		funcUrl.setText(screenUrl);
				
		query.add(fromdate);
		query.add(todate);
		query.add(funcUrl);
		
		Element classElement = DocumentHelper.createElement( "class" );
		
		Element property;
		
		// Add different clauses for top level
		if (top) {

			// Top-level ids are checked against all objects, not against a relation, because they
			// have no ancestor.
			classElement.addAttribute("name", TOP_QUERY_CLASS_NAME);
			data.add(classElement);

			property = DocumentHelper.createElement( "property" );
			property.addAttribute( "name", "CLASS_NAME");
			classElement.add(property);

			property = DocumentHelper.createElement( "property" );
			property.addAttribute( "name", "NAME");
			classElement.add(property);
			
			Element objectElement = DocumentHelper.createElement( "object" );
			objectElement.addAttribute("name", TOP_QUERY_CLASS_NAME);
			data.add(objectElement);			
			
			property = DocumentHelper.createElement( "property" );
			property.addAttribute( "name", "OBJECT_ID");
			property.addAttribute( "datavalue", id);
			property.addAttribute( "operator", "=");
			objectElement.add(property);			

			Element sqlElm = DocumentHelper.createElement( "sql" );
			objectElement.add(sqlElm);
			Element whereElm = DocumentHelper.createElement( "where" );
			// Valid when daytime <= date < end_date. An open end date becomes date + 1, so rows
			// with no end always match.
			whereElm.setText(
					"to_date('" + defaultToDate + "'," + DBDATEFORMAT + ") >= daytime and " + 
					"to_date('" + defaultToDate + "'," + DBDATEFORMAT + ") < "+
					"nvl(end_date, to_date('" + defaultToDate + "'," + DBDATEFORMAT + ")+1)");
			sqlElm.add(whereElm);
		} // top
		else {
			classElement.addAttribute("name", QUERY_CLASS_NAME);
			data.add(classElement);
			
			property = DocumentHelper.createElement( "property" );
			property.addAttribute( "name", "CLASS_NAME");
			classElement.add(property);

			property = DocumentHelper.createElement( "property" );
			property.addAttribute( "name", "OBJECT_NAME");
			classElement.add(property);
			
			Element objectElement = DocumentHelper.createElement( "object" );
			objectElement.addAttribute("name", QUERY_CLASS_NAME);
			data.add(objectElement);			

			property = DocumentHelper.createElement( "property" );
			property.addAttribute( "name", "MODEL");
			property.addAttribute( "datavalue", navModel);
			property.addAttribute( "operator", "=");
			objectElement.add(property);			

			property = DocumentHelper.createElement( "property" );
			property.addAttribute( "name", "OBJECT_ID");
			property.addAttribute( "datavalue", id);
			property.addAttribute( "operator", "=");
			objectElement.add(property);			
			
			property = DocumentHelper.createElement( "property" );
			property.addAttribute( "name", "ANCESTOR_OBJECT_ID");
			property.addAttribute( "datavalue", parentId);
			property.addAttribute( "operator", "=");
			objectElement.add(property);	
			
			Element sqlElm = DocumentHelper.createElement( "sql" );
			objectElement.add(sqlElm);
			Element whereElm = DocumentHelper.createElement( "where" );
			whereElm.setText(
					"to_date('" + defaultToDate + "'," + DBDATEFORMAT + ") >= daytime and " + 
					"to_date('" + defaultToDate + "'," + DBDATEFORMAT + ") < "+
					"nvl(end_date, to_date('" + defaultToDate + "'," + DBDATEFORMAT + ")+1)" +
					" and class_name in " +
					"(select class_name from class c where c.class_type not like 'INTERFACE' and c.class_name=class_name)");
			
			sqlElm.add(whereElm);
		}	
		
		Document queryDocument = DocumentHelper.createDocument(data);
		if (log.isDebugEnabled()) {
			try {
			log.debug("Calling dao with query: \n" + XMLFormatHelper.toXml(queryDocument));
			} catch (IOException e) {
				throw new NavigatorModelException("Parsing query failed");
			}
		}		
		Document resultDoc = null;
		try {
			// DAO failures are logged with their cause and reported as a NavigatorModelException.
			resultDoc = DAOUtil.getDAO().getObjects(queryDocument, null);
		} catch (NamingException | DAOException e) {
			log.fatal("Dao query failed", e);
			throw new NavigatorModelException("Dao query failed. See stacktrace for more information");
		}		

		Map<String, String> values = null;
		// More than one row is treated like no row: null is returned, and the caller stops
		// validating deeper levels.
		if (resultDoc.selectNodes("/data/object").size() > 1) {
			log.warn("More than one row returned when validatin default values! ");
		}
		else if (resultDoc.selectNodes("/data/object").isEmpty()) {
			log.warn("The user does not have access to this default value " + id + ", or it does not exist for this date!");
		}
		else {
		
			@SuppressWarnings("unchecked")
			List<Element> properties = resultDoc.selectNodes("/data/object/property");

			// Get values if exists
			if (properties != null) {

				values = new HashMap<String, String>();
				Iterator<Element> it = properties.iterator();
				while (it.hasNext()) {

					Element p = it.next();
					String name = p.attributeValue("name");
					// The top query returns NAME and the relation query returns OBJECT_NAME. Both
					// are stored under "NAME", so the caller reads a single key.
					if ("CLASS_NAME".equals(name)) {
						values.put("CLASS", p.attributeValue("datavalue"));
					}
					else if ("OBJECT_NAME".equals(name) || "NAME".equals(name)) {
						values.put("NAME", p.attributeValue("datavalue"));
					}
				}
			}
		}
		return values;
	}
	
    /**
     * Get the class object based upon data class.
     * 
     * @param className the class used
     * @return the dao class
     */
    private DAOClass getDAOClass(String className) {
        log.debug("Getting configuration for class " + className);    
        return DaoMetaClassEJB.getInstance().getClassObject(className);				
    }    	
	
} // EOC
