/*
 * Extracts a file extension from a path string.
 */
package com.cmcm.cloud.common.utils;

public class FileNameUtils {
    /**
     * The text after the last dot of the file name, without the dot: "a/b.JPG" gives "JPG". Null
     * when the name has no dot.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash. "a.b/c" has its dot in a folder name and gives
        // null, ".profile" gives "profile", and "a." gives an empty string.
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1) : null;
    }
}
