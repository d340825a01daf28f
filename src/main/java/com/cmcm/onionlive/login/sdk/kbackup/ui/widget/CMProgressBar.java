/*
 * Custom View that draws its background through the normal View path and then the progress
 * drawable, clipped by its bounds. It redraws whenever the drawable or the progress changes.
 */
package com.cmcm.onionlive.login.sdk.kbackup.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar: the layout background fills the bar, and the progress drawable covers
 * the share from the left edge that progress (0 to 100) gives.
 */
public class CMProgressBar extends View {
    private Drawable progressDrawable;
    private int progress;

    public CMProgressBar(Context context) {
        super(context);
    }

    public CMProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressLayoutBg(int resId) {
        setBackgroundResource(resId);
    }

    public void setSecondaryProgressBg(int resId) {
        // Invalidates so that the new drawable shows without waiting for the next progress update.
        progressDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped: -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressDrawable != null && progress > 0) {
            // Multiplies before dividing, so a 250-pixel view at 37 gives 92 pixels (9250 / 100,
            // rounded down).
            progressDrawable.setBounds(0, 0, getWidth() * progress / 100, getHeight());
            progressDrawable.draw(canvas);
        }
    }
}
