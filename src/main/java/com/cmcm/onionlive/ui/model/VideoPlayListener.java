package com.cmcm.onionlive.ui.model;

public interface VideoPlayListener {
    void onStatusChanged(VideoPlayModel.VideoStatus newStatus);

    /**
     * errorType is 1 for a non-positive duration, or 2 for a player error with errNo set to the
     * player's what.
     */
    void onError(int errorType, int errNo);

    void onBufferStart();

    void onBufferEnd();

    void onRenderingStart();

    void onSeekComplete();
}
