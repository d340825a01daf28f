/*
 * Holds one opened Camera; the package-private constructor means only code in this package, such
 * as Util.openCamera, creates one.
 */
package com.ralviria.recordlib.service.recorder.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * An opened camera, as Util.openCamera hands it out.
 */
public class CameraProxy {
    public final Camera camera;

    CameraProxy(Camera camera) {
        this.camera = camera;
    }

    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    /**
     * Calls setPreviewDisplay at once and logs an IOException instead of throwing it.
     */
    public void setPreviewDisplayAsync(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("CameraProxy", "set preview display failed", e);
        }
    }
}
