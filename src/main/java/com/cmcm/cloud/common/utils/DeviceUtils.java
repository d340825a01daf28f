/*
 * Reads device identity and locale facts: ANDROID_ID, a stable UUID derived from it, and the MCC
 * and MNC split out of the telephony network operator string. Operator lookups swallow failures
 * and return an empty string, so callers never get null from them.
 */
package com.cmcm.cloud.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A device id derived from ANDROID_ID: the same on every call, 32 hex digits.
     */
    public static String getUuid(Context context) {
        String androidId = getAndroidId(context);
        // A null ANDROID_ID falls back to an empty seed, so every device without one shares a
        // single id.
        byte[] seed = (androidId == null ? "" : androidId).getBytes();
        // nameUUIDFromBytes is a name-based MD5 UUID, so equal seeds always give equal ids;
        // dropping the four dashes leaves 32 hex digits.
        return UUID.nameUUIDFromBytes(seed).toString().replace("-", "");
    }

    /**
     * The mobile country code of the current network operator, "" when there is none.
     */
    public static String getMcc(Context context) {
        String operator = getNetworkOperator(context);
        // The operator string is the 3-digit MCC followed by the MNC, e.g. "12345" gives MCC "123"
        // and MNC "45". Fewer than five characters counts as no operator.
        return operator.length() >= 5 ? operator.substring(0, 3) : "";
    }

    /**
     * The mobile network code of the current network operator, "" when there is none.
     */
    public static String getMnc(Context context) {
        String operator = getNetworkOperator(context);
        return operator.length() >= 5 ? operator.substring(3) : "";
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    private static String getNetworkOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service or a null operator both become an empty string.
            String operator = tm == null ? null : tm.getNetworkOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }
}
