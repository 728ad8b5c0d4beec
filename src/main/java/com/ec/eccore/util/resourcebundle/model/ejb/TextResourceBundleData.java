package com.ec.eccore.util.resourcebundle.model.ejb;

import java.io.Serializable;

/**
 * Dies ist die Klasse fuer Daten eines einzelnen Ressource Info
 */
public class TextResourceBundleData implements Serializable
{

    /**
     * Instances are held inside a serializable TextResource, so changing fields affects its
     * serialized form too.
     */
    private static final long serialVersionUID = -1551482675661223959L;

    /** target id */
    private Integer languageId = null;

    /** target */
    private String language = null;

    /** source id */
    private Integer sourceId = null;

    /** source text */
    private String sourceText = null;

    /** target text */
    private String targetText = null;

    /**
     * Argument order matches the constructor expression in the EJB query, which builds one
     * instance per result row.
     */
    public TextResourceBundleData(Integer languageId, String language, Integer sourceId, String sourceText,
            String targetText)
    {
        this.languageId = languageId;
        this.language = language;
        this.sourceId = sourceId;
        this.sourceText = sourceText;
        this.targetText = targetText;
    }

    /**
     * No-argument form allows building the object through the setters instead.
     */
    public TextResourceBundleData()
    {}

    public String getTargetText()
    {
        return targetText;
    }

    public String getSourceText()
    {
        return sourceText;
    }

    /**
     * This value is the grouping key in TextResource and is compared with Locale.getCountry(), so
     * it must hold the country code.
     */
    public String getLanguage()
    {
        return language;
    }
    /**
     * @param languageId
     *            The languageId to set.
     */
    public void setLanguageId(Integer languageId)
    {
        this.languageId = languageId;
    }

    /**
     * @param language
     *            The language to set.
     */
    public void setLanguage(String language)
    {
        this.language = language;
    }

    /**
     * @param sourceId
     *            The sourceId to set.
     */
    public void setSourceId(Integer sourceId)
    {
        this.sourceId = sourceId;
    }

    /**
     * @param sourceText
     *            The sourceText to set.
     */
    public void setSourceText(String sourceText)
    {
        this.sourceText = sourceText;
    }

    /**
     * @param targetText
     *            The targetText to set.
     */
    public void setTargetText(String targetText)
    {
        this.targetText = targetText;
    }

    public Integer getLanguageId()
    {
        return languageId;
    }

    public Integer getSourceId()
    {
        return sourceId;
    }
}
