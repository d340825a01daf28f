/*
 * Bridges the Registry logging interface to KLog. register() installs one shared instance as the
 * Registry logger, and each LogSink method passes its arguments unchanged to the static KLog
 * method of the same name.
 */
package com.cmcm.onionlive.app;

import com.cmcm.cloud.common.registry.Registry;
import com.cmcm.cloud.common.utils.log.LogSink;
import com.cmcm.cloud.common.utils.log.core.KLog;

public class LogAdapter implements LogSink {
    private static LogAdapter instance = null;

    public static void register() {
        if (instance == null) {
            instance = new LogAdapter();
        }

        // Runs on every call, so calling register again reinstalls the same instance rather than
        // creating a second one.
        Registry.setLogger(instance);
    }

    @Override
    public void logVerbose(final String tag, final String message) {
        KLog.logVerbose(tag, message);
    }

    @Override
    public void logDebug(final String tag, final String message) {
        KLog.logDebug(tag, message);
    }

    @Override
    public void logInfo(final String tag, final String message) {
        KLog.logInfo(tag, message);
    }

    @Override
    public void logWarn(final String tag, final String message) {
        KLog.logWarn(tag, message);
    }

    @Override
    public String describeThrowable(Throwable throwable) {
        return KLog.describeThrowable(throwable);
    }

    @Override
    public String describeStackTop(Throwable throwable) {
        return KLog.describeStackTop(throwable);
    }
}
