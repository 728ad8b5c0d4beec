package com.ec.eccore.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Implements hash algorithms and hash codec
 */
public final class Hash {
    
    public static final String ALGORITHM_MD5 = "MD5";
    public static final String ALGORITHM_SHA = "SHA";
    public static final String ENCODING_BASE64 = "BASE64";
    public static final String ENCODING_HEX = "HEX";
    public static final String CHARSET_UTF8 = "UTF-8";
    
    private static final Logger log = Logger.getLogger(Hash.class);
    
    /**
     * Hash to string by specified algorithm and represent the hash as string using hash encoding
     * @param hashAlgorithm Hash algorithm to use
     * @param hashEncoding Hash encoding to use output hash as string
     * @param hashCharset CharSet to use when encoding java String to bytes before performing the hash algorithm
     * @return Hash of the string, encoded as base64, hex or with the java default string encoding
     * @throws java.security.NoSuchAlgorithmException Exception if hash algorithm is not supported by java environment
     * @throws java.io.UnsupportedEncodingException Exception if charset is not supported by java environment
     */
    public String getHash(String plaintext, String hashAlgorithm, String hashEncoding, String hashCharset) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // A new MessageDigest per call keeps no state between calls. "SHA" is the standard name
        // for SHA-1, and unknown names throw NoSuchAlgorithmException.
        MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
        md.update(plaintext.getBytes(hashCharset));
        byte[] raw = md.digest();

        String hash = null;

        // Encoding names match case-insensitively. Any other value falls through to new
        // String(raw), whose result depends on the platform default charset.
        if (ENCODING_BASE64.equalsIgnoreCase(hashEncoding)) {
            // Encode using base64 and put into a string
            hash = new Base64().encodeToString(raw);
        } else if (ENCODING_HEX.equalsIgnoreCase(hashEncoding)) {
            // Encode using HEX enabling string formatting
            hash = toHex(raw);
        } else {
            // Encode using java default string encoding
            hash = new String(raw);
        }

        return hash;
    }

    public String toHex(byte[] raw) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < raw.length; i++) {
            // The 0xFF mask maps a signed byte to 0..255, so (byte) -1 gives "ff" rather than
            // "ffffffff".
            String hex = Integer.toHexString(0xFF & raw[i]);
            // Padding keeps two characters per byte, e.g. 0x0A gives "0a", so a 16-byte MD5 digest
            // yields 32 characters.
            if (hex.length() == 1) {
                // Pad single digits with a leading zero
                hexString.append('0' + hex);
            } else {
                hexString.append(hex);
            }
        }
        return hexString.toString();
    }
    
    /**
     * Gets the base64 encoded CRC32 of a string
     * @param plaintext String to calculate CRC for
     * @return Base64 encode hash string with padding
     * @throws UnsupportedEncodingException if UTF-8 is not supported
     */
    public String getCRC(String plaintext) throws UnsupportedEncodingException {
        CRC32 crc = new CRC32();
        crc.update(plaintext.getBytes("UTF-8"));
        Long lo = new Long(crc.getValue());
        // getValue is an unsigned 32-bit value held in a long. intValue keeps all 32 bits and the
        // buffer writes them big-endian. Four bytes always encode to 8 Base64 characters ending in
        // "==", e.g. the empty string has CRC 0 and gives "AAAAAA==".
        byte[] bytes = ByteBuffer.allocate(4).putInt(lo.intValue()).array();
        Base64 enc = new Base64();
        String hash = enc.encodeToString(bytes);
        return hash;
    }
}
