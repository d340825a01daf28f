package com.cmcm.stats.report;

import android.util.Log;

/**
 * Stand-in for the vendor's statistics SDK, which no registry serves: a playback event. report()
 * writes the event to the log instead of sending it.
 */
public class PlayEventReport {
    private int code;
    private String message;

    public PlayEventReport setCode(int code) {
        this.code = code;
        return this;
    }

    public PlayEventReport setMessage(String message) {
        this.message = message;
        return this;
    }

    public void report() {
        Log.i("PlayEventReport", "code " + code + ", " + message);
    }
}
