package com.ec.eccommon.dao.model.ejb.ecdb;

import com.ec.eccommon.dao.model.ejb.DAOHelper;
import com.ec.eccommon.dao.model.ejb.util.DAOUtil;
import com.ec.eccommon.dao.model.ejb.validation.ValidationHelper;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.unitconversion.UnitConversionException;

import java.math.BigDecimal;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.NamingException;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;

/**
 * A stateless local bean open only to the WEB role and run in container transactions. It reads and
 * writes rows of tables described by DAOClass metadata, driven by request XML with /data/class,
 * /data/query, /data/object and /data/sort.
 */
@Stateless
@LocalBean
@TransactionManagement(value = TransactionManagementType.CONTAINER)
@DeclareRoles("WEB")
@RolesAllowed({ "WEB" })
public class DAOEcdbMaster {
	// Set fetch size to 1000 to force Oracle to fetch several records at a time
	// which will improve performance when transferring large resultsets
	private static final int PS_FETCH_SIZE = 1000;

	public final static String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/"
			+ DAOEcdbMaster.class.getSimpleName();
	public final static String JNDI_APP_NAME = "java:app/frmw-core/"
			+ DAOEcdbMaster.class.getSimpleName();
	public final static String JNDI_MODULE_NAME = "java:module/"
			+ DAOEcdbMaster.class.getSimpleName();

	// n1 and n2 cannot contain '=', '<' or '>', and surrounding blanks fall outside the groups. op
	// is one or two of those characters.
	private static final Pattern CONDITION_PATTERN = Pattern.compile("\\s*(?<n1>[^=<>]*?)\\s*(?<op>[=<>]{1,2})\\s*(?<n2>[^=<>]*?)\\s*");

	private final static Logger log = Logger.getLogger(DAOEcdbMaster.class);

	@Resource
	private SessionContext ctx;
	@EJB
	private DaoMetaClassEJB ejb;

	public static final String DBDATEFORMAT = "'YYYY-MM-DD\"T\"HH24:MI:SS'";
	// Example: to_date('2004-06-16T11:25:00', 'YYYY-MM-DD"T"HH24:MI:SS'), where the quoted "T" is
	// a literal in the Oracle format. Every date bound through this must use that ISO form.
	public static final String TODATE = "to_date(?, " + DBDATEFORMAT + ")";
	// Joins the key and the daytime in revision ids.
	public static final String SEPARATOR = "$";

	public static final XPath dataClassXPath = DocumentHelper.createXPath("/data/class");
	public static final XPath dataQueryXPath = DocumentHelper.createXPath("/data/query");
	public static final XPath dataClassPropertyXPath = DocumentHelper.createXPath("/data/class/property");
	public static final XPath dataObjectXPath = DocumentHelper.createXPath("/data/object");
	public static final XPath dataSortXPath = DocumentHelper.createXPath("/data/sort");
	// Without a leading '/', these paths are evaluated relative to the node passed in; on a
	// Document they match the same nodes as /data/query/...
	public static final XPath dataQueryFunctionalObjectXPath = DocumentHelper.createXPath("data/query/functionalobject");
	public static final XPath dataQuerySkipConcurrencyCheckXPath = DocumentHelper.createXPath("data/query/skipconcurrencycheck");
	
	/*******************************************************************************************************************
	 * Purpose: Get meta data about the attribute in a class
	 * 
	 * @param doc,
	 *            xml with the attributes in the class
	 * @param resultDoc
	 *            xml containing the result from this method
	 */
	@TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
	public void getMetaData(Document doc, Document resultDoc) throws EJBException, NamingException {
		Element node = (Element) dataClassXPath.selectSingleNode(doc);
		String className = node.attributeValue("name");
		DAOClass daoClass = getDAOClass(className);
		List<Element> nodes = dataClassPropertyXPath.selectNodes(doc);
		getMetaData(getNameList(nodes), resultDoc, daoClass);
	}

	/*******************************************************************************************************************
	 * Purpose: Get meta data about the attribute in a class
	 * 
	 * @param returnProperties,
	 *            list with name of the properties
	 * @param resultDoc
	 *            xml containing the result from this method
	 * @param daoClass
	 *            Object containing information about the class and the
	 *            attributes
	 */
	private void getMetaData(List<String> returnProperties, Document resultDoc, DAOClass daoClass) {
		if (log.isDebugEnabled()) {
			log.debug("returnProperties: " + returnProperties);
		}
		Element root = resultDoc.getRootElement();
		Element classElement = root.addElement("class").addAttribute("name", daoClass.getClassName());

		for (DAOProperty property : daoClass.getAllProperties()) {
			String name = property.getPropertyName();
			// A null or empty list returns all properties. Output follows the class order, not the
			// request order, and duplicates in the request are not repeated.
			if (returnProperties == null || returnProperties.isEmpty() || returnProperties.contains(name)) {
				Element propertyElement = classElement.addElement("property");
				propertyElement.addAttribute("name", name);
				propertyElement.addAttribute("datatype", property.getDataType());

				for (Entry<String, String> propertyEntry : property.getAttributes().entrySet()) {
					propertyElement.addAttribute(propertyEntry.getKey(), propertyEntry.getValue());
				}
			}
		}
	}

	/*******************************************************************************************************************
	 * Purpose: Retrieves an empty row with the requested attributes.
	 * 
	 * @param doc,
	 *            xml with the attributes to return
	 * @param returnDoc
	 *            data to write into
	 */
	@TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
	public Document getEmptyRow(Document doc, Document returnDoc) throws EJBException, NamingException, DAOException {
		Element node = (Element) dataClassXPath.selectSingleNode(doc);
		String className = node.attributeValue("name");
		DAOClass daoClass = getDAOClass(className);
		Node func = dataQueryFunctionalObjectXPath.selectSingleNode(doc);
		
		// A missing or empty functionalobject falls back to "/".
		String functionalobject = func != null ? func.getText() : "/";
		if ("".equals(functionalobject)) {
			functionalobject = "/";
		}
		DAOSecurity security = new DAOSecurity(functionalobject);
		int accessLevel = security.getAccessLevel(functionalobject);

		List<Element> propertyNodes = dataClassPropertyXPath.selectNodes(doc);
		List<String> properties = new ArrayList<String>();

		if (propertyNodes != null) {
			for (Element property : propertyNodes) {
				String name = property.attributeValue("name");
				properties.add(name);
			}
		}

		Element root;

		if (returnDoc == null) {
			returnDoc = DocumentHelper.createDocument();
			root = returnDoc.addElement("data");
		} else {
			root = returnDoc.getRootElement();
		}

		getMetaData(properties, returnDoc, daoClass);

		// Add all elements
		Element objectElement = root.addElement("object");
		objectElement.addAttribute("name", daoClass.getClassName());
		objectElement.addAttribute("status", "create");

		// An empty id marks a new object.
		objectElement.addElement("id");
		
		List<DAOProperty> addProperties;

		// With no requested properties, every class property is added.
		if (!properties.isEmpty()) {
			addProperties = new ArrayList<DAOProperty>(properties.size());
			for (String name : properties) {
				DAOProperty property = daoClass.getProperty(name);
				addProperties.add(property);
			}
		} else {
			addProperties = daoClass.getAllProperties();
		}

		for (DAOProperty property : addProperties) {
			Element propertyElement = objectElement.addElement("property");
			propertyElement.addAttribute("name", property.getPropertyName());
			propertyElement.addAttribute("status", "create");
			propertyElement.addAttribute("datavalue", "");

			// Status P together with the caller's access level decides editability, as for a
			// pending record.
			setViewEditable(accessLevel, "P", propertyElement);

			// No row exists to evaluate SQL presentations, so only their static parts are sent.
			String pres = getStaticPresentation(property);
			DAOProperty.addPresentation(pres, propertyElement);
		}

		return returnDoc;
	}

	/*******************************************************************************************************************
	 * Purpose: Retrieves the requested attributes from one or more tables.
	 * This will be an XML with one node for each object and one node for each
	 * attribute. The node will have an attribute called status.
	 * 
	 * @param doc,
	 *            The input document accordingly to the data.xsd
	 * @param resultDoc
	 *            Contains the generated xml
	 * @param transConn
	 *            Connection to be used or reused
	 */
	@TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
	public void getObjects(Document doc, Document resultDoc, Connection transConn) throws DAOException, ParseException, SQLException, EJBException, NamingException {
		long daoStartTime = System.nanoTime();
		long sqlTime = 0;
		Element currentClassElement = null;

		Element node = (Element) dataClassXPath.selectSingleNode(doc);
		String className = node.attributeValue("name");
		DAOClass daoClass = getDAOClass(className);

		Element dataQueryElement = (Element) dataQueryXPath.selectSingleNode(doc);
		if (dataQueryElement == null) {
			throw new DAOException("Missing /data/query");
		}

		Node from = dataQueryElement.selectSingleNode("fromdate");
		Node to = dataQueryElement.selectSingleNode("todate");

		String fromDate = "", toDate = "";
		
		// fromdate and todate may be omitted only for classes whose date handling is NONE.
		if (!"NONE".equals(daoClass.getDateHandling())) {
			if (from == null) {
				throw new DAOException("Missing fromdate");
			}
			if (to == null) {
				throw new DAOException("Missing todate");
			}
		}
		
		if (from != null) {
			fromDate = from.getText();
			// A non-ISO date is logged and replaced by "" rather than rejected; blank dates pass
			// unchanged.
			if (fromDate.trim().length() > 0 && !DateHelper.validateIso(fromDate)) {
				log.warn("From date is not on iso format: " + fromDate);	
				fromDate = "";
			}
		}

		if (to != null) {
			toDate = to.getText();
			if (toDate.trim().length() > 0 && !DateHelper.validateIso(toDate)) {
				log.warn("To date is not on iso format: " + toDate);
				toDate = "";
			}
		}

		String recordStatus = dataQueryElement.elementText("recordstatus");
		boolean showRecordStatus = "true".equalsIgnoreCase(recordStatus);

		String distinctNode = dataQueryElement.elementText("distinct");
		boolean distinct = "true".equalsIgnoreCase(distinctNode);

		String readOnlyNode = dataQueryElement.elementText("readonly");
		boolean readOnly = "true".equalsIgnoreCase(readOnlyNode);

		String func = dataQueryElement.elementText("functionalobject");

		String functionalobject = func != null ? func : "/";
		if ("".equals(functionalobject)) {
			functionalobject = "/";
		}
		DAOSecurity security = new DAOSecurity(functionalobject);
		int accessLevel = security.getAccessLevel(functionalobject);

		// Reading needs access level 10 or more.
		if (accessLevel < 10) {
			throw new DAOException("The user do not have access to this url/class: " + functionalobject);
		}

		if (log.isDebugEnabled()) {
			log.debug("fromDate: " + fromDate + ", toDate: " + toDate + ", showRecordStatus: " + showRecordStatus);
		}

		Connection conn = null;
		try {
			// A caller's open connection is reused and left open; otherwise one is opened here and
			// closed in finally.
			if (transConn != null && !transConn.isClosed()) {
				conn = transConn;
			} else {
				conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
			}

			List<DAOColValue> values = new ArrayList<DAOColValue>();
			StringBuilder sql = new StringBuilder();

			constructSQL(conn, sql, values, doc, showRecordStatus, distinct, readOnly, fromDate, toDate, security,
					daoClass);

			try (PreparedStatement pstmt = conn.prepareStatement(sql.toString())) {
				pstmt.setFetchSize(PS_FETCH_SIZE);
				DAOHelper.setValues(pstmt, values);
				long sqlStartTime = System.nanoTime();
	
				try (ResultSet rs = pstmt.executeQuery()) {
					// sqlTime covers only executeQuery. Fetching the rows happens in
					// buildReturnXml and is counted in daoTime.
					sqlTime = System.nanoTime() - sqlStartTime;
					if (log.isDebugEnabled()) {
						log.debug("Main Query returned after " + sqlTime + " ns");
					}
	
					buildReturnXml(rs, doc, showRecordStatus, readOnly, accessLevel, resultDoc, daoClass, conn);
	
					// resultDoc may already hold classes from earlier calls; last() picks the one
					// buildReturnXml has just added.
					currentClassElement = (Element) resultDoc.selectSingleNode("/data/class[last()]");
					if (currentClassElement != null) {
						currentClassElement.addAttribute("sqlTime", Long.toString(sqlTime));
					}
				}
			} catch (UnitConversionException e) {
				log.error("Error", e);
				throw new DAOException("Error doing unit conversion");
			}
			if (currentClassElement != null) {
				// daoTime is total time minus sqlTime, in nanoseconds; e.g. 50 ms in total with 20
				// ms in executeQuery gives 30000000.
				currentClassElement.addAttribute("daoTime", Long.toString(System.nanoTime() - daoStartTime - sqlTime));
			}
		} catch (SQLException ne) {
			log.error("Error", ne);
			// An SQL failure is not thrown. The result gets class metadata and no object rows, so
			// the caller sees an empty result.
			getEmptyRow(doc, resultDoc); // resultDoc must be set to empty row.
					// Otherwise the result will remain unparsable
			Iterable<Node> nodes;
			nodes = resultDoc.selectNodes("/data/object");
			for (Node dnode : nodes) {
				dnode.detach();
			}

		} catch (ParseException | NamingException | DAOException ne) {
			// This is fatal errors
			log.error("Error", ne);
			throw ne;
		} finally {
			// Closes only a connection opened here.
			if ((transConn == null || transConn.isClosed()) && conn != null) {
				conn.close();
			}
		}
	}

	/*******************************************************************************************************************
	 * Purpose: Updates/Inserts/Deletes object
	 * 
	 * @param doc,
	 *            The input document accordingly to the data.xsd
	 * @param transConn
	 *            Connection to be used or reused
	 */
	@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
	public void changeObjects(Document doc, Connection transConn) throws EJBException, ParseException, NamingException, DAOException, SQLException {
		DAOClass daoClass = null;
		try {
			// 1 steg. Security
			Node node = dataQueryFunctionalObjectXPath.selectSingleNode(doc);
			if (node == null) {
				throw new DAOException("Missing element data/query/functionalobject");
			}
			String funcObjectId = node.getText();
			// Unlike the read path there is no default "/"; the functional object is required.
			if (funcObjectId == null || "".equals(funcObjectId)) {
				throw new DAOException("Missing element data/query/functionalobject");
			}
			DAOSecurity security = new DAOSecurity(funcObjectId);

			// 2 steg hantera skipconcurrencycheck
			boolean skipConcurrencyCheck = false;
			// Only the exact text "true" skips the check.
			node = dataQuerySkipConcurrencyCheckXPath.selectSingleNode(doc);
			if (node != null) {
				String strSkip = node.getText();
				if ("true".equals(strSkip)) {
					skipConcurrencyCheck = true;
					log.info("Skipping concurrency check in updates.");
				}
			}

			// 3 steg. Steg igenom alla element
			List<Element> elements = doc.getRootElement().elements("object");
			String currentName = null;
			// Hantera varje element
			for (Element objectElement : elements) {
				String name = objectElement.attributeValue("name");
				// The class is looked up only when the object name changes, ignoring case, so a
				// run of objects of one class shares one lookup.
				if (currentName == null || !currentName.equalsIgnoreCase(name)) {
					daoClass = getDAOClass(name);
				}
				// Always the first data/class element, whatever the object's class. It is passed
				// to setValues for insert and update.
				Element classElement = (Element) dataClassXPath.selectSingleNode(doc);
				String status = objectElement.attributeValue("status");
				// Objects are applied in document order. A missing or unknown status is skipped,
				// and "delete" only logs.
				if (status != null) {
					if ("modify".equalsIgnoreCase(status)) {
						update(classElement, objectElement, security, transConn, daoClass, skipConcurrencyCheck);
					} else if ("create".equalsIgnoreCase(status)) {
						insert(classElement, objectElement, security, transConn, daoClass);
					} else if ("delete".equalsIgnoreCase(status)) {
						log.info("Delete not supported yet. Is actually an update on enddate");
					} else if ("remove".equalsIgnoreCase(status)) {
						remove(objectElement, security, transConn, daoClass);
					}
				}
				currentName = name;
			}
		} catch (SQLException | DAOException | NamingException | ParseException | EJBException ne) {
			log.error("Error updating!", ne);
			// Any failure marks the container transaction for rollback, undoing the objects
			// already written in it, then rethrows.
			ctx.setRollbackOnly();
			throw ne;
		}
	}

	/*******************************************************************************************************************
	 * Purpose: Creates a SQL statements
	 * 
	 * @param sql
	 *            String where the SQL should be saved
	 * @param values
	 *            Array of values to write into SQL, when using place holders
	 * @param doc,
	 *            The input document accordingly to the data.xsd
	 * @param recordStatus
	 *            Return attributes for record status when true
	 * @param distinct
	 *            Add distinct clause
	 * @param fromDate,
	 *            2004-06-16T11:25:00 Only extract data after this date
	 * @param toDate,
	 *            2004-06-16T11:25:00 Only extract data before this date
	 */
	private void constructSQL(Connection conn, StringBuilder sql, List<DAOColValue> values, Document doc, boolean recordStatus, boolean distinct, boolean readOnly, String fromDate, String toDate, DAOSecurity security, DAOClass daoClass) throws ParseException, SQLException, DAOException,
			EJBException, NamingException {

		String language = TextResourceHelper.findLanguageCustomProperty();

		StringBuilder select = new StringBuilder("select ");
		if (distinct)
			select.append("distinct ");
		StringBuilder from = new StringBuilder(" from ");
		String table = daoClass.getSourceName();
		from.append(table);
		Element objectElement = (Element) dataObjectXPath.selectSingleNode(doc);

		boolean usePrefix = false;
		List<String> filteredClassNames = null;
		String operatorValue = null;
		if (objectElement != null) {
			// "//" searches the whole document, not just below objectElement, so an OWNER object
			// anywhere switches on table prefixes. Prefixes are needed because joined tables share
			// column names such as DAYTIME and OBJECT_ID.
			List<?> objects = objectElement.selectNodes("//object[@relation='OWNER']");
			if (objects != null && !objects.isEmpty()) {
				usePrefix = true;
			}

			// Takes the first CLASS_NAME property anywhere in the document. Its values and
			// operator are handed to the security clause.
			Element propertyElement = (Element) objectElement.selectSingleNode("//object/property[@name='CLASS_NAME']");
			if (propertyElement != null) {
				// Arrays.asList returns a fixed-size list, so set() below works but add would
				// throw. An empty datavalue gives an immutable empty list, which the loop never
				// touches.
				filteredClassNames = convertValueToList(propertyElement.attributeValue("datavalue"));
				operatorValue = propertyElement.attributeValue("operator");
				if ("true".equalsIgnoreCase(propertyElement.attributeValue("expandinoperator"))) {
					// Expand all INVarX bind variables, 
					// since they generally can not be used as input for the IN operator parameters.
					for(int i = 0; i < filteredClassNames.size(); i ++) {
						// The i-th item is replaced by the text of bindvar INVar_i when that
						// element exists, e.g. INVar_0 for the first item. Items without one keep
						// their literal value.
						Element bindvarElm = (Element) propertyElement.selectSingleNode("./bindvar[@name='INVar_" + i + "']");
						if(bindvarElm != null) {
							filteredClassNames.set(i, bindvarElm.getText());
						}
					}
				}
			}
		}

		if (log.isDebugEnabled()) {
			log.debug( usePrefix ? "Joining is activated. Table prefix is added" : "No joining is activated");
		}

		List<Element> propertyNodes = dataClassPropertyXPath.selectNodes(doc);
		getSelectForClass(propertyNodes, daoClass, select, language, usePrefix);

		appendRecordStatus(select, recordStatus, readOnly, language, table, usePrefix);

		// Binds are collected in the order their placeholders appear: date handling first, then
		// the object conditions, then the security clause. The SELECT part must stay free of
		// placeholders, or this order breaks.
		String dateHandling = getDateHandling(values, fromDate, toDate, daoClass, usePrefix);

		StringBuilder where = new StringBuilder(" where ");
		boolean gotWhere = false;
		// Each later clause is joined with " and " only when something precedes it, as tracked by
		// gotWhere. Without any clause the " where " text is never used.
		if (!"".equals(dateHandling)) {
			where.append(dateHandling);
			gotWhere = true;
		}

		if (objectElement != null)
			if (getWhere(objectElement, daoClass, from, where, fromDate, toDate, values, gotWhere, " and ", usePrefix)) {
				gotWhere = true;
			}

		String securityClause = security.getSelectAccess(daoClass, filteredClassNames, operatorValue, values, conn);
		if (securityClause.length() > 0) {
			if (gotWhere) {
				where.append(" and ");
			}
			where.append(securityClause);
			gotWhere = true;
		}

		sql.append(select);
		sql.append(from);
		if (gotWhere) {
			sql.append(where);

		}
		appendSorting(sql, doc);

		if (log.isDebugEnabled()) {
			log.debug("sql: " + sql);
		}
	}

	private void appendRecordStatus(StringBuilder select, boolean recordStatus, boolean readOnly, String language, String table, boolean usePrefix) {
		String prefix = usePrefix ? table + "." : "";

		// These column names are the ones buildReturnXml reads; last_updated_date feeds the
		// concurrency check in update.
		if (!readOnly) {
			select.append(", ").append(prefix).append("record_status");
			select.append(", to_char(").append(prefix).append("last_updated_date, ").append(DBDATEFORMAT).append(") last_updated_date");
		}

		if (recordStatus) {
			select.append(", to_char(").append(prefix).append("created_date, ").append(DBDATEFORMAT).append(") created_date");
			select.append(", ").append(prefix).append("created_by");
			select.append(", ").append(prefix).append("last_updated_by");
			select.append(", ").append(prefix).append("rev_no");
			select.append(", ").append(prefix).append("rev_text");

			select.append(", ").append(prefix).append("APPROVAL_BY");
			select.append(", to_char(").append(prefix).append("APPROVAL_DATE, ").append(DBDATEFORMAT).append(") APPROVAL_DATE");
			// The language code is written into the SQL text as a literal.
			select.append(", ecdp_language.translate(ec_prosty_codes.code_text(").append(prefix).append("APPROVAL_STATE, 'APPROVAL_STATE'), '").append(language).append("') APPROVAL_STATE ");

			select.append(", ").append(prefix).append("REC_ID");
			
			// A correlated subquery. REC_ID and rev_no are always qualified with the table name,
			// even without usePrefix, so they refer to the outer row.
			select.append(", (SELECT me.EVENT_NAME from DV_MISMEASUREMENT_EVENT me, EVT_TRAN_DATA_CON con").append(
					" WHERE me.EVENT_NO=con.event_no")
				.append(" AND con.ref_rec_id = ").append(table).append(".REC_ID")
				.append(" AND con.ref_rev_no = ").append(table).append(".rev_no")
				.append(") data_rev_event");
		}
	}

	/*******************************************************************************************************************
	 * Purpose: Convert String with at least one ',' to List with
	 * names(String's)
	 * 
	 * @param attributeValue
	 * @return
	 */
	private List<String> convertValueToList(String attributeValue) {
		if (StringUtils.isEmpty(attributeValue)) {
			return Collections.emptyList();
		}
		// Leading blanks, quotes and '(' are stripped, then the rest is split on runs of blanks,
		// quotes, parentheses and commas. Example: "('A', 'B')" gives [A, B]; the trailing ")"
		// yields an empty last part, which split drops.
		return Arrays.asList(attributeValue.replaceAll("^[\\s'\\(]+", "").split("[\\s'\\(\\),]+"));
	}

	/*******************************************************************************************************************
	 * Purpose: Write all attribute values to be returned to the select portion
	 * in a SQL
	 * 
	 * @param propertyNodes
	 *            List with all attribute names to return
	 * @param select
	 *            String to write the SQL to
	 * @param language
	 *            Language used to identify user language for translation of
	 *            text fields
	 * @param usePrefix
	 *            Adds the table name as prefix to the column
	 */
	private void getSelectForClass(List<Element> propertyNodes, DAOClass daoClass, StringBuilder select, String language, boolean usePrefix) throws DAOException {

		boolean first = true;
		String table = daoClass.getSourceName();
		String prefixName;

		if (propertyNodes != null && !propertyNodes.isEmpty()) {
			if (log.isDebugEnabled()) {
				log.debug("Get specified attributes");
			}
			// Tracks the names already selected so key columns are not selected twice.
			List<String> addedProperties = new ArrayList<String>();
			for (Element propertyNode : propertyNodes) {
				String name = propertyNode.attributeValue("name");

				DAOProperty property = daoClass.getProperty(name);
				if (property == null) {
					throw new DAOException("Property " + name + " not found in class: " + daoClass.getClassName());
				}
				// With usePrefix, every column that has no alias is qualified with the main table.
				prefixName = (usePrefix ? table + "." : "") + name;

				if (!first)
					select.append(", ");
				else
					first = false;

				// If the data is a DATE will they always be returned like
				// this.
				// This is a way to support all Oracle clients in the same way
				if (property.getSqlDataType() == Types.DATE) {
					// Dates leave the database as text in DBDATEFORMAT under the property name, so
					// rs.getString(name) finds them.
					select.append("to_char(").append(prefixName).append(", ").append(DBDATEFORMAT).append(") ").append(name);

				} else if (property.isViewTranslateOn()) {
					if (property.getAlias() != null) {
						select.append("ecdp_language.translate(").append(property.getAlias()).append(", '").append(language).append("') ");
						select.append(name);
					} else {
						select.append("ecdp_language.translate(").append(prefixName).append(", '").append(language).append("') ");
						select.append(name);
					}

				} else {
					if (property.getAlias() != null) {
						select.append(property.getAlias()).append(" ");
						select.append(name);
					} else {
						select.append(prefixName);
					}
				}
				// Add presentation
				if (property.getPresentation() != null) { // Presentation in
						// database
						select.append(", ").append(property.getPresentation()).append(" pres_").append(name); // The
																												// name
																												// od
																												// presentation
																												// column
																												// must
																												// start
																												// with
																												// "pres_"
						// Although this filed will be listed in metadata it will
						// never arrive at client
				}
				addedProperties.add(name); // register properties that has been added
											// in
										// list above
			}

			// verify that mandatory properties such as keys und attributes are included,
			// otherwise add such properties
			List<DAOProperty> keyProperties = daoClass.getKeyProperties();
			// Key columns are appended when the request left them out, so the keys are always in
			// the result set. They are never translated and get no presentation.
			for(DAOProperty property : keyProperties) {
				if(!addedProperties.contains(property.getPropertyName())) {
					String name = property.getPropertyName();
					prefixName = (usePrefix ? table + "." : "") + name;

					select.append(", ");
					// If the data is a DATE will they always be returned like
					// this.
					// This is a way to support all Oracle clients in the same way
					if (property.getSqlDataType() == Types.DATE) {
						select.append("to_char(").append(prefixName).append(", ").append(DBDATEFORMAT).append(") ").append(name);
					} else {
						if (property.getAlias() != null) {
							select.append(property.getAlias()).append(" ");
							select.append(name);
						} else {
							select.append(prefixName);
						}
					}

					addedProperties.add(name); 	// register properties that has been added in list above
				}

			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Get all attributes");
			}
			List<DAOProperty> properties = daoClass.getAllProperties();
			for (DAOProperty property : properties) {
				String name = property.getPropertyName();
				prefixName = (usePrefix ? table + "." : "") + name;

				if (!first) {
					select.append(", ");
				} else {
					first = false;
				}
				// If the data is a DATE will they always be returned like
				// this.
				// This is a way to support all Oracle clients in the same way
				if (property.getSqlDataType() == Types.DATE) {
					select.append("to_char(").append(prefixName).append(", ").append(DBDATEFORMAT).append(") ").append(name);

				} else if (property.isViewTranslateOn()) {
					if (property.getAlias() != null) {
						select.append("ecdp_language.translate(").append(property.getAlias()).append(", '").append(language).append("') ");
						select.append(name);
					} else {
						select.append("ecdp_language.translate(").append(prefixName).append(", '").append(language).append("') ");
						select.append(name);
					}

				} else {
					if (property.getAlias() != null) {
						select.append(property.getAlias()).append(" ");
						select.append(name);
					} else {
						select.append(prefixName);
					}
				}
				// Add presentation
				if (property.getPresentation() != null) { // Presentation in
																// database
					select.append(", ").append(property.getPresentation()).append(" pres_").append(name); 	// The name od presentation column must start with "pres_"
																											// Although this filed will be listed in metadata it will
																											// never arrive at client 
				}
			}
		}
	}

	/*******************************************************************************************************************
	 * Purpose: Constructs the where portion of a SQL
	 * 
	 * @param objectElement
	 *            Containing information about which object and its attributes
	 * @param daoClass
	 *            Object containing information about the class and the
	 *            attributes
	 * @param from
	 *            String to write the SQL to Information about used tables will
	 *            be added to this string
	 * @param where
	 *            String to write the SQL to
	 * @param fromDate,
	 *            2004-06-16T11:25:00 Only extract data after this date
	 * @param toDate,
	 *            2004-06-16T11:25:00 Only extract data before this date
	 * @param values
	 *            Array with all values to write using place holders
	 * @param gotWhere
	 *            Flag to identify if the First condition is added to SQL
	 * @param operator
	 *            Logical operator to be used when multiple conditions. Must be
	 *            AND or OR
	 * @param usePrefix
	 *            Adds the table name as prefix to the column
	 * @return True when a condition has been added
	 */
	private boolean getWhere(Element objectElement, DAOClass daoClass, StringBuilder from, StringBuilder where, String fromDate, String toDate, List<DAOColValue> values, boolean gotWhere, String operator, boolean usePrefix) throws DAOException,EJBException,NamingException {
		boolean doIt;
		// The first clause at this level gets a leading operator only if the caller has already
		// written a condition. Nested or/and groups pass false, so their first term starts right
		// after "(".
		boolean addOperator = gotWhere;
		String logicalOperator = operator;

		List<Element> childElements = objectElement.selectNodes("*");
		if (childElements != null && !childElements.isEmpty()) {
			for (Element childElement : childElements) {
				// Elements with neither attributes nor content are ignored.
				if(childElement.attributes().isEmpty() && !childElement.hasContent()) {
					// no attributes and no elements so skip
					continue;
				}
				String condition = childElement.attributeValue("condition");
				doIt = true;
				if(condition != null && !"".equals(condition)) {
					// A false condition skips the child entirely: no operator, no clause, no
					// binds, and addOperator keeps its value.
					doIt = evaluateCondition(condition);
				}

				if(doIt) {
					if (logicalOperator != null && addOperator) {
						where.append(logicalOperator);
					}

					String childElementName = childElement.getName();
					switch(childElementName != null ? childElementName : "") {
						case "property":
							getWhereProperty(childElement, daoClass, where, values, usePrefix);
							break;

						case "object":
							getWhereObject(childElement, daoClass, fromDate, toDate, from, where, values, usePrefix);
							break;

						case "sql":
							getAdditionalWhere(childElement, where, values);
							break;

						case "relation":
							getRelationWhere(childElement, daoClass, where, values);
							break;

						case "or":
							where.append("(");
							getWhere(childElement, daoClass, from, where, fromDate, toDate, values, false, " or ", usePrefix);
							where.append(")");
							break;

						case "and":
							where.append("(");
							getWhere(childElement, daoClass, from, where, fromDate, toDate, values, false, " and ", usePrefix);
							where.append(")");
							break;

						default:
							throw new DAOException("Element of type [" + childElementName + "] is not supported");
					}
					// A null or empty operator still joins later siblings with " and ".
					if (logicalOperator == null || "".equals(logicalOperator)) {
						logicalOperator = " and ";
					}
					addOperator = true;
				}
			}
		}
		// Also true when gotWhere was true on entry, even if nothing was added here.
		return addOperator;
	}

	/*******************************************************************************************************************
	 * Purpose: Constructs a condition with simple IF statement based on one
	 * attribute. Result will be WHERE NAME(operator) [input](:TO_DATE(input))
	 * 
	 * <---------property------------>
	 * 
	 * @param propertyElement
	 *            Element containing the information about what type of value
	 * @param daoClass
	 *            Object containing information about the class and the
	 *            attributes
	 * @param where
	 *            String to write the SQL to
	 * @param values
	 *            Array with all values to write using place holders
	 * @param usePrefix
	 *            Adds the table name as prefix to the column
	 */
	private void getWhereProperty(Element propertyElement, DAOClass daoClass, StringBuilder where, List<DAOColValue> values, boolean usePrefix) throws DAOException {
		String table = daoClass.getSourceName();
		String name = propertyElement.attributeValue("name");

		DAOProperty property = daoClass.getProperty(name);
		if (property == null) {
			throw new DAOException("Property " + name + " not found in class " + daoClass.getClassName());
		}

		name = (usePrefix ? table + "." : "") + name;

		String value = propertyElement.attributeValue("datavalue");
		String operator = propertyElement.attributeValue("operator");
		if (operator == null || "".equals(operator)) {
			if (log.isInfoEnabled()) {
				log.info("Missing mandatory attribute 'operator'. Defaulting to '='");
			}
			operator = "=";
		}

		String dataNull = propertyElement.attributeValue("datanull");
		int datatype = property.getSqlDataType();

		// With datanull="true", only the column and the operator are written, with no value and no
		// bind.
		if ("true".equals(dataNull)) {
			where.append(name).append(" ").append(operator).append(" ");
		} else {
			// datavalue is pasted in as the list text, and the bindvar children supply its binds
			// in document order. It must therefore contain one ? per bindvar; e.g. datavalue "(?,
			// ?)" with two bindvars gives NAME IN (?, ?).
			if ("IN".equalsIgnoreCase(operator) || "NOT IN".equalsIgnoreCase(operator)) {
				where.append(name).append(" ").append(operator).append(" ").append(value);
				addBindValues(propertyElement, values);
			} else if ("IS NULL".equalsIgnoreCase(operator) || "IS NOT NULL".equalsIgnoreCase(operator)) {
				where.append(name).append(" ").append(operator).append(" ");
			} else {
				// Dates are bound as text through to_date, so the value must use the ISO form,
				// e.g. 2004-06-16T11:25:00.
				if (datatype == Types.DATE) {
					where.append(name).append(" ").append(operator).append(" ").append(TODATE);
					DAOHelper.addValue(values, name, value, Types.VARCHAR);
				} else {
					// Case-insensitive LIKE; the value itself supplies any % or _ wildcards.
					if ("LIKE_LOWERCASE".equalsIgnoreCase(operator)) {
						where.append("LOWER(").append(name).append(") ").append("LIKE").append(" ").append("LOWER(?)");
						DAOHelper.addValue(values, name, value, datatype);
					} else {
						where.append(name).append(" ").append(operator).append(" ?");
						DAOHelper.addValue(values, name, value, datatype);
					}
				}
			}
		}

	}

	/*******************************************************************************************************************
	 * Purpose: Add SQL where statement to the where portion with place holders
	 * and add it values to the value array. This where statement does not have
	 * to use table and column names in SQL.
	 * 
	 * @param sqlElement
	 *            Element containing the SQL and information about where the SQL
	 *            is to be added
	 * @param where
	 *            String to write the SQL to
	 * @param values
	 *            Array to write using place holders
	 */
	private void getAdditionalWhere(Element sqlElement, StringBuilder where, List<DAOColValue> values) {
		Element addWhere = (Element) sqlElement.selectSingleNode("where");
		if (addWhere != null) {
			String extra = addWhere.getText();
			if (extra != null && !"".equals(extra)) {
				extra = extra.trim();
				where.append(extra);
			}
			// Binds come from the bindvar children of the sql element, not of where, in document
			// order. They must match the ? marks in the pasted text.
			addBindValues(sqlElement, values);
		}

	}

	private void addBindValues(Element sqlElement, List<DAOColValue> values) {
		List<Element> bindVars = sqlElement.selectNodes("bindvar");
		for (Element bindVar : bindVars) {
			DAOHelper.addValue(values, bindVar.attributeValue("name"), bindVar.getText(), Types.VARCHAR);
		}
	}

	/*******************************************************************************************************************
	 * Purpose: Constructs a condition based on values in an other table
	 * 
	 * @param objectOwnerElement
	 *            Element with information about the relation type and other
	 *            information about the related object
	 * @param daoClass
	 *            Object containing information about the class and the
	 *            attributes
	 * @param where
	 *            String to write the SQL to
	 * @param fromDate,
	 *            2004-06-16T11:25:00 Only extract data after this date
	 * @param toDate,
	 *            2004-06-16T11:25:00 Only extract data before this date
	 * @param values
	 *            Array to write using place holders
	 * @param from
	 *            String to write the SQL to Information about used tables will
	 *            be added to this string
	 * @param usePrefix
	 *            Adds the table name as prefix to the column
	 */
	private void getWhereObject(Element objectOwnerElement, DAOClass daoClass, String fromDate, String toDate, StringBuilder from, StringBuilder where, List<DAOColValue> values, boolean usePrefix) throws DAOException,EJBException,NamingException {

		DAOClass ownerClass = getDAOClass(objectOwnerElement.attributeValue("name"));

		// Comma join; all join conditions go into the WHERE text.
		from.append(", ").append(ownerClass.getSourceName());

		// For a child class without date handling, the owner's date filter and its binds are
		// written first, joined with " and ". Otherwise the child's DAYTIME must fall in the
		// owner's [DAYTIME, END_DATE). A null END_DATE becomes child DAYTIME + 1 day, which is
		// always greater, so an open-ended owner accepts every later child row.
		if ("NONE".equalsIgnoreCase(daoClass.getDateHandling())) {
			if (fromDate == null || toDate == null) {
				throw new DAOException("fromdate and todate is mandatory when relation is used");
			}
			// Child table has no date handling, so the date handling of the
			// owner class is applied instead
			
			String dateHandling = getDateHandling(values, fromDate, toDate, ownerClass, true);
			if(!dateHandling.isEmpty()) {
				where.append(dateHandling).append(" and ");
			}
		} else {
			// Use daytime as join between diff classes (IE Class has it's own
			// daytime)
			// The child object can be active inside the owner's daytime -
			// end date period
			where.append(daoClass.getSourceName()).append(".DAYTIME").append(" >= ").append(ownerClass.getSourceName()).append(".DAYTIME");
			where.append(" and ").append(daoClass.getSourceName()).append(".DAYTIME").append(" < nvl(").append(ownerClass.getSourceName()).append(".END_DATE, ").append(daoClass.getSourceName()).append(".DAYTIME +1)").append(" and ");
		}

		// Object ID
		where.append(daoClass.getSourceName()).append(".OBJECT_ID").append(" = ").append(ownerClass.getSourceName()).append(".OBJECT_ID");

		// gotWhere is true because the OBJECT_ID join condition has just been written. The owner's
		// own conditions are resolved against ownerClass.
		getWhere(objectOwnerElement, ownerClass, from, where, fromDate, toDate, values, true, " and ", usePrefix);

	}

	/*******************************************************************************************************************
	 * Purpose: Adds a condition to the SQL about date handling. How timestamp
	 * columns are used varies between classes and it depends on if it is a data
	 * or a metadata class.
	 * 
	 * @param values
	 *            Array to write using place holders
	 * @param fromdate,
	 *            2004-06-16T11:25:00 Only extract data after this date
	 * @param todate,
	 *            2004-06-16T11:25:00 Only extract data before this date
	 * @param daoClass
	 *            Object containing information about the class and the
	 *            attributes
	 * @param usePrefix
	 *            Adds the table name as prefix to the column
	 * @return the date condition, empty when no date filter applies
	 */
	private @NotNull String getDateHandling(List<DAOColValue> values, String fromdate, String todate, DAOClass daoClass, boolean usePrefix) {
		String dateHandling = daoClass.getDateHandling();
		StringBuilder where = new StringBuilder();
		String table = daoClass.getSourceName();

		// A null date handling makes this switch throw NullPointerException. An unrecognised value
		// adds no filter and no binds, the same as NONE.
		switch (dateHandling) {
		case "NONE":
			// No filter
			break;
		// Equal dates give an exact match on daytime with a single bind. Otherwise daytime must
		// lie between from and to but not equal to, giving the half-open range [from, to) with
		// three binds: fromdate, todate, todate. Example: from 2004-06-01T00:00:00 to
		// 2004-06-02T00:00:00 keeps only rows of the first day.
		case "DAYTIME_ONLY":
			// Filter data in between the from-to date
			if (fromdate.equals(todate)) {
				where.append(usePrefix ? table + "." : "").append("daytime").append(" = ").append(TODATE);
				DAOHelper.addValue(values, "fromdate", fromdate, Types.VARCHAR);
			} else {
				where.append(usePrefix ? table + "." : "").append("daytime").append(" between ").append(TODATE).append(" and ").append(TODATE);
				DAOHelper.addValue(values, "fromdate", fromdate, Types.DATE);
				DAOHelper.addValue(values, "todate", todate, Types.DATE);
				where.append(" and ").append(usePrefix ? table + "." : "").append("daytime").append(" <> ").append(TODATE);
				DAOHelper.addValue(values, "todate", todate, Types.DATE);
			}
			break;
		// Three placeholders, bound in their text order: todate, fromdate, fromdate. A row passes
		// when daytime <= todate and fromdate < end_date. A null end_date becomes fromdate +
		// 1/(24*60*60) day, which is 1/86400 of a day or one second, so an open-ended row always
		// passes.
		case "DAYTIME_PERIOD":
			// Use daytime and end date
			where.append(TODATE).append(" >= ").append(usePrefix ? table + "." : "").append("daytime");
			DAOHelper.addValue(values, "todate", todate, Types.DATE);
			where.append(" and ").append(TODATE).append(" < nvl(").append(usePrefix ? table + "." : "").append("end_date, ").append(TODATE).append("+1/(24*60*60))");
			DAOHelper.addValue(values, "fromdate", fromdate, Types.VARCHAR);
			DAOHelper.addValue(values, "fromdate", fromdate, Types.VARCHAR);
			break;
		// Six placeholders, bound todate, fromdate, fromdate, todate, fromdate, fromdate to match
		// their order in the text. Both the row period (daytime, end_date) and the object period
		// (object_start_date, object_end_date) must overlap the request. A null end date becomes
		// fromdate plus one day, which always passes.
		case "OBJECT":
			// Use daytime and end date
			// Class has it's own daytime and object daytime (OBJECT_START_DATE)
			// and end date (OBJECT_END_DATE)
			where.append(TODATE).append(" >= ").append(usePrefix ? table + "." : "").append("daytime");
			DAOHelper.addValue(values, "todate", todate, Types.DATE);
			where.append(" and ").append(TODATE).append(" < nvl(").append(usePrefix ? table + "." : "").append("end_date, ").append(TODATE).append("+1)");
			DAOHelper.addValue(values, "fromdate", fromdate, Types.VARCHAR);
			DAOHelper.addValue(values, "fromdate", fromdate, Types.VARCHAR);
			where.append(" and ").append(TODATE).append(" >= ").append(usePrefix ? table + "." : "").append("object_start_date");
			DAOHelper.addValue(values, "todate", todate, Types.DATE);
			where.append(" and ").append(TODATE).append(" < nvl(").append(usePrefix ? table + "." : "").append("object_end_date, ").append(TODATE).append("+1)");
			DAOHelper.addValue(values, "fromdate", fromdate, Types.VARCHAR);
			DAOHelper.addValue(values, "fromdate", fromdate, Types.VARCHAR);
			break;
		}

		return where.toString();
	}

	/*******************************************************************************************************************
	 * Purpose: Add condition based on relation name. Table name from the
	 * condition will be used to identify its name. Column name based on
	 * database model.
	 * 
	 * @param relElement
	 *            Element containing information about which type of relation
	 *            and values. Result will be WHERE TABLE.NAME(operator)
	 *            [input](:TO_DATE(input))
	 * <---------relation------------> <---------rel----------->
	 * @param daoClass
	 *            Object containing information about the class and the
	 *            attributes
	 * @param where
	 *            String to write the SQL to
	 * @param values
	 *            Array to write using place holders
	 */
	private void getRelationWhere(Element relElement, DAOClass daoClass, StringBuilder where, List<DAOColValue> values) throws DAOException {
		String table = daoClass.getSourceName();
		String className = relElement.attributeValue("classname");

		if (className != null && !"".equals(className)) {

			List<DAOProperty> relationProperties = daoClass.getRelationProperties();

			String grouptype = relElement.attributeValue("grouptype");
			String rolename = relElement.attributeValue("rolename");

			// Exactly one of grouptype or rolename must be given.
			if ((grouptype == null || "".equals(grouptype)) && (rolename == null || "".equals(rolename))) {
				throw new DAOException("'grouptype' or 'rolename' attribute must exist on releation element");
			} else if (grouptype != null && !"".equals(grouptype) && rolename != null && !"".equals(rolename)) {
				throw new DAOException("'grouptype' or 'rolename' attribute cannot exist on the same releation element");
			}

			// The first relation property of the named class whose role or group matches is used.
			// The condition is always qualified with the table name.
			for (DAOProperty property : relationProperties) {
				if (!property.getRelClassName().equals(className)) {
					continue;
				}

				String group = property.getRelGroupType();
				String role = property.getRelRoleName();

				if ((rolename != null && !"".equals(rolename) && role != null && role.equals(rolename))
						|| (grouptype != null && !"".equals(grouptype) && group != null && group.equals(grouptype))) {

					String name = property.getPropertyName();

					String operator = relElement.attributeValue("operator");
					if (operator == null) {
						operator = "=";
					}
					String dataNull = relElement.attributeValue("datanull");
					String datavalue = relElement.attributeValue("datavalue");

					// The operator applies only to the datanull form. A value comparison always
					// uses "=" with one text bind.
					if ("true".equals(dataNull)) {
						where.append(table).append(".").append(name).append(" ").append(operator).append(" ");
					} else {
						where.append(table).append(".").append(name).append(" = ").append("?");
						DAOHelper.addValue(values, name, datavalue, Types.VARCHAR);
					}
					break;
				}
			}
		} else {
			throw new DAOException("Missing mandatory attribute 'classname' on releation element");
		}
	}

	/*******************************************************************************************************************
	 * Purpose: Appends sort statement to the SQL.
	 * 
	 * @param sort
	 *            String to write the SQL to
	 * @param doc,
	 *            The input document accordingly to the data.xsd
	 */
	private void appendSorting(StringBuilder sort, Document doc) {
		Element sortNode = (Element) dataSortXPath.selectSingleNode(doc);
		if (sortNode != null) {
			boolean first = true;
			String name, order;
			Element property;
			Iterator<Element> it = sortNode.elementIterator("property");
			while (it.hasNext()) {
				property = it.next();
				name = property.attributeValue("name");
				order = property.attributeValue("order");
				if (order == null || "".equals(order)) {
					order = "ASC";
				}

				if (first) {
					sort.append(" order by ");
					first = false;
				} else {
					sort.append(", ");
				}
				// Names and order are written as given. Order defaults to ASC, and names get no
				// table prefix.
				sort.append(name).append(" ").append(order);
			}
		}
	}

	/*******************************************************************************************************************
	 * Purpose: Build XML based on result from the query based on the format
	 * defined in data.xsd.
	 * 
	 * insert into resultDoc the elements with the class nodes and below
	 * property nodes. The request doc is used to understand which columns to
	 * return.
	 * 
	 * @param rs
	 *            ResultSet containing the records
	 * @param doc,
	 *            The input document accordingly to the data.xsd
	 * @param showRecordStatus
	 *            Return attributes for record status
	 * @param readOnly
	 *            Skip record status, last updated date and editability
	 * @param accessLevel
	 *            The access to the functional object required to access the
	 *            class.
	 * @param resultDoc
	 *            The output document accordingly to the data.xsd
	 */
	private void buildReturnXml(ResultSet rs, Document doc, boolean showRecordStatus, boolean readOnly, int accessLevel, Document resultDoc, DAOClass daoClass, Connection conn) throws SQLException, DAOException {
		if (log.isDebugEnabled()) {
			log.debug("Building xml with showRecordStatus: " + showRecordStatus + ", accessLevel: " + accessLevel);
		}
		Element root;
		if (resultDoc == null) {
			resultDoc = DocumentHelper.createDocument();
			root = resultDoc.addElement("data");
		} else {
			 root = resultDoc.getRootElement();
		}

		Element objectElement;
		String id, status, daytime;
		List<Element> nodes = dataClassPropertyXPath.selectNodes(doc);
				
		Map<String, String> columnWithNoPresentation = new HashMap<String, String>();

		List<?> attributes = null;
		
		// With no requested properties, every class property is read and the metadata covers all
		// of them. Otherwise only the requested properties are read, in request order.
		if (nodes == null || nodes.isEmpty()) {
			attributes = daoClass.getAllProperties();
			nodes = null;
		}

		getMetaData(nodes != null ? getNameList(nodes) : null, resultDoc, daoClass);

		ValidationHelper valHelper = null;
		while (rs.next()) {
			objectElement = root.addElement("object");
			objectElement.addAttribute("name", daoClass.getClassName());
			objectElement.addAttribute("status", "unchanged");
			
			id = daoClass.getKey(rs);

			Element idElement = objectElement.addElement("id");
			idElement.setText(id);
			
			// If the daytime column is not selected, datadaytime stays empty for every property of
			// this row.
			daytime = "";
			if (!"NONE".equals(daoClass.getDateHandling())) {
				try {
					daytime = rs.getString("daytime");
				} catch (SQLException ignore) {
					// Is ok because the column may not exist
				}
			}

			// Elements when properties were requested, DAOProperty objects otherwise; the loop
			// below handles both.
			Iterator<?> it = nodes != null ? nodes.iterator() : attributes.iterator();
			String recordStatus = "";
			// appendRecordStatus selects record_status and last_updated_date only when readOnly is
			// false, and the columns below only when recordStatus was requested. These flags must
			// therefore match the ones passed to constructSQL.
			if (!readOnly) {
				recordStatus = rs.getString("record_status");
				objectElement.addAttribute("datarecordstatus", recordStatus != null ? recordStatus : "");

				String lastUpdatedDate = rs.getString("last_updated_date");
				objectElement.addAttribute("datalastupdateddate", lastUpdatedDate != null ? lastUpdatedDate : "");
			}
			if (showRecordStatus) {
				// recordstatus = true

				status = rs.getString("created_date");
				objectElement.addAttribute("datacreateddate", status != null ? status : "");

				status = rs.getString("created_by");
				objectElement.addAttribute("datacreatedby", status != null ? status : "");

				status = rs.getString("last_updated_by");
				objectElement.addAttribute("datalastupdatedby", status != null ? status : "");

				status = rs.getString("rev_no");
				objectElement.addAttribute("datarevno", status != null ? status : "");

				status = rs.getString("rev_text");
				objectElement.addAttribute("datarevtext", status != null ? status : "");

				status = rs.getString("data_rev_event");
				objectElement.addAttribute("datarevevent", status != null ? status : "");

				status = rs.getString("APPROVAL_STATE");
				objectElement.addAttribute("dataappstate", status != null ? status : "");

				status = rs.getString("APPROVAL_BY");
				objectElement.addAttribute("dataappby", status != null ? status : "");

				status = rs.getString("APPROVAL_DATE");
				objectElement.addAttribute("dataappdate", status != null ? status : "");

				status = rs.getString("REC_ID");
				objectElement.addAttribute("datarecordid", status != null ? status : "");
			}

			while (it.hasNext()) {
				Object o = it.next();
				DAOProperty property = null;
				if (o instanceof Element) {
					String name = ((Element) o).attributeValue("name");
					property = daoClass.getProperty(name);
				} else if (o instanceof DAOProperty) {
					property = (DAOProperty)o;
				}
				String name = property.getPropertyName();
				String value = rs.getString(name);
				
				// If it is a numeric value that contains the letter 'E' it may have been converted to the scientific format by 
				// the oracle's getString method, so try using the format returned by the oracle's getBigDecimal
				if(value != null && value.indexOf('E') > 0 && property.getSqlDataType() == Types.DOUBLE) {
					try {
						BigDecimal bigValue = rs.getBigDecimal(name);
						value = bigValue.toString();
					} catch(NumberFormatException nfe) {
						//ignore and leave value as it is
						log.warn(name + " is defined as a number, but failed to convert: " + value);
					}
				}
				Element propertyElement = objectElement.addElement("property");
				propertyElement.addAttribute("name", name);
				propertyElement.addAttribute("datavalue", value != null ? value : "");
				propertyElement.addAttribute("datadaytime", daytime);
				propertyElement.addAttribute("status", "unchanged"); // insert,
																		// delete,
																		// update,
																		// unchanged
																		// or
																		// null.
																		// unchanged
																		// is
																		// default

				if (!columnWithNoPresentation.containsKey(name)) {
					// Check if dynamic presentations exist for this property (enumeration)				
					String presColumn = "pres_" + name;
					try {
						String presentation = rs.getString(presColumn);
						DAOProperty.addPresentation(presentation, propertyElement); // Copies pres_
															// to presentation
					} catch (SQLException ignore) {
						columnWithNoPresentation.put(name, name);
						// Remember that there is no pres_ column to avoid multiple checks
						// Is ok because the column may not exist
					}
				}

				// Only when the data is not read only
				if (!readOnly) {
					// Prepare to validate and get status
					setViewEditable(accessLevel, recordStatus, propertyElement);
				}

				// Validation runs only for data classes with validation on that have both
				// OBJECT_ID and DAYTIME properties. The helper is created once per call, on first
				// need. Editability is checked only while the field is still editable, and
				// validation values are set only for DOUBLE and INTEGER.
				if (daoClass.isDataClass() && daoClass.isValidationOn()) {
					if (daoClass.getProperty("OBJECT_ID") != null && (daoClass.getProperty("DAYTIME") != null)) {
						String objectId = rs.getString("OBJECT_ID");

						if (valHelper == null) {
							valHelper = new ValidationHelper();
						}
						String viewEditable = propertyElement.attributeValue("vieweditable");
						if (viewEditable == null || "true".equals(viewEditable)) {
							boolean notEditable = valHelper.getEditable(daoClass.getClassName(), objectId, daytime, property.getPropertyName());
							if (notEditable) {
								propertyElement.addAttribute("vieweditable", "false");
							}
						}
						if (property.getSqlDataType() == Types.DOUBLE || property.getSqlDataType() == Types.INTEGER) {
							valHelper.setValidation(daoClass, objectId, daytime, property, propertyElement, value, conn);
						}
					}
				}

			}

		}
	}

	/*******************************************************************************************************************
	 * Purpose: Get metadata for the DAOClass.
	 * 
	 * @param className
	 *            Name of the class
	 * @return Metadata about class including property names
	 */
	private DAOClass getDAOClass(String className) {
		return ejb.getClassObject(className);
	}

	/*******************************************************************************************************************
	 * Purpose: Generates INSERT statement on ModelEntity Data.
	 * 
	 * @param classElement,
	 *            The XML root element specified under data/class in doc
	 * @param objectElement,
	 *            The XML element specified under data/object in doc
	 * @param security,
	 *            Contains information about user and access
	 * @param transConn
	 *            The Connection would maybe be re-used
	 * @param daoClass,
	 *            Contains information about the used table
	 * @return always null
	 */
	private Document insert(Element classElement, Element objectElement, DAOSecurity security, Connection transConn, DAOClass daoClass) throws DAOException, ParseException, SQLException, NamingException {
		// Thresholds are 30 to insert, 20 to update and 40 to remove; getObjects needs 10 to read.
		if (security.getAccessLevel() < 30) {
			throw new DAOException("No access to insert a new class " + daoClass.getClassName());
		}
		String user = null;
		Principal principal = ctx.getCallerPrincipal();
		if (principal != null) {
			user = ECSessionContext.getUserId(principal.getName());
		}
		// Create statement
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder("");
		List<DAOColValue> valueList = new ArrayList<DAOColValue>();

		boolean first = true;
		String revText = null;

		List<Element> elements = objectElement.elements("property");
		for (Element element : elements) {
			String name = element.attributeValue("name");
			if (daoClass.getProperty(name) == null) {
				throw new DAOException("Not a valid property: " + name);
			}
			// lastIndexOf > 0 skips any name with "_POPUP" after its first character, not only at
			// the end, so A_POPUP_X is skipped too. Such names must still exist in the class,
			// because that check comes first.
			if (name.lastIndexOf("_POPUP") > 0) {
				// Do nothing. This is helper presentation
			} else {
				if (daoClass.getProperty(name).isReadOnly()) {
					// Do nothing. This property is actually not updateable
				} else {
					String value = element.attributeValue("datavalue");
					String viewUnit = element.attributeValue("viewunit");

					// rev_text comes from the first writable property with a non-empty
					// datarevtext.
					if (revText == null) {
						revText = element.attributeValue("datarevtext");
						if ("".equals(revText)) {
							revText = null;
						}
					}

					int datatype = daoClass.getProperty(name).getSqlDataType();

					// Columns, placeholders and valueList grow in step, so the n-th column takes
					// the n-th bind. Example: insert into T (A, D, created_by) values (?,
					// to_date(?, 'YYYY-MM-DD"T"HH24:MI:SS'), ?).
					if (first) {
						first = false;
					} else {
						columns.append(", ");
						values.append(", ");
					}
					columns.append(name);

					if (datatype == Types.DATE) {
						values.append(TODATE);
					} else {
						values.append("?");
					}
					DAOHelper.addValue(valueList, name, value, datatype, viewUnit);
				}
			}
		}
		// An object whose properties are all helpers or read-only is rejected.
		if (first) {
			throw new DAOException("No properties for this object");
		}

		if (revText != null) {
			columns.append(", rev_text");
			values.append(", ?");
			DAOHelper.addValue(valueList, "rev_text", revText, Types.VARCHAR);
		}

		columns.append(", created_by");
		values.append(", ?");
		// user stays null when there is no caller principal, and created_by is then bound as null.
		DAOHelper.addValue(valueList, "created_by", user, Types.VARCHAR);

		String sql = "insert into " + daoClass.getSourceName() + " (" + columns + ") values (" + values + ")";
		Connection conn = null;
		try {
			if (log.isDebugEnabled()) {
				log.debug("sql: " + sql);
			}
			if (transConn != null && !transConn.isClosed()) {
				conn = transConn;
			} else {
				conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
			}

			try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
				DAOHelper.setValues(pstmt, valueList, classElement);

				int ret = pstmt.executeUpdate();

				// Zero rows inserted is treated as a failure.
				if (ret <= 0) {
					throw new DAOException("No insert on object ");
				}
			}
		} catch (NamingException | ParseException | DAOException |SQLException e) {
			// This is fatal errors
			log.error("Error", e);
			throw e;
		} catch (UnitConversionException e) {
			log.error("Error", e);
			throw new DAOException("Error doing unit convertion");
		} finally {
			if (transConn == null || transConn.isClosed()) {
				if (conn != null) {
					conn.close();
				}
			}
		}

		return null;
	}

	/*******************************************************************************************************************
	 * Purpose: Generates UPDATE statement on ModelEntity Data.
	 * 
	 * @param classElement,
	 *            The XML root element specified under data/class in doc
	 * @param objectElement,
	 *            The XML element specified under data/object in doc
	 * @param security,
	 *            Contains information about user and access
	 * @param transConn
	 *            The Connection would maybe be re-used
	 * @param daoClass,
	 *            Contains information about the used table
	 * @param skipConcurrencyCheck
	 *            Do not check last_updated_date when true
	 * @return always null
	 */
	private Document update(Element classElement, Element objectElement, DAOSecurity security, Connection transConn, DAOClass daoClass, boolean skipConcurrencyCheck) throws DAOException, ParseException, SQLException, NamingException {

		if (security.getAccessLevel() < 20) {
			throw new DAOException("No access to update class " + daoClass.getClassName());
		}
		String user = null;
		Principal principal = ctx.getCallerPrincipal();

		if (principal != null) {
			user = ECSessionContext.getUserId(principal.getName());
		}

		StringBuilder set = new StringBuilder();
		StringBuilder where = new StringBuilder();
		List<DAOColValue> valueList = new ArrayList<DAOColValue>();
		List<DAOColValue> whereValueList = new ArrayList<DAOColValue>();

		String revText = objectElement.attributeValue("datarevtext");
		String revEvent = objectElement.attributeValue("datarevevent");
		String lastUpdatedDate = objectElement.attributeValue("datalastupdateddate");

		boolean first = true;

		List<Element> elements = objectElement.elements("property");
		String daytime = null;

		for (Element element : elements) {
			String name = element.attributeValue("name");
			if (daoClass.getProperty(name) == null) {
				throw new DAOException("Not a valid property: " + name);
			}
			if (name.lastIndexOf("_POPUP") > 0) {
				// Do nothing. This is helper presentation
			} else {
				String status = element.attributeValue("status");
				// Only properties whose status is exactly "modify" are written; this check is
				// case-sensitive, unlike the object status in changeObjects.
				if ("modify".equals(status)) {
					if (daoClass.getProperty(name).isReadOnly()) {
						// Do nothing. This property is actually not updateable
					} else {
						String viewUnit = element.attributeValue("viewunit");
						String value = element.attributeValue("datavalue");

						// datadaytime is taken from the first modified property only. It supplies
						// the daytime key for OBJECT date handling.
						if (daytime == null) {
							daytime = element.attributeValue("datadaytime");
						}

						int datatype = daoClass.getProperty(name).getSqlDataType();

						if (first) {
							first = false;
						} else {
							set.append(", ");
						}
						set.append(name).append(" = ");

						if (datatype == Types.DATE) {
							set.append(TODATE);
						} else {
							set.append("?");
						}
						DAOHelper.addValue(valueList, name, value, datatype, viewUnit);
					}
				}
			}
		}

		// Nothing to write, so the method returns before any SQL and the revision event link is
		// not touched either.
		if (first) {
			log.debug("No properties to update");
			return null;
		}

		// rev_text is always written, so a missing datarevtext sets the column to null.
		set.append(", rev_text = ?");
		DAOHelper.addValue(valueList, "rev_text", revText, Types.VARCHAR);

		set.append(", last_updated_by = ?");
		DAOHelper.addValue(valueList, "last_updated_by", user, Types.VARCHAR);

		Element idElement = objectElement.element("id");
		if (idElement == null) {
			throw new DAOException("Id Element is missing");
		}
		List<String> parsedId = daoClass.getId(idElement.getText());

		if (parsedId == null || parsedId.isEmpty()) {
			throw new DAOException("Id Element is empty");
		} else {
			int i = 0;
			for (DAOProperty property : daoClass.getKeyProperties()) {
				String value = parsedId.get(i++);
				String name = property.getPropertyName();
				int dataType = property.getSqlDataType();

				if (i > 1) {
					where.append(" and ");
				}
				if (dataType == Types.DATE) {
					where.append(name).append(" = ").append(TODATE);
				} else {
					where.append(name).append(" = ?");
				}
				// Key values go into valueList after the SET binds, in key-property order, to
				// match the WHERE placeholders. parsedId must hold at least one value per key
				// property, or get(i) throws IndexOutOfBoundsException.
				DAOHelper.addValue(valueList, name, value, dataType);
				DAOHelper.addValue(whereValueList, name, value, dataType);
			}
			if ("OBJECT".equals(daoClass.getDateHandling())) {
				where.append(" and daytime = ").append(TODATE);
				DAOHelper.addValue(valueList, "daytime", daytime, Types.VARCHAR);
				DAOHelper.addValue(whereValueList, "daytime", daytime, Types.VARCHAR);
			}
		}
		
		// The key condition is captured before the concurrency predicate is appended, so the
		// REC_ID/REV_NO select finds the row by key alone. whereValueList holds exactly the binds
		// for this text.
		String whereRevEvent = where.toString();

		// Optimistic locking: the row changes only if last_updated_date still equals the value the
		// client read, or is still null when the client sent none. A mismatch updates 0 rows and
		// ends in the DAOException below, and changeObjects then marks the transaction for
		// rollback.
		if (!skipConcurrencyCheck) {
			if (lastUpdatedDate != null && !"".equals(lastUpdatedDate)) {
				where.append(" and last_updated_date = ").append(TODATE);
				DAOHelper.addValue(valueList, "last_updated_date", lastUpdatedDate, Types.VARCHAR);
			} else {
				where.append(" and last_updated_date is null");
			}
		}
		String sql = "update " + daoClass.getSourceName() + " set " + set + " where " + where;
		String getRevInfo = "select REC_ID ,REV_NO from " + daoClass.getSourceName() + " where " + whereRevEvent;
		String insertEventsql = "insert into evt_tran_data_con (EVENT_NO, REF_REC_ID ,REF_REV_NO ,REF_SOURCE_NAME ) values ( ?, ? ,? ,? )";
		String existsEventsql = "update evt_tran_data_con set EVENT_NO = ? where REF_REC_ID = ? and REF_REV_NO = ? and EVENT_NO = ?";
		String deleteEventsql = "delete from evt_tran_data_con where event_no in (select event_no from dv_mismeasurement_event) AND REF_REC_ID = ? and REF_REV_NO = ?"; 
		
		log.debug(sql);
		String recId = null;
		String revNo = null;
		Connection conn = null;
		try {
			if (log.isDebugEnabled()) {
				log.debug("sql: " + sql);
			}
			if (transConn != null && !transConn.isClosed()) {
				conn = transConn;
			} else {
				conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
			}
			try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
				DAOHelper.setValues(pstmt, valueList, classElement);
				int ret = pstmt.executeUpdate();
				if (ret <= 0) {
					throw new DAOException("No update performed. \nThe data may have been updated by another user. Please refresh");
				}
			}
			
			log.debug("revEvent is set, insert into connection table");
			
			// get REC_ID and REV_NO, needed for evt_tran_data_con table.
			try (PreparedStatement pstmt = conn.prepareStatement(getRevInfo)) {
				DAOHelper.setValues(pstmt, whereValueList, classElement);
				log.debug("getRevInfo: " + getRevInfo);

				try (ResultSet rs = pstmt.executeQuery()) {
					// If the key matches several rows, the last row's values are kept. If it
					// matches none, recId and revNo stay null and are bound as null below.
					while (rs.next()) {
						recId = rs.getString("REC_ID");
						revNo = rs.getString("REV_NO");
					}
				}
			}

			if(revEvent != null && !"".equals(revEvent)) {
				// revEvent must contain a ':'; the part before the first one is the event number,
				// so "7:X" gives "7". Without a ':', indexOf returns -1 and substring throws
				// StringIndexOutOfBoundsException.
				String revEventNo = revEvent.substring(0, revEvent.indexOf(':'));

				// update the existing evt_tran_data_con record
				try (PreparedStatement pstmt = conn.prepareStatement(existsEventsql)) {
					pstmt.setString(1, revEventNo);
					pstmt.setString(2, recId);
					pstmt.setString(3, revNo);
					pstmt.setString(4, revEventNo);
					
					log.debug("updateEventsql: " + existsEventsql);
					
					// Setting EVENT_NO to the value it already holds changes nothing. The row
					// count only shows whether this record and revision are already linked to the
					// event, and a count of 0 leads to the insert below.
					int affectedRows = pstmt.executeUpdate();
					if (affectedRows < 1) {
						
						// no existing record was updated, insert a new one
						try (PreparedStatement insPstmt = conn.prepareStatement(insertEventsql)) {
							insPstmt.setString(1, revEventNo);
							insPstmt.setString(2, recId);
							insPstmt.setString(3, revNo);
							insPstmt.setString(4, daoClass.getSourceName());
							
							log.debug("insertEventsql: " + insertEventsql);
							insPstmt.executeUpdate();
						}						
					}
				}
			} else {
				//the rev evt is null, delete the connection record.
				try (PreparedStatement pstmt = conn.prepareStatement(deleteEventsql)) {
					pstmt.setString(1, recId);
					pstmt.setString(2, revNo);
					
					if(pstmt.executeUpdate() > 0) {
						log.debug("revEvent is null, delete this record in connection table");
					}					
				}
					
			}

			
		} catch (NamingException | ParseException | DAOException |SQLException e) {
			// This is fatal errors
			log.error("Error", e);
			throw e;
		} catch (UnitConversionException e) {
			log.error("Error", e);
			throw new DAOException("Error doing unit convertion");
		} finally {
			if (transConn == null || transConn.isClosed()) {
				if (conn != null) {
					conn.close();
				}
			}
		}
		return null;
	}

	/*******************************************************************************************************************
	 * Purpose: Generates REMOVE statement on ModelEntity Data.
	 * 
	 * Delete/Remove: - Delete is actually an update on enddate - Remove is
	 * actually a delete
	 * 
	 * @param objectElement,
	 *            The XML root element specified under data/object in doc
	 * @param security,
	 *            Contains information about user and access
	 * @param transConn
	 *            The Connection would maybe be re-used
	 * @param daoClass,
	 *            Contains information about the used table
	 * @return always null
	 */
	private Document remove(Element objectElement, DAOSecurity security, Connection transConn, DAOClass daoClass) throws DAOException, ParseException, SQLException, NamingException {

		if (security.getAccessLevel() < 40) {
			throw new DAOException("No access to update class " + daoClass.getClassName());
		}

		String user = null;
		Principal principal = ctx.getCallerPrincipal();
		if (principal != null) {
			user = ECSessionContext.getUserId(principal.getName());
		}
		Element idElement = objectElement.element("id");
		// Create statement
		StringBuilder where = new StringBuilder();
		List<DAOColValue> valueList = new ArrayList<DAOColValue>();
		List<DAOColValue> updateValueList = new ArrayList<DAOColValue>();
		StringBuilder updateVariables = new StringBuilder();
		// The update before the delete stamps the row with the removing user's id and, when given,
		// the revision text, right before the row is removed. Its binds are the SET values
		// followed by the key values.
		updateVariables.append(" set last_updated_by = ?");
		DAOHelper.addValue(updateValueList, "last_updated_by", user, Types.VARCHAR);

		
	
		String revText = objectElement.attributeValue("datarevtext");
		// Unlike insert, an empty datarevtext is still written here; only a missing attribute is
		// left out.
		if(revText != null) {
			updateVariables.append(", rev_text = ?");
			DAOHelper.addValue(updateValueList, "REV_TEXT", revText, Types.VARCHAR);
		}

		List<String> parsedId = daoClass.getId(idElement.getText());
		boolean first = true;
		int dataType;
		String name, value;
		Iterator<DAOProperty> it;
		int i;
		for (it = daoClass.getKeyProperties().iterator(), i = 0; it.hasNext(); i++) {
			DAOProperty property = it.next();
			value = parsedId.get(i);
			name = property.getPropertyName();

			dataType = property.getSqlDataType();
			if (first) {
				first = false;
			} else {
				where.append(" and ");
			}
			if (dataType == Types.DATE) {
				where.append(name).append(" = ").append(TODATE);
			} else {
				where.append(name).append(" = ?");
			}
			DAOHelper.addValue(valueList, name, value, dataType);
			DAOHelper.addValue(updateValueList, name, value, dataType);
		}

		String updateSql = "update " + daoClass.getSourceName() + updateVariables + " where " + where;
		// Oracle accepts DELETE without FROM.
		String sql = "delete " + daoClass.getSourceName() + " where " + where;
		Connection conn = null;
		try {
			if (transConn != null && !transConn.isClosed()) {
				conn = transConn;
			} else {
				conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal());

			}

			if (log.isDebugEnabled()) {
				log.debug("Update Sql: " + updateSql);
			}

			// First run the update without checking if it succeeds
			try (PreparedStatement pstmt = conn.prepareStatement(updateSql)) {
				DAOHelper.setValues(pstmt, updateValueList);
				pstmt.executeUpdate();
			}

			// Then run the delete
			if (log.isDebugEnabled()) {
				log.debug("sql: " + sql);
			}
			try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
				DAOHelper.setValues(pstmt, valueList);
				int ret;

				ret = pstmt.executeUpdate();
				// Removing zero rows is a failure, and changeObjects then rolls back the whole
				// batch.
				if (ret <= 0) {
					throw new DAOException("The object was not removed ");
				}
			}

		} catch (NamingException | ParseException |DAOException | SQLException e) {
			// This is fatal errors
			log.error("Error", e);
			throw e;
		} catch (UnitConversionException e) {
			log.error("Error", e);
			throw new DAOException("Error doing unit conversion");
		} finally {
			if (transConn == null || transConn.isClosed()) {
				if (conn != null) {
					conn.close();
				}
			}
		}
		return null;
	}

	/*******************************************************************************************************************
	 * Purpose: Create a simple list with text for names
	 * 
	 * @param nodes,
	 *            Nodes with attributes from
	 * @return a list containing the name of attributes from the nodes
	 */
	private List<String> getNameList(List<Element> nodes) {
		// Returns null for no nodes, which getMetaData treats as all properties.
		if (nodes == null || nodes.isEmpty()) {
			return null;
		}
		List<String> names = new ArrayList<String>(nodes.size());
		for (Element element : nodes) {
			String name = element.attributeValue("name");
			names.add(name);
		}
		return names;
	}

	/*******************************************************************************************************************
	 * Purpose: Set property viewEditable (for select) to false when the user
	 * does not have access to edit this property. Approved record can not be
	 * edited except with manager access.
	 * 
	 * @param accessLevel,
	 *            User's access to the class
	 * @param status
	 *            The record status
	 * @param property,
	 *            the XML element that contains information about a property
	 */
	private void setViewEditable(int accessLevel, String status, Element property) {
		// Check if the user has previously been set to not have access
		String current = property.attributeValue("vieweditable");
		// An earlier "false" is never lifted here, so restrictions set elsewhere survive.
		if("false".equals(current)) {
			return;
		}
		
		boolean add = false;
		// Below 20 nothing is editable; below 50 only records with status P; below 60 records with
		// status P or V; at 60 and above everything. Example: level 50 may edit a V record but not
		// an A record. A null status leaves everything editable at 20 and above.
		if (accessLevel < 20) {
			add = true;
		} else if (status != null) {
			if (accessLevel < 50 && !"P".equalsIgnoreCase(status)) {
				add = true;
			} else if (accessLevel < 60 && (!"P".equalsIgnoreCase(status) && !"V".equalsIgnoreCase(status))) {
				add = true;
			}
		}
		if (add) {
			property.addAttribute("vieweditable", "false");
		} else {
			// Editable is signalled by the absence of the attribute.
			Attribute attr = property.attribute("vieweditable");
			if (attr != null) {
				property.remove(attr);
			}
		}
	}

	// ************************************** REVISION INFO
	// ********************************************

	/*******************************************************************************************************************
	 * Purpose: Generates REVISION_INFOS/_INFO XML object based on JOURNAL and
	 * CREATION records for ModelEntity Data
	 * 
	 * REVISION_INFOS data: <object name="REVISION_INFO">
	 * <property name="JN_ORACLE_USER" datatype="STRING" datavalue="XXX"
	 * vieweditable="false"/> </object>
	 * 
	 * REVISION_INFO data: <class name="REVISION_INFO"> <property name="JN_PK"
	 * datatype="STRING" viewtype="label" viewlabel="Primary Key" viewcol="0"
	 * vieweditable="false"/> ... Same fields as ModelEntity - Attribute
	 * properties ... <property name="JN_ORACLE_USER" datatype="STRING"
	 * viewtype="label" viewlabel="User Name" viewcol="..." vieweditable="false"
	 * /> <property name="JN_DATETIME" datatype="DATE" viewtype="label"
	 * viewlabel="Journal Date" viewcol="..." vieweditable="false" />
	 * 
	 * REVISION_INFO data: <object name="REVISION_INFO"> <property name="JN_PK"
	 * datavalue="[test_row]$2002-10-29T12:00:00"></property> ... Property data
	 * ... <property name="JN_ORACLE_USER" datavalue="XXX"></property>
	 * <property name="JN_DATETIME" datavalue="2003-03-05T11:09:09"></property>
	 * <property name="RECORD_STATUS" datavalue="P"></property> ...
	 * </object>
	 * 
	 * @param className
	 *            Name of the class
	 * @param id
	 *            Key values for the retrieved object
	 * @param daytime
	 *            IN the case that the object is time dependent then daytime
	 *            used as key together with the other key values, in ISO
	 *            format (YYYY-MM-DDTHH:MI:SS).
	 * 
	 * @return Document The XML document containing the revision information.
	 */
	@TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
	public Document getRevisionInfo(String className, String id, String daytime)
			throws EJBException, NamingException, DAOException, SQLException, ParseException {
		Document doc;

		if (className == null || "".equals(className))
			throw new IllegalArgumentException("className is null or empty");

		if (id == null || "".equals(id))
			throw new IllegalArgumentException("id is null or empty");

		DAOClass daoClass = getDAOClass(className);
		// The journal table is the source name plus "_JN".
		String journalTable = daoClass.getSourceName() + "_JN";

		// Always uses its own connection, closed on exit.
		try (Connection conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal())) {

			List<String> idList = daoClass.getId(id);

			try (PreparedStatement pstmt = getRevisionSql(conn, journalTable, idList, daytime, daoClass)) {

				try (ResultSet rs = pstmt.executeQuery()) {

					doc = buildRevision(rs, daoClass, conn);
				}
			}
		} catch (SQLException e) {
			// Any SQL failure, such as a missing journal table, yields a stub holding an empty
			// REVISION_INFO class and no objects instead of an exception.
			log.warn("getRevisionInfo()");
			log.warn(journalTable + " : " + e.getMessage());

			// Built a stub for the REVISION_INFO xml document
			doc = DocumentHelper.createDocument();
			Element root = doc.addElement("data");
			Element classElement = root.addElement("class");
			classElement.addAttribute("name", "REVISION_INFO");

		}
		return doc;
	}

	/*******************************************************************************************************************
	 * Purpose: Generates REVISION_INFOS/_INFO XML object based on JOURNAL and
	 * CREATION records for ModelEntity Data
	 * 
	 * @param conn
	 *            The Connection would maybe be re-used
	 * @param table
	 *            The name of the journal table from which the data is retrieved
	 * @param id
	 *            Key values for the retrieved object
	 * @param daytime
	 *            IN the case that the object is time dependent then daytime
	 *            used as key together with the other key values, in ISO
	 *            format (YYYY-MM-DDTHH:MI:SS).
	 * 
	 * @param daoClass,
	 *            Contains information about the used table
	 * @return The prepared statement
	 */
	private PreparedStatement getRevisionSql(Connection conn, String table, List<String> id, String daytime, DAOClass daoClass) throws DAOException, ParseException, SQLException {

		String language = TextResourceHelper.findLanguageCustomProperty();

		StringBuilder select = new StringBuilder();

		StringBuilder where = new StringBuilder();
		List<DAOColValue> values = new ArrayList<DAOColValue>();

		// Building the where clause and values for the search
		int i = 0;
		String value, name;
		int dataType;
		for (DAOProperty col : daoClass.getKeyProperties()) {
			value = id.get(i++);
			name = col.getPropertyName();
			dataType = col.getSqlDataType();

			if (i > 1) {
				where.append(" and ");
				select.append(", ");
			}
			// Key columns are written before any other column.
			select.append(name); // Always keep the key fields first in the list

			if (dataType == Types.DATE) {
				where.append(name).append(" = ").append(TODATE);
			} else {
				where.append(name).append(" = ?");
			}
			DAOHelper.addValue(values, name, value, dataType);
		}

		if (daytime != null && !"".equals(daytime)) {
			DAOProperty daytimeProp = daoClass.getProperty("DAYTIME");

			// daytime narrows the search only when DAYTIME is a key column mapped to the table,
			// not a FUNCTION.
			if (daytimeProp != null && !"FUNCTION".equals(daytimeProp.getMappingType()) && daytimeProp.isKey()) {
				where.append(" and DAYTIME = ").append(TODATE);
				DAOHelper.addValue(values, "DAYTIME", daytime, Types.DATE);
			}
		}

		for (DAOProperty property : daoClass.getAllProperties()) {
			if(property.isKey()) {
				continue;
			}
			name = property.getPropertyName();

			if (select.length() > 0) {
				select.append(", ");
			}

			if (property.getSqlDataType() == Types.DATE) {
				select.append("to_char(").append(name).append(", ").append(DBDATEFORMAT).append(") ").append(name);

			} else if (property.isViewTranslateOn()) {
				if (property.getAlias() != null) {
					// Aliases and presentations name the live table, so replaceString points them
					// at the journal table. The "_JN" removal for the live query turns them back.
					select.append("ecdp_language.translate(").append(DAOHelper.replaceString(property.getAlias(), daoClass.getSourceName(), table)).append(", '").append(language).append("') ");
					select.append(name);
				} else {
					select.append("ecdp_language.translate(").append(name).append(", '").append(language).append("') ");
					select.append(name);
				}

			} else {
				if (property.getAlias() != null) {
					String alias = DAOHelper.replaceString(property.getAlias(), daoClass.getSourceName(), table);
					select.append(alias).append(" ");
				}
				select.append(name);
			}

			// Add presentation
			if (property.getPresentation() != null) { // Presentation in
														// database
				select.append(", ")
						.append(DAOHelper.replaceString(
									property.getPresentation(),
									daoClass.getSourceName(),
									table))
						.append(" pres_")
						.append(name); 		// The name od presentation column must start with "pres_"
											// Although this filed will be listed in metadata it will
											// never arrive at client
			}
		}

		// Adding meta data fields
		if (select.length() > 0) {
			select.append(", ");
		}

		select.append("nvl(LAST_UPDATED_BY, CREATED_BY) AS JN_ORACLE_USER");
		select.append(", nvl(to_char(LAST_UPDATED_DATE, ").append(DBDATEFORMAT).append("), to_char(CREATED_DATE, ").append(DBDATEFORMAT).append(")) JN_DATETIME");

		select.append(", ecdp_language.translate(ec_prosty_codes.code_text(RECORD_STATUS, 'RECORD_STATUS'), '").append(language).append("') RECORD_STATUS ");

		select.append(", REV_NO");
		select.append(", REV_TEXT");

		select.append(", REC_ID");

		select.append(", APPROVAL_BY");
		select.append(", APPROVAL_DATE");
		select.append(", ecdp_language.translate(ec_prosty_codes.code_text(APPROVAL_STATE, 'APPROVAL_STATE'), '").append(language).append("') APPROVAL_STATE ");

		// The live-table query is this text with every "_JN" removed; for example, FROM T_JN
		// becomes FROM T, so current rows appear next to journal rows. The removal also strips
		// "_JN" from any other identifier or alias in the text.
		String jnSql = "SELECT " + select + " FROM " + table + " WHERE " + where;

		/**
		 * Always add CR records to the returned revision info.
		 */
		String crSql 	= jnSql.replaceAll("_JN", "");
		// Newest revision first; highLightChangesInRevInfo depends on this order.
		String sql 		= jnSql + " UNION ALL " + crSql + " ORDER BY REV_NO DESC";

		if (log.isDebugEnabled())
			log.debug("sql: " + sql);

		// The statement is returned open; getRevisionInfo closes it with try-with-resources.
		PreparedStatement pstmt = conn.prepareStatement(sql);

		// The UNION ALL repeats the WHERE clause, so the binds are listed twice. With keys K1 and
		// K2 the order is K1, K2, K1, K2.
		List<DAOColValue> addedValues = new ArrayList<DAOColValue>(values);
		values.addAll(addedValues);

		try {
			DAOHelper.setValues(pstmt, values);
		} catch (UnitConversionException e) {
			log.error("Error", e);
			throw new DAOException("Error doing unit convertion");
		}
		return pstmt;
	}

	/*******************************************************************************************************************
	 * Purpose: Build XML based on result from the query
	 * 
	 * insert into resultDoc the elements with the class nodes and below
	 * property nodes.
	 * 
	 * @param rs,
	 *            ResultSet containing the records
	 * @param daoClass,
	 *            Contains information about the used table
	 * @param conn
	 *            Connection used to look up revision events
	 * @return The XML document accordingly to the data.xsd
	 */
	private Document buildRevision(ResultSet rs, DAOClass daoClass, Connection conn) throws SQLException {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("data");

		Element classElement = root.addElement("class");
		classElement.addAttribute("name", "REVISION_INFO");

		int col = 0;

		// Setting up meta data for REVISION_INFO view

		// Adding object key PK
		createElement(classElement, "JN_PK", "STRING", "Primary Key", col++);

		createElement(classElement, "REV_NO", "STRING", "Rev #", col++);

		// Adding descriptive fields related to update information
		createElement(classElement, "JN_ORACLE_USER", "STRING", "User Name", col++);
		createElement(classElement, "JN_DATETIME", "DATE", "Journal Date", col++);
		createElement(classElement, "RECORD_STATUS", "STRING", "Record Status", col++);

		Element evntElement = classElement.addElement("property");
		evntElement.addAttribute("name", "REV_EVENT");
		evntElement.addAttribute("datatype", "STRING");
		evntElement.addAttribute("vieweditable", "false");
		evntElement.addAttribute("viewwidth", "150");
		evntElement.addAttribute("viewlabel", "Rev Event");
		// viewcol follows creation order: JN_PK 0, REV_NO 1, JN_ORACLE_USER 2, JN_DATETIME 3,
		// RECORD_STATUS 4, REV_EVENT 5, then class properties from 6. With 3 class properties,
		// REV_TEXT gets 9 and APPROVAL_BY 12.
		evntElement.addAttribute("viewcol", "" + col++);

		for (DAOProperty property : daoClass.getAllProperties()) {
			String name = property.getPropertyName();
			Element propertyElement = classElement.addElement("property");
			propertyElement.addAttribute("name", name);
			propertyElement.addAttribute("datatype", property.getDataType());
			propertyElement.addAttribute("vieweditable", "false");
			propertyElement.addAttribute("viewcol", "" + col++);
			// Attributes
			for (Entry<String, String> attributeEntry : property.getAttributes().entrySet()) {
				propertyElement.addAttribute(attributeEntry.getKey(), attributeEntry.getValue());
			}
		}

		createElement(classElement, "REV_TEXT", "STRING", "Revision Text", col++);

		createElement(classElement, "APPROVAL_STATE", "STRING", "Approval State", col++);
		createElement(classElement, "APPROVAL_DATE", "DATE", "Approval Date", col++);
		createElement(classElement, "APPROVAL_BY", "STRING", "Approval By", col++);

		if (rs != null) {

			Element objectElement;
			while (rs.next()) {
				objectElement = root.addElement("object");
				objectElement.addAttribute("name", "REVISION_INFO");

				for (DAOProperty property : daoClass.getAllProperties()) {
					String name = property.getPropertyName();
					// FUNCTION-mapped properties are not read from the result set and get an empty
					// value.
					if (!"FUNCTION".equals(property.getMappingType())) {
						createDataElement(objectElement, name, rs.getString(name));
					} else {
						createDataElement(objectElement, name, "");
					}
				}

				createDataElement(objectElement, "JN_ORACLE_USER", rs.getString("JN_ORACLE_USER"));
				String daytime = rs.getString("JN_DATETIME");
				createDataElement(objectElement, "JN_DATETIME", daytime);
				createDataElement(objectElement, "RECORD_STATUS", rs.getString("RECORD_STATUS"));
				createDataElement(objectElement, "REV_NO", rs.getString("REV_NO"));
				createDataElement(objectElement, "REV_TEXT", rs.getString("REV_TEXT"));
				createDataElement(objectElement, "APPROVAL_STATE", rs.getString("APPROVAL_STATE"));
				createDataElement(objectElement, "APPROVAL_DATE", rs.getString("APPROVAL_DATE"));
				createDataElement(objectElement, "APPROVAL_BY", rs.getString("APPROVAL_BY"));
				
				String revEvent = null;
				String recId = rs.getString("REC_ID");
				String revNo = rs.getString("REV_NO");
				
				String getEventSql = "select m.EVENT_NAME from dv_mismeasurement_event m, evt_tran_data_con con where m.event_no = con.event_no and ref_rec_id = ? and ref_rev_no = ?";
				// One extra query runs per revision row. A failure only logs, leaving REV_EVENT
				// empty, and only the first matching event name is used.
				try (PreparedStatement pstmt = conn.prepareStatement(getEventSql)) {
					pstmt.setString(1, recId);
					pstmt.setString(2, revNo);

					if(log.isDebugEnabled()) {
						log.debug("Run the getEventSql" + getEventSql + "with rec_id = " + recId 
								+ " rev_no" + revNo);
					}
					
					try (ResultSet eventRs = pstmt.executeQuery()) {
						if (eventRs.next()) {
							revEvent = eventRs.getString("EVENT_NAME");
						} 
					}
									
				} catch (SQLException e) {
					log.error("Error", e);
				}

				createDataElement(objectElement, "REV_EVENT", revEvent);
				
				// JN_PK and the id are the key, then "$", then JN_DATETIME, e.g.
				// K$2003-03-20T14:50:20. A null JN_DATETIME gives "K$null".
				String key = daoClass.getKey(rs) + SEPARATOR + daytime;
				createDataElement(objectElement, "JN_PK", key);

				Element idElement = objectElement.addElement("id");
				idElement.setText(daoClass.getKey(rs) + SEPARATOR + daytime);
			}
		}

		highLightChangesInRevInfo(doc);

		if (log.isDebugEnabled()) {
			log.debug("Document after highlight");
			log.debug(doc.asXML());
		}

		return doc;
	}

	/*******************************************************************************************************************
	 * Purpose: Check each updated atributes.
	 * 
	 * @param doc,
	 *            REVISION_INFO document
	 * @return The XML document accordingly to the data.xsd, containing
	 *         verification status
	 */
	private Document highLightChangesInRevInfo(Document doc) {
		/*
		 * <data> <class name="REVISION_INFO"> .... <property name="..."
		 * datatype="..." linkQnameX="..." vieweditable="false" viewlabel="..."
		 * /> ..... </class> <object name="REVISION_INFO"> ....
		 * 
		 * 
		 * <property name="JN_ORACLE_USER" datavalue="XXX"/> <property
		 * name="JN_DATETIME" datavalue="2003-03-20T14:50:20"/> <property
		 * name="RECORD_STATUS" datavalue="P" /> ... </object> <object
		 * name="REVISION_INFO"> <property name="JN_PK"
		 * datavalue="1021059$OP_FLOW_COMMENT$2003-03-20T10:50:20"/> <property
		 * name="FLOW_OBJECT_ID" datavalue="1021059"
		 * datadaytime="2001-01-01T00:00:00" status="unchanged"/> ... </object>
		 * </data>
		 * 
		 * algorithm: Collect all names of the properties in class tag Run
		 * through rev information and compare each property (in scope of above
		 * collected "names") with previous one..
		 * 
		 * Skip JN_DATETIME and REV_NO property for check
		 */

		// Collect each property names
		Set<String> nameSet = new HashSet<String>();
		List<Attribute> nameAttribs = doc.selectNodes("/data/class/property/@name");
		for (Attribute nameAttr : nameAttribs) {
			nameSet.add(nameAttr.getValue());
		}
		// These two differ on every row and would flag every revision.
		nameSet.remove("JN_DATETIME");
		nameSet.remove("REV_NO");

		Element propertyElm, previousPropElm;
		String datavalue;

		for (String name : nameSet) {
			previousPropElm = null;

			List<? extends Element> elements = doc.selectNodes("/data/object/property[@name='" + name + "']");

			for (Element obj : elements) {
				propertyElm = obj;
				datavalue = propertyElm.attributeValue("datavalue");
				// Rows arrive newest first, so previousPropElm is the next newer revision. It is
				// flagged when the older row below it differs, which marks the revision that
				// introduced the value. Example: values A, A, B from newest down flag only the
				// second row.
				if (previousPropElm != null && datavalue != null && !datavalue.equals(previousPropElm.attributeValue("datavalue"))) {
					previousPropElm.addAttribute("verificationStatus", "information");
				}
				previousPropElm = propertyElm;
			}
		}

		return doc;
	}

	/*******************************************************************************************************************
	 * Purpose: Create XML data based on the input
	 * 
	 * <property name="FLOW_OBJECT_ID" datatype="STRING" linkQname="OM_FMS_OBJ"
	 * vieweditable="false" viewlabel="FLOW_OBJECT_ID" />
	 * 
	 * @param parentElement,
	 *            The parent XML element
	 * @param name,
	 *            The name of the parent XML element
	 * @param datatype,
	 *            The datatype of the parent XML element
	 * @param label,
	 *            The label of the parent XML element
	 * @param col,
	 *            The col number of the parent XML element
	 */
	private void createElement(Element parentElement, String name, String datatype, String label, int col) {
		Element property = parentElement.addElement("property");
		property.addAttribute("name", name);
		property.addAttribute("datatype", datatype);
		property.addAttribute("viewtype", "label");
		property.addAttribute("vieweditable", "false");
		property.addAttribute("viewlabel", label);
		property.addAttribute("viewcol", "" + col);
	}

	/*******************************************************************************************************************
	 * Purpose: Create XML data based on the input
	 * 
	 * @param parentElement,
	 *            The parent XML element
	 * @param name,
	 *            The name of the parent XML element
	 * @param value,
	 *            The datavalue of the parent XML element
	 */
	private void createDataElement(Element parentElement, String name, String value) {
		Element property = parentElement.addElement("property");
		property.addAttribute("name", name);
		property.addAttribute("datavalue", value != null ? value : "");
	}

	private String getStaticPresentation(DAOProperty property) {
		// <property name="PLAN_OBJECT_ID" datatype="STRING" linkQname="OBJECT ID"
		// presentation='Ecdp_Planning.GetPlanObjectName(OP_PLAN.PLAN_OBJECT_ID)||...'
		// />
		// <property name="PHASE" datatype="COLLECTION" editProfile="Profile2"
		// editTarget="Profile2" linkQname="1" serialize="true"
		// vieweditable="false" viewlabel="PF_REVISION Direct Collection"
		// viewcol="1000" viewtype="label" />
		// presentation='XXXX.getPhase(HERE_QUERY_KEY_VALUE)'

		String pres = property.getPresentation();
		if (pres != null && !"".equals(pres)) {
			// Make sure the last function is terminated by ';'
			if (!pres.endsWith(";")) {
				pres += ";";
			}
			String values = "";
			// StringTokenizer skips empty parts, so ";;" adds nothing.
			StringTokenizer token = new StringTokenizer(pres, ";");
			String function;
			while (token.hasMoreElements()) {
				function = (String) token.nextElement();
				// Get function
				// Does this function contains only static values

				log.debug(function);
				// Remove beginning and final concatenation with apostrophe
				if (function.startsWith("'||")) {
					function = function.substring(3, function.length());
				}
				if (function.endsWith("||'")) {
					function = function.substring(0, function.length() - 3);
				}
				// Check if function is static
				String staticValue = DAOUtil.getStaticAttribute(function);
				if (log.isDebugEnabled()) {
					log.debug("getStaticAttribute: " + function + "=" + staticValue);
				}
				// Static parts are joined with ';'. A presentation with no static part gives "",
				// while no presentation at all gives null.
				if (staticValue != null) {
					if (!"".equals(values)) {
						values += ";";
					}
					values += staticValue;
				} else {
					log.debug("function is not static");
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("values:" + values);
			}
			return values;
		} else {
			return null;
		}
	}
	
	// Compares the operands as numbers when both parse as double, otherwise as strings. Examples:
	// "3 >= 10" is false and "b > a" is true. Text without an operator does not match and gives
	// false. Pairs such as "==" or "=>" match the pattern but no case, so they also give false. A
	// bare "=" compares two empty strings and gives true.
	static boolean evaluateCondition(String condition) {
		Matcher matcher = CONDITION_PATTERN.matcher(condition);

		if(matcher.matches()) {
			String n1 = matcher.group("n1");
			String op = matcher.group("op");
			String n2 = matcher.group("n2");

			int compareResult;
			try {
				Double d1 = Double.valueOf(n1);
				Double d2 = Double.valueOf(n2);
				compareResult = d1.compareTo(d2);
			} catch(NumberFormatException nfe) {
				compareResult = n1.compareTo(n2);
			}
			switch(op) {
			case "=":
				return compareResult == 0;
			case ">":
				return compareResult > 0;
			case "<":
				return compareResult < 0;
			case ">=":
				return compareResult >= 0;
			case "<=":
				return compareResult <= 0;
			case "<>":
			case "><":
				return compareResult != 0;
			}
		}
		return false;
	}

}
