/*
 * Builds a DAOClass description of one configured class from the CLASS and DAO_META tables. The
 * bean is reached by injection or through the JNDI lookup in getInstance. getClassObject reads a
 * ClassEntity by its name and copies the class-level settings. It then walks the ordered DaoMeta
 * rows and registers each non-report property on the DAOClass, throwing EJBException when the
 * class is unknown or ends up with no properties. flushJPACache clears the Hibernate second-level
 * cache regions these reads use, so edited metadata is read again on the next call.
 */
package com.ec.eccommon.dao.model.ejb.ecdb;

import com.ec.eccommon.dao.model.ejb.ecdb.entities.ClassEntity;
import com.ec.eccommon.dao.model.ejb.ecdb.entities.DaoMeta;
import com.ec.eccore.util.JPAFlushable;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBException;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;
import org.hibernate.Cache;
import org.hibernate.Session;

@Stateless
@LocalBean
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
@DeclareRoles({"WEB"})
@RolesAllowed({"WEB"})
public class DaoMetaClassEJB implements JPAFlushable {

    // JNDI naming
    public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + DaoMetaClassEJB.class.getSimpleName() + "!com.ec.eccommon.dao.model.ejb.ecdb.DaoMetaClassEJB";
    // getInstance looks up this name; the other two constants address the same bean in the global
    // and module JNDI scopes.
    public static final String JNDI_APP_NAME = "java:app/frmw-core/" + DaoMetaClassEJB.class.getSimpleName() + "!com.ec.eccommon.dao.model.ejb.ecdb.DaoMetaClassEJB";
    public static final String JNDI_MODULE_NAME = "java:module/" + DaoMetaClassEJB.class.getSimpleName();
    private static final Logger log = Logger.getLogger(DaoMetaClassEJB.class);
    
    public static DaoMetaClassEJB getInstance() {
    	try {
			// A NamingException is logged and rethrown as an unchecked EJBException, so callers
			// never get null back.
			return (DaoMetaClassEJB) InitialContext.doLookup(JNDI_APP_NAME);
		} catch (NamingException e) {
			String message = "unable to instantiate " + JNDI_APP_NAME;
			log.error(message);
			throw new EJBException (message, e);
		}
    }
    
    /** EntityManager for the frmw-core persistence unit. */
    @PersistenceContext(unitName = "frmw-core")
    private EntityManager em;

    public DAOClass getClassObject(String pkClassName) throws EJBException {
        DAOClass classObject = null;

        if (log.isDebugEnabled()) {
            log.debug("Loading DAOConfClass with PK [" + pkClassName + "]");
        }

        // find returns null when no CLASS row has this name; that case and a null metadata list
        // both end in the "Cannot find class" exception.
        ClassEntity clazz = em.find(ClassEntity.class, pkClassName);
        List<DaoMeta> daoMetas = clazz != null ? clazz.getDaoMetas() : null;
        if (daoMetas != null) {
            classObject = new DAOClass(pkClassName);
            classObject.setSourceName(clazz.getSourceName());
            classObject.setDateHandling(clazz.getDateHandeling());

            classObject.setAccessControlInd(clazz.getAccessControlInd());

            // Class-level flags compare case-insensitively, so "y" and "Y" both enable them. The
            // per-property flags below use equals and accept only "Y".
            classObject.setValidationOn("Y".equalsIgnoreCase(clazz.getIncludeInValidation()));

            classObject.setEnsureRevTextOnUpdate("Y".equalsIgnoreCase(clazz.getEnsureRevTextOnUpd()));

            for (DaoMeta entity : daoMetas) {
                String attributes = entity.getAttributes();
                String presentation = entity.getPresentation();
                String dataType = entity.getDataType();
                String isKey = entity.getIsKey();
                String propertyName = entity.getPropertyName();
                String isReadOnly = entity.getIsReadOnly();
                String relGroupType = entity.getGroupType();
                BigDecimal order = entity.getSortOrder();
                // A missing SORT_ORDER becomes 9999, and intValue drops any fraction, so 2.9
                // becomes 2.
                int sortOrder = (order != null ? order.intValue() : 9999);
                String mappingType = entity.getDbMappingType();
                String relRoleName = entity.getRoleName();
                String alias = entity.getAliasProperty();
                String relClassName = entity.getRelClassName();
                String isReportOnly = entity.getIsReportOnly();

                // Rows marked report-only are left out of the DAOClass; any other value, null
                // included, keeps the row.
                if (!"Y".equals(isReportOnly)) {
                    classObject.addAttribute(propertyName,
                            dataType,
                            "Y".equals(isKey),
                            "Y".equals(isReadOnly),
                            attributes,
                            presentation,
                            sortOrder,
                            alias,
                            relClassName,
                            relRoleName,
                            relGroupType,
                            mappingType);
                }
            }

            // An empty property set after the loop counts as a failed load instead of returning a
            // class with no properties.
            if (classObject.getAllProperties().isEmpty()) {
                throw new EJBException("Failed to load class " + pkClassName + " from database, no properties found");
            }
        } else {
            throw new EJBException("Cannot find class: " + pkClassName);
        }

        return classObject;
    }

	@Override
	@TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
	public void flushJPACache() {
		log.debug("Evicting query cache " + DaoMetaClassEJB.JNDI_APP_NAME);
		// The delegate is cast to a Hibernate Session to reach the Hibernate cache API, which
		// provides the query-region eviction used here.
		final Session session = (Session) em.getDelegate();
		final Cache cache = session.getSessionFactory().getCache();
		cache.evictQueryRegions();
		cache.evictEntityRegion(ClassEntity.class);
		cache.evictEntityRegion(DaoMeta.class);
		// The region name is ClassEntity's class name plus the field name daoMetas. Renaming that
		// field needs this string changed too, or cached lists survive the flush.
		cache.evictCollectionRegion(ClassEntity.class.getCanonicalName() + ".daoMetas");

	}
}
