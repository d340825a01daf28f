/*
 * Closes resources in finally blocks without letting a close error replace the real result or
 * exception.
 */
package com.cmcm.cloud.common.utils;

import java.io.Closeable;

public class IoUtils {
    /**
     * Closes a stream or cursor, ignoring null and any error from close().
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
