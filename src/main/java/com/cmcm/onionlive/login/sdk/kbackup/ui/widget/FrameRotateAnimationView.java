/*
 * Spins a bitmap in steps by redrawing it at a larger angle on each draw. startSpin schedules a
 * Timer task that posts a frame message to a FrameHandler every 150 ms; the handler invalidates
 * the view on its own thread, and onDraw advances the angle by 45 degrees. stopSpin cancels the
 * timer and clears the spinning flag that the handler checks. The bitmap comes from a resource id,
 * read from an attribute or defaulting to loading_icon_cycle, and is decoded on the first draw.
 */
package com.cmcm.onionlive.login.sdk.kbackup.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ResourceIds;

import java.util.Timer;
import java.util.TimerTask;

public class FrameRotateAnimationView extends ImageView
{
        /**
         * Built during construction, so it posts to the constructing thread's looper; the Timer
         * thread never touches the view itself.
         */
        FrameHandler        handler     = new FrameHandler(FrameRotateAnimationView.this);
        boolean             spinning    = false;
        int         angle       = 0;
        int         step        = 45;
        Bitmap      bitmap      = null;
        Matrix      m           = new Matrix();
        Timer       timer       = null;
        TimerTask   timerTask   = null;
        int         resId;
        public FrameRotateAnimationView(Context context)
        {
                super(context);
                resId = R.drawable.loading_icon_cycle;
        }
        public FrameRotateAnimationView(Context context, AttributeSet attrs, int defStyleAttr)
        {
                super(context, attrs, defStyleAttr);
                TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.FrameRotateAnimationView, defStyleAttr, 0);
                // Index 0 of the styleable holds the image; without it the default cycle image is
                // used.
                resId = a.getResourceId(0, R.drawable.loading_icon_cycle);
                a.recycle();
        }
        public FrameRotateAnimationView(Context context, AttributeSet attrs)
        {
                this(context, attrs, 0);
        }
        
        public void startSpin()
        {
                // Guards against starting a second Timer while one is already running.
                if(!spinning)
                {
                        spinning = true;
                        timer = new Timer();
    
                        timerTask = new TimerTask() {
                                
                                        public void run()
                                        {
                                                if(null != handler)
                                                {
                                                        handler.sendEmptyMessage(MSG_ANIMATION_FRAME);                                                   
                                                }
                                        }
                                };
                        // First frame after 150 ms, then every 150 ms; at 45 degrees per frame a
                        // full turn takes 8 frames, 1.2 s.
                        timer.schedule(timerTask, 150, 150);
                }
        }
        public void stopSpin()
        {
                if(null != timer)
                {
                        timer.cancel();
                        timer = null;
                }
                if(null != timerTask)
                {
                        timerTask.cancel();
                        timerTask = null;
                }
                spinning = false;
        }
        protected void onAttachedToWindow()
        {
                super.onAttachedToWindow();
        }
        protected void onDetachedFromWindow()
        {
                super.onDetachedFromWindow();
        }
        protected void onVisibilityChanged(View changedView, int visibility)
        {
                super.onVisibilityChanged(changedView, visibility);
        }
        /**
         * Does not call super, so only the rotated bitmap is drawn, unscaled from the view's
         * top-left corner. The angle grows on every draw, not only timer ones: 45, 90, and so on
         * up to 360, then 405 is over 360 and resets to 45.
         */
        protected void onDraw(Canvas c)
        {
                c.save();
                if(null == bitmap)
                {
                        bitmap = BitmapFactory.decodeResource(getResources(), resId);
                }
                angle += step;
                if(angle > 360)
                {
                        angle = step;
                }
                m.setRotate(angle, (bitmap.getWidth()/2), (bitmap.getHeight()/2));
                c.drawBitmap(bitmap, m, null);
                c.restore();
        }
        /**
         * Message code the timer task sends and the handler matches.
         */
        static final int MSG_ANIMATION_FRAME = -889537735;
}
