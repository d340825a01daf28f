/*
 * Process-wide static counter of the milliseconds between start() and accumulate() calls, with
 * every method synchronized on the class.
 */
package com.cmcm.onionlive.utils;

import android.os.SystemClock;

/**
 * Adds up the time the launcher screen is in the foreground: start() marks the start of a span
 * (onStart) and accumulate() adds the span up to now (onStop).
 */
public class ElapsedTimer {
    private static long total;
    /**
     * -1 means no open span, so accumulate() without a start, or called twice in a row, adds
     * nothing.
     */
    private static long mark = -1;

    public static synchronized void reset() {
        total = 0;
        mark = -1;
    }

    public static synchronized void start() {
        mark = SystemClock.elapsedRealtime();
    }

    public static synchronized void accumulate() {
        if (mark >= 0) {
            total += SystemClock.elapsedRealtime() - mark;
            mark = -1;
        }
    }

    /**
     * The whole minutes added so far.
     */
    public static synchronized int getMinutes() {
        // Truncated, so 119999 ms gives 1.
        return (int) (total / 60000);
    }
}
