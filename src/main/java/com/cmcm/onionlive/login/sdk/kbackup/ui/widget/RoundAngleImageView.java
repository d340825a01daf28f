/*
 * Draws an ImageView's drawable as a copy with rounded corners, stretched to the view's size.
 * onMeasure builds the copy when the size changes, onDraw builds it again when it was freed or the
 * drawable was replaced, and detaching frees it. getDrawBitmap turns the drawable into a bitmap
 * and maps cornerFlags to which corners stay square, and createRoundBitmap paints a rounded mask,
 * squares off those corners and draws the source through the mask. Radii come from attributes in
 * pixels, or, without attributes, are the default of 5 scaled by screen density.
 */
package com.cmcm.onionlive.login.sdk.kbackup.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cmcm.onionlive.ResourceIds;

/**
 * 有圆角的ImageView
 */
public class RoundAngleImageView extends ImageView
{
        public RoundAngleImageView(Context context)
        {
                super(context);
                // With no attributes the radii are scaled by density, so at density 2.0 each
                // becomes 10 px.
                initAttributes(context,null);
        }

        public RoundAngleImageView(Context context, AttributeSet attrs)
        {
                super(context, attrs);
                initAttributes(context,attrs);
        }

        public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle)
        {
                super(context, attrs, defStyle);
                initAttributes(context,attrs);
        }
        /**
         * 回收Bitmap
         */
        public void recycleBitmap()
        {
                // A recycled bitmap is unusable, so the reference is dropped. onDraw then builds
                // a new one.
                if(roundBitmap != null)
                {
                        roundBitmap.recycle();
                        roundBitmap = null;
                        // System.gc only asks the VM to collect; it does not wait for the memory
                        // to be freed.
                        System.gc();
                }
        }
        
        private void initAttributes(Context context, AttributeSet attrs)
        {
                if(attrs != null)
                {
                        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.RoundAngleImageView);

                        // Indices 0, 1 and 2 are the vertical radius, horizontal radius and corner
                        // flags; each missing one keeps the field's default, which on this path is
                        // not scaled by density.
                        cornerRadiusY = a.getDimensionPixelSize(0, cornerRadiusY);
                        cornerRadiusX = a.getDimensionPixelSize(1, cornerRadiusX);
                        cornerFlags = a.getInt(2, cornerFlags);
                }
                else
                {
                        float density = context.getResources().getDisplayMetrics().density;
                        cornerRadiusY = (int) (cornerRadiusY * density);
                        cornerRadiusX = (int) (cornerRadiusX * density);
                }
        }
        
        protected void onAttachedToWindow()
        {
                super.onAttachedToWindow();
        }
        
        protected void onDetachedFromWindow()
        {
                super.onDetachedFromWindow();
                // The rounded copy is freed on detach. It is rebuilt at the next draw.
                recycleBitmap();
        }
        
        @Override
        protected void onDraw(Canvas canvas)
        {
                // A copy freed at detach, or made from an earlier drawable, is rebuilt here,
                // since neither re-attaching nor a new drawable at the same size measures again.
                if((roundBitmap == null || roundDrawable != getDrawable()) && viewWidth > 0 && viewHeight > 0)
                {
                        roundBitmap = getDrawBitmap();
                        if(roundBitmap != null)
                        {
                                // The copy is built at the view's size, so source and destination
                                // rects match and this draw does not scale.
                                srcRect.set(0, 0, roundBitmap.getWidth(), roundBitmap.getHeight());
                                dstRect.set(0, 0, viewWidth, viewHeight);
                        }
                }
                if(roundBitmap != null)
                {
                        // super.onDraw is not called, so scaleType and padding have no effect; the
                        // copy fills the view's full bounds.
                        canvas.drawBitmap(roundBitmap, srcRect, dstRect, null);
                }
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int width = this.getMeasuredWidth();
                int height = this.getMeasuredHeight();
                // A zero measured size falls back to the sizes in the measure specs; if those are
                // also 0, no copy is built.
                if(width == 0 || height == 0)
                {
                        width = MeasureSpec.getSize(widthMeasureSpec);
                        height = MeasureSpec.getSize(heightMeasureSpec);
                }
                if(width > 0 && height > 0)
                {
                        // The copy is rebuilt here when the size changes. A drawable set later at
                        // the same size is rounded at the next draw.
                        if(viewHeight != height || viewWidth != width)
                        {
                                viewHeight = height;
                                viewWidth = width;
                                
                                // getDrawBitmap recycles the old copy before making the new one;
                                // if that fails, roundBitmap becomes null and nothing is drawn.
                                roundBitmap = getDrawBitmap();
                                if(roundBitmap != null)
                                {
                                        srcRect.set(0, 0, roundBitmap.getWidth(), roundBitmap.getHeight());
                                        dstRect.set(0, 0, viewWidth, viewHeight);
                                }
                        }
                }
        }
        /**
         * 制作有圆角的Bitmap
         */
        private Bitmap getDrawBitmap()
        {
                Bitmap drawBitmap = null;
                Drawable img = getDrawable();
                // Recorded even when null, so onDraw can tell when a different drawable has been
                // set.
                roundDrawable = img;
                if(img != null)
                {
                        // A drawable that is no BitmapDrawable (vector, colour, shape) is drawn
                        // into a bitmap of the view's size first.
                        Bitmap bitmap;
                        if(img instanceof BitmapDrawable)
                        {
                                // The drawable's own bitmap is only read here; recycleBitmap frees
                                // only roundBitmap, never this one.
                                bitmap = ((BitmapDrawable) img).getBitmap();
                        }
                        else
                        {
                                // Drawn at the view's size, so viewWidth and viewHeight must be
                                // positive, which both callers check first.
                                bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                                img.setBounds(0, 0, viewWidth, viewHeight);
                                img.draw(new Canvas(bitmap));
                        }
                        // A true value means that corner stays square, so a set bit rounds the
                        // corner. For example, cornerFlags 0x03 rounds the top two corners and
                        // squares the bottom two.
                        boolean leftTop = ((cornerFlags & CORNER_TOP_LEFT) == 0);
                        boolean rightTop = ((cornerFlags & CORNER_TOP_RIGHT) == 0);
                        boolean leftBottom = ((cornerFlags & CORNER_BOTTOM_LEFT) == 0);
                        boolean rightBottom = ((cornerFlags & CORNER_BOTTOM_RIGHT) == 0);
                        
                        // The old copy is freed before the new one is allocated, which lowers peak
                        // memory.
                        recycleBitmap();
                        drawBitmap = createRoundBitmap(getContext(), bitmap, cornerRadiusX, cornerRadiusY, viewWidth, viewHeight, leftTop, rightTop, leftBottom, rightBottom);
                }
                return drawBitmap;
        }
        /**
         * 制作圆角Bitmap
         * @param sourceBitmap 原Bitmap
         * @param cornerTopLeft 为true时左上角不做圆角
         * @param cornerTopRight 为true时右上角不做圆角
         * @param cornerBottomLeft 为true时左下角不做圆角
         * @param cornerBottomRight 为true时右下角不做圆角
         * @return 内存不足时返回null
         */
        public static Bitmap createRoundBitmap(Context context, Bitmap sourceBitmap, int cornerRadiusX, int cornerRadiusY, int targetWidth, int targetHeight, boolean cornerTopLeft, boolean cornerTopRight, boolean cornerBottomLeft, boolean cornerBottomRight)
        {
                Bitmap outBitmap = null;
                try
                {
                        // An OutOfMemoryError makes the method return null, and the caller then
                        // draws nothing.
                        outBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                }
                catch(OutOfMemoryError e)
                {
                        outBitmap = null;
                }
                if(outBitmap != null)
                {
                        Canvas canvas = new Canvas(outBitmap);
                        final int color = 0xff424242;
                        final Paint paint = new Paint();

                        final Rect rect = new Rect(0, 0, targetWidth, targetHeight);
                        final RectF rectF = new RectF(rect);
                        paint.setAntiAlias(true);
                        // Starts fully transparent, so pixels outside the mask stay clear.
                        canvas.drawARGB(0, 0, 0, 0);
                        // Only the mask's alpha matters under SRC_IN below; its colour never
                        // shows.
                        paint.setColor(color);
                        canvas.drawRoundRect(rectF, cornerRadiusX, cornerRadiusY, paint);
                        if(cornerTopLeft)
                        {
                                // Each true flag paints that quarter solid again, covering the
                                // corner's curve. Quarters split at half size, so a 100 x 60
                                // target squares 0..50 by 0..30 for the top left.
                                canvas.drawRect(0, 0, targetWidth / 2, targetHeight / 2, paint);
                        }
                        if(cornerTopRight)
                        {
                                canvas.drawRect(targetWidth / 2, 0, targetWidth, targetHeight / 2, paint);
                        }
                        if(cornerBottomLeft)
                        {
                                canvas.drawRect(0, targetHeight / 2, targetWidth / 2, targetHeight, paint);
                        }
                        if(cornerBottomRight)
                        {
                                canvas.drawRect(targetWidth / 2, targetHeight / 2, targetWidth, targetHeight, paint);
                        }

                        final Rect src = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                        // SRC_IN keeps source pixels only where the mask has alpha, and takes that
                        // alpha.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                        // The whole source is stretched into the target rect; its aspect ratio is
                        // not kept.
                        canvas.drawBitmap(sourceBitmap, src, rect, paint);
                }
                return outBitmap;
        }
    /**左上*/
    public final int CORNER_TOP_LEFT = 0x01;
    /**右上*/
    public final int CORNER_TOP_RIGHT = 0x02;
    /**左下*/
    public final int CORNER_BOTTOM_LEFT = 0x04;
    /**右下*/
    public final int CORNER_BOTTOM_RIGHT = 0x08;
        /**圆角纵向半径*/
        private        int        cornerRadiusY = 5;
        /**圆角横向半径*/
        private        int        cornerRadiusX = 5;
        /**圆角标记*/
        private        int        cornerFlags = (CORNER_TOP_LEFT | CORNER_TOP_RIGHT | CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT);

        /**
         * The rounded copy this view owns; it is the only bitmap the view recycles.
         */
        private        Bitmap        roundBitmap = null;
        
        /**
         * The drawable roundBitmap was made from.
         */
        private        Drawable        roundDrawable = null;

        /**
         * Last positive size from onMeasure; 0 until then, which stops onDraw from building a
         * copy.
         */
        private        int viewWidth = 0;
        private int viewHeight = 0;
        
        /**
         * Reused rects, set whenever a new copy is built.
         */
        private Rect srcRect = new Rect();
        private Rect dstRect = new Rect();
}
