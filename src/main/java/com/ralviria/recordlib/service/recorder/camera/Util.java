/*
 * Static camera helpers: opening a camera after a device policy check and an id range check, and
 * turning the display's rotation constant into degrees for the orientation math in KSYStreamer.
 */
package com.ralviria.recordlib.service.recorder.camera;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

public class Util {

    /**
     * Opens the camera with the given id. An id the device does not have fails like any other
     * open failure.
     */
    public static CameraProxy openCamera(Activity activity, int cameraId)
            throws CameraHardwareException, CameraDisabledException {
        DevicePolicyManager dpm = (DevicePolicyManager) activity
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A null admin asks whether any device admin disables the camera; this check comes before
        // the id check, so a disabled camera always gives CameraDisabledException.
        if (dpm != null && dpm.getCameraDisabled(null)) {
            throw new CameraDisabledException();
        }
        try {
            // The catch below wraps this, with the bad id in its message.
            if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
                throw new RuntimeException("no camera " + cameraId);
            }
            return new CameraProxy(Camera.open(cameraId));
        } catch (RuntimeException e) {
            throw new CameraHardwareException(e);
        }
    }

    /**
     * The display's rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                // ROTATION_0 and any unexpected value both map to 0.
                return 0;
        }
    }
}
