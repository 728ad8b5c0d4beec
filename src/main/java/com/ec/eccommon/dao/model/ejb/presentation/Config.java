/*
 * Holds one class's presentation rules as a three-level tree: attribute-and-url key, then profile,
 * then object ID, each level backed by a map in a Pres*Object type. addRule inserts one syntax and
 * creates each missing level on the way down. getPresentationSyntaxSet walks the same path and
 * falls back to DEFAULT keys where the url, profile or object has no entry.
 */
package com.ec.eccommon.dao.model.ejb.presentation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Config {
    private final static String DEFAULT = "DEFAULT";

    private Map<String, PresSyntaxUrlObject> presSyntaxUrlObjectMap = new HashMap<String, PresSyntaxUrlObject>();

    /**
     * Builds the first-level key as url + ":" + attributeName, so a null url maps to the shared
     * DEFAULT entry; for example, attribute NAME with no url gives "DEFAULT:NAME".
     */
    private static String getAttributeUrl(String attributeName, String url) {
        if (url == null)
            url = DEFAULT;
        return url + ":" + attributeName;
    }

    /**
     * Null profile and objectID become DEFAULT, so rules without them act as fallbacks on lookup.
     * A syntax whose name is already present for the same url, profile and object is ignored by
     * PresSyntaxObject, so the first rule added wins.
     */
    public void addRule(String attributeName, String url, String profile, String objectID, PresentationSyntax syntax) {
        if (profile == null)
            profile = DEFAULT;
        if (objectID == null)
            objectID = DEFAULT;
        String attributeUrl = getAttributeUrl(attributeName, url);

        PresSyntaxUrlObject presSyntaxUrlObject = presSyntaxUrlObjectMap.get(attributeUrl);
        if (presSyntaxUrlObject == null) {
            PresSyntaxObject presSyntaxObject = new PresSyntaxObject(objectID, syntax);
            PresSyntaxProfileObject presSyntaxProfileObject = new PresSyntaxProfileObject(profile, presSyntaxObject);
            presSyntaxUrlObjectMap.put(attributeUrl, new PresSyntaxUrlObject(attributeUrl, presSyntaxProfileObject));
        } else {
            PresSyntaxProfileObject presSyntaxProfileObject = presSyntaxUrlObject.getPresSyntaxProfileObject(profile);
            if (presSyntaxProfileObject == null) {
                PresSyntaxObject presSyntaxObject = new PresSyntaxObject(objectID, syntax);
                presSyntaxUrlObject.addPresSyntaxProfileObject(new PresSyntaxProfileObject(profile, presSyntaxObject));
            } else {
                PresSyntaxObject presSyntaxObject = presSyntaxProfileObject.getPresSyntaxObject(objectID);
                if (presSyntaxObject != null) {
                    presSyntaxObject.addPresentationSyntax(syntax);
                } else {
                    presSyntaxProfileObject.addPresSyntaxObject(new PresSyntaxObject(objectID, syntax));
                }
            }
        }
    }

    /**
     * Always returns a new set, never null, so callers may change it without touching the stored
     * rules.
     */
    public Set<PresentationSyntax> getPresentationSyntaxSet(String attributeName, String url, String profile,
            List<String> objectList) {
        Set<PresentationSyntax> syntaxSet = new HashSet<PresentationSyntax>();

        // When there is no entry for this url, the lookup retries with the DEFAULT url for the
        // same attribute; if that is missing too, the result is an empty set.
        if (!presSyntaxUrlObjectMap.containsKey(getAttributeUrl(attributeName, url))) {
            url = DEFAULT;
        }
        PresSyntaxUrlObject urlObject = presSyntaxUrlObjectMap.get(getAttributeUrl(attributeName, url));
        if (urlObject != null) {
            syntaxSet.addAll(urlObject.getPresentationSyntaxSet(profile, objectList));
        }
        return syntaxSet;
    }
}
