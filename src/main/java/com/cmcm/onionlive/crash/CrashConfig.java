/*
 * Static helpers that supply crash-report settings. The log directory prefers the storage path and
 * falls back to the app data path when that is null. The crash file name takes the form
 * crash_<device code>_<yyyyMMdd_HHmmss>, the product id is fixed at CN, and the app id is the
 * fixed string "38".
 */
package com.cmcm.onionlive.crash;

import android.content.Context;
import android.util.Log;

import com.cleanmaster.base.crash.util.system.ProductId;
import com.cmcm.cloud.common.utils.AppVersionUtils;
import com.cmcm.onionlive.net.config.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashConfig {

    public static String getLogDir(Context context) {
        String path = AppVersionUtils.getStoragePath();
        // Both branches log the chosen path at error level.
        if (null == path) {
            Log.e("CrashConfig", "path = " + path);
            path = AppVersionUtils.getAppDataPath(context);
        } else {
            Log.e("CrashConfig", "path = " + path);
        }
        return path;
    }

    public static String buildCrashName() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String time = df.format(new Date());
        return "crash_" + DeviceInfo.getDeviceCode() + "_" + time;
    }

    public static com.cleanmaster.base.crash.util.system.ProductId getProductId() {
        return ProductId.CN;
    }

    public static String getAppId() {
        return "38";
    }

}
