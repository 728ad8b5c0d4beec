package com.ec.eccommon.dao.model.ejb.util;

import com.ec.eccommon.dao.model.ejb.ecdb.DAOEcdbMaster;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;
import com.ec.eccommon.dao.model.ejb.ecdb.ECDBUtil;
import com.ec.eccommon.dao.model.ejb.tree.GroupModel;
import com.ec.eccommon.dao.model.ejb.tree.GroupModelException;
import com.ec.eccommon.dao.model.ejb.tree.GroupModelMeta;
import com.ec.eccommon.dao.model.ejb.tree.GroupModelMetaPK;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBException;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Top-level Data Access Object.
 * Each request is split per class found under /data/class and the
 * resulting per-class documents are passed on to the ECDB master DAO.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.CONTAINER)
@DeclareRoles("WEB")
@RolesAllowed("WEB")
public class DAO {
	
	public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + DAO.class.getSimpleName() + "!com.ec.eccommon.dao.model.ejb.util.DAO";
	public static final String JNDI_APP_NAME = "java:app/frmw-core/"+ DAO.class.getSimpleName();
	public static final String JNDI_MODULE_NAME = "java:module/"+ DAO.class.getSimpleName();

	
	@Resource 
	private SessionContext ctx;
	
	private static final Logger log = Logger.getLogger(DAO.class);

	private static final XPath dataClassPath = DocumentHelper.createXPath("/data/class");

	public DAO(){
		super();
	}

	/*-----------------------------------------------------------------------------*/
	/* Get empty row */
	/*-----------------------------------------------------------------------------*/
	/**
	 * Returns a XML with a empty row, containing the id and all the data
	 *  
     * Expected XML-structure:
	 * 
	 * <data><class name="bala-QSHeader"></class></data>
	 *  
	 * @param xml (expected structure above)
	 * @return xml
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEmptyRow(String xml) throws DAOException {
		if (xml == null) 
			throw new DAOException("XML sent to method is null");
		
		try {
			// Parses with external entities and DTDs disabled, then serialises the per-class
			// result back to text; parse and write failures both surface as DAOException.
			return XMLFormatHelper.toXml(getEmptyRow(parseText(xml)));
		} catch (IOException | DocumentException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * Returns a document with one row for each different class
	 *  
     * Expected XML-structure:
	 * 
	 * <data><class name="bala-QSHeader"></class></data>
	 *  
	 * @param doc (expected structure above)
	 * @return document
	 */
	@SuppressWarnings("unchecked")
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Document getEmptyRow(Document doc) throws DAOException {
		if (doc == null) 
			throw new DAOException("Document sent to method is null");

		Document resultDoc = DocumentHelper.createDocument();
		resultDoc.addElement("data");
		
		// Selects every class element directly under the data root; with none, the result is just
		// an empty data element.
		List<Element> classes = dataClassPath.selectNodes(doc);
		
		for (Element classNode : classes) {
			
			// A class element without a name attribute yields null here, and getQueryDocument then
			// fails with a NullPointerException on className.equals.
			String className = classNode.attributeValue("name");

			try {
				// Each class gets its own document holding only its class, object and sort
				// elements plus every shared element such as user and filter.
				Document queryDoc = getQueryDocument(className, doc);
				// All classes write into the same resultDoc, so rows appear in the order of the
				// class elements in the request.
				getEcdbDao().getEmptyRow(queryDoc, resultDoc);
				
			} catch (NamingException | TransformerException | DocumentException e) {
				// The first failing class aborts the loop; rows already added by earlier classes
				// are discarded with resultDoc.
				throw new DAOException(e.getMessage(), e);
			}
		}

		return resultDoc;
	}

	/*-----------------------------------------------------------------------------*/
	/* Get meta data */
	/*-----------------------------------------------------------------------------*/
	/**
	 * Returns an XML containing information about all attributes in the class
	 *  
     * Expected XML-structure:
	 * 
	 * <data><class name="bala-QSHeader"></class></data>
	 *  
	 * @param xml (expected structure above)
	 * @return xml
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getMetaData(String xml) throws DAOException {
		if (xml == null) 
			throw new DAOException("XML sent to method is null");
		
		try {
			return XMLFormatHelper.toXml(getMetaData(parseText(xml)));
		} catch (EJBException | IOException | DocumentException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * Returns a document containing information about all attributes in the class
	 *  
     * Expected document-structure:
	 * 
	 * <data><class name="bala-QSHeader"></class></data>
	 *  
	 * @param doc (expected structure above)
	 * @return document
	 */
	@SuppressWarnings("unchecked")
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Document getMetaData(Document doc) throws DAOException {
		if (doc == null) 
			throw new DAOException("Document sent to method is null");

		Document resultDoc = DocumentHelper.createDocument();
		resultDoc.addElement("data");
		
		// Same per-class split as getEmptyRow; metadata for each class is appended to one shared
		// result document.
		List<Element> classes = dataClassPath.selectNodes(doc);

		for (Element classNode : classes) {
			String className = classNode.attributeValue("name");

			try {
				Document queryDoc = getQueryDocument(className, doc);
				getEcdbDao().getMetaData(queryDoc, resultDoc);
				
			} catch (TransformerException | DocumentException | NamingException e) {
				throw new DAOException(e.getMessage(), e);
			}
		}

		return resultDoc;
	}

	/*-----------------------------------------------------------------------------*/
	/* Get data */
	/*-----------------------------------------------------------------------------*/
	/**
	 * Returns an XML with data
	 *  
	 * @param xml
	 * @return xml
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getObjects(String xml) throws DAOException {
		if (xml == null) 
			throw new DAOException("Dcouemnt sent to method is null");
			
		try {
			// No connection is passed, so the master DAO decides which connection to use.
			return XMLFormatHelper.toXml(getObjects(parseText(xml),null));
		} catch (EJBException | IOException | DocumentException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * Returns a document holding data
	 *  
	 * @param doc
	 * @param conn connection to use, may be null
	 * @return document
	 */
	@SuppressWarnings("unchecked")
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Document getObjects(Document doc, Connection conn) throws DAOException {
		if (doc == null) 
			throw new DAOException("Document sent to method is null");

		Document resultDoc = DocumentHelper.createDocument();
        // The encoding is set before any content so that serialising the result declares UTF-8.
        resultDoc.setXMLEncoding("UTF-8");
		resultDoc.addElement("data");

		List<Element> classes = dataClassPath.selectNodes(doc);

		for (Element classNode : classes) {
			String className = classNode.attributeValue("name");

			try {
				Document queryDoc = getQueryDocument(className, doc);
				// The optional caller connection is passed unchanged to every class query, so all
				// classes read through it when given.
				getEcdbDao().getObjects(queryDoc, resultDoc, conn);
			} catch (TransformerException | DocumentException | NamingException | SQLException | ParseException e) {
				throw new DAOException(e.getMessage(), e);
			}
		}

		return resultDoc;
	}

	/*-----------------------------------------------------------------------------*/
	/* Change data */
	/*-----------------------------------------------------------------------------*/
	/**
	 * Change data
	 *  
	 * @param xml
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void changeObjects(String xml) throws DAOException {
		if (xml == null)
			throw new DAOException("XML sent to method is null");

		try {
			// Runs inside the container transaction started by REQUIRED, so changes for all
			// classes commit or roll back together.
			changeObjects(parseText(xml), null);
		} catch (EJBException | DocumentException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * Change data
	 *  
	 * @param doc
	 * @param conn connection to use, may be null
	 */
	@SuppressWarnings("unchecked")
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void changeObjects(Document doc, Connection conn) throws DAOException {
		if (doc == null)
			throw new DAOException("Document sent to method is null");

		List<Element> classes = dataClassPath.selectNodes(doc);

		for (Element classNode : classes) {
			String className = classNode.attributeValue("name");

			try {
				Document changeDoc = getQueryDocument(className, doc);
				// Classes are changed in document order; an exception stops the loop and the
				// transaction is rolled back only if the container sees it as a rollback
				// condition.
				getEcdbDao().changeObjects(changeDoc,conn);
			} catch (TransformerException | DocumentException | SQLException | NamingException | ParseException e) {
				throw new DAOException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Retrieves revision information on an object.
	 * 
	 * @param className - name of class such as ecd-ElementClass
	 * @param id - Object ID
	 * @param daytime - used to select the revision of interest
	 * @return document
	 * @throws DAOException
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Document getRevisionInfo(String className, String id, String daytime) throws DAOException {
		try {
			return getEcdbDao().getRevisionInfo(className, id, daytime);
		} catch (EJBException | NamingException | SQLException | ParseException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	/*-----------------------------------------------------------------------------*/
	/* Data Access Object master */
	/*-----------------------------------------------------------------------------*/
	private DAOEcdbMaster getEcdbDao() throws NamingException {
		// Looked up on every call rather than cached, so each class in a loop fetches the master
		// anew.
		return ECDBUtil.getEcdbMaster();
	}

	/**
	 * Parses the XML text without resolving external entities or DTDs.
	 */
	private static Document parseText(String xml) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			// These features must be set before read; dom4j otherwise lets the parser fetch
			// external entities and DTDs named in the request.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// Unsupported features are reported as a parse error, so no request is parsed with the
			// defaults.
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(new StringReader(xml));
	}

	/*-----------------------------------------------------------------------------*/
	/* Utility Methods */
	/*-----------------------------------------------------------------------------*/
	
	/**
	 * Expects a document in the format:
	 * <data>
	 * 	<class name="bala-HumanResources"></class>
	 * 	<object name="bala-HumanResources">...</object>
	 * 	<user>...</user>
	 * 	<filter>...</filter>
	 * 	<sort>...</sort>
	 * </data>
	 * 
	 * This method creates a new document and copies all nodes from the input except class,
	 * object and sort nodes, which are only copied where the "name" attribute equals the
	 * input param className
	 * 
	 * @param className
	 * @param doc
	 * @return
	 * @throws TransformerException
	 * @throws DocumentException
	 */
	private Document getQueryDocument(String className, Document doc) throws TransformerException, DocumentException {
		Document newDoc = DocumentHelper.createDocument();
		Element newDataElm = newDoc.addElement("data");
		
		Element dataElm = doc.getRootElement();
		
		// Only direct children of the root are visited; their order is kept in the new document.
		for (Iterator<Element> elemIter = dataElm.elementIterator(); elemIter.hasNext(); ) {
			Element element = elemIter.next();
			String nodeType = element.getName();
			
			// Only class, object and sort elements are filtered by name; any other element is
			// copied for every class.
			if ("class".equals(nodeType) || "object".equals(nodeType) || "sort".equals(nodeType)) {
				
				if (!className.equals(element.attributeValue("name"))) 
					continue;

			}
			
			// A clone is added because an element cannot belong to two documents and the input
			// must stay unchanged for the next class.
			newDataElm.add((Element)element.clone());
		}
		
		return newDoc;
	}

	/**
	 * Retrieves a navigation model for a group.
	 * 
	 * @param groupType
	 * @param targetType
	 * @param target
	 * @param date (for versioning)
	 * @param format
	 * @param screenUrl
	 * @param condition
	 * @param mandatory
	 * @param showUserDefault
	 * @param objectIdList
	 * @return
	 * @throws GroupModelException
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Document getGroupModel(String groupType, String targetType, String target, String date, String format, String screenUrl, String condition, String mandatory, String showUserDefault, String objectIdList) throws GroupModelException {

		if (groupType == null)
			throw new GroupModelException("GroupType is null");

		// The key combines the caller's system name with the group type, so the same group type
		// can resolve to different models per system.
		GroupModelMetaPK primaryKey = new GroupModelMetaPK(ECSessionContext.getSystemName(ctx.getCallerPrincipal()), groupType);
		
		try {
			// lookup the group model table
			InitialContext ctx = new InitialContext();
			// This local InitialContext hides the injected session context field inside the try
			// block.
			GroupModelMeta gm = (GroupModelMeta) ctx.lookup(GroupModelMeta.JNDI_APP_NAME);

			// get a reference to a row in the table
			GroupModel model = gm.getGroupModel(primaryKey);

			// return the navigator document
			return model.getNavigator(targetType, target, date, format, screenUrl, condition, mandatory, showUserDefault, objectIdList);
			
		} catch (NamingException e) {
			// Only naming failures are wrapped here; errors from getGroupModel or getNavigator
			// propagate as thrown.
			throw new GroupModelException(e.getMessage(), e);
		}
	}
	
}
