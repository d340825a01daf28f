/*
 * Static holder of device values used by network calls: platform and signing key strings, plus
 * Android ID, app version code and SIM country code. The last three are read lazily through
 * ContextHolder and cached in public static fields. Each getter returns an empty string while no
 * context is registered. It reads the device again on every call until a non-empty value is
 * cached.
 */
package com.cmcm.onionlive.net.config;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.AppVersionUtils;

public class DeviceInfo {

    public static String platform = "9";
    public static String signKey = "YOUR_SIGN_KEY";

    public static String getPlatform() {
        return platform;
    }

    public static String getSignKey() {
        return signKey;
    }

    /**
     * Public and writable, so other code can preset them; a preset non-empty value is returned
     * without any device read.
     */
    public static String androidId;
    public static String deviceCode;
    public static String mcc;

    public static String getAndroidId() {
        if (ContextHolder.getContext() == null) {
            return "";
        }

        if (TextUtils.isEmpty(androidId)) {
            androidId = readAndroidId(ContextHolder.getContext());
        }
        return androidId;
    }

    public static String readAndroidId(Context context) {
        String androidId = "";
        // A failure leaves the empty string, which getAndroidId treats as not cached, so it tries
        // again on the next call.
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // ignore
        }
        return androidId;
    }

    public static String getDeviceCode() {
        if (ContextHolder.getContext() == null) {
            return "";
        }

        if (TextUtils.isEmpty(deviceCode)) {
            // The cached value is the app version code from AppVersionUtils, written as a decimal
            // string.
            deviceCode = String.valueOf(AppVersionUtils.getVersionCode(ContextHolder.getContext()));
        }
        return deviceCode;
    }

    public static String getMcc() {
        if (ContextHolder.getContext() == null) {
            return "";
        }

        if (TextUtils.isEmpty(mcc)) {
            // parseMcc always returns a number, so once a context exists this caches on the first
            // call. It caches "0" even when no SIM operator is readable, and since "0" is not
            // empty it is never read again.
            mcc = String.valueOf(parseMcc(ContextHolder.getContext()));
        }
        return mcc;
    }

    public static short parseMcc(Context context) {
        short mcc = 0;
        if (context == null) {
            return mcc;
        }
        final String simOperator = readSimOperator(context);
        // The SIM operator string is the MCC followed by the MNC, so the first three digits are
        // the MCC; for example, 310260 gives 310. Shorter strings or a non-numeric prefix leave 0.
        if (simOperator != null && simOperator.length() >= 4) {
            try {
                mcc = Short.parseShort(simOperator.substring(0, 3));
            } catch (Exception e) {
                // ignore
            }
        }
        return mcc;
    }

    private static String readSimOperator(Context context) {
        String simOperator = "";
        try {
            // A missing service or a permission error falls into the catch and yields an empty
            // string; a null from getSimOperator is handled by the caller's null check.
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = telManager.getSimOperator();
        } catch (Exception e) {
            // ignore
        }
        return simOperator;
    }
}
