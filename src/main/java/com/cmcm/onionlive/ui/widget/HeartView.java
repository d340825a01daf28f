/*
 * Image view that paints a heart filled with a drawable. Each draw renders the drawable into a
 * square bitmap of the configured size and uses it as a shader. It then paints two rotated,
 * half-clipped ovals that together form the heart. Size and fill come from XML attributes and can
 * be changed with setSize and setColor, which apply on the next draw.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cmcm.onionlive.ResourceIds;

public class HeartView extends ImageView {

    private Paint paint;
    private Drawable drawable;
    private int size;

    public HeartView(Context context) {
        this(context, null);
    }

    public HeartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceIds.HeartView);
        // The size defaults to 50 px. The fill drawable must be set before the first draw.
        size = ta.getDimensionPixelSize(ResourceIds.HeartView_size, 50);
        drawable = ta.getDrawable(ResourceIds.HeartView_src);
        ta.recycle();

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
    }

    public void setColor(int colorResId) {
        // Replaces any drawable from XML with a solid color fill; colorResId is a color resource
        // id, not a color value.
        drawable = new ColorDrawable(getContext().getResources().getColor(colorResId));
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The heart is drawn at the top-left corner at its own size, not scaled to the view
        // bounds, and two new bitmaps are created on every draw.
        canvas.drawBitmap(getHeartBitmap(), 0, 0, paint);
    }

    // Builds the heart from two ovals rotated by +/-42 degrees, each clipped to one half.
    private Bitmap getHeartBitmap() {
        Bitmap src = drawableToBitmap(drawable, size);

        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Bitmap dst = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dst);
        Path path = new Path();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        Matrix matrix = new Matrix();
        Region region = new Region();
        // For size 100 the oval spans x 25 to 75 over the full height; with integer division, size
        // 50 gives 12 to 38.
        RectF rectF = new RectF(size / 4, 0, size - size / 4, size);
        path.addOval(rectF, Path.Direction.CW);
        matrix.postRotate(42, size / 2, size / 2);
        path.transform(matrix, path);
        // Clipping to the right half keeps only the part of the +42 degree oval right of the
        // center line, which forms the right lobe; the second pass mirrors this on the left.
        region.setPath(path, new Region(size / 2, 0, size, size));
        canvas.drawPath(region.getBoundaryPath(), paint);
        // Matrix and path are reset so the second rotation starts from the unrotated oval instead
        // of stacking on the first.
        matrix.reset();
        path.reset();
        path.addOval(rectF, Path.Direction.CW);
        matrix.postRotate(-42, size / 2, size / 2);
        path.transform(matrix, path);
        region.setPath(path, new Region(0, 0, size / 2, size));
        canvas.drawPath(region.getBoundaryPath(), paint);

        return dst;
    }

    private Bitmap drawableToBitmap(Drawable drawable, int width) {
        // The drawable is stretched to fill the whole square, so its aspect ratio is not kept.
        Bitmap bmp = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, width, width);
        drawable.draw(canvas);
        return bmp;
    }
}
