/*
 * Drives PlayerController through prepare, play, pause, seek and the end of media, over a player
 * that takes each recorded source as 60000 ms long. Time moves only when idle advances
 * Robolectric's main looper, so positions and callbacks follow exactly the milliseconds idled.
 * Every callback is recorded by name in Events, and each test compares the whole space-separated
 * log. This catches both missing and repeated callbacks.
 */
package com.cmcm.ksy.player;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlayerController over the KSY player stand-in, which takes a recorded source as one minute of
 * media. The app's own Application is not needed here.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {
    private static final String VIDEO = "http://127.0.0.1/vod/room1.m3u8";

    /**
     * A new instance per test, since JUnit builds the test class afresh for each method.
     */
    private final Events events = new Events();

    @Test
    public void playsARecordedVideoToTheEnd() {
        PlayerController player = new PlayerController(RuntimeEnvironment.getApplication(), null,
                Arrays.asList(VIDEO), events);
        player.prepare();
        // Idling for 0 ms runs what is already posted without moving the clock, which is enough
        // for prepare to report.
        idle(0);
        assertEquals("prepared", events.log());
        assertEquals(60000, player.getDuration());

        assertTrue(player.play());
        idle(10000);
        assertEquals(10000, player.getCurrentPosition());
        player.pause();
        // While paused, 5000 ms pass and the position stays at 10000.
        idle(5000);
        assertEquals(10000, player.getCurrentPosition());

        player.seekTo(50000);
        player.play();
        idle(9000);
        // Seeking to 50000 and playing 9000 ms gives 59000. The next 1000 ms reach 60000, the end,
        // which logs completion after the seek.
        assertEquals(59000, player.getCurrentPosition());
        idle(1000);
        // rendering appears once: resuming after the pause and the seek does not report it again.
        assertEquals("prepared rendering seek completion", events.log());

        // Play after the end plays the video again.
        assertTrue(player.play());
        idle(60000);
        assertEquals("prepared rendering seek completion completion", events.log());
    }

    @Test
    public void aListCompletesOnceAfterItsLastUrl() {
        PlayerController player = new PlayerController(RuntimeEnvironment.getApplication(), null,
                Arrays.asList(VIDEO, "http://127.0.0.1/vod/room2.m3u8"), events);
        player.prepare();
        idle(0);
        player.play();
        idle(60000);
        // When the first URL ends the controller prepares the second one instead of reporting
        // completion.
        assertEquals("prepared rendering prepared", events.log());

        player.play();
        idle(60000);
        // completion appears only after the last URL has played to its end.
        assertEquals("prepared rendering prepared rendering completion", events.log());
    }

    @Test
    public void aSourceThatCannotBeOpenedReportsTheError() {
        PlayerController player = new PlayerController(RuntimeEnvironment.getApplication(), null,
                Arrays.asList("mms://127.0.0.1/vod/room1"), events);
        player.prepare();
        idle(0);
        // A source the player cannot open reports error, then completion, and never prepared.
        assertEquals("error completion", events.log());
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock by the given time and runs every message due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static class Events implements PlayerCallback {
        private final List<String> names = new ArrayList<String>();

        /**
         * Joins the names with single spaces and no leading space, giving for example "prepared
         * rendering".
         */
        String log() {
            StringBuilder log = new StringBuilder();
            for (String name : names) {
                log.append(log.length() == 0 ? "" : " ").append(name);
            }
            return log.toString();
        }

        public void onPrepared() {
            names.add("prepared");
        }

        public void onError(int what, int extra) {
            names.add("error");
        }

        public void onBufferingUpdate(long progress, long duration) {
            names.add("buffering");
        }

        public void onCompletion() {
            names.add("completion");
        }

        public void onRenderingStart() {
            names.add("rendering");
        }

        public void onBufferingStart() {
            names.add("buffering start");
        }

        public void onBufferingEnd() {
            names.add("buffering end");
        }

        public void onSeekComplete() {
            names.add("seek");
        }
    }
}
