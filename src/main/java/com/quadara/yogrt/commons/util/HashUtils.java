/*
 * Hashes text with SHA-256 and prints bytes as hex. The two methods chain as toHex(sha256(s)),
 * giving 32 bytes and therefore 64 hex characters.
 */
package com.quadara.yogrt.commons.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * SHA-256 of the UTF-8 bytes of the text.
     */
    public static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch should not be reached; the
            // checked exception is rethrown as an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into the range 0 to 255. For example, byte
            // -1 becomes 255 and prints as ff, whereas %02x of the int -1 would print ffffffff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
