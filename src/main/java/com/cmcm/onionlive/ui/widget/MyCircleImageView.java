/*
 * Clips an ImageView's drawing to a centred circle; the path is rebuilt on every size change and
 * applied on every draw.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: the image is drawn inside the largest circle that fits the view.
 */
public class MyCircleImageView extends ImageView {
    private final Path circle = new Path();

    public MyCircleImageView(Context context) {
        super(context);
    }

    public MyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circle.reset();
        // The circle is centred and sized by the shorter side: a 200 x 100 view gets a circle at
        // (100, 50) with radius 50, and the wider sides stay empty.
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving, then restoring to this count, keeps the clip from reaching anything drawn after
        // onDraw.
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
