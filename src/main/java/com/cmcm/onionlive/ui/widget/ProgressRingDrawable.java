/*
 * Draws a progress arc, an optional arrowhead near its end and a cover circle onto a canvas for
 * given bounds; it is not a Drawable itself, but reports changes through a Drawable.Callback.
 * Start trim, end trim and rotation are fractions of a full turn that draw converts to degrees.
 * storeOriginals snapshots those three values for the stored getters, and resetOriginals zeroes
 * both the snapshot and the live values. setColors has to be called before draw, drawArrow or
 * nextColor, because they all index into the color array.
 */
package com.cmcm.onionlive.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

class ProgressRingDrawable {
    /**
     * Palette shared by ring and arrow; colorIndex has to stay below its length.
     */
    private int[] colors;
    private int colorIndex;
    private float storedStartTrim;
    private float storedEndTrim;
    private float storedRotation;
    private boolean showArrow;
    private Path arrowPath;
    private float arrowScale;
    /**
     * Radius of the arc's centre line; when positive, updateInset derives the inset from it, and
     * drawArrow places the arrow at this distance from the centre.
     */
    private double centerRadius;
    private int arrowWidth;
    private int arrowHeight;
    /**
     * draw treats this as ring opacity: below 255 a circle with alpha 255 minus this value is
     * painted over the ring, so 200 gives a cover alpha of 55. It starts at 0, which makes the
     * cover fully opaque until a value is set.
     */
    private int alpha;
    private int backgroundColor;
    private final RectF ringBounds = new RectF();
    private final Paint ringPaint = new Paint();
    private final Paint arrowPaint = new Paint();
    private float startTrim = 0.0F;
    private float endTrim = 0.0F;
    private float rotation = 0.0F;
    private float strokeWidth = 5.0F;
    /**
     * The default inset of 2.5 is half the default stroke width of 5.
     */
    private float inset = 2.5F;
    private final Paint circlePaint = new Paint();
    private final Drawable.Callback callback;

    public ProgressRingDrawable(Drawable.Callback callback) {
        this.callback = callback;
        this.ringPaint.setStrokeCap(Paint.Cap.SQUARE);
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.arrowPaint.setStyle(Paint.Style.FILL);
        this.arrowPaint.setAntiAlias(true);
    }

    public void setArrowDimensions(float width, float height) {
        this.arrowWidth = (int) width;
        this.arrowHeight = (int) height;
    }

    public void draw(Canvas c, Rect bounds) {
        RectF arcBounds = this.ringBounds;
        arcBounds.set(bounds);
        // Shrinking the bounds by the inset keeps a stroke centred on the arc inside the given
        // bounds.
        arcBounds.inset(this.inset, this.inset);
        // Example: startTrim 0.1 with rotation 0.25 gives 0.35 * 360 = 126 degrees, and endTrim
        // 0.6 gives a sweep of 0.85 * 360 - 126 = 180 degrees. Rotation cancels out of the sweep.
        float startAngle = (this.startTrim + this.rotation) * 360.0F;
        float sweepAngle = (this.endTrim + this.rotation) * 360.0F - startAngle;
        this.ringPaint.setColor(this.colors[this.colorIndex]);
        c.drawArc(arcBounds, startAngle, sweepAngle, false, this.ringPaint);
        // drawArrow leaves the canvas rotated, but the cover circle is centred on the same pivot,
        // so it lands in the same place.
        this.drawArrow(c, startAngle, sweepAngle, bounds);
        if (this.alpha < 255) {
            this.circlePaint.setColor(this.backgroundColor);
            this.circlePaint.setAlpha(255 - this.alpha);
            // The radius uses integer division before the cast: a width of 41 gives 20.
            c.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), (float) (bounds.width() / 2), this.circlePaint);
        }

    }

    private void drawArrow(Canvas canvas, float startAngle, float sweepAngle, Rect bounds) {
        if (this.showArrow) {
            // One Path is created on first use and reset on later draws rather than allocated on
            // each frame.
            if (this.arrowPath == null) {
                this.arrowPath = new Path();
                this.arrowPath.setFillType(Path.FillType.EVEN_ODD);
            } else {
                this.arrowPath.reset();
            }

            // The inset is truncated to int and halved with integer division before scaling: an
            // inset of 2.5 becomes 2 / 2 = 1, times arrowScale.
            float inset = (float) ((int) this.inset / 2) * this.arrowScale;
            // cos(0) is 1 and sin(0) is 0, so the arrow is built at the point centerRadius to the
            // right of the centre and moved into place by rotating the canvas.
            float x = (float) (this.centerRadius * Math.cos(0.0D) + (double) bounds.exactCenterX());
            float y = (float) (this.centerRadius * Math.sin(0.0D) + (double) bounds.exactCenterY());
            // A triangle arrowWidth * arrowScale wide with its tip arrowHeight * arrowScale below
            // the midpoint of its top edge.
            this.arrowPath.moveTo(0.0F, 0.0F);
            this.arrowPath.lineTo((float) this.arrowWidth * this.arrowScale, 0.0F);
            this.arrowPath.lineTo((float) this.arrowWidth * this.arrowScale / 2.0F, (float) this.arrowHeight * this.arrowScale);
            this.arrowPath.offset(x - inset, y);
            this.arrowPath.close();
            this.arrowPaint.setColor(this.colors[this.colorIndex]);
            // Rotates to the arc's end angle less 5 degrees, so the arrow sits just short of the
            // arc's end; start 126 with sweep 180 rotates by 301 degrees.
            canvas.rotate(startAngle + sweepAngle - 5.0F, bounds.exactCenterX(), bounds.exactCenterY());
            canvas.drawPath(this.arrowPath, this.arrowPaint);
        }

    }

    public void setColors(int[] colors) {
        this.colors = colors;
        this.setColorIndex(0);
    }

    public void setColorIndex(int index) {
        this.colorIndex = index;
    }

    public void nextColor() {
        // Wraps around: with three colors, index 2 advances to 0.
        this.colorIndex = (this.colorIndex + 1) % this.colors.length;
    }

    public void setColorFilter(ColorFilter filter) {
        // The filter is set on the ring paint only, not on the arrow or cover paints.
        this.ringPaint.setColorFilter(filter);
        this.invalidateSelf();
    }

    public void setAlpha(int alpha) {
        // Only stores the value; unlike the trim setters, it does not request a redraw.
        this.alpha = alpha;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.ringPaint.setStrokeWidth(strokeWidth);
        this.invalidateSelf();
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setStartTrim(float startTrim) {
        this.startTrim = startTrim;
        this.invalidateSelf();
    }

    public float getStartTrim() {
        return this.startTrim;
    }

    public float getStoredStartTrim() {
        return this.storedStartTrim;
    }

    public float getStoredEndTrim() {
        return this.storedEndTrim;
    }

    public void setEndTrim(float endTrim) {
        this.endTrim = endTrim;
        this.invalidateSelf();
    }

    public float getEndTrim() {
        return this.endTrim;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        this.invalidateSelf();
    }

    /**
     * With a positive centerRadius and a non-negative size, the inset places the arc's centre line
     * at that radius: 100 by 80 with radius 30 gives 80 / 2 - 30 = 10. Otherwise it is half the
     * stroke width rounded up, so a stroke of 5 gives 3.
     */
    public void updateInset(int width, int height) {
        float minEdge = (float) Math.min(width, height);
        if (!(this.centerRadius <= 0.0D) && !(minEdge < 0.0F)) {
            this.inset = (float) ((double) (minEdge / 2.0F) - this.centerRadius);
        } else {
            this.inset = (float) Math.ceil((double) (this.strokeWidth / 2.0F));
        }

    }

    public void setCenterRadius(double centerRadius) {
        this.centerRadius = centerRadius;
    }

    public double getCenterRadius() {
        return this.centerRadius;
    }

    public void setShowArrow(boolean show) {
        // A redraw is requested only when the flag actually changes.
        if (this.showArrow != show) {
            this.showArrow = show;
            this.invalidateSelf();
        }

    }

    public float getStoredRotation() {
        return this.storedRotation;
    }

    public void storeOriginals() {
        this.storedStartTrim = this.startTrim;
        this.storedEndTrim = this.endTrim;
        this.storedRotation = this.rotation;
    }

    /**
     * Each of the three setters requests its own redraw, so one reset triggers three
     * invalidations.
     */
    public void resetOriginals() {
        this.storedStartTrim = 0.0F;
        this.storedEndTrim = 0.0F;
        this.storedRotation = 0.0F;
        this.setStartTrim(0.0F);
        this.setEndTrim(0.0F);
        this.setRotation(0.0F);
    }

    private void invalidateSelf() {
        // null is passed as the drawable, so the callback receives no reference to which drawable
        // changed.
        this.callback.invalidateDrawable(null);
    }
}
