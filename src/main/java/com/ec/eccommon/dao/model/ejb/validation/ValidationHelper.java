package com.ec.eccommon.dao.model.ejb.validation;

import com.ec.eccommon.dao.model.ejb.ecdb.DAOClass;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOProperty;
import com.ec.eccommon.dao.model.ejb.ecdb.DaoMetaClassEJB;
import com.ec.eccommon.dao.model.ejb.util.DAO;
import com.ec.eccommon.dao.model.ejb.util.DAOUtil;
import com.ec.eccore.controller.event.ErrorObject;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.unitconversion.UnitConversion;
import com.ec.eccore.util.unitconversion.UnitConversionException;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.naming.NamingException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.jaxen.SimpleVariableContext;

public class ValidationHelper {
	private static final Logger log = Logger.getLogger(ValidationHelper.class.getName());
	private I_ValidationConfigProvider validationConfig = new ValidationConfigProvider();
	public static final XPath dataClassXPath = DocumentHelper.createXPath("/data/class");
	public static final XPath dataObjectXPath = DocumentHelper.createXPath("/data/object");	
	public static final String DBDATEFORMAT = "'YYYY-MM-DD\"T\"HH24:MI:SS'";
	/**
	 * Bind the daytime as text in the ISO-like form the format names, for example
	 * 2020-01-31T06:00:00. The doubled quotes make the T a literal inside the database format.
	 */
	public static final String TODATE = "to_date(?, " + DBDATEFORMAT + ")";
	private UnitConversion unitConversion = null;
	
	
	/**
	 * Created lazily on first use and reused afterwards. This is not synchronized, so one instance
	 * is not meant for concurrent callers.
	 */
	private UnitConversion getUnitConversion() {
		 if(unitConversion == null)
			 unitConversion = new UnitConversion();
		 return unitConversion;
	}
	/**
	 * Determine if a particular property of object is editable/not editable.
	 * get validation config for class and object
	 * check if the editable attribute is true
	 * @param class_name
	 * @param object_id
	 * @param daytime
	 * @param propertyName
	 * @return
	 * @throws DAOException
	 */
	public boolean getEditable(String class_name, String object_id, String daytime, String propertyName) throws DAOException {
		// Despite the method name, the result is true when the property is NOT editable.
		boolean notEditable = false;
		ValidateConfig config = validationConfig.getClassValidation(class_name, daytime, propertyName);
		// assume editable is true unless set to false at class level
		if(config != null) {
			notEditable = config.isNotEditable();
		}
		// Once the class level marks the property not editable, the object level cannot override
		// it. The object level is only consulted for a known object id.
		if(notEditable == false && object_id != null) {
			config = validationConfig.getObjectValidation(class_name, object_id, daytime, propertyName);
			if(config != null) {
				notEditable = config.isNotEditable();
			}
		}
		return notEditable;

	}

	/**
	 * Set the notEditable attribute to true for each property in the xml that is
	 * not editable
	 * @param doc
	 * @throws NamingException
	 * @throws FinderException
	 * @throws DAOException
	 */

	public void setNotEditable(Document doc) throws NamingException, FinderException, DAOException {
		if(doc != null) {
			// Find the class 
			String className = ((Element)dataClassXPath.selectSingleNode(doc)).attributeValue("name");

		    DAOClass daoClass; 
			try {
				// Classes unknown to the DAO meta data surface as EJBException. They get no
				// markers, and the document is left unchanged.
				daoClass = getDAOClass(className);
			} catch (EJBException ee){
				// this object is not in DAOMeta, so there can be no validation
				log.debug("Class not found. Ignoring class: " + className);
			    return;
			}
		    if(daoClass.isDataClass() && daoClass.isValidationOn()) {
		    	if(daoClass.getDateHandling().equals("DAYTIME_ONLY")
		    			|| daoClass.getDateHandling().equals("DAYTIME_PERIOD")) {
			    	// Find all the objects in the xml
					List<Element> elements = doc.getRootElement().elements("object");
					for(Element element: elements) {
						// for each object find the object_id 
						Element idEl = (Element)element.selectSingleNode("property[@name='OBJECT_ID']");
						String objectId = idEl != null ? idEl.attributeValue("datavalue") : null;
						// for each object find the daytime
						Element dateEl = (Element)element.selectSingleNode("property[@name='DAYTIME']");
						String daytime = dateEl != null ? dateEl.attributeValue("datavalue") : null;
						// Objects without a daytime are skipped, because validation config is
						// looked up by daytime.
						if(daytime != null && ! "".equals(daytime)) {
							// Get all the properties for the object
							List<Element> properties = element.selectNodes("property");
							for(Element propEl: properties) {
								// for each property in an object
								DAOProperty daoProperty = daoClass.getProperty(propEl.attributeValue("name"));
								// see if the object is editable or not at class and object level
								boolean notEditable = getEditable(daoClass.getClassName(), objectId, daytime, daoProperty.getPropertyName());
								// if not editable, add not editable attribute to output xml
								if(notEditable) {
									propEl.addAttribute("vieweditable", "false");
								}
							}
						}
					}
		    	}
		    }
		}
	}
	
	/**
	 * Adds verification status and consistency errors 
	 * @param daoClass
	 * @param object_id
	 * @param daytime
	 * @param property
	 * @param element
	 * @param value
	 * @param conn
	 * @throws DAOException
	 * @throws SQLException
	 */
	public void setValidation(DAOClass daoClass, String object_id, String daytime, DAOProperty property, Element element, String value, Connection conn) throws  DAOException, SQLException {
		if(daoClass == null) return;
		try { 
			BigDecimal bdValue = null;
			if( value != null) 
				bdValue = new BigDecimal(value);

		    ValidateConfig classConfig = validationConfig.getClassValidation(daoClass.getClassName(), daytime, property.getPropertyName());
		    ValidateConfig objectConfig = validationConfig.getObjectValidation(daoClass.getClassName(), object_id, daytime, property.getPropertyName());

		    if(classConfig != null || objectConfig != null) {
		    	// Range and mandatory errors take precedence. Warnings are only computed when no
		    	// error applies.
		    	String errorMsg = getErrorMsg(classConfig, objectConfig, bdValue, property, true,daytime, object_id);
				if(errorMsg != null) {
					element.addAttribute("verificationStatus", "showstopper");
					element.addAttribute("verificationText", errorMsg);
				} 
				else {
					BigDecimal pct = null;
					// A warning percentage set at object level overrides the class one. When any
					// percentage exists, the comparison against the last stored value replaces the
					// min/max warning check.
					String warnMsg;
					if(objectConfig != null)
						pct = objectConfig.getWarnPct();
					if(pct == null && classConfig != null)
						pct = classConfig.getWarnPct();
					if(pct != null) {
						warnMsg = lookupPct(object_id, daytime, pct, bdValue,daoClass, property,conn);
					}
					else {
						warnMsg =  getWarningMsg(classConfig, objectConfig, bdValue, property, daytime, object_id);
					}
					if(warnMsg != null) {
						element.addAttribute("verificationStatus", "warning");
						element.addAttribute("verificationText", warnMsg);
					}
				}
		    }
		} catch (NamingException e) {
			log.error("Error adding validation to object", e);
			throw new DAOException("error adding validation to object", e);
		}
	}

	public ErrorObject validateXml(Document doc, Connection conn) throws RemoteException, NamingException, FinderException, DAOException{
		return validateXml(doc, conn, null);
	}

	/**
	 * validate an xml (meta) object passed in
	 *  
	 * @param doc
	 * @return
	 * @throws RemoteException 
	 * @throws NamingException 
	 * @throws FinderException 
	 * @throws DAOException 
	 */
	public ErrorObject validateXml(Document doc, Connection conn, String acceptErrors) throws RemoteException, NamingException, FinderException, DAOException{
		if(doc != null) {
			String className = ((Element)dataClassXPath.selectSingleNode(doc)).attributeValue("name");
			DAOClass daoClass = getDAOClass(className);
			return validateXml(doc, conn, acceptErrors, daoClass,getUnitConversion());
		}
		return null;
	}
	
	/**
	 * validate an xml (meta) object passed in, using the given dao class
	 *  
	 * @param doc
	 * @return
	 * @throws RemoteException 
	 * @throws NamingException 
	 * @throws FinderException 
	 * @throws DAOException 
	 */
	public ErrorObject validateXml(Document doc, Connection conn, String acceptErrors, DAOClass daoClass, UnitConversion unitConversion) throws RemoteException, NamingException, FinderException, DAOException{
		// Returns null when the document or class is missing, when validation is off or not a data
		// class, when the date handling is neither DAYTIME_ONLY nor DAYTIME_PERIOD, and when no
		// property fails. A non-null result always carries one of the two summary messages set at
		// the end.
		ErrorObject errorObject = null;
		if(doc != null && daoClass != null ) {
			if(daoClass.isDataClass() && daoClass.isValidationOn() 
					&& (daoClass.getDateHandling().equals("DAYTIME_ONLY")
							|| daoClass.getDateHandling().equals("DAYTIME_PERIOD"))) {
				if(log.isDebugEnabled()) {
					log.debug("Validating xml");
					log.debug(doc.asXML());
				}

				// Find all the objects in the xml
				List<Element> elements = doc.getRootElement().elements("object");
				for(Element objectElement: elements) {
			    	String daytime = null;
			    	String object_id = null;
					
					// A non-empty id is decoded into key values by the class. Values are matched
					// to key properties by position, so both lists must be in the same order.
					String id = objectElement.selectSingleNode("id").getText();
					
					// data revision event is given as "<event no>:<rest>"
					String dataRevEvent = objectElement.attributeValue("datarevevent");
					String dataRevEventNo = null;
					// Only the part before the first ':' is the event number used in the event
					// lookup.
					if (dataRevEvent != null && !"".equals(dataRevEvent))	{
					  dataRevEventNo = dataRevEvent.substring(0, dataRevEvent.indexOf(':'));
					}
			    	// for each object set object_id, daytime and eventRequired 
			    	boolean eventRequired = false;
			    		if(id != null && !"".equals(id)){							
			    			List pId = daoClass.getId(id);
			    			List keys = daoClass.getKeyProperties();
			    			Iterator it  = keys.iterator();
			    			int i = 0;
			    			while(it.hasNext()){
			    				DAOProperty items = (DAOProperty)it.next();
				    			String n = items.getPropertyName();		
				    			if("OBJECT_ID".equals(n)){
				    				object_id = (String)pId.get(i);
				    			}
				    			if("DAYTIME".equals(n)){
				    				daytime = (String)pId.get(i);
				    			}
				    			i++;
			    			}			    						    	
			    		}else{
			    			// Without an id, the object must carry OBJECT_ID and DAYTIME
			    			// properties in the xml.
			    			object_id = ((Element)objectElement.selectSingleNode("property[@name='OBJECT_ID']")).attributeValue("datavalue");
			    		
							daytime = ((Element)objectElement.selectSingleNode("property[@name='DAYTIME']")).attributeValue("datavalue");							
			    		}

					// get all the properties for the object
					boolean reqEvent = false;
					List<Element> properties = objectElement.elements("property");
					for(Element propElement: properties) {
						// For each property in an object
						String propName = propElement.attributeValue("name");
						String value = propElement.attributeValue("datavalue");
						DAOProperty property = daoClass.getProperty(propName);

						// only numeric properties are validated
						if(property.getSqlDataType() != Types.DOUBLE && property.getSqlDataType() != Types.INTEGER) {
							continue;
						}
						
						// fall back to the property's own daytime if the object has none
						if(daytime == null) {
							// The first numeric property's datadaytime becomes the daytime for the
							// remaining properties of the same object.
							daytime = propElement.attributeValue("datadaytime");
						}
						// get validation config for the class level
					    ValidateConfig classConfig = validationConfig.getClassValidation(daoClass.getClassName(), daytime, property.getPropertyName());
						// get validation config for the object level
					    ValidateConfig objectConfig = validationConfig.getObjectValidation(daoClass.getClassName(), object_id, daytime, property.getPropertyName());
					    if(classConfig != null || objectConfig != null) {
							// for each property that has a validation configuration
							if(objectConfig != null)
								eventRequired = objectConfig.getEventRequired();
							else if(classConfig != null)
								eventRequired = classConfig.getEventRequired();
							// test if the data revision event is provided when mandatory
							String errorMsgEventReq = "";
							// Once any configured property requires an event, the event reference
							// is kept on the object even if later properties do not require it.
							if (eventRequired) { 
								errorMsgEventReq = getEventReqErrorMsg(daytime, dataRevEventNo, conn);
								reqEvent = true;
							}
								
							// an event error takes precedence over the range checks
							if (!"".equals(errorMsgEventReq) ) {
								if(errorObject == null)
									errorObject = new ErrorObject(doc);
								propElement.addAttribute("verificationStatus", "showstopper");
								propElement.addAttribute("verificationText", errorMsgEventReq);
							} else { // now test for 'regular' error message
								BigDecimal bdValue = null;
								if(value != null && ! "".equals(value))
									bdValue = new BigDecimal(value);
									String errorMsg = getErrorMsg(classConfig, objectConfig, bdValue, property, false, daytime, object_id);
									if(errorMsg != null) {
									// Ignore warnings for now
									// test to see if errors occur
									if(errorObject == null) {
										// if error does occur, create an ErrorObject
										errorObject = new ErrorObject(doc);
									}
									// add error information to xml of object
									propElement.addAttribute("verificationStatus", "showstopper");
									propElement.addAttribute("verificationText", errorMsg);
								}
							}
					    }	
					}
					//remove object's data revision event reference if not needed
					if(reqEvent == false){
						dataRevEvent = null;						
					}
					objectElement.addAttribute("datarevevent", dataRevEvent);						
				}
		    }
		}
		// if errors occured in any of the objects in the xml, add an error message to the ErrorObject
		if(errorObject != null) {
			// Conditional-only errors ask the user to confirm, so acceptErrors-style saving can
			// proceed. Any hard error gives the plain failure text.
			if (!errorObject.isConditionalErrorsOnly()) {
				errorObject.setErrorMsg("Validation failed. Errors appear in red");
			}
			else {
				errorObject.setErrorMsg("Error limits exceeded, do you still want to save? Press Yes or Cancel");			  
			}
		}
		
		return errorObject;
	}

	public void addErrorObject(Document doc, ErrorObject errorObject, String viewId) throws DAOException, CreateException, NamingException, FinderException, IOException, SQLException, TransformerException, DocumentException {
		if(errorObject != null) {
			// Errors exist
			// find the errors from the errorObject
			Document errorDoc = errorObject.getErrorDoc();
			try {
				if(log.isDebugEnabled()) { 
					log.debug("Error Object Xml: " + XMLFormatHelper.toXml(errorDoc));
				}
			} catch (IOException e) {
				log.debug("Error while converting doc to xml: " + e.getMessage(),e);
			}
			// find the class of objects in the error object
			String className = ((Element)dataClassXPath.selectSingleNode(errorDoc)).attributeValue("name");
			// find all the objects in the error object
			List<Element> elements = errorDoc.getRootElement().elements("object");

			for(Element element: elements) {
				// For each object in the error object, find the id
				String id = element.selectSingleNode("id").getText();
				// find the same object from the input xml by id
				XPath idXPath = DocumentHelper.createXPath("/data/object[id=$id]");
				SimpleVariableContext idVars = new SimpleVariableContext();
				idVars.setVariableValue("id", id);
				idXPath.setVariableContext(idVars);
				List idElements = idXPath.selectNodes(doc);
				// element should only be unique or on exception should be thrown.
				Element resultObjEl = null;
				// Ids must be unique in the input document. Duplicates mean the class key is
				// configured wrongly.
				if(idElements != null && idElements.size() > 1) {
					throw new DAOException("Primary key on class [" +className+ "] is not confiured correctly. More than one object with same id [" + id + "]");
				}
				// An object present only in the error document is rebuilt from an empty row for
				// the view and appended, so its error markers have a target.
				if(idElements == null || idElements.isEmpty()) {
					// ID element doesn't exist in doc so add it
					DAO dao = DAOUtil.getDAO();
					Element root = DocumentHelper.createElement("data");
					Document reqDoc = DocumentHelper.createDocument(root);
					Element classEl = DocumentHelper.createElement("class");
					classEl.addAttribute("name", className);
					root.add(classEl);
					Element queryEl = DocumentHelper.createElement("query");
					queryEl.addElement("functionalobject").addText(viewId);
					root.add(queryEl);
					// get empty row
					Document newObjectDoc = dao.getEmptyRow(reqDoc);
					resultObjEl = (Element)dataObjectXPath.selectSingleNode(newObjectDoc);
					// Detaching first lets the element move into the input document; an element
					// cannot have two parents.
					resultObjEl.detach();
					doc.getRootElement().add(resultObjEl);
				} else {
					resultObjEl = (Element)idElements.get(0);
					resultObjEl.addAttribute("status", element.attributeValue("status")); 
				}
				// find all the properties in the error object
				List<Element> properties = element.elements("property");
				for(Element errorProp: properties) {
					// For each property in the error object find the property with name = property name
					Element resultProp = (Element) resultObjEl.selectSingleNode("property[@name='" + errorProp.attributeValue("name") + "']");
					if(resultProp != null) {
						resultProp.addAttribute("verificationStatus", errorProp.attributeValue("verificationStatus"));
						resultProp.addAttribute("verificationText", errorProp.attributeValue("verificationText"));
						// The submitted value and status from the error document replace those in
						// the target, so the user sees what was entered.
						resultProp.addAttribute("datavalue", errorProp.attributeValue("datavalue"));
						resultProp.addAttribute("status", errorProp.attributeValue("status")); 
					}
				}
			}
			
			// Determine the editable status of certain properties 
			setNotEditable(doc);
		}
	}
	
	/** 
	 * validateXml subroutine
	 * @param classConfig
	 * @param objectConfig
	 * @param value
	 * @return
	 */
	private String getErrorMsg(ValidateConfig classConfig, ValidateConfig objectConfig, BigDecimal value, DAOProperty property, Boolean isDbValue, String daytime,String objectId) {
		String errorMsg = null;
		
		String viewUnit = property.getAttributeValue("viewunit");
		String dataUnit = property.getAttributeValue("dataunit");
		
		// if viewUnit and dataUnit are different then the value passed in from the view will be the viewValue 
		// and needs to be converted to the dataUnit for configuration checking.
		BigDecimal dataValue = value;
		BigDecimal viewValue = null;
		
		// Only stored (database) values are converted here, from data unit to view unit, so the
		// limits are compared in view units. Input from validateXml passes false and is compared
		// as given.
		if(isDbValue == true && dataUnit != null && !"".equals(dataUnit) 
				&& viewUnit != null && !"".equals(viewUnit) 
				&& ! viewUnit.equals(dataUnit)) {
			if(log.isDebugEnabled()) log.debug("dataUnit[" + dataUnit +"] does not equal viewUnit[" + viewUnit +"] About to convert values...");
			
			try {
				viewValue = getUnitConversion().convert(dataUnit, viewUnit, value, daytime,objectId);
			} catch (UnitConversionException e) {
				log.error("Unit convertion failed", e);
			}
			// If conversion fails, viewValue stays null. The range checks are then skipped and
			// only the mandatory check applies.
			dataValue = viewValue;
		}
		
		if(dataValue != null) {
			BigDecimal errorMin = null;
			BigDecimal errorMax = null;
			boolean condInd = false;
			if(objectConfig != null) {
				// get errorMin and errorMax from object config if exist
				errorMin = objectConfig.getErrorMin();
				errorMax = objectConfig.getErrorMax();
				condInd = objectConfig.getErrorCondInd();
			} 
			// Object-level limits win only when both min and max are set there. If either is
			// missing, both limits and the conditional flag are taken from the class config
			// instead, so the two levels are never mixed.
			if((errorMin == null || errorMax == null) && classConfig != null) {
				// if not exists try class config
				errorMin = classConfig.getErrorMin();
				errorMax = classConfig.getErrorMax();
				condInd = classConfig.getErrorCondInd();
			}
			
			// compare errorMin and errorMax with value to see if it falls outside the range
			if(errorMin != null && dataValue.compareTo(errorMin) < 0) {
				if(condInd)
					errorMsg = "Conditional Error: Value is outside range. Min " + errorMin + ", Max " + errorMax;
				else
					errorMsg = "Error: Value is outside range. Min " + errorMin + ", Max " + errorMax;
			} else if(errorMax != null && dataValue.compareTo(errorMax) > 0) {
				if(condInd)
					errorMsg = "Conditional Error: Value is outside range. Min " + errorMin + ", Max " + errorMax;
				else
					errorMsg = "Error: Value is outside range. Min " + errorMin + ", Max " + errorMax;
			}
		}
		// The mandatory rule applies only when no value is available: absent, empty, or lost in
		// conversion. Either level set to mandatory makes it an error.
		if(dataValue == null){
			// compare the errorMandInd is set to 1 (mandatory) and the value is null
			boolean mandatory = false;
			if(objectConfig != null) {
				// get errorMandInd from object config if config exists
				mandatory = objectConfig.getErrorMandInd();
			} 
			if(mandatory == false && classConfig != null) {
				// if false for object config, try class config
				mandatory = classConfig.getErrorMandInd();
			}
			
			// compare errorMandInd and value to see if it is mandatory but value is null
			if(mandatory) { 
				errorMsg = "Error. The attribute is mandatory";
			}
		}
		
		return errorMsg;
		
	}
	
	/** 
	 * validateXml subroutine: checks the linked data revision event
	 * @param daytime
	 * @param dataRevEvent
	 * @param conn
	 * @return ErrorMsg
	 */
	private String getEventReqErrorMsg(String daytime, String dataRevEvent, Connection conn)   {
		String errorMsgEventReq = "";
		TextResourceHelper textHelper = new TextResourceHelper();
		
		// test for not empty data revision event
		if(dataRevEvent != null && !"".equals(dataRevEvent)){
			//if an event is linked, check if the linked event is valid
			if(!eventIsValid(daytime, dataRevEvent, conn)) {				
			 String errorMsg2 = "Linked event is not valid, please choose event from the event popup!";			
			 errorMsgEventReq = textHelper.doTranslation(errorMsg2);
			}
		}else{
			String errorMsg1 = "Please link to a valid event for this modification.";
			errorMsgEventReq = textHelper.doTranslation(errorMsg1);
		}
		
		return errorMsgEventReq;
	}
	
	/**
	 * check if the event is valid, i.e. 
	 * the closed_ind is missing or 'N'
	 * and the data daytime in between validate_from and validate_to
	 * @param daytime_str
	 * @param event	
	 * @return
	 */
	private boolean eventIsValid(String daytime_str, String event, Connection conn) {
		boolean valid = false;
		Date fromDate = null;
		Date toDate = null;
		String closedInd = null;
		Date daytime;
		final String checkValid = "select VALIDATE_FROM, VALIDATE_TO, CLOSED_IND from DV_MISMEASUREMENT_EVENT where EVENT_NO = ?"; 
		

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement(checkValid);	
			pstmt.setString(1, event);
			log.debug("Run the sql" + checkValid + "with event = " + event);
			rs = pstmt.executeQuery();
			if ( rs.next()) {
				fromDate = rs.getTimestamp("VALIDATE_FROM");
				toDate = rs.getTimestamp("VALIDATE_TO");
				closedInd = rs.getString("CLOSED_IND");
			} else {
				log.info("Linked event was not found");
				return valid;
			}
			
			// The timestamps are passed through an ISO string and back so that they compare in the
			// same form as the parsed daytime string.
			fromDate = DateHelper.toDate(DateHelper.toIsoDate(fromDate));		
			toDate = DateHelper.toDate(DateHelper.toIsoDate(toDate));
			daytime = DateHelper.toDate(daytime_str);
			
			if (closedInd == null || "N".equals(closedInd)){
				
				// Both ends are inclusive: a daytime equal to VALIDATE_FROM or VALIDATE_TO is
				// valid.
				if(!daytime.before(fromDate) && !daytime.after(toDate)) {
					valid = true;
				} else {
					log.info("This event is not valid for data daytime");
				}
			} else {
				log.info("Linked event has been closed already");
			}
			
		} catch (SQLException e) {
			log.error("Error", e);
		} catch (ParseException e) {
			log.error("Error on parsing date",e);
		} finally {
			ConnectionFactory.cleanUp(pstmt, rs);
		}	
		
		return valid;
	}
	
	/** 
	 * validateXml subroutine
	 * @param classConfig
	 * @param objectConfig
	 * @param value
	 * @return
	 */
	private String getWarningMsg(ValidateConfig classConfig, ValidateConfig objectConfig, BigDecimal value, DAOProperty property, String daytime, String objectId) {
		String warnMsg = null;
		
		String viewUnit = property.getAttributeValue("viewunit");
		String dataUnit = property.getAttributeValue("dataunit");
		
		// if viewUnit and dataUnit are different then the value passed in from the view will be the viewValue 
		// and needs to be converted to the dataUnit for configuration checking.
		BigDecimal dataValue = value;
		BigDecimal viewValue = null;
		
		// Unlike getErrorMsg there is no stored-value flag here, so conversion from data unit to
		// view unit happens whenever the units differ.
		if(dataUnit != null && !"".equals(dataUnit) 
				&& viewUnit != null && !"".equals(viewUnit) 
				&& ! viewUnit.equals(dataUnit)) {
			if(log.isDebugEnabled()) log.debug("dataUnit[" + dataUnit +"] does not equal viewUnit[" + viewUnit +"] About to convert values...");
			
			try {
				viewValue = getUnitConversion().convert(dataUnit, viewUnit, value, daytime, objectId);
			} catch (UnitConversionException e) {
				log.error("Unit convertion failed", e);
			}
			dataValue = viewValue;
		}
		
		if(dataValue != null) {
			BigDecimal warnMin = null;
			BigDecimal warnMax = null;
			if(objectConfig != null) {
				// get warnMin and warnMax from object config if exist
				warnMin = objectConfig.getWarnMin();
				warnMax = objectConfig.getWarnMax();
			} 
			// Same rule as for error limits: both warning bounds come from the object or both from
			// the class.
			if((warnMin == null || warnMax == null) && classConfig != null) {
				// if not exists try class config
				warnMin = classConfig.getWarnMin();
				warnMax = classConfig.getWarnMax();
			}
			// compare warnMin and warnMax with value to see if it falls outside the range
			if(warnMin != null && dataValue.compareTo(warnMin) < 0) {
				warnMsg = "Warning: Value is outside range. Min " + warnMin + ", Max " + warnMax;
			} else if(warnMax != null && dataValue.compareTo(warnMax) > 0) {
				warnMsg = "Warning: Value is outside range. Min " + warnMin + ", Max " + warnMax;
			}
		}
		return warnMsg;
		
	}
	
	private String lookupPct(String objectId, String daytime, BigDecimal pct, BigDecimal value, DAOClass daoClass, DAOProperty property, Connection conn) 
	throws SQLException, NamingException {
		String warnMsg = null;
		// A null value never produces a percentage warning. No earlier row, or a null original
		// value, also gives none.
		if(value != null) {
			
			String propName = property.getPropertyName();
			StringBuilder sql = new StringBuilder("select ");
			sql.append(propName).append(" original_value");
			// The bounds are the last stored value plus and minus its own fraction pct. With last
			// value 100 and pct 0.1, max_value is 110 and min_value is 90, so 85 gives the "less"
			// warning and 115 the "greater" one.
			sql.append(", ").append(propName).append(" + (").append(propName).append(" * ").append(pct.toString()).append(") max_value");
			sql.append(", ").append(propName).append(" - (").append(propName).append(" * ").append(pct.toString()).append(") min_value");
			sql.append(", daytime");
			sql.append(" from ").append(daoClass.getSourceName());
			sql.append(" where object_id = ?");
			// Compares against the latest row for the same object whose daytime is strictly before
			// the given daytime and whose property is not null. The current day's own row is never
			// the reference.
			sql.append(" and daytime = (select max(daytime) from ").append(daoClass.getSourceName());
			sql.append(" where object_id = ?");
			sql.append(" and ").append(propName).append(" is not null");
			sql.append(" and daytime < ").append(TODATE).append(")");
			
			if(log.isDebugEnabled()) log.debug("validate pct sql: " + sql.toString() + "\nobjectId: " + objectId +", pct:" +pct);
			
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try {
				pstmt = conn.prepareStatement(sql.toString());
				// Placeholder order follows the SQL text: object id for the outer query, object id
				// again for the subquery, then the daytime string for TODATE.
				pstmt.setString(1, objectId);
				pstmt.setString(2, objectId);
				pstmt.setString(3, daytime);
				
				rs = pstmt.executeQuery();
				
				if(rs.next()) {
					String originalValue = rs.getString("original_value");
					if(originalValue != null) {
						BigDecimal maxValue = rs.getBigDecimal("max_value");
						BigDecimal minValue = rs.getBigDecimal("min_value");
						// inverse min and max value if value is negative
						final boolean valueIsNegative = value.compareTo(BigDecimal.ZERO) < 0;
						// With a negative last value, max_value lies below min_value: last -100
						// and pct 0.1 give max_value -110 and min_value -90. The pair is swapped
						// so that "less" and "greater" still compare against the lower and upper
						// bound.
						if (value.compareTo(valueIsNegative ? maxValue : minValue) < 0) {
							warnMsg = "Warning: The value is more than "+pct.doubleValue()*100+"% less than last stored value";
						} else if (value.compareTo(valueIsNegative ? minValue : maxValue) > 0) {
							warnMsg = "Warning: The value is more than "+pct.doubleValue()*100+"% greater than last stored value";
						}
					}
				}
			} finally {
				ConnectionFactory.cleanUp(pstmt, rs);
			}
		}
		return warnMsg;
	}
	
	/** 
	 * get dao class meta data
	 * @param className
	 * @return DAOClass
	 */
	private DAOClass getDAOClass(String className) {
		return DaoMetaClassEJB.getInstance().getClassObject(className);
	}
	public I_ValidationConfigProvider getValidationConfig() {
		return validationConfig;
	}
	public void setValidationConfig(I_ValidationConfigProvider validationConfig) {
		this.validationConfig = validationConfig;
	}

}
