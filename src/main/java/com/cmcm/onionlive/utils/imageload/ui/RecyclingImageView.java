/*
 * An ImageView that tells each RecyclableDrawable it holds when it starts and stops being shown.
 * setImageDrawable marks the incoming drawable as displayed and the outgoing one as not displayed,
 * and it looks inside LayerDrawable layers to do so. onDetachedFromWindow clears the image, so the
 * last drawable shown is also marked as not displayed.
 */
package com.cmcm.onionlive.utils.imageload.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cmcm.onionlive.utils.imageload.RecyclableDrawable;

/**
 * 可回收imageview
 */
public class RecyclingImageView extends ImageView {
    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
	 * 界面消失时调用setImageDrawable(null)
	 */
    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);

        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable newDrawable) {
        // 提取原先的 drawable
        Drawable oldDrawable = getDrawable();

        // 设置新的 drawable
        super.setImageDrawable(newDrawable);

        // 通知 drawable 显示状态改变：新的标记为显示
        setDisplayedRecursive(newDrawable, true);
        // 设置完新 drawable 后再将旧 drawable 标记为不显示
        setDisplayedRecursive(oldDrawable, false);
    }

    /**
     * Only RecyclableDrawable and LayerDrawable are acted on. A null drawable or any other
     * drawable is ignored, and nested LayerDrawables are walked to any depth.
     */
    private static void setDisplayedRecursive(Drawable drawable, boolean displayed) {
        if (drawable instanceof RecyclableDrawable) {
            ((RecyclableDrawable)drawable).setDisplayed(displayed);
        } else if(drawable instanceof LayerDrawable){
            LayerDrawable layers = ((LayerDrawable)drawable);
            int count = layers.getNumberOfLayers();
            for(int i = 0; i < count; i++){
                setDisplayedRecursive(layers.getDrawable(i), displayed);
            }
        }
    }

}
