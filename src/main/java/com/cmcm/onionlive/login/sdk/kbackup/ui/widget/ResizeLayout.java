/*
 * Reports each size change of this RelativeLayout to one optional listener, after the superclass
 * has handled it, with the new and old width and height in pixels.
 */
package com.cmcm.onionlive.login.sdk.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout
{
        /**
         * Only one listener is kept; setting another replaces it and null stops the callbacks.
         */
        private ResizeListener  listener;
        public void setOnResizeListener(ResizeListener listener)
        {
                this.listener = listener;
        }
        
        public ResizeLayout(Context context)
        {
                super(context);
        }
        public ResizeLayout(Context context, AttributeSet attrs, int defStyle)
        {
                super(context, attrs, defStyle);
        }
        public ResizeLayout(Context context, AttributeSet attrs)
        {
                super(context, attrs);
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
                super.onSizeChanged(w, h, oldw, oldh);
                if(listener != null)
                {
                        listener.onResize(w, h, oldw, oldh);
                }
        }
}
