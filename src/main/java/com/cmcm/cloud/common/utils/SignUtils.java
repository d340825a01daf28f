/*
 * Hashes text with MD5 into lower-case hex.
 */
package com.cmcm.cloud.common.utils;

import java.security.MessageDigest;

public class SignUtils {
    /**
     * The MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps each byte to 0..255, so a negative byte still prints as
                // two digits, e.g. -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null text throws NullPointerException here and leaves wrapped in
            // IllegalStateException, as does any digest or encoding failure.
            throw new IllegalStateException(e);
        }
    }
}
