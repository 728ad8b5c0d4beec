/*
 * Stateless EJB that reads context menu configuration and may be called only by the WEB role.
 * findByComponentID splits a component URL into a business function URL and a component code. It
 * then resolves the matching BusinessFunctionComponent through a JPA Criteria join. Finally it
 * loads that component's ContextMenuItem rows in sort order and attaches the component to each
 * item, so the items can build their own URLs and XML. getContextMenuURLS instead runs plain JDBC
 * through ConnectionFactory to collect every component URL that has at least one menu item.
 */
package com.ec.eccore.model.entities;

import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

@Stateless(name = "ContextMenuEntity")
@RolesAllowed({ "WEB" })
/**
 * Context menu entity helper implementation.
 * 
 */

public class ContextMenuEntityHelper {

	// Lookup names for this bean in the global, application and module JNDI namespaces, each
	// ending with the simple class name.
	public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/"
			+ ContextMenuEntityHelper.class.getSimpleName();
	public static final String JNDI_APP_NAME = "java:app/frmw-core/"
			+ ContextMenuEntityHelper.class.getSimpleName();
	public static final String JNDI_MODULE_NAME = "java:module/"
			+ ContextMenuEntityHelper.class.getSimpleName();

	private static final Logger log = Logger
			.getLogger(ContextMenuEntityHelper.class);

	// Container-managed persistence context of the frmw-core unit, used by the two Criteria
	// queries; the JDBC path in getContextMenuURLS does not go through it.
	@PersistenceContext(unitName = "frmw-core")
	private EntityManager em;

	/**
	 * Finds list of context menu items enabled for the component.
	 * 
	 * @param componentURL
	 *            : URL of the component (BF URL + component code)
	 * @return list of menu items
	 * @see ContextMenuItem
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<ContextMenuItem> findByComponentID(String componentURL) {
		log.info("Find by component URL: " + componentURL);

		String bfURL = null;
		String compURL = null;
		// Splits at the last slash. For example, "/sales/orders/grid" gives pos 13, business
		// function URL "/sales/orders" and component code "grid". A URL with no slash (pos -1) or
		// with only a leading one (pos 0) is taken whole as the business function URL, and the
		// component code stays null.
		int pos = componentURL.lastIndexOf('/');

		if (pos < 1) {
			bfURL = componentURL;
		} else {
			bfURL = componentURL.substring(0, pos);
			compURL = componentURL.substring(pos + 1);
		}
		if (log.isDebugEnabled()) {
			log.debug("Business Function URL : " + bfURL);
			log.debug("Component name .......: " + compURL);
		}
		BusinessFunctionComponent component = this.getComponent(bfURL, compURL);
		// A missing component gives null rather than an empty list, so callers must handle both
		// results.
		if (component == null) {
			log.debug("Component not found in the database. Nothing else to do..");
			return null;
		}
		// get context menu items for the component
		CriteriaBuilder builder = em.getCriteriaBuilder();

		CriteriaQuery<ContextMenuItem> criteria = builder
				.createQuery(ContextMenuItem.class);
		Root<ContextMenuItem> itemRoot = criteria.from(ContextMenuItem.class);

		// where() joins its arguments with AND, so items must match both the component code and
		// its business function code; both codes come from the resolved component, not from the
		// raw URL.
		criteria.select(itemRoot)
				.where(builder.and(builder.equal(
						itemRoot.get(ContextMenuItem_.compCode),
						component.getCode())),
						builder.equal(itemRoot.get(ContextMenuItem_.bfCode),
								component.getBusinessFunction().getCode()));
		criteria.orderBy(builder.asc(itemRoot.get(ContextMenuItem_.sortOrder)));
		TypedQuery<ContextMenuItem> typedQuery = em.createQuery(criteria);

		List<ContextMenuItem> items = null;
		try {
			items = typedQuery.getResultList();
			// feed for linking (non persistent relation)
			for (ContextMenuItem item : items) {
				item.setComponent(component);
			}
		} catch (NoResultException nre) {
			log.debug("No result for query");
		}

		return items;
	}

	/**
	 * Get all components URLs with context menu items.
	 * 
	 * @return set of urls as string
	 */
	public Set<String> getContextMenuURLS() {
		// || is SQL string concatenation, so each row is the business function URL followed
		// directly by the component URL column; DISTINCT drops the duplicates that components with
		// several menu items would produce.
		String query = "select DISTINCT bf.URL || bc.URL "
				+ "from BUSINESS_FUNCTION bf, BF_COMPONENT bc, CNTX_MENU_ITEM ctx "
				+ "where bf.BF_CODE = ctx.BF_CODE "
				+ "and bf.BF_CODE = bc.BF_CODE "
				+ "and bc.COMP_CODE = ctx.COMP_CODE";
		final Set<String> urls = new HashSet<String>();

		// try-with-resources closes the result set, the statement and the connection in reverse
		// order, even when the query fails.
		try (Connection conn = ConnectionFactory.getConnection();
				PreparedStatement ps = conn.prepareStatement(query);
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				urls.add(rs.getString(1));
			}

		} catch (SQLException | NamingException e) {
			log.error("Unable to query contextmenu configuration"
					+ e.toString(), e);
		}
		log.debug("Added " + urls.size() + " items to ContextMenuUrl cache");
		return urls;
	}

	/**
	 * Get component definition from the database.
	 * 
	 * @param businessFunctionUrl
	 *            Business function URL.
	 * @param compCode
	 *            Component name.
	 * @return business function component.
	 */
	private BusinessFunctionComponent getComponent(
			String businessFunctionUrl, String compCode) {

		CriteriaBuilder builder = em.getCriteriaBuilder();
		CriteriaQuery<BusinessFunctionComponent> criteria = builder
				.createQuery(BusinessFunctionComponent.class);

		Root<BusinessFunctionComponent> component = criteria
				.from(BusinessFunctionComponent.class);
		Join<BusinessFunctionComponent, BusinessFunction> join = component
				.join(BusinessFunctionComponent_.businessFunction);

		// A component matches only when its joined business function has the given URL and its own
		// code equals compCode.
		criteria.select(component).where(
				builder.and(builder.equal(join.get(BusinessFunction_.url),
						businessFunctionUrl), builder.equal(
						component.get(BusinessFunctionComponent_.code),
						compCode)));

		// The hint asks Hibernate to keep this query's results in its query cache, so repeated
		// lookups of the same URL and code can skip the database.
		TypedQuery<BusinessFunctionComponent> typedQuery = em
				.createQuery(criteria).setHint("org.hibernate.cacheable", true);
		List<BusinessFunctionComponent> components = typedQuery
				.getResultList();
		// Several matches return the first row, and no ordering is applied, so which one is
		// returned is not defined.
		return components.size() == 0 ? null : components.get(0);
	}
}
