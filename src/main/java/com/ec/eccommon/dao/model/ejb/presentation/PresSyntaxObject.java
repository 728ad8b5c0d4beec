/*
 * Leaf of the presentation rule tree: the syntaxes configured for one object ID, keyed by syntax
 * name so each name holds one value.
 */
package com.ec.eccommon.dao.model.ejb.presentation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PresSyntaxObject {
    private String objectID;
    private Map<String, PresentationSyntax> presentationSyntaxMap = new HashMap<String, PresentationSyntax>();

    public PresSyntaxObject(String objectID, PresentationSyntax presSyntax) {
        this.objectID = objectID;
        addPresentationSyntax(presSyntax);
    }

    /**
     * Keeps the first syntax stored under a name and ignores a later one with the same name, so
     * adding width=10 then width=20 leaves width=10.
     */
    public void addPresentationSyntax(PresentationSyntax presentationSyntax) {
        PresentationSyntax ps = presentationSyntaxMap.get(presentationSyntax.getName());
        if (ps == null)
            presentationSyntaxMap.put(presentationSyntax.getName(), presentationSyntax);
    }

    public String getObjectID() {
        return objectID;
    }

    public Map<String, PresentationSyntax> getPresentationSyntaxMap() {
        return presentationSyntaxMap;
    }

    /**
     * Returns a new set of the stored syntaxes, so callers can merge it without changing this
     * object, unlike the live map returned above.
     */
    public Set<PresentationSyntax> getPresentationSyntaxSet() {
        Set<PresentationSyntax> syntaxSet = new HashSet<PresentationSyntax>();
        syntaxSet.addAll(presentationSyntaxMap.values());
        return syntaxSet;
    }
}
