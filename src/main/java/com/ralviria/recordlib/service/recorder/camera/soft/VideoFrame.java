/*
 * The frame's native memory must be freed with releaseNativeAllocation once it is no longer
 * needed.
 */
package com.ralviria.recordlib.service.recorder.camera.soft;

import com.ralviria.recordlib.service.recorder.Frame;

/**
 * A preview frame in native memory, waiting for the encode thread.
 */
class VideoFrame {
    Frame frame;
    long timestamp;
    int width;
    int height;
}
