/*
 * KsyStreamer calls these from dispatch, stopStream and release; onCameraClosed comes only from
 * release.
 */
package com.cmcm.ksy.streamer;

/**
 * Stream events for the live screen, on the main thread.
 */
public interface StreamEventListener {

    void onStreamStarted();

    void onStreamStopped();

    void onFrameWriteFailed();

    void onCameraOpenFailed();

    void onCameraClosed();
}
