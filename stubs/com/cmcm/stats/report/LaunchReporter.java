// Stand-in for the usage-statistics SDK's launch report (a vendor SDK that no package registry
// serves). The report goes to the log instead of the vendor's server.
package com.cmcm.stats.report;

import android.util.Log;

public class LaunchReporter {
    public static void reportLaunch(boolean fromNotification) {
        Log.i("stats", "launch fromNotification=" + fromNotification);
    }
}
