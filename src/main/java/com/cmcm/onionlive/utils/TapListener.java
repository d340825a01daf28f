/*
 * Receives progress and completion notices for a TapCounter tap sequence.
 */
package com.cmcm.onionlive.utils;

public interface TapListener {
    public void onTapProgress(int maxTaps, int tapCount);

    public void onTapComplete();
}
