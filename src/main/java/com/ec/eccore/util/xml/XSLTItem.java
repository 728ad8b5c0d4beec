package com.ec.eccore.util.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries one XSLT step for XSLTHelper and TransformerHelper: the URL of the stylesheet and the
 * parameters handed to its transformer.
 */
public class XSLTItem {
    private final String url;
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    public XSLTItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the live map, not a copy. Entries put through it are seen by getParameter and by
     * every other holder of this item.
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    /**
     * A repeated key replaces the earlier value, so the last call for a key wins.
     */
    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }
}
