/*
 * Contract that CmLog forwards to: four tagged log levels, plus two helpers that render a
 * Throwable as text.
 */
package com.cmcm.cloud.common.utils.log;

public interface LogSink {
    String describeThrowable(Throwable ex);

    void logVerbose(String tag, String msg);

    String describeStackTop(Throwable throwable);

    void logDebug(String tag, String msg);

    void logInfo(String tag, String msg);

    void logWarn(String tag, String msg);
}
