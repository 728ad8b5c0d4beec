/*
 * Middle level of the rule tree for one profile: maps object IDs to their PresSyntaxObject and
 * merges the syntaxes of several objects on lookup.
 */
package com.ec.eccommon.dao.model.ejb.presentation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PresSyntaxProfileObject {
    private String profile;
    private Map<String, PresSyntaxObject> presSyntaxObjectMap = new HashMap<String, PresSyntaxObject>();

    public PresSyntaxProfileObject(String profile, PresSyntaxObject presSyntaxObject) {
        this.profile = profile;
        addPresSyntaxObject(presSyntaxObject);
    }

    public String getProfile() {
        return profile;
    }

    /**
     * Keeps the first object stored under an ID. A second object with the same ID is dropped
     * whole, along with its syntaxes, which is why Config adds to the existing object instead.
     */
    public void addPresSyntaxObject(PresSyntaxObject presSyntaxObject) {
        PresSyntaxObject pso = presSyntaxObjectMap.get(presSyntaxObject.getObjectID());
        if (pso == null)
            presSyntaxObjectMap.put(presSyntaxObject.getObjectID(), presSyntaxObject);
    }

    /**
     * Unions the syntaxes of every listed object ID that has an entry here; IDs with no rules are
     * skipped.
     */
    public Set<PresentationSyntax> getPresentationSyntaxSet(List<String> objectList) {
        Set<PresentationSyntax> syntaxSet = new HashSet<PresentationSyntax>();
        for (String objectID : objectList) {
            PresSyntaxObject presObject = (PresSyntaxObject) presSyntaxObjectMap.get(objectID);
            if (presObject != null)
                syntaxSet.addAll(presObject.getPresentationSyntaxSet());
        }
        // The DEFAULT object applies only when none of the listed objects contributed anything,
        // for example when the list is empty or no listed ID has rules.
        if (syntaxSet.isEmpty() && presSyntaxObjectMap.containsKey("DEFAULT")) {
            PresSyntaxObject presObject = (PresSyntaxObject) presSyntaxObjectMap.get("DEFAULT");
            syntaxSet.addAll(presObject.getPresentationSyntaxSet());
        }
        return syntaxSet;
    }

    public PresSyntaxObject getPresSyntaxObject(String objectID) {
        return presSyntaxObjectMap.get(objectID);
    }
}
