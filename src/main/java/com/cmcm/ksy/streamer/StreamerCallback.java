/*
 * KsyStreamer calls onPrepared on init done, onStopped from stopStream, and onReleased only from
 * release.
 */
package com.cmcm.ksy.streamer;

/**
 * Streamer events for the camera preview before going live, on the main thread.
 */
public interface StreamerCallback {

    void onStopped();

    void onPrepared();

    void onStarted();

    void onCameraOpenFailed();

    void onReleased();
}
