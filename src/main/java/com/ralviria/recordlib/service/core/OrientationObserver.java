/*
 * Forwards device orientation readings, sampled at the normal sensor rate, to the streamer. It
 * starts disabled, so no readings arrive until enable() is called.
 */
package com.ralviria.recordlib.service.core;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

class OrientationObserver extends OrientationEventListener {
    final KSYStreamer streamer;

    public OrientationObserver(KSYStreamer streamer, Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.streamer = streamer;
        disable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The angle is passed unchanged, including ORIENTATION_UNKNOWN when the device lies flat.
        streamer.onOrientationChanged(orientation);
    }

}
