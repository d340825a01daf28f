/*
 * File logger that writes under a fixed CM_Cloud/Log folder on external storage, kept as one
 * shared instance.
 */
package com.cmcm.cloud.common.utils.log.sink;

import android.text.TextUtils;

import com.cmcm.cloud.common.utils.AppVersionUtils;
import com.cmcm.cloud.common.utils.log.core.LogConfig;

public class CloudFileLogger extends FileLogger {
    public static CloudFileLogger instance = null;

    /**
     * The first call's config fixes the file prefix, and configs passed to later calls are
     * ignored.
     */
    public static synchronized CloudFileLogger getInstance(LogConfig logConfig) {
        if (instance == null) {
            instance = new CloudFileLogger(logConfig);
        }
        return instance;
    }

    private CloudFileLogger(LogConfig logConfig) {
        super(logConfig);
    }

    @Override
    public String getLogDir() {
        // The path is built once, and only while external storage is available; otherwise logDir
        // stays as set, possibly null, and open then returns false.
        if (AppVersionUtils.isExternalStorageAvailable() && TextUtils.isEmpty(this.logDir)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(AppVersionUtils.getExternalStoragePath());
            stringBuilder.append("/CM_Cloud/Log");
            this.logDir = stringBuilder.toString();
        }
        return this.logDir;
    }
}
