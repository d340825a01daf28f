/*
 * Checks whether a string is a dotted-quad IPv4 address; null or empty input returns false, and
 * surrounding whitespace is trimmed before checking.
 */
package com.cmcm.cloud.common.utils;

import android.text.TextUtils;

public class IpAddressValidator {
    public static boolean isValidIpv4(String ipAddrStr) {
        boolean ipValid = false;
        if (!TextUtils.isEmpty(ipAddrStr)) {
            ipValid = true;
            ipAddrStr = ipAddrStr.trim();
            if (ipAddrStr.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
                String[] ipStr = ipAddrStr.split("\\.");
                for (int i = 0; i < 4; i++) {
                    if (Integer.parseInt(ipStr[i]) > 255) {
                        ipValid = false;
                        break;
                    }
                }
            } else {
                ipValid = false;
            }
        }
        return ipValid;
    }

}
