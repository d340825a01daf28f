/*
 * Circular ImageView whose background is an oval ShapeDrawable painted in the given color, with a
 * shadow. On Lollipop and later the shadow comes from a 4dp elevation; on older versions it is
 * drawn by the paint's shadow layer on a software layer, with padding and extra measured size to
 * make room. Animation start and end callbacks are forwarded to an optional listener.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.animation.Animation;
import android.widget.ImageView;

public class CircleImageViewSupport extends ImageView {

    /**
     * Border and shadow size in pixels; used for padding, shadow radius and the extra size in
     * onMeasure.
     */
    int                        borderWidth;
    private Animation.AnimationListener animationListener;

    /**
     * Radius is in dp: with radius 20 and density 2, outerViewWidth is 80 px and borderWidth is 7
     * px.
     */
    public CircleImageViewSupport(Context context, int color, float radius) {
        super(context);
        // Set up the shape
        final float density = getContext().getResources().getDisplayMetrics().density;
        final int outerViewWidth = (int) (radius * 2 * density);
        final int shadowYOffset = (int) (1.75f * density);
        final int shadowXOffset = (int) (0.0f * density);
        borderWidth = (int) (3.5f * density);
        ShapeDrawable shapeDrawable;
        if (isLollipop()) {
            final OvalShape circle = new OvalShape();
            shapeDrawable = new ShapeDrawable(circle);
            // Elevation gives the shadow here, so no padding or extra measured size is added.
            ViewCompat.setElevation(this, 4.0f * density);
        } else {
            final ShadowOvalShape oval = new ShadowOvalShape(this, borderWidth, outerViewWidth);
            shapeDrawable = new ShapeDrawable(oval);
            // Software layer so that the shadow layer is drawn
            ViewCompat.setLayerType(this, LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());
            // The shadow blur radius equals borderWidth, and the shadow is shifted down by
            // shadowYOffset (3 px at density 2) with no horizontal shift.
            shapeDrawable.getPaint().setShadowLayer(borderWidth, shadowXOffset, shadowYOffset, 0x1E000000);
            // Add padding for the shadow
            int padding = borderWidth;
            // Padding by borderWidth on all sides keeps the image inside the drawn shadow.
            setPadding(padding, padding, padding, padding);
        }

        // Set the background color of the view
        shapeDrawable.getPaint().setColor(color);
        // Set the circle as the background for the canvas
        setBackgroundDrawable(shapeDrawable);
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	if (!isLollipop()) {
    	    // Adds the shadow margin on both sides below Lollipop: with a 7 px border, a 66 px
    	    // image measures 80 px.
    	    setMeasuredDimension(getMeasuredWidth() + borderWidth * 2, getMeasuredHeight() + borderWidth * 2);
    	}
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    /**
     * Forwards animation start and end, together with the current animation, to the listener set
     * through setAnimationListener.
     */
    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    public void setBackgroundColorRes(int id) {
        setBackgroundColor(getContext().getResources().getColor(id));
    }

    @Override
    public void setBackgroundColor(int color) {
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }
}
