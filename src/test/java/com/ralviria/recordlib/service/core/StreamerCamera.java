/*
 * Test helper that connects KSYStreamer to Robolectric's shadow camera. addCameras registers
 * camera info for a back and a front camera through ShadowCamera. of reads back the Camera a
 * streamer currently holds, previewing checks whether its preview is running, and sendFrame pushes
 * one blank NV21 preview frame into its preview callback.
 */
package com.ralviria.recordlib.service.core;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;

/**
 * For tests: the camera a KSYStreamer has open, or null; and the phone's cameras on Robolectric's
 * camera, a back one and a front one.
 */
public final class StreamerCamera {
    /**
     * Camera ids under which addCameras registers the back and front cameras.
     */
    public static final int BACK = 0;
    public static final int FRONT = 1;

    private StreamerCamera() {
    }

    public static Camera of(KSYStreamer streamer) {
        // Reads the streamer's mCameraDevice field directly; null means the streamer holds no
        // camera.
        return streamer.mCameraDevice == null ? null : streamer.mCameraDevice.camera;
    }

    /** The phone's two cameras: BACK facing back, turned 90 degrees, and FRONT facing front, 270. */
    public static void addCameras() {
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    public static boolean previewing(Camera camera) {
        // Returns false for null, so a test can pass of(streamer) straight in when no camera is
        // open.
        return camera != null && shadowOf(camera).isPreviewing();
    }

    /** Hands one NV21 image of the preview's size to the camera's preview callback; returns that size. */
    public static Camera.Size sendFrame(Camera camera) {
        // The size is read from the camera's current parameters, so the frame always matches
        // whatever preview size was set.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 uses 1.5 bytes per pixel, so a 640 by 480 preview gives 307200 + 153600 = 460800
        // bytes, all zero.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        return size;
    }
}
