/*
 * Derives the host, the last two host labels and the resolved IP from URL strings. All three build
 * on getHost, which parses with java.net.URI and maps null or malformed input to null.
 */
package com.cmcm.cloud.common.utils;

import java.net.InetAddress;
import java.net.URI;

public class CommonStringUtils {
    /**
     * The host name of a URL, without port: "https://a.b.example:51000/v1" gives "a.b.example".
     * Null when the URL has none.
     */
    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        try {
            // URI.getHost is null for text without a scheme and authority, e.g. "a.example/path".
            return new URI(url.trim()).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The last two labels of the URL's host: "https://backup.primary.example/v3" gives
     * "primary.example". An IPv4 host is returned whole.
     */
    public static String getDomain(String url) {
        String host = getHost(url);
        if (host == null || IpAddressValidator.isValidIpv4(host)) {
            return host;
        }
        int last = host.lastIndexOf('.');
        // Example: for "x.primary.example", last is 9 and cut is 1, so the result is
        // "primary.example". A single-label host such as "localhost" gives last -1, cut -1, and is
        // returned whole.
        int cut = last > 0 ? host.lastIndexOf('.', last - 1) : -1;
        return host.substring(cut + 1);
    }

    /**
     * The address that the URL's host resolves to, null when it cannot be resolved.
     */
    public static String resolveHostIp(String url) {
        String host = getHost(url);
        if (host == null) {
            return null;
        }
        try {
            // May block while DNS resolves; an unknown host or any other failure gives null.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
