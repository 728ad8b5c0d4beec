/*
 * Holds translated texts for one locale and answers lookups by source text. setResources indexes
 * TextResourceBundleData rows into a map from language code to a map from source text to target
 * text. getObject picks the inner map by the locale's country code, so it only finds rows whose
 * language equals that code.
 */
package com.ec.eccore.util.resourcebundle.model.ejb;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TextResource implements Serializable
{

    private static final long serialVersionUID = -7042065538914922075L;

    private Locale locale = Locale.getDefault();

    private List resources = new LinkedList();

    private Map resourcesPerLanguage = new HashMap();

    public TextResource()
    {
    }

    public void setResources(List resources)
    {
        this.resources = resources;

        // Aufbereitung der Resourcen fuer die schnelle Anzeige von Werten (texten) per Sprache
        this.resourcesPerLanguage = new HashMap();
        // Each distinct language gets its own inner map, created the first time that language
        // appears. A null list throws NullPointerException, and any element of another type throws
        // ClassCastException.
        for (Iterator it = resources.iterator(); it.hasNext();)
        {
            TextResourceBundleData data = (TextResourceBundleData) it.next();
            String language = data.getLanguage();
            Map langMap = (Map) this.resourcesPerLanguage.get(language);
            if (langMap == null)
            {
                langMap = new HashMap();
                this.resourcesPerLanguage.put(language, langMap);
            }
            // If a source text repeats within one language, the later row's target text replaces
            // the earlier one.
            langMap.put(data.getSourceText(), data.getTargetText());
        }
    }

    public List getResources()
    {
        return this.resources;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public Locale getLocale()
    {
        return this.locale;
    }

    public String getObject(String sourceText)
    {
        if (sourceText == null)
            throw new NullPointerException("Missing source text");
        String targetText = null;
        String language = this.locale.getCountry();
        // A missing map for the country, or a missing entry for the text, returns null rather than
        // throwing.
        Map langMap = (Map) this.resourcesPerLanguage.get(language);

        if (langMap != null)
        {
            targetText = (String) langMap.get(sourceText);
        }

        return targetText;
    }
}
