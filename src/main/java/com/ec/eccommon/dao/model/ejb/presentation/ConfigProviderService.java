/*
 * Static holder for one ConfigProvider, a database-backed ConfigProviderEC created at class
 * initialisation, which getConfigProvider returns to every caller.
 */
package com.ec.eccommon.dao.model.ejb.presentation;

import org.apache.log4j.Logger;

public class ConfigProviderService {
    private static ConfigProvider configProvider = new ConfigProviderEC();
    private static Logger log = Logger.getLogger(ConfigProviderService.class);

    public static ConfigProvider getConfigProvider() {
        return configProvider;
    }
}
