package com.ralviria.recordlib.service.core;

import android.hardware.Camera;

/**
 * For tests: the camera a KSYStreamer has open, or null.
 */
public final class StreamerCamera {

    public static Camera of(KSYStreamer streamer) {
        return streamer.mCameraDevice == null ? null : streamer.mCameraDevice.camera;
    }
}
