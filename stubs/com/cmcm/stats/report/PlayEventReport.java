// Stand-in for the statistics SDK's playback event (a vendor SDK that no package registry
// serves). The report goes to the log instead of the vendor's server.
package com.cmcm.stats.report;

import android.util.Log;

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
