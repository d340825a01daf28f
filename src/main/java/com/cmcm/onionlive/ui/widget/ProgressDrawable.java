/*
 * Wraps a ProgressRingDrawable as an ordinary Drawable. Bounds changes resize the ring, and
 * drawing, alpha and the color filter go straight to it. Redraw and schedule requests arriving
 * through this drawable's Callback methods are passed on as this drawable's own, to whatever view
 * hosts it.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The ring of MaterialProgressBarSupport: a ProgressRingDrawable arc (three quarters of a turn)
 * sized to the drawable's bounds. It is drawn by an ImageView inside parent, which redraws it.
 */
class ProgressDrawable extends Drawable implements Drawable.Callback {
    private final ProgressRingDrawable ring = new ProgressRingDrawable(this);
    ProgressDrawable(Context context, View parent) {
        float density = context.getResources().getDisplayMetrics().density;
        // The stroke is 3 dp, for example 9 px at density 3.
        ring.setStrokeWidth(3 * density);
        ring.setAlpha(255);
        ring.setStartTrim(0f);
        ring.setEndTrim(0.75f);
    }

    public void setColors(int[] colors) {
        ring.setColors(colors);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The radius is 0.3 of the shorter side, so 100 x 80 bounds give 24 px; the inset is then
        // worked out from the full width and height.
        ring.setCenterRadius(Math.min(bounds.width(), bounds.height()) * 0.3);
        ring.updateInset(bounds.width(), bounds.height());
    }

    @Override
    public void draw(Canvas canvas) {
        ring.draw(canvas, getBounds());
    }

    @Override
    public void setAlpha(int alpha) {
        ring.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ring.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Turns an invalidation request from who into one for this drawable, so the host view
        // redraws it.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Timed steps requested by who go to this drawable's callback as if this drawable had
        // asked for them.
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
