// Stand-in for the usage-statistics SDK's usage report (a vendor SDK that no package registry
// serves). The report goes to the log instead of the vendor's server.
package com.cmcm.stats.report;

import android.util.Log;

public class UsageReporter {
    public static void reportUsageMinutes(int minutes) {
        Log.i("stats", "usage minutes=" + minutes);
    }
}
