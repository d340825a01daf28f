/*
 * Plain public fields with no locking; KSYStreamer writes them, and the recorder it was handed to
 * reads them.
 */
package com.ralviria.recordlib.service.recorder.camera;

/**
 * Preview size and rotation, written by the camera side and read by the encoder side.
 */
public class CameraSharedData {
    /**
     * Zero until the preview runs and setPreviewSize fills it.
     */
    public int previewWidth;
    public int previewHeight;
    /**
     * Clockwise rotation of the camera image, i.e. the camera's mounting orientation.
     */
    public int previewDegrees;
}
