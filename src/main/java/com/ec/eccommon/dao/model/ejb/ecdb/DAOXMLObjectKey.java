package com.ec.eccommon.dao.model.ejb.ecdb;

import com.ec.eccommon.dao.model.ejb.DAOHelper;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * Composite object key whose parts are joined by a separator char.
 */
public class DAOXMLObjectKey {

    /**
     * Key is separated by this char.
     */
    public static final String KEY_SEPARATOR = "$";

    /**
     * independent of HTML encoding the dollar sign ($) needs to be escaped when
     * used as serialisable part of the key. Otherwise a composite key with the
     * value pairs match this anti-pattern: AAA$B$CCC$DDD and AAA$B and
     * CCC$DDD. Value can no longer be separated from keys.
     *
     * The dollar char is simply replaced with the string "{dollar-encoded}",
     * so this string must not appear in the key values themselves.
     */
    private static final String KEY_SEPERATOR_STRING = "{dollar-encoded}";

    /**
     * Each "$" in a part becomes "{dollar-encoded}", so no "$" is left to be read as a separator;
     * e.g. "A$B" is written as "A{dollar-encoded}B".
     */
    private static String encode(String key) {
        if (key != null) {
            return DAOHelper.replaceString(key, "$", KEY_SEPERATOR_STRING);
        } else {
            return null;
        }
    }

    /**
     * Reverses encode for one part taken from a parsed id; null passes through unchanged.
     */
    private static String decode(String key) {
        if (key != null) {
            return DAOHelper.replaceString(key, KEY_SEPERATOR_STRING, "$");
        }
        return key;
    }
    /**
     * Key parts in insertion order; toString and parse keep this order.
     */
    private List keyList = new LinkedList();

    public void add(String key) {
        keyList.add(key);
    }

    public void addAll(Collection keys) {
        keyList.addAll(keys);
    }

    /**
     * Returns a copy, so changes to the result do not alter this key.
     */
    public List getKeyList() {
        List tmp = new LinkedList();
        tmp.addAll(keyList);
        return tmp;
    }

    /**
     * Parses the id string into a list of ids (splitted by the $ char)
     */
    public static DAOXMLObjectKey parse(String id) {
        // A null id is rejected here rather than failing inside the tokenizer.
        if (id == null) {
            throw new NullPointerException("Id is null");
        }

        List ids = new LinkedList();

        /*
         * split the string by the dollar char and decode each part
         */
        StringTokenizer t = new StringTokenizer(id, "$");
        // StringTokenizer drops empty tokens, so "A$$B" and "$A$B$" both parse to the parts A and
        // B.
        while (t.hasMoreTokens()) {
            ids.add(decode(t.nextToken()));
        }

        DAOXMLObjectKey daoXmlObjectKey = new DAOXMLObjectKey();
        daoXmlObjectKey.addAll(ids);

        return daoXmlObjectKey;
    }

    /**
     * toString method with escaped dollar char in keys.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // The separator goes before every part except the first; e.g. parts A, B, C give "A$B$C".
        boolean skipSeperator = true;
        Iterator it = keyList.iterator();
        while (it.hasNext()) {
            String element = (String) it.next();

            if (skipSeperator) {
                skipSeperator = false;
            } else {
                sb.append(KEY_SEPARATOR);
            }
            // Parts are encoded so a "$" inside a value cannot be mistaken for a separator when
            // the string is parsed again.
            sb.append(encode(element));
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Hashes the raw part list, whereas equals compares the encoded strings.
        hash = 67 * hash + Objects.hashCode(this.keyList);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Two keys are equal when their encoded strings match, so a list with a null part and one
        // with the text "null" compare equal.
        return obj instanceof DAOXMLObjectKey && this.toString().equals(obj.toString());
    }
}
