/*
 * GL surface view whose measured width and height can be pinned to fixed pixel values from code,
 * overriding what the parent layout asks for; each dimension is handled on its own, and a negative
 * value leaves it to normal measuring.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class ForceSizeGLSurfaceView extends GLSurfaceView {

    private int forceWidth = -1;
    private int forceHeight = -1;

    public ForceSizeGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForceWidth(int w) {
        this.forceWidth = w;
        // Starts a new measure pass so the pinned size takes effect.
        requestLayout();
    }

    public void setForceHeight(int h) {
        this.forceHeight = h;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (forceWidth >= 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(forceWidth, MeasureSpec.EXACTLY);
        }
        if (forceHeight >= 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(forceHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
