/*
 * A ListView whose height can be capped: setMaxHeight stores a limit, and onMeasure shrinks any
 * larger height spec to it before normal measuring runs.
 */
package com.cmcm.onionlive.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView{
    /**
     * Zero means no limit.
     */
    private int maxHeight = 0;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Zero and negative values are ignored, so once a limit is set it can be raised or lowered but
     * not removed.
     */
    public void setMaxHeight(int maxHeight){
        if(maxHeight > 0){
            this.maxHeight = maxHeight;
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A spec at or under the limit, e.g. AT_MOST 300 with a limit of 500, passes through
        // unchanged.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the size is capped and the mode is kept. An EXACTLY 800 spec with a maximum of 500
        // becomes EXACTLY 500. Without a maximum (0) nothing is capped.
        if(maxHeight > 0 && height > maxHeight){
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
