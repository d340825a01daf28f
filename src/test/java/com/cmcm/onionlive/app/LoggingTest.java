/*
 * Checks that a line written through CmLog reaches Robolectric's logcat naming the test method
 * that called it, not LogAdapter. The test sets up in a fixed order: adapter registered, KLog
 * initialized, then the line written. The line arrives asynchronously, so awaitLog polls
 * ShadowLog. KLog.release runs both before the test body and after it, so its worker starts and
 * ends within this test.
 */
package com.cmcm.onionlive.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.cloud.common.utils.log.core.KLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @After
    public void tearDown() {
        KLog.release();
    }

    /**
     * Rescans the whole ShadowLog every 10 ms for up to 5 seconds and returns the first message
     * containing text, or null on timeout.
     */
    private static String awaitLog(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg != null && item.msg.contains(text)) {
                    return item.msg;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void cmLogLinesNameTheirCallerNotTheForwardingAdapter() throws Exception {
        KLog.release(); // a test before may have started the app, and with it KLog's worker
        LogAdapter.register();
        KLog.initialize(UiLogDependency.getInstance());

        CmLog.logInfo(CmLogFeature.alone, "hello from the test");

        String line = awaitLog("hello from the test");
        assertNotNull("the line did not reach logcat", line);
        // The caller shows as Class.method; the check below ensures the adapter's own frame was
        // not the one picked.
        assertTrue(line, line.contains("LoggingTest.cmLogLinesNameTheirCallerNotTheForwardingAdapter"));
        assertFalse(line, line.contains("LogAdapter"));
    }
}
