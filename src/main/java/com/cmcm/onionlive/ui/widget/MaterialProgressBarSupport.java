/*
 * A ViewGroup that shows a progress indicator. It reads size and color attributes, builds a
 * ProgressDrawable in the foreground color and places it inside a CircleImageViewSupport with the
 * background color. That circle is added as the only child, and onLayout stretches it over the
 * whole view.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cmcm.onionlive.ResourceIds;

public  class MaterialProgressBarSupport extends ViewGroup{
    private ProgressDrawable progressDrawable;
    private CircleImageViewSupport circleImage;

    public MaterialProgressBarSupport(Context context) {
        this(context, null);
    }

    public MaterialProgressBarSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs){
        // An attribute with no value keeps the default below.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, ResourceIds.MaterialProgressBarSupport);
        int circleSize = 40;
        int bgColor = 0xFFFAFAFA;
        int fgColor = 0xFF000000;
        boolean isNormal;
        if(arr.hasValue(ResourceIds.MaterialProgressBarSupport_progressSmallSize)){
            // A true value, or the default, keeps the size at 40; false picks 56.
            isNormal = arr.getBoolean(ResourceIds.MaterialProgressBarSupport_progressSmallSize, true);
            circleSize = isNormal ? 40 : 56;
        }
        if(arr.hasValue(ResourceIds.MaterialProgressBarSupport_progressBackgroundColor)){
            bgColor = arr.getColor(ResourceIds.MaterialProgressBarSupport_progressBackgroundColor, 0xFFFAFAFA);
        }
        if(arr.hasValue(ResourceIds.MaterialProgressBarSupport_progressColor)){
            fgColor = arr.getColor(ResourceIds.MaterialProgressBarSupport_progressColor, 0xFF000000);
        }
        arr.recycle();
        // Half the chosen size is passed on, e.g. 40 becomes 20 and 56 becomes 28.
        circleImage = new CircleImageViewSupport(getContext(), bgColor, circleSize / 2);
        progressDrawable = new ProgressDrawable(getContext(), this);
        progressDrawable.setColors(new int[]{fgColor});
        circleImage.setImageDrawable(progressDrawable);
        addView(circleImage);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Coordinates are relative to this view, so the child spans from 0,0 to the view's width
        // and height; e.g. bounds from 10 to 110 give a child 100 wide.
        circleImage.layout(0, 0, r - l, b - t);
    }
}
