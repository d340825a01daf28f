package com.cmcm.onionlive.utils;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ElapsedTimerTest {
    @Test
    public void onlyTheMarkedSpansCount() {
        ElapsedTimer.reset();
        ElapsedTimer.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
        ElapsedTimer.accumulate();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        ElapsedTimer.accumulate();
        assertEquals(1, ElapsedTimer.getMinutes());

        ElapsedTimer.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        ElapsedTimer.accumulate();
        assertEquals(2, ElapsedTimer.getMinutes());

        ElapsedTimer.reset();
        ElapsedTimer.accumulate();
        assertEquals(0, ElapsedTimer.getMinutes());
    }
}
