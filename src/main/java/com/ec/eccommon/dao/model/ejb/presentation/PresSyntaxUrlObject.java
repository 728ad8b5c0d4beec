/*
 * Top level of the rule tree for one attribute-and-url key: maps profile codes to
 * PresSyntaxProfileObject instances and chooses which profile answers a lookup.
 */
package com.ec.eccommon.dao.model.ejb.presentation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PresSyntaxUrlObject {
    private String url;
    private Map<String, PresSyntaxProfileObject> presSyntaxProfileObjectMap = new HashMap<String, PresSyntaxProfileObject>();

    public PresSyntaxUrlObject(String url, PresSyntaxProfileObject presSyntaxProfileObject) {
        this.url = url;
        addPresSyntaxProfileObject(presSyntaxProfileObject);
    }

    public PresSyntaxProfileObject getPresSyntaxProfileObject(String profile) {
        return (PresSyntaxProfileObject) presSyntaxProfileObjectMap.get(profile);
    }

    /**
     * Unlike the lower levels, this replaces any entry already stored under the same profile code;
     * Config only calls it when that code is absent.
     */
    public void addPresSyntaxProfileObject(PresSyntaxProfileObject presSyntaxProfileObject) {
        presSyntaxProfileObjectMap.put(presSyntaxProfileObject.getProfile(), presSyntaxProfileObject);
    }

    public Set<PresentationSyntax> getPresentationSyntaxSet(String profile, List<String> objectList) {
        Set<PresentationSyntax> syntaxSet = new HashSet<PresentationSyntax>();

        // A profile with no entry, including null or an empty string, falls back to DEFAULT, and
        // if DEFAULT is missing too the result is empty. Only one profile is consulted, so DEFAULT
        // rules are never merged with the requested profile's rules.
        if (!presSyntaxProfileObjectMap.containsKey(profile)) {
            profile = "DEFAULT";
        }

        PresSyntaxProfileObject profileObject = presSyntaxProfileObjectMap.get(profile);
        if (profileObject != null) {
            syntaxSet.addAll(profileObject.getPresentationSyntaxSet(objectList));
        }
        return syntaxSet;
    }
}
