/*
 * Runs the accelerate-decelerate curve at double speed: input 0.25 is evaluated as 0.5, and any
 * input from 0.5 upward gives the final value 1.
 */
package com.cmcm.onionlive.ui.widget;

import android.view.animation.AccelerateDecelerateInterpolator;

class DoubleSpeedInterpolator extends AccelerateDecelerateInterpolator {

    @Override
    public float getInterpolation(float input) {
        return super.getInterpolation(Math.min(1.0f, 2.0f * input));
    }
}
