package com.cmcm.ksy.streamer;

import android.app.Activity;
import android.opengl.GLSurfaceView;

/**
 * The app's streamer under the name the go-live page uses; with an empty url it only shows the
 * camera preview.
 */
public class CameraStreamer extends KsyStreamer {

    public CameraStreamer(Activity activity, GLSurfaceView surfaceView, String url) {
        super(activity, surfaceView, url);
    }
}
