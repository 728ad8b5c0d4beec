package com.ec.eccore.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashTest {

    @Test
    public void hashesInEachEncodingAndCrc() throws Exception {
        Hash hash = new Hash();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hash.getHash("abc", Hash.ALGORITHM_MD5, "hex", Hash.CHARSET_UTF8));
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", hash.getHash("abc", Hash.ALGORITHM_SHA, Hash.ENCODING_BASE64, Hash.CHARSET_UTF8));
        assertEquals("AAAAAA==", hash.getCRC(""));
        assertEquals("NSRBwg==", hash.getCRC("abc"));
    }
}
