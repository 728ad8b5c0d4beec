/*
 * Stateless bean, open to the WEB role, that builds TextResource objects from the database and
 * clears the query cache they load through. getTextResource runs a cacheable JPQL join of
 * language, source and target entities, filtered by language code, and hands the rows to a new
 * TextResource along with the locale. flushJPACache evicts every query cache region of the session
 * factory, so the next load reads current rows.
 */
package com.ec.eccore.util.resourcebundle.model.ejb;

import com.ec.eccore.util.JPAFlushable;

import java.util.List;
import java.util.Locale;

import javax.annotation.security.RolesAllowed;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.log4j.Logger;
import org.hibernate.Session;

@Stateless
@LocalBean
@RolesAllowed(value =
{ "WEB" })
public class TextResourceBundleEJB implements JPAFlushable
{

    public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/"
            + TextResourceBundleEJB.class.getSimpleName()
            + "!com.ec.eccore.util.resourcebundle.model.ejb.TextResourceBundleEJB";

    public static final String JNDI_APP_NAME = "java:app/frmw-core/" + TextResourceBundleEJB.class.getSimpleName();

    public static final String JNDI_MODULE_NAME = "java:module/" + TextResourceBundleEJB.class.getSimpleName();

    private static final Logger log = Logger.getLogger(TextResourceBundleEJB.class);

    @PersistenceContext(unitName = "frmw-core")
    private EntityManager em;

    // The constructor expression builds TextResourceBundleData rows directly. Ordering by language
    // id, then source id, fixes the iteration order TextResource uses, where later duplicates win.
    private static final String SELECT_ALL_LANGUAGE = "select new com.ec.eccore.util.resourcebundle.model.ejb.TextResourceBundleData(l.language_id, l.language, s.source_id, s.source_text, t.target_text)"
            + "from BasisLanguageEntity l, LanguageSourceEntity s, LanguageTargetEntity t "
            + "where t.language_id = l.language_id and s.source_id = t.source_id "
            + "and l.language = ?1 order by l.language_id, s.source_id";

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TextResource getTextResource(Locale locale)
    {
        log.debug("Called com.ec.eccore.util.resourcebundle.model.ejb.TextResourceBundleEJB.getTextResource(TextResourceBundlePK)");

        // Load the text resource info

        TextResource resource = null;

        TypedQuery<TextResourceBundleData> queryAllLanguages = em.createQuery(SELECT_ALL_LANGUAGE, TextResourceBundleData.class);

        // The locale's country code is the language filter, which matches the key
        // TextResource.getObject later uses to find its map.
        queryAllLanguages.setParameter(1, locale.getCountry());

        // With this hint, repeated calls with the same parameter may be answered from the query
        // cache. That is why flushJPACache must run after texts change in the database.
        queryAllLanguages.setHint("org.hibernate.cacheable", true);

        List<TextResourceBundleData> resources = queryAllLanguages.getResultList();

        resource = new TextResource();
        resource.setResources(resources);
        resource.setLocale(locale);

        return resource;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void flushJPACache()
    {
        log.debug("Evicting query cache " + JNDI_APP_NAME);
        // The delegate is cast to a Hibernate Session to reach the session factory's cache API.
        Session session = (Session) em.getDelegate();
        session.getSessionFactory().getCache().evictQueryRegions();
    }
}
