/*
 * Normalises runs of slashes and trailing slashes in path strings; backslashes and dot segments
 * are left as they are.
 */
package com.cmcm.cloud.common.utils;

public class PathUtils {
    /**
     * Joins repeated slashes and drops a trailing one, so a name can be appended after a
     * separator: "/a//b/" gives "/a/b". The root "/" stays as it is.
     */
    public static String formatPath(String path) {
        if (path == null) {
            return null;
        }
        // Each run of slashes becomes one, so "//" turns into "/" and is then kept as the root.
        String formatted = path.replaceAll("/+", "/");
        if (formatted.length() > 1 && formatted.endsWith("/")) {
            formatted = formatted.substring(0, formatted.length() - 1);
        }
        return formatted;
    }
}
