/*
 * Returns one shared Config for every class name; clearCache does nothing.
 */
package com.ec.eccommon.dao.model.ejb.presentation;

public class ConfigProviderBasic implements ConfigProvider {
    private final Config config = new Config();

    public Config getConfig(String className) {
        return config;
    }

    public void clearCache() {
    }
}
