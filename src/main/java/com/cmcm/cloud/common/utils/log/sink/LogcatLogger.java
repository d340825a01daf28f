/*
 * Sends log messages to Android logcat through one shared instance, mapping each numeric level to
 * the matching Log method and a tag of the form KLog.<name>.
 */
package com.cmcm.cloud.common.utils.log.sink;

import android.util.Log;

public class LogcatLogger extends BaseLogger {
    public static final LogcatLogger INSTANCE = new LogcatLogger();

    private LogcatLogger() {
        setLevel(3000);
    }

    @Override
    public boolean open() {
        return true;
    }

    @Override
    public void close() {
    }

    /**
     * Passes levels at or above the threshold, and also VERBOSE (1000) whenever the threshold is
     * DEBUG or lower; with threshold 2000, priority 1000 gives true.
     */
    @Override
    public boolean isLoggable(int priority) {
        return priority >= getLevel() || (2000 >= getLevel() &&
                        (priority == 1000));
    }

    @Override
    public void log(int priority, String callLocation, String message, int processId, int threadId) {
        if (priority >= getLevel()) {
            String formatted = formatMessage(callLocation, message, processId, threadId);
            String tag = tagFor(priority);
            // These are ranges, not exact values: 3500 goes to Log.i, and its tag is just "KLog."
            // because levelName has no name for it.
            if (priority >= 4000) {
                Log.e(tag, formatted);
            } else if (priority >= 3000) {
                Log.i(tag, formatted);
            } else if (priority >= 2000) {
                Log.d(tag, formatted);
            } else {
                Log.v(tag, formatted);
            }
        } else if (2000 >= getLevel() && priority == 1000) {
            // Verbose messages still pass while the level is at DEBUG or lower.
            String formatted = formatMessage(callLocation, message, processId, threadId);
            Log.v(tagFor(1000), formatted);
        }
    }

    /**
     * Unlike file lines, this text has no time or level; the level appears only in the tag.
     */
    private String formatMessage(String callLocation, String message, int processId, int threadId) {
        StringBuilder stringBuilder = new StringBuilder();
        appendRange(stringBuilder, processId, threadId);
        appendText(stringBuilder, message);
        if (callLocation != null) {
            appendTag(stringBuilder, callLocation);
        }
        return stringBuilder.toString();
    }

    private String tagFor(int level) {
        return "KLog." + levelName(level);
    }
}
