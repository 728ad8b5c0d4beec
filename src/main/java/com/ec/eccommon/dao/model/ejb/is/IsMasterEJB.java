/*
 * Writes objects from an XML document to their database tables as upserts: each /data/class
 * element names a class and lists its properties, and the matching /data/object elements carry the
 * values. For each class, metadata from DaoMetaClassEJB drives one prepared UPDATE and one
 * prepared INSERT; each object tries the update first and is inserted when no row matched.
 * Failures are collected as errors and warnings in an ErrorObject and the loop moves on. Tag
 * transfer times found on properties are written to TransTargetTimeEntity rows through JPA in the
 * same container transaction. A caller's open connection is reused, and otherwise one is opened
 * for the caller and closed afterwards.
 */
package com.ec.eccommon.dao.model.ejb.is;

import com.ec.eccommon.dao.model.ejb.DAOHelper;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOClass;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOColValue;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOProperty;
import com.ec.eccommon.dao.model.ejb.ecdb.DaoMetaClassEJB;
import com.ec.eccommon.dao.model.ejb.is.entities.TransTargetTimeEntity;
import com.ec.eccore.controller.event.ErrorObject;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.unitconversion.UnitConversionException;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.IOException;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Resource;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;

/**
 * EJB that inserts or updates the objects described in an XML document
 * in their database tables.
 * 
 */
@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.REQUIRED)
@TransactionManagement(TransactionManagementType.CONTAINER)
@DeclareRoles("WEB")
@RolesAllowed("WEB")
@SuppressWarnings({ "rawtypes", "unchecked" })
public class IsMasterEJB {

	// Portable JNDI names: java:global/earname/modulename/ClassName
	public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + IsMasterEJB.class.getSimpleName();
	public static final String JNDI_APP_NAME = "java:app/frmw-core/" + IsMasterEJB.class.getSimpleName();
	public static final String JNDI_MODULE_NAME = "java:module/" + IsMasterEJB.class.getSimpleName();
	private static final Logger log = Logger.getLogger(IsMasterEJB.class);
	
	// SimpleDateFormat is not thread-safe, so each parse uses its own copy of this pattern. It
	// must stay in step with DBDATEFORMAT, so "2020-01-31T13:05:00" parses both here and
	// in to_date.
	public final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	// The single quotes are part of the constant so it can be spliced straight into SQL as the
	// to_date format argument.
	public final static String DBDATEFORMAT = "'YYYY-MM-DD\"T\"HH24:MI:SS'"; 	
	// Date columns bind their values as strings that to_date converts, so date text must match
	// this format and sdf.
	public final static String TODATE = "to_date(?, " + DBDATEFORMAT + ")";
	// Selects every class element directly under the root data element.
	public final static org.dom4j.XPath dataClassXPath = DocumentHelper.createXPath("/data/class");
	
	@PersistenceContext(unitName = "frmw-core")
	private EntityManager em;
	
	// Supplies the caller principal, which is used both to obtain a connection and to derive the
	// user written to created_by and last_updated_by.
	@Resource
	private SessionContext sessionContext;
	
	// Returns the collected errors and warnings, or null when both getErrors and getWarnings are
	// null; a null doc writes nothing.
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public ErrorObject changeObjects(Document doc, Connection transConn) throws SQLException, DAOException, IOException, NamingException {
		Connection conn = null;
		ErrorObject errorObject = new ErrorObject();
		if (doc != null) {
			try {
				if (log.isDebugEnabled()) {
					log.debug(XMLFormatHelper.toXml(doc));
				}
				
				// Reusing an open transConn keeps these writes in the caller's transaction;
				// otherwise a connection is opened for the caller principal.
				if (transConn != null && !transConn.isClosed()) {
					conn = transConn;
				} else if (conn == null || conn.isClosed()) {
					conn = ConnectionFactory.getConnection(sessionContext.getCallerPrincipal());
				}

				DAOClass daoClass = null;
				List<Node> classes = dataClassXPath.selectNodes(doc);
				for (Node classNode : classes) {
					Element classElement = (Element)classNode;
					String className = classElement.attributeValue("name");
					daoClass = getDAOClass(className);
					
					if (daoClass != null) {
						// Objects are matched to a class by their name attribute, so objects whose
						// class has no class element are never written.
						List<Node> objects = doc.selectNodes("/data/object[@name='" + className + "']");
						runBatch(classElement, objects, daoClass, errorObject, conn);
					} else {
						// An unknown class is only reported; the remaining classes are still
						// processed.
						errorObject.addError("Class [" + className + "] not found");
					}
				}
			} finally {
				// Only a connection opened here is cleaned up; the caller's transConn stays open
				// for its owner.
				if (conn != transConn) {
					ConnectionFactory.cleanUp(conn);
				}
			}
		}
		if (errorObject.getErrors() == null && errorObject.getWarnings() == null) {
			errorObject = null;
		}
		return errorObject;
	}
	
	// Only logs the document at debug level; a conversion failure is logged rather than thrown.
	public void getObjects(Document doc, Connection conn) {
		if (doc != null) {
			try {
				log.debug(XMLFormatHelper.toXml(doc));
			} catch (IOException e) {
				log.debug("Failed to convert doc to xml", e);
			}
		}
	}
	
	// Builds one "[key=value]" pair per entry in HashMap iteration order, e.g. {id=7} gives
	// "[id=7]"; a null or empty map gives "".
	private String getPkString(HashMap pkMap) {
		String msg = "";
		if (pkMap != null && !pkMap.isEmpty()) {
			Iterator it = pkMap.keySet().iterator();
			while (it.hasNext()) {
				String pk = (String)it.next();
				msg += "[" + pk + "=" + pkMap.get(pk) + "]";
			}
		}
		return msg;
	}
	
	// Upserts every object of one class; with null or no objects nothing happens, and an unknown
	// property name aborts the whole class before any statement is built.
	private void runBatch(Element classElement, List<Node> objects, DAOClass daoClass, ErrorObject errorObject, Connection conn) throws SQLException, DAOException {
		if (objects != null && !objects.isEmpty()) {
			String user = null; 
	        Principal principal = sessionContext.getCallerPrincipal();
	        if (principal != null) {
	            // The user stays null when there is no principal, so NULL is bound into created_by
	            // and last_updated_by.
	            user = ECSessionContext.getUserId(principal.getName());
	        }

	        //*****************************************************
	        //validate properties passed in
	        List<DAOProperty> properties = new ArrayList<DAOProperty>();
	        // The class element's property list fixes the columns and their order for both
	        // statements and for every object.
	        List<Element> attrList = classElement.elements("property");
	        for (Element element : attrList) {
	        	DAOProperty property = daoClass.getProperty(element.attributeValue("name"));
	        	if (property == null) {
	        		errorObject.addError("The attribute [" + element.attributeValue("name") + "] was not found in class [" + daoClass.getClassName() + "]");
	        		return;
	        	} else {
	        		properties.add(property);
	        	}
	        }
	        
			///////////////////////////////////
			//build insert and update statements
			///////////////////////////////////
			StringBuffer updateSet = new StringBuffer();
			StringBuffer updateWhere = new StringBuffer();
			StringBuffer insertColumns = new StringBuffer();
			StringBuffer insertValues = new StringBuffer();
			
			int datatype;
			boolean firstInsert = true;
			boolean firstUpSet = true;
			boolean firstUpWhere = true;
			
			// Key properties go to the WHERE clause and all others to SET, while every property
			// goes to the insert. For example, id (key), name and a DATE start give "insert ...
			// (id, name, start, created_by) values (?, ?, to_date(...), ?)" and "update ... set
			// name = ?, start = to_date(...), last_updated_by = ? where id = ?".
			for (DAOProperty property : properties) {
				datatype = property.getSqlDataType();
				String name = property.getPropertyName();
				
				//////////////////////////////////
				//insert
				//////////////////////////////////
				if (firstInsert) {
					firstInsert = false;
				} else {
					insertColumns.append(", ");
					insertValues.append(", ");
				}
				insertColumns.append(name);
				if (datatype == java.sql.Types.DATE) {
					insertValues.append(TODATE);
				} else {
					insertValues.append("?");
				}

				//////////////////////////////////
				//update
				//////////////////////////////////
				if (property.isKey()) {
					if (firstUpWhere) {
						firstUpWhere = false;
					} else {
						updateWhere.append(" and ");
					}
					updateWhere.append(name).append(" = ");
					if (datatype == java.sql.Types.DATE) {
						updateWhere.append(TODATE);
					} else {
						updateWhere.append("?");
					}
				} else {
					if (firstUpSet) {
						firstUpSet = false;
					} else {
						updateSet.append(", ");
					}
					updateSet.append(name).append(" = ");
					if (datatype == java.sql.Types.DATE) {
						updateSet.append(TODATE);
					} else {
						updateSet.append("?");
					}
				}
			}
			
			// created_by is always the last insert column, so its value must be bound last.
			insertColumns.append(", created_by");
			insertValues.append(", ?");
			
			// The comma is only added when other SET columns precede last_updated_by.
			updateSet.append(firstUpSet ? "last_updated_by = ?" : ", last_updated_by = ?");
			
			String insertSql = "insert into " + daoClass.getSourceName() + 
							" (" + insertColumns + ") values (" + insertValues + ")";
			String updateSql = "update " + daoClass.getSourceName() +
							" set " + updateSet + " where " + updateWhere;

			if (log.isDebugEnabled()) {
				log.debug("Insert statement: " + insertSql);
				log.debug("Update statement: " + updateSql);
			}
			PreparedStatement psInsert = null;
			PreparedStatement psUpdate = null;
			try {
				// Each statement is prepared once per class and reused for every object, then
				// closed in the finally block.
				psInsert = conn.prepareStatement(insertSql);
				psUpdate = conn.prepareStatement(updateSql);

		        int status = 0;
				// pkMap is shared across objects and only used for error messages; each object that
				// is written has set all its keys in it.
				HashMap<String, String> pkMap = new HashMap<String, String>();
				Element propElement;
				// This map is never cleared, so each later object writes all tag times gathered so
				// far; a later time for the same tag replaces the earlier one.
				Map<String,String> lastTransferDates = new TreeMap<String,String>();
				
				objectLoop:
				for (Node objectNode : objects) {
					Element objectElement = (Element)objectNode;
					log.debug("objectElement: " + objectElement.asXML());
					List<DAOColValue> insertValueList = new ArrayList<DAOColValue>();
					List<DAOColValue> updateValueList = new ArrayList<DAOColValue>();
					List<DAOColValue> whereValueList = new ArrayList<DAOColValue>();
					String value;
					String propName;
					String viewUnit;
					for (DAOProperty property : properties) {
						value = null;
						propName = property.getPropertyName();
						// Inside the object, the property element is found by its name attribute;
						// datavalue gives the value and uom the unit it is given in.
						propElement = (Element)objectElement.selectSingleNode("property[@name='" + propName + "']");
						viewUnit = null;
						if (propElement != null) {
							value = propElement.attributeValue("datavalue");
							viewUnit = propElement.attributeValue("uom");
							// store tag info for updating the last transfer times
							String tagId = propElement.attributeValue("tagid");
							String lastTransfer = propElement.attributeValue("time");
							// A tag time is recorded only when both tagid and time are present.
							if (tagId != null && lastTransfer != null) {
								lastTransferDates.put(tagId,lastTransfer);
							}
						} else {
							// A missing key adds an error and the whole object is skipped.
							if (property.isKey()) {	//for primary keys where value is passed in, it needs to be populated!!
								errorObject.addError("Missing value for primary key [" + propName + "] on object");
								continue objectLoop;
							} else {
								errorObject.addWarning("Missing value for property [" + propName + "] on object. Value " + 
										"is set to NULL on update/insert");
							}
						}
						datatype = daoClass.getProperty(propName).getSqlDataType();
						
						// Values are added in the order of properties, matching the placeholder
						// order built above; non-key values carry their unit and key values do
						// not.
						DAOHelper.addValue(insertValueList, propName, value, datatype, viewUnit);
						if (property.isKey()) {
							DAOHelper.addValue(whereValueList, propName, value, datatype);
							pkMap.put(propName, value);
						} else {
							DAOHelper.addValue(updateValueList, propName, value, datatype, viewUnit);
						}

					}
					DAOHelper.addValue(insertValueList, "created_by", user, java.sql.Types.VARCHAR);
					DAOHelper.addValue(updateValueList, "last_updated_by", user, java.sql.Types.VARCHAR);
					
					// Appending the key values after the SET values and last_updated_by matches
					// the UPDATE's placeholder order.
					updateValueList.addAll(whereValueList);
			        try {
						// A binding or conversion failure skips only this object, and the message
						// names its key values.
						DAOHelper.setValues(psUpdate, updateValueList, daoClass);
			        } catch (SQLException e) {
						errorObject.addError("Wrong data type for an attribute on class [" + daoClass.getClassName() + 
								"] where PK values are " + getPkString(pkMap) + ". Error from system: " + 
								" " + e.getMessage());
						continue;
					} catch (UnitConversionException e) {
						errorObject.addError(e.getMessage());
						continue;
					} catch (ParseException e) {
						errorObject.addError("Error doing unit conversion " + 
								"on class [" + daoClass.getClassName() + 
								"] where PK values are " + getPkString(pkMap) + ". Error from system: " + 
								" " + e.getMessage());
						continue;
					}
					
					try {
						status = psUpdate.executeUpdate();
					} catch (SQLException e) {
						errorObject.addError("Error updating object on class [" + daoClass.getClassName() + 
								"] where PK values are " + getPkString(pkMap) + ". Error from db: " + e.getMessage());
						continue;
					}
	
					// Zero updated rows means no row exists with these keys, so the object is
					// inserted instead; an update that matched any rows is never followed by an
					// insert.
					if (status == 0) {
				        try {
							DAOHelper.setValues(psInsert, insertValueList, daoClass);
				        } catch (SQLException e) {
							errorObject.addError("Wrong data type for an attribute on class [" + daoClass.getClassName() + 
									"] where PK values are " + getPkString(pkMap) + ". Error from system: " + 
									" " + e.getMessage());
							continue;
						} catch (UnitConversionException e) {
							errorObject.addError(e.getMessage());
							continue;
						} catch (ParseException e) {
							errorObject.addError("Error doing unit conversion " + 
									"on class [" + daoClass.getClassName() + 
									"] where PK values are " + getPkString(pkMap) + ". Error from system: " + 
									" " + e.getMessage());
							continue;
						}
						
						try {
							// An insert failure, such as a rejected key, is reported and the loop
							// goes on to the next object.
							psInsert.executeUpdate();
						} catch (SQLException e) {
							errorObject.addError("Error inserting object on class [" + daoClass.getClassName() + 
									"] where PK values are " + getPkString(pkMap) + ". Error from db: " + e.getMessage());
							continue;
						}
					}
					
					// These entities are managed by the EntityManager, so the new timestamps are
					// written when the container transaction commits.
					if (!lastTransferDates.isEmpty()) {
						Date dbDate = null;
						try {
							for (String tagId : lastTransferDates.keySet()) {
								String lastTransfer = lastTransferDates.get(tagId);
								// A new SimpleDateFormat is made for each parse because the shared
								// sdf is not thread-safe; "2020-01-31T13:05:00" is a valid time.
								dbDate = new SimpleDateFormat(sdf.toPattern()).parse(lastTransfer);
								Timestamp sqlTimeStamp = new Timestamp(dbDate.getTime());
								// A tagId without a TransTargetTimeEntity row is skipped.
								TransTargetTimeEntity entity = (TransTargetTimeEntity) this.em.find(TransTargetTimeEntity.class, Long.valueOf(tagId));
								if (entity != null) {
									entity.setLast_transfer(sqlTimeStamp);
								}
							}
						} catch (ParseException pe) {
							// A parse failure stops the remaining tags for this object, though the
							// object's row has already been written.
							errorObject.addError("Could find last transfer for target tag ");
						} catch (NumberFormatException nfe) {
							errorObject.addError("Invalid target tag id " + nfe.getMessage());
						}
					}
				} //*** Outer For Ends Here
			} finally {
				// The statements are closed even when an exception propagates; the connection is
				// left to changeObjects.
				ConnectionFactory.cleanUp(psInsert, null);
				ConnectionFactory.cleanUp(psUpdate, null);
			}
		}
	}
	
	// Returns the class metadata from the DaoMetaClassEJB singleton; changeObjects treats a null
	// result as an unknown class.
	private DAOClass getDAOClass(String className) {
		return DaoMetaClassEJB.getInstance().getClassObject(className);
	}
}
