/*
 * Orders dom4j elements for building row cells. When names differ, the element named property
 * comes first; elements of the same name are ordered by numeric viewrow, then numeric viewcol.
 * Missing, empty or non-numeric positions count as 0, and equal positions compare as 0.
 */
package com.ec.eccore.datamodel;

import java.util.Comparator;

import org.dom4j.Element;

public class PropertyComparator implements Comparator<Element> {

    public int compare(Element nodeA, Element nodeB) {
        if (!nodeA.getName().equals(nodeB.getName())) {
            // Only the first element's name decides the result here, giving -1 when it is property
            // and 1 otherwise.
            return "property".equals(nodeA.getName()) ? -1 : 1;
        }

        String rowA = nodeA.attributeValue("viewrow");
        String rowB = nodeB.attributeValue("viewrow");

        int viewRowA = 0;
        int viewRowB = 0;

        if (isDef(rowA)) {
            viewRowA = atoi(rowA);
        }
        if (isDef(rowB)) {
            viewRowB = atoi(rowB);
        }

        // The comparison is numeric, so viewrow "2" sorts before "10", unlike string order.
        if (viewRowA > viewRowB) {
            return +1;
        }

        if (viewRowA < viewRowB) {
            return -1;
        }

        String colA = nodeA.attributeValue("viewcol");
        String colB = nodeB.attributeValue("viewcol");
        int viewColA = 0;
        int viewColB = 0;

        if (isDef(colA)) {
            viewColA = atoi(colA);
        }
        if (isDef(colB)) {
            viewColB = atoi(colB);
        }

        if (viewColA == viewColB) {
            return 0;
        }

        if (viewColA < viewColB) {
            return -1;
        }

        return +1;
    }

    public static final boolean isDef(String text) {
        // Treats null and the empty string alike as an undefined position.
        return text != null && text.length() > 0;
    }

    /**
     * Text that is not an integer, such as "x", returns 0, so it sorts like a missing position.
     */
    public static final int atoi(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {
        }
        return 0;
    }
}
