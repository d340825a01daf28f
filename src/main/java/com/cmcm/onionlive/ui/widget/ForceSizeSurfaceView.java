/*
 * Surface view that measures the same way: width and height set from code replace the parent's
 * measure specs with exact ones, one dimension at a time, and setForceSize changes both with a
 * single layout request.
 */
package com.cmcm.onionlive.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ForceSizeSurfaceView extends SurfaceView {
    /**
     * Both start at -1, meaning measure normally; any value of 0 or more becomes an exact size.
     */
    private int forceWidth = -1;
    private int forceHeight = -1;

    public ForceSizeSurfaceView(Context context) {
        super(context);
    }

    public ForceSizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForceSizeSurfaceView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ForceSizeSurfaceView(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setForceWidth(int w) {
        this.forceWidth = w;
        requestLayout();
    }

    public void setForceHeight(int h) {
        this.forceHeight = h;
        requestLayout();
    }

    public void setForceSize(int w, int h) {
        this.forceWidth = w;
        this.forceHeight = h;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, after setForceSize(720, -1) the width spec becomes EXACTLY 720, while the
        // parent's height spec passes through unchanged.
        if (forceWidth >= 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(forceWidth, MeasureSpec.EXACTLY);
        }
        if (forceHeight >= 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(forceHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
