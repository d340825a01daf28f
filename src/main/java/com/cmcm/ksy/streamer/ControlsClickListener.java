/*
 * Routes clicks from the camera screen's buttons to one CameraActivity by view id: back, flash and
 * camera switch each call a single activity method.
 */
package com.cmcm.ksy.streamer;

import android.view.View;

import com.cmcm.onionlive.R;

/**
 * dispatches clicks on the camera control buttons to the activity
 */
class ControlsClickListener implements View.OnClickListener {
    final CameraActivity activity;

    ControlsClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Views with any other id fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.backoff:
                activity.goBack();
                break;
            case R.id.flash:
                activity.toggleFlash();
                break;
            case R.id.switch_cam:
                activity.switchCamera();
                break;
        }
    }
}
