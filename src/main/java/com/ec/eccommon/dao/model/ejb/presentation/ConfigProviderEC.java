/*
 * Loads each class's presentation rules from the CLASS_ATTR_PRES_CONFIG table on first request and
 * keeps the resulting Config in the map returned by CacheMgr.registerCacheableObject, keyed by
 * class name. getConfig turns each row into one call to Config.addRule. clearCache asks CacheMgr
 * to flush the cache registered under CACHE_NAME.
 */
package com.ec.eccommon.dao.model.ejb.presentation;

import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class ConfigProviderEC implements ConfigProvider {
    private static final Logger log = Logger.getLogger(ConfigProviderEC.class);

    private static final String CACHE_NAME = "ConfigProviderEC::configuration";
    private Map<String, Config> configMap = (Map<String, Config>) CacheMgr.registerCacheableObject(new Hashtable<String, Config>(), CACHE_NAME);

    public Config getConfig(String className) {
        Config config = (Config) configMap.get(className);
        if (config == null) {
            log.debug("Config not cached - reading config for " + className);
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                config = new Config();
                // The empty Config is cached before the query runs, so a failed query leaves it
                // cached and returned, holding whatever rows were added before the failure. A
                // class with no rows likewise caches an empty Config until the cache is flushed.
                configMap.put(className, config);
                conn = ConnectionFactory.getConnection();
                stmt = conn.prepareStatement("SELECT ATTRIBUTE_NAME, COMPONENT_URL, PROFILE_CODE, OBJECT_REF_ID, " +
                        "ec_prosty_codes.alt_code(PRES_ATTRIBUTE_NAME,'CLASS_ATTRIBUTE_PRES_NAME') as PRES_ATTRIBUTE_NAME, " +
                        "PRES_ATTRIBUTE_VALUE " +
                        "FROM CLASS_ATTR_PRES_CONFIG WHERE CLASS_NAME = ?");
                stmt.setString(1, className);
                rs = stmt.executeQuery();
                // Each row becomes one PresentationSyntax under its attribute, url, profile and
                // object; null url, profile or object columns fall back to DEFAULT inside addRule.
                while (rs.next()) {
                    String attributeName = rs.getString("ATTRIBUTE_NAME");
                    String url = rs.getString("COMPONENT_URL");
                    String profile = rs.getString("PROFILE_CODE");
                    String objectID = rs.getString("OBJECT_REF_ID");
                    String presAttributeName = rs.getString("PRES_ATTRIBUTE_NAME");
                    String presAttributeValue = rs.getString("PRES_ATTRIBUTE_VALUE");
                    config.addRule(attributeName, url, profile, objectID, new PresentationSyntax(presAttributeName, presAttributeValue));
                }
            } catch (SQLException e) {
                log.error("Got an exception, returning empty config: " + e.getMessage(), e);
            } catch (NamingException e) {
                log.error("Got an exception, returning empty config: " + e.getMessage(), e);
            } finally {
                // Runs whether the query succeeded or not, releasing whichever of the connection,
                // statement and result set were obtained.
                ConnectionFactory.cleanUp(conn, stmt, rs);
            }
        }
        return config;
    }

    public void clearCache() {
        CacheMgr.flush(CACHE_NAME);
        log.debug("Config ProviderEC flush cache!");
    }
}
