package com.ec.eccommon.dao.model.ejb.presentation;

import java.util.Objects;

/**
 * One presentation attribute (name and value) added to a property element. Two syntaxes with the
 * same name and value are equal, so a set holds each pair once.
 */
public class PresentationSyntax {
    /**
     * Final fields keep the hash fixed once a syntax is in a set.
     */
    private final String name;
    private final String value;

    public PresentationSyntax(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // instanceof rejects null and also accepts subclasses, which then compare by name and
        // value alone.
        if (!(obj instanceof PresentationSyntax))
            return false;
        PresentationSyntax other = (PresentationSyntax) obj;
        return Objects.equals(name, other.name) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
