/*
 * Builds dom4j property elements that describe per-attribute filters for a view.
 * getFilterAttributes reads from the database the colon-joined names of a class's attributes whose
 * presentation syntax mentions filterurl. addPropertiesByName splits such a list and, for each
 * name, reconciles the sort and filter parameters on the ViewEvent with a per-session cache map,
 * then turns the resolved value and operator into one or two property elements. The cache lives in
 * the session attribute SESSION_DEFAULT_VALUES, so every helper working on the same session shares
 * it. Methods that read parameters need the ViewEvent constructor.
 */
package com.ec.eccore.util.xml;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FilterQueryHelper {

	private static Logger log = Logger.getLogger(FilterQueryHelper.class);

	/**
	 * Source of request parameters and of the session; stays null after the no-argument
	 * constructor.
	 */
	private ViewEvent viewEvent;

	public FilterQueryHelper() {
	}

	public FilterQueryHelper(ViewEvent viewEvent) {
		this.viewEvent = viewEvent;
	}

	/**
	 * Empty names are skipped, so rows a, (empty) and b give "a:b", and no matching rows give an
	 * empty string; the filterurl match ignores case through lower().
	 */
	public String getFilterAttributes(String classname) throws SQLException, NamingException {
		String retAttributes = "";
		String sql = "select ATTRIBUTE_NAME from class_attr_presentation p where p.class_name = ? and lower(p.static_presentation_syntax) like '%filterurl%'" ;

		log.debug("Getting filter attributes for class:" + classname);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = ConnectionFactory.getConnection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, classname);
			pstmt.execute();
			rs = pstmt.executeQuery();

			while (rs.next()) {
				String attrName = rs.getString("ATTRIBUTE_NAME");
				if (attrName.length() > 0) {
					retAttributes += attrName + ":";
				}
			}

			if (retAttributes.length() > 0) {
				retAttributes = retAttributes.substring(0, retAttributes.length() - 1); // Remove
																						// last
																						// ":"
			}

			log.debug("Result list of attributes to be filtered: " + retAttributes);

		} catch (SQLException e) {
			log.error("sql failed: " + sql, e);
			throw e;
		} catch (NamingException e) {
			log.error("naming failed:", e);
			throw e;
		} finally {
			// Runs after success and after the rethrows, so the connection, statement and result
			// set are released in every case.
			ConnectionFactory.cleanUp(conn, pstmt, rs);
		}

		return retAttributes;
	}

	/*
	 * Adds the filter properties of one attribute. Sort and filter values are
	 * taken from the request or, when missing there, from the session cache.
	 */
	private void addProperty(ArrayList elements, String name) {
		if (log.isDebugEnabled())
			log.debug("Adding name [" + name + "]");

		// Check sortorder
		String sortField = viewEvent.getParameter("RetrieveArgs.SortField");
		log.debug("SortField= " + sortField);
		log.debug("THIS.name= " + name);
		// A request sort field is remembered only when it names this attribute; with no request
		// sort field, a cached one naming this attribute is copied back onto the view event.
		if (sortField != null) {
			if (name.equals(sortField)) {
				log.debug("Sorted at " + sortField);
				String sortOrder = viewEvent.getParameter("RetrieveArgs.SortOrder");
				// A null or empty sort order removes the cached order rather than storing it.
				setSessionCache(viewEvent, "RetrieveArgs.SortField", sortField);
				setSessionCache(viewEvent, "RetrieveArgs.SortOrder", sortOrder);
			}

		} else {
			sortField = getSessionCache(viewEvent, "RetrieveArgs.SortField");
			if (sortField != null) {
				if (name.equals(sortField)) {
					log.debug("Set on session");
					String sortOrder = getSessionCache(viewEvent, "RetrieveArgs.SortOrder");
					ViewEventImpl.setParameterOnViewEvent(viewEvent, "RetrieveArgs.SortField", sortField);
					ViewEventImpl.setParameterOnViewEvent(viewEvent, "RetrieveArgs.SortOrder", sortOrder);
				}
			}
		}

		// Check filter value
		String filterValueName = "RetrieveArgs." + name + ".FilterValue";
		String filterOperatorName = "RetrieveArgs." + name + ".FilterOperator";
		String filterValue = viewEvent.getParameter(filterValueName);
		String filterOperator = viewEvent.getParameter(filterOperatorName);
		String filterSource = viewEvent.getParameter("RetrieveArgs." + name + ".FilterSource");
		// With source user, the request values replace the cache and an empty value clears it;
		// otherwise a cached pair overrides the request, but only when both value and operator are
		// cached.
		if ("user".equals(filterSource)) {
			// Filter value from logged in user. Remember this value. It takes
			// precedence.
			setSessionCache(viewEvent, filterValueName, filterValue);
			setSessionCache(viewEvent, filterOperatorName, filterOperator);
		} else {
			// Any other source
			String cacheFilterValue = getSessionCache(viewEvent, filterValueName);
			String cacheFilterOperator = getSessionCache(viewEvent, filterOperatorName);
			if (cacheFilterValue != null && cacheFilterOperator != null) {
				filterValue = cacheFilterValue;
				filterOperator = cacheFilterOperator;

				ViewEventImpl.setParameterOnViewEvent(viewEvent, filterValueName, filterValue);
				ViewEventImpl.setParameterOnViewEvent(viewEvent, filterOperatorName, filterOperator);
				log.debug("Using from session cache");
			} 
		}

		// The public overload yields nothing when name, value or operator is empty, but the
		// session work above has already happened.
		elements.addAll(addProperty(name, filterValue, filterOperator));
	}

	/**
	 * Splits on ':' and handles the pieces in order: "a:b" processes a then b, "a:" also processes
	 * an empty name, and the returned list holds the elements of all names.
	 */
	public List addPropertiesByName(String nameList) {
		ArrayList elements = new ArrayList();
		int pl = 0; // prev location
		int pf = 0; // next positition of found char
		while ((pf = nameList.indexOf(':', pl)) != -1) {
			String name = nameList.substring(pl, pf);
			addProperty(elements, name);
			pl = pf + 1;
		}
		String name = nameList.substring(pl, nameList.length());
		addProperty(elements, name);

		return elements;
	}

	/**
	 * Elements come only from nameList; sessionRememberList is processed just for its effects on
	 * the session cache and view event, and its elements are dropped.
	 */
	public List addPropertiesByName(String nameList, String sessionRememberList) {
		List elements = addPropertiesByName(nameList);
		addPropertiesByName(sessionRememberList);
		return elements;
	}


	public String addPropertiesByNameAssString(String nameList) {
		List properties = addPropertiesByName(nameList);
		return listToString(properties);
	}
	
	/**
	 * Returns an empty list when any argument is null or empty.
	 */
	public List addProperty(String name, String value, String operator) {
		ArrayList elements = new ArrayList();
		String fv;
		String tv;
		String fo;
		String to;

		if (name == null || name.length() == 0)
			return elements;

		if (value == null || value.length() == 0)
			return elements;

		if (operator == null || operator.length() == 0)
			return elements;

		// Plain comparisons and "in" pass value and operator through unchanged as one element.
		if ("=".equals(operator) || "<=".equals(operator) || "<".equals(operator) || ">=".equals(operator) || ">".equals(operator)
				|| "in".equals(operator)) {
			Element property = DocumentHelper.createElement("property");
			property.addAttribute("name", name);
			property.addAttribute("datavalue", value);
			property.addAttribute("operator", operator);
			elements.add(property);
		} else if ("LIKE_LOWERCASE".equals((operator))) {
			Element property = DocumentHelper.createElement("property");
			property.addAttribute("name", name);
			// Trims, turns each space into % and wraps the result in %, so " ab cd " becomes
			// "%ab%cd%".
			property.addAttribute("datavalue", "%"+value.trim().replaceAll(" ", "%")+"%");
			property.addAttribute("operator", operator);
			elements.add(property);
		} else {
			// Any other operator means a range: value and operator each carry two single-quoted
			// items, such as "'1','5'" and "'>=','<='"; the first items form the first element,
			// the second items the second. Each string needs four single quotes for the index walk
			// below.
			int i = value.indexOf('\'');
			value = value.substring(i + 1);
			i = value.indexOf('\'');
			fv = value.substring(0, i);
			value = value.substring(i + 1);
			i = value.indexOf('\'');
			value = value.substring(i + 1);
			i = value.indexOf('\'');
			tv = value.substring(0, i);

			i = operator.indexOf('\'');
			operator = operator.substring(i + 1);
			i = operator.indexOf('\'');
			fo = operator.substring(0, i);
			operator = operator.substring(i + 1);
			i = operator.indexOf('\'');
			operator = operator.substring(i + 1);
			i = operator.indexOf('\'');
			to = operator.substring(0, i);

			Element property = DocumentHelper.createElement("property");
			property.addAttribute("name", name);
			property.addAttribute("datavalue", fv);
			property.addAttribute("operator", fo);
			elements.add(property);

			property = DocumentHelper.createElement("property");
			property.addAttribute("name", name);
			property.addAttribute("datavalue", tv);
			property.addAttribute("operator", to);
			elements.add(property);
		}

		return elements;
	}

	public String addPropertyAsString(String name, String value, String operator) {
		List elements = addProperty(name, value, operator);
		return listToString(elements);
	}
	
	/**
	 * Concatenates each element's XML with no separator and no enclosing root, so two elements
	 * give two sibling tags in one string.
	 */
	private String listToString(List elements) {
		int n = elements.size();
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < n; i++) {
			Element element = (Element) elements.get(i);
			out.append(element.asXML());
		}

		return out.toString();
	}

	/*
	 * Just for date-between filtering. 
	 */
	public String addFromToDate(String name, String value, String operator) {
		String fd;
		String td;

		if (name == null || name.length() == 0)
			return "";

		if (value == null || value.length() == 0)
			return "";

		if (operator == null || operator.length() == 0)
			return "";

		// Takes each quoted value with its quotes, e.g. "'a','b'" gives 'a' and 'b'.
		int i = value.indexOf('\'');
		value = value.substring(i);
		i = value.indexOf('\'', 1);
		fd = value.substring(0, i + 1);
		value = value.substring(value.indexOf('\'', i + 1));
		td = value.substring(0, value.indexOf('\'', 1) + 1);

		// The quotes are kept, so "'a','b'" gives <fromdate>'a'</fromdate><todate>'b'</todate>.
		return "<fromdate>" + fd + "</fromdate><todate>" + td + "</todate>";
	}

	/**
	 * Builds the two-item quoted form that addFromToDate and the range branch of addProperty
	 * parse; 1 and 5 give '1','5'.
	 */
	public String constructFromTo(String value1, String value2) {
		return "'" + value1 + "','" + value2 + "'";
	}

	public String concatIfNotNull(String a, String b) {
		String ret;

		// Any null or empty part yields an empty string, never a partial concatenation.
		if (a == null || b == null)
			return "";

		if (a.length() == 0)
			return "";

		if (b.length() == 0)
			return "";

		ret = a + b;

		return ret;
	}

	public String concatIfNotNull(String a, String b, String c) {
		String ret;

		if (a == null || b == null || c == null)
			return "";

		if (a.length() == 0)
			return "";

		if (b.length() == 0)
			return "";

		if (c.length() == 0)
			return "";

		ret = a + b + c;

		return ret;
	}

	/**
	 * Only the exact text ascending maps to asc; any other value, null included, gives desc.
	 */
	public String getOracleSortOrder(String order) {
		if ("ascending".equals(order)) {
			return "asc";
		} else {
			return "desc";
		}
	}

	/**
	 * Creates the map on first use and stores it in the session, so later calls on that session
	 * see the same map.
	 */
	private Map getSessionCache(ViewEvent viewEvent) {
		HttpSession session = viewEvent.getSession();
		Map valueMap = (Map) session.getAttribute("SESSION_DEFAULT_VALUES");
		if (valueMap == null) {
			valueMap = new Hashtable();
			log.debug("No value map available. Creating a new one.");
			session.setAttribute("SESSION_DEFAULT_VALUES", valueMap);
		}

		return valueMap;
	}

	private String getSessionCache(ViewEvent viewEvent, String key) {
		Map valueMap = getSessionCache(viewEvent);
		String value = (String) valueMap.get(key);

		if (log.isDebugEnabled())
			log.debug("Get from session-cache: " + key + "=" + value);

		return value;
	}

	private void setSessionCache(ViewEvent viewEvent, String key, String value) {
		Map valueMap = getSessionCache(viewEvent);

		// Null or empty values remove the key instead of being stored, so a cached entry is never
		// empty; the Hashtable created above would reject a null value.
		if (value != null && value.length() != 0) {
			valueMap.put(key, value);
			if (log.isDebugEnabled())
				log.debug("Set to session-cache: " + key + "=" + value);
		} else {
			valueMap.remove(key);
			if (log.isDebugEnabled())
				log.debug("Cleared from session-cache: " + key);
		}

	}

	
}
