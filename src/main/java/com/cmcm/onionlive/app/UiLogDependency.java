/*
 * Singleton KLog configuration for UI logging. It supplies the context from ContextHolder, turns
 * caller info on, and names LogAdapter.java and CmLog.java as files to ignore. It reports file
 * logging as off and uses onion_live_ui_log as the file name prefix. getLogPath lazily creates a
 * logs folder under the app storage path and caches it.
 */
package com.cmcm.onionlive.app;

import android.content.Context;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.AppVersionUtils;
import com.cmcm.cloud.common.utils.log.core.LogConfig;

import java.io.File;

public class UiLogDependency implements LogConfig {
    private static UiLogDependency instance;
    private String logDirPath = null;
    private boolean enabled = false;
    private String logName = null;

    private UiLogDependency() {
        super();
        this.enabled = true;
        this.logName = defaultLogName();
    }

    private String defaultLogName() {
        return "onion_live_ui_log";
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized UiLogDependency getInstance() {
        if (instance == null) {
            instance = new UiLogDependency();
        }

        return instance;
    }

    @Override
    public Context getContext() {
        return ContextHolder.getContext();
    }

    @Override
    public boolean isFileLoggingEnabled() {
        return false;
    }

    @Override
    public boolean isLogEnabledFor(String tag, String message) {
        return false;
    }

    @Override
    public boolean isCallerInfoEnabled() {
        return enabled;
    }

    @Override
    public String[] getIgnoredClassNames() {
        // These source file names are handed to KLog as ones to ignore. With caller info on, KLog
        // can then skip frames inside the logging wrappers.
        if (enabled) {
            return new String[] {
                    "LogAdapter.java",
                    "CmLog.java",
            };
        } else {
            return null;
        }
    }

    @Override
    public String getFileNamePrefix() {
        return logName;
    }

    @Override
    public String getLogSubFolder() {
        return "";
    }

    @Override
    public String getLogPath() {
        // The path is cached only once a directory exists there. If the storage path is null or
        // mkdir fails, null is returned and the next call tries again. A plain file at that path
        // is deleted first so that a directory can replace it.
        if (logDirPath == null) {
            String baseDir = AppVersionUtils.getStoragePath();
            if (baseDir != null) {
                String path = baseDir + "/logs/";
                File dir = new File(path);
                if (!dir.exists() || dir.isFile()) {
                    dir.delete();
                    dir.mkdir();
                }
                if (dir.exists() && dir.isDirectory()) {
                    logDirPath = path;
                }
            }
        }
        return logDirPath;
    }

    @Override
    public String getArchivePath() {
        return null;
    }
}
