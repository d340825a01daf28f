/*
 * Crop view: onSizeChanged sets a square frame at 90 percent of the shorter side, and fitToFrame
 * scales the image to cover it. Drags and pinches change one shared Matrix, and each change is
 * followed by keepFrameCovered. onDraw paints the image, a dark shade outside the frame and the
 * frame's outline. Every read or change of the matrix holds its lock, so getBitmap can copy it
 * from another thread.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;

/**
 * Avatar crop: the source image can be dragged and pinched under a square frame in the middle of
 * the view, and getBitmap returns what the frame covers. The image always covers the frame.
 */
public class ClipLayout extends View {
    private Bitmap source;
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final RectF mapped = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public ClipLayout(Context context) {
        this(context, null);
    }

    public ClipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                synchronized (matrix) {
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                            detector.getFocusX(), detector.getFocusY());
                    keepFrameCovered();
                }
                invalidate();
                return true;
            }
        });
    }

    /**
     * The image is fitted to the frame once the view has its size; the window is not needed for
     * that.
     */
    public void setSourceImage(Bitmap bitmap, Window window) {
        source = bitmap;
        fitToFrame();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h) * 0.9f;
        // For example, a 1000 by 800 view gives side 720 and frame (140, 40, 860, 760).
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        fitToFrame();
    }

    private void fitToFrame() {
        // Skips until both an image and a laid-out frame exist; whichever of setSourceImage and
        // onSizeChanged comes second does the fit.
        if (source == null || frame.isEmpty()) {
            return;
        }
        synchronized (matrix) {
            // The larger ratio makes the image cover the frame. For example, a 1440 by 960 image
            // in a 720 frame gets max(0.5, 0.75) = 0.75, becomes 1080 by 720, and is moved to
            // (-40, 40) so its centre meets the frame centre (500, 400).
            float scale = Math.max(frame.width() / source.getWidth(), frame.height() / source.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(frame.centerX() - source.getWidth() * scale / 2,
                    frame.centerY() - source.getHeight() * scale / 2);
        }
    }

    /**
     * Scales the image up when it is smaller than the frame, then moves it so that no side of the
     * frame is left uncovered. Called with matrix locked.
     */
    private void keepFrameCovered() {
        mapped.set(0, 0, source.getWidth(), source.getHeight());
        matrix.mapRect(mapped);
        // For example, a pinch down to 540 by 360 against a 720 frame gives grow = max(1.33, 2) =
        // 2, so the image is doubled about the frame's centre.
        float grow = Math.max(frame.width() / mapped.width(), frame.height() / mapped.height());
        if (grow > 1f) {
            matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
            mapped.set(0, 0, source.getWidth(), source.getHeight());
            matrix.mapRect(mapped);
        }
        // Each axis is moved back by the gap on one side; a left edge at 160 with frame.left at
        // 140 gives dx = -20. The image is now at least as large as the frame, so only one side
        // per axis can show a gap.
        float dx = mapped.left > frame.left ? frame.left - mapped.left
                : mapped.right < frame.right ? frame.right - mapped.right : 0;
        float dy = mapped.top > frame.top ? frame.top - mapped.top
                : mapped.bottom < frame.bottom ? frame.bottom - mapped.bottom : 0;
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) {
            // Without an image, ACTION_DOWN is refused, so the rest of that gesture is not
            // delivered here.
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped while a pinch is in progress or more than one finger is down.
                // The last position is still updated, so the next drag does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    synchronized (matrix) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepFrameCovered();
                    }
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source != null && !source.isRecycled()) {
            synchronized (matrix) {
                canvas.drawBitmap(source, matrix, bitmapPaint);
            }
        }
        // Four strips surround the frame: top and bottom span the full width, while left and right
        // cover only the frame's height, so no area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * The part of the image inside the frame, as a square bitmap of the frame's size. Null before
     * an image is set or the view is laid out. May be called off the main thread.
     */
    public Bitmap getBitmap() {
        int side = (int) frame.width();
        if (source == null || source.isRecycled() || side <= 0) {
            return null;
        }
        // The matrix is copied under the lock and shifted by the frame's top-left, which maps the
        // frame's corner to (0, 0) of the new bitmap; the side is frame.width() truncated to an
        // int.
        Bitmap clip = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Matrix m;
        synchronized (matrix) {
            m = new Matrix(matrix);
        }
        m.postTranslate(-frame.left, -frame.top);
        new Canvas(clip).drawBitmap(source, m, bitmapPaint);
        return clip;
    }

    /**
     * Frees the source image.
     */
    public void release() {
        if (source != null) {
            // After recycling, onDraw and getBitmap skip the image and touches are refused.
            source.recycle();
            source = null;
        }
    }
}
