/*
 * File logger that writes into a logs folder inside the app's private files directory, kept as one
 * shared instance built from the first config passed.
 */
package com.cmcm.cloud.common.utils.log.sink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cloud.common.utils.log.core.LogConfig;

import java.io.File;

public class InternalFileLogger extends FileLogger {
    private static InternalFileLogger instance = null;
    private Context context = null;

    InternalFileLogger(LogConfig logConfig) {
        super(logConfig);
        // getLogDir uses this context to find the files directory and the package name.
        this.context = logConfig.getContext();
    }

    public static synchronized InternalFileLogger getInstance(LogConfig logConfig) {
        if (instance == null) {
            instance = new InternalFileLogger(logConfig);
        }
        return instance;
    }

    @Override
    @SuppressLint({"SdCardPath"})
    public String getLogDir() {
        // The path is computed once and cached in logDir, and a directory already set through
        // setLogDir is kept as it is.
        if (TextUtils.isEmpty(this.logDir)) {
            String filesPath = null;
            File filesDir = this.context.getFilesDir();
            if (filesDir != null) {
                filesPath = filesDir.getPath();
            }
            // When the context gives no usable files directory, the path
            // /data/data/<package>/files is built instead, so the result is
            // /data/data/<package>/files/logs.
            if (TextUtils.isEmpty(filesPath)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("/data/data/");
                stringBuilder.append(this.context.getPackageName());
                stringBuilder.append("/files");
                filesPath = stringBuilder.toString();
            }
            StringBuilder logDirBuilder = new StringBuilder();
            logDirBuilder.append(filesPath);
            logDirBuilder.append("/logs");
            this.logDir = logDirBuilder.toString();
        }
        return this.logDir;
    }
}
