/*
 * Static accessors over one preferences file. Each call builds a fresh PrefsConfig from
 * ContextHolder's context, so values persist across launches and nothing is cached in memory here.
 */
package com.cmcm.onionlive.crash;

import com.cmcm.cloud.common.config.PrefsConfig;
import com.cmcm.cloud.common.registry.ContextHolder;

/**
 * The crash reporter's counters and times, kept in the "crash_prefs" preferences file.
 */
class CrashPrefs {
    private static PrefsConfig prefs() {
        return new PrefsConfig("crash_prefs", ContextHolder.getContext());
    }

    static long getLastCrashTime() {
        // Unset times and counts read as 0.
        return prefs().getLong("last_crash_time", 0L);
    }

    static void setLastCrashTime(long time) {
        prefs().putLong("last_crash_time", time);
    }

    static long getLastReportTime() {
        return prefs().getLong("last_report_time", 0L);
    }

    static void setLastReportTime(long time) {
        prefs().putLong("last_report_time", time);
    }

    static int getCrashCount() {
        return prefs().getInt("crash_count", 0);
    }

    static void setCrashCount(int count) {
        // The count is stored exactly as given; any incrementing or reset is up to the caller.
        prefs().putInt("crash_count", count);
    }

    static void setCrashCountTime(long time) {
        prefs().putLong("crash_count_time", time);
    }
}
