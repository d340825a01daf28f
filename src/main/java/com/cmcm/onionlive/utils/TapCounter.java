package com.cmcm.onionlive.utils;

/**
 * Fires onTapComplete after 8 taps, each within 800 ms of the one before.
 */
public class TapCounter {
    private static final int MAX_TAPS = 8;
    private static final long MAX_INTERVAL_FOR_TAP = 800; // set max time interval between taps.
    private long lastTapTime = 0;
    private int tapCount = 0;

    private TapListener listener;

    public void setListener(TapListener listener) {
        this.listener = listener;
    }

    public void onTap() {

        long thisTime = System.currentTimeMillis();

        // lastTapTime of 0 means no tap yet. A late tap resets the count and is not counted
        // itself; the next prompt tap counts as 1.
        if (lastTapTime == 0 || thisTime - lastTapTime <= MAX_INTERVAL_FOR_TAP) {

            //The tap came soon enough after the last one, so it counts.
            tapCount += 1;
            setLastTapTime(thisTime);

            // Resets before calling the listener, so a tap during onTapComplete starts a new
            // sequence.
            if (tapCount == MAX_TAPS) {
                //target reached
                resetTaps();

                if (listener != null) {
                    listener.onTapComplete();
                }

            } else {

                if (listener != null) {
                    listener.onTapProgress(MAX_TAPS, tapCount);
                }
            }
        } else {
            //last tap was too long ago, reset tap counter.
            resetTaps();
            setLastTapTime(thisTime);
        }
    }

    private void resetTaps() {
        tapCount = 0;
    }

    private void setLastTapTime(long lastTapTime) {
        this.lastTapTime = lastTapTime;
    }
}
