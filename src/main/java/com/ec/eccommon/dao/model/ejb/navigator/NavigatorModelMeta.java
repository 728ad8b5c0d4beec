/*
 * Loads and caches the navigation model named by a NavigatorModelMetaPK, then answers lookups on
 * it. The first call to getNavItems runs one JDBC query through ConnectionFactory and turns each
 * row into a NavigatorModelProperty. The resulting list is kept for the life of the object and is
 * not reloaded. findTopClass and findClass both go through getNavItems, so either one may trigger
 * the load. Each of them scans the list linearly and returns the first match or null.
 */
package com.ec.eccommon.dao.model.ejb.navigator;

import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class NavigatorModelMeta {
	private final static Logger log = Logger.getLogger(NavigatorModelMeta.class);
	/**
	 * Null until the first successful load, then the cached rows.
	 */
	private List<NavigatorModelProperty> navItems = null;
	private NavigatorModelMetaPK pk = null;

	public NavigatorModelMeta(NavigatorModelMetaPK pk) {
		this.pk = pk;
	}

	public List<NavigatorModelProperty> getNavItems() {
		// If loadNavItems throws, navItems stays null, so the next call tries the load again.
		if(navItems == null)
			navItems = loadNavItems();

		return navItems;
	}

	private List<NavigatorModelProperty> loadNavItems() {
		if(log.isDebugEnabled())
			log.debug("Load NavigatorModelMeta: " + pk);

		List<NavigatorModelProperty> navItems = null;

		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = ConnectionFactory.getConnection();
			// The first two branches keep a nav_model link only when class_relation holds the same
			// pair, in the same direction or reversed. The third branch adds a synthetic TOP row
			// for each from class that never appears as a to class in the same model: its from
			// class is null, its multiplicity is '1:N' and force is 'Y'. For example, with links
			// A->B and B->C, the from set {A,B} minus the to set {B,C} leaves {A}. UNION also
			// drops duplicate rows.
			String sql = "select m.from_class_name, m.to_class_name, m.role_name, m.multiplicity, m.force_nav, c.label " +
					"from nav_model m,  class_relation r, class c " +
					"where model = ? and m.from_class_name = r.from_class_name " +
					" and m.to_class_name = r.to_class_name and m.to_class_name = c.class_name " +
					"union " +
					"select m.from_class_name, m.to_class_name, m.role_name, m.multiplicity, m.force_nav, c.label " +
					"from nav_model m,  class_relation r, class c " +
					"where model = ? and m.from_class_name = r.to_class_name " +
					" and m.to_class_name = r.from_class_name and m.to_class_name = c.class_name " +
					"union " +
					"select null as from_class_name, g.from_class_name as to_class_name, 'TOP' role_name, '1:N' multiplicity, 'Y' force_nav, c.label "+
					" from nav_model g, class c " + 
					" where model = ? and g.FROM_CLASS_NAME = c.class_name " + 
					"  and g.from_class_name in" + 
					" ( " + 
					" select FROM_CLASS_NAME as OBJECT_TYPE from nav_model where model = g.model "+
					"  minus "+
					" select TO_CLASS_NAME as OBJECT_TYPE from nav_model where model = g.model) " +
					"  group by g.from_class_name, c.label";

			if(log.isDebugEnabled())
				log.debug("sql used to load navigator model: " + sql);

			pstmt = conn.prepareStatement(sql);
			// The same model name is bound to the placeholder in each of the three branches.
			pstmt.setString(1, pk.getNavModel());
			pstmt.setString(2, pk.getNavModel());
			pstmt.setString(3, pk.getNavModel());

			rs = pstmt.executeQuery();
			// The list is created only once the query has run, so a model with no rows gives an
			// empty list, not null.
			navItems = new ArrayList<NavigatorModelProperty>();
			while(rs.next()) {
				NavigatorModelProperty prop = new NavigatorModelProperty();
				prop.setFromClass(rs.getString("from_class_name"));
				prop.setToClass(rs.getString("to_class_name"));
				prop.setLabel(rs.getString("label"));
				prop.setMultiplicity(rs.getString("multiplicity"));
				prop.setRoleName(rs.getString("role_name"));

				// Only the synthetic TOP rows have a null from class.
				if(prop.getFromClass() == null)
					prop.setTop(true);

				// Any value other than exactly "Y", including null, gives false.
				prop.setForce("Y".equals(rs.getString("force_nav")));
				navItems.add(prop);
			}
		} catch (NamingException |SQLException e) {
			// Checked naming and SQL failures are wrapped in the unchecked EJBException.
			throw new EJBException("Failed to load class " + pk + " from database", e);
		} finally {
			// Runs on success and on failure, so the connection, statement and result set are
			// closed either way.
			ConnectionFactory.cleanUp(conn, pstmt, rs);
		}


		return navItems;
	}

	/**
	 * Returns the first TOP row in query order, or null when the model has none.
	 */
	public NavigatorModelProperty findTopClass() throws EJBException {
		NavigatorModelProperty top = null;

		List<NavigatorModelProperty> navItems = getNavItems();
		for(NavigatorModelProperty property : navItems) {
			if(property.isTop()) {
				top = property;
				break;
			}
		}
		return top;
	}

	/**
	 * Returns the first row with both the given from class and to class, or null. A null fromClass
	 * matches nothing, so TOP rows cannot be found here.
	 */
	public NavigatorModelProperty findClass(String fromClass, String toClass) {
		List<NavigatorModelProperty> navItems = getNavItems();

		NavigatorModelProperty navClass = null;
		for(NavigatorModelProperty property : navItems) {
			// top items have no from class
			if((property.getFromClass() != null && property.getFromClass().equals(fromClass)) && (property.getToClass().equals(toClass))) {
				navClass = property;
				break;
			}
		}

		return navClass;
	}

}
