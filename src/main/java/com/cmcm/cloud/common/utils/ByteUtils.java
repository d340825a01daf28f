/*
 * Small byte helpers: a CRC-32 checksum and null-tolerant decoding.
 */
package com.cmcm.cloud.common.utils;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

public class ByteUtils {
    /**
     * The CRC-32 of the bytes.
     */
    public static long checksum(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        // getValue holds the unsigned 32-bit CRC in a long, so it is never negative.
        return crc.getValue();
    }

    /**
     * Decodes the bytes in the named charset; null bytes give null.
     */
    public static String bytesToString(byte[] bytes, String charset) {
        // Charset.forName runs only for non-null bytes, so an unknown charset name throws only
        // when there is something to decode.
        return bytes == null ? null : new String(bytes, Charset.forName(charset));
    }
}
