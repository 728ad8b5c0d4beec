package com.ec.eccommon.dao.model.ejb.util;

import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Node;

public class DAOUtil {
	
	private static final Logger log = Logger.getLogger(DAOUtil.class);

	/**
	 * Looks up the DAO bean using the default JNDI properties.
	 */
	@Deprecated
	public static DAO getDAO() throws NamingException {

		return getDAO(null);
		
	}

	@Deprecated
	public static DAO getDAO(Properties properties) throws NamingException {

		InitialContext ctx = new InitialContext(properties);
		DAO dao = (DAO) ctx.lookup(DAO.JNDI_APP_NAME);
		
		return dao;

	}
	
	/**
	 * If the trimmed input "value" is enclosed in "'", returns it without the
	 * delimiters, or null if it contains further "'". Otherwise returns the
	 * value if it consists of digits and dots only, else null.
	 * 
	 * @param value
	 * @return static value or null
	 */
	public static String getStaticAttribute(String value) {

		// strips away ' and ' around attribute
		String trimmed = value.trim();
		// The length check keeps a lone single quote from counting as both start and end
		// delimiter; for example "'" goes on to the numeric test and returns null.
		if (trimmed.length() >= 2 && trimmed.startsWith("'") && trimmed.endsWith("'")) {
			
			// remove starting and ending string delimiter
			value = trimmed.substring(1, trimmed.length() - 1);
			
			// test if value is not a static string constant
			if (value.indexOf('\'') >= 0) {
				// A quote inside the delimiters means the value is an expression, not one literal;
				// for example "'a'||'b'" returns null.
				return null;
			}
			
			return value;
		} 
		
		// test if value is numerical
		int length = value.length();
		// The untrimmed value is tested, so surrounding spaces make it non-numeric; "12.5" returns
		// "12.5", " 12" returns null, and an empty string returns itself.
		for (int i = 0; i < length; i++) {
			char c = value.charAt(i);
			if (!Character.isDigit(c) && c != '.') {
				return null;
			}
		}
		
		return value;
	}

	/**
	 * Returns the text contents of an element by concatenating the content of its
	 * text and CDATA nodes. Comments and any other node types are replaced by a space,
	 * and the result is trimmed.
	 * 
	 * In the xml below, calling <code>getTextContents</code> on "Basis" would return
	 * the String "Aktieägare".  This method is very useful when reading xml passed from 
	 * clients that may use CDATA tags rather than masking text with number character
	 * entities.
	 * 
	 * <pre>
	 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
	 * &lt;Unit width="200" height="12"&gt;
	 * 	&lt;Basis width="200" height="12"&gt;&lt;![CDATA[Aktieägare]]&gt;&lt;/Basis&gt;
	 * &lt;/Unit&gt;
	 * </pre>
	 * @param element node for which you want to extract the string contents
	 * @return text contents of a node
	 */
	public static String getTextContents(Element element) {
		StringBuilder text = new StringBuilder();
		
		int type;
		for (Iterator<Node> nodes = element.nodeIterator(); nodes.hasNext();) {
			Node node = nodes.next();
			type = node.getNodeType();
			
			switch (type) {
				case Node.CDATA_SECTION_NODE:
				case Node.TEXT_NODE: 
					text.append(node.getText());
					break;
				case Node.COMMENT_NODE: // Comment nodes are replaced by a space
					text.append(' ');
					break;
				default:
					// Nested elements and other node types are logged and replaced by a space
					// rather than having their text included.
					log.warn("Unknown node-type (" + node.getNodeTypeName() + ") in XML " + node.asXML());
					text.append(' ');
			}
		}
		
		// Trimming removes the spaces that stand in for comments or other nodes at either end.
		return text.toString().trim();
	}
	
	/**
	 * Returns the class name for the input objectId. 
	 */
	public static String getClassName(String objectId) throws DAOException {
		
		String className = null;
		
		try {
			
			// Get a connection to the data base
			try (Connection conn = ConnectionFactory.getConnection();
			     PreparedStatement pstmt = conn.prepareStatement("select ecdp_objects.GetObjClassName(?) from dual")) {
				
				// Set objectId
				pstmt.setString(1, objectId);
				
				// Execute
				try (ResultSet rs = pstmt.executeQuery()){

					// There is only one row
					if (rs.next()) {
						// Stays null when the query returns no row or the function returns SQL
						// NULL.
						className = rs.getString(1);
					}

				}

			}

		} catch (SQLException | NamingException e) {
			// The object id is included in the message so a failure can be traced to the input
			// that caused it.
			throw new DAOException("Error while getting class name for [" + objectId + "]: " + e.getMessage(), e);
		}
		
		return className;
	}
}
