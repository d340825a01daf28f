/*
 * Measures the wall-clock time between start and stop in whole, truncated seconds; the absolute
 * difference keeps the result non-negative.
 */
package com.cmcm.onionlive.location.timer;

public class LocationTimer {

    private long startTime;

    private int elapsedSeconds;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        long stopTime = System.currentTimeMillis();
        elapsedSeconds = ((int) Math.abs(startTime - stopTime)) / 1000;
    }
}
