package com.ec.eccore;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

/**
 * Builds the persistence unit frmw-core from META-INF/persistence.xml on H2 in Oracle mode: every
 * listed entity must map and every named query must compile, or the build throws.
 */
public class PersistenceUnitTest {

    @Test
    public void unitBuildsWithAllEntitiesAndNamedQueries() {
        JdbcDataSource ds = new JdbcDataSource();
        // H2 runs in memory in Oracle mode, to match the Oracle dialect set below.
        ds.setURL("jdbc:h2:mem:pu;MODE=Oracle");
        Map<String, Object> props = new HashMap<>();
        // The data source is handed over as an object, so persistence.xml needs no JNDI lookup.
        props.put("javax.persistence.jtaDataSource", ds);
        props.put("hibernate.dialect", "org.hibernate.dialect.Oracle10gDialect");
        props.put("hibernate.cache.use_second_level_cache", "false");
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("frmw-core", props);
        try {
            // Hibernate skips a listed class it cannot load, so count them: every @Entity of the module.
            assertEquals(52, emf.getMetamodel().getEntities().size());
        } finally {
            // Closing in finally releases the factory even when the count fails.
            emf.close();
        }
    }
}
