/*
 * Checks that CrashReportConfig keeps its crash count and its crash and report times where a new
 * instance reads them back, and that its log directory lies under the app's external files
 * directory. Both checks run on Robolectric's application context.
 */
package com.cmcm.onionlive.crash;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportConfigTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void countersAndTimesAreKeptAcrossConfigs() {
        CrashReportConfig config = new CrashReportConfig();
        // Nothing was set before in this test's application, so the count starts at 0.
        assertEquals(0, config.getCrashCount());
        config.setCrashCount(3);
        config.setLastCrashTime(1000L);
        config.setLastReportTime(2000L);

        // A second object must return what the first one set, so the values have to be kept beyond
        // the first instance.
        CrashReportConfig later = new CrashReportConfig();
        assertEquals(3, later.getCrashCount());
        // The same count read as a long: 3 set as an int reads back as 3L.
        assertEquals(3L, later.getCrashCountLong());
        assertEquals(1000L, later.getLastCrashTime());
        assertEquals(2000L, later.getLastReportTime());
    }

    @Test
    public void logDirIsUnderTheStoragePath() {
        // getExternalFilesDir(null) is the app's external files root, and the config is expected
        // to append /crash_logs/logs to it.
        String expected = context.getExternalFilesDir(null).getAbsolutePath() + "/crash_logs/logs";
        assertEquals(expected, new CrashReportConfig().getLogDir());
    }
}
