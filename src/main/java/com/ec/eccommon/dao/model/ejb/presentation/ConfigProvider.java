/*
 * Source of per-class Config objects, with a hook to drop any cached copies.
 */
package com.ec.eccommon.dao.model.ejb.presentation;

public interface ConfigProvider {
    public Config getConfig(String className);

    public void clearCache();
}
