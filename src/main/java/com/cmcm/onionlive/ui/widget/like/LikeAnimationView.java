/*
 * Adds one HeartView per like to a RelativeLayout and animates it with ViewPropertyAnimator. The
 * parent holds each heart from addView until the end listener removes it, and clear() removes the
 * hearts still running.
 */
package com.cmcm.onionlive.ui.widget.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.cmcm.msg.model.LikeMessage;
import com.cmcm.onionlive.ui.widget.HeartView;

import java.util.Random;

/**
 * Like overlay of a live room: each like lets a heart rise from the bottom right corner of the
 * parent, drift sideways and fade out, after which it is removed.
 */
public class LikeAnimationView {
    private static final int[] COLORS = {
            android.R.color.holo_red_light, android.R.color.holo_orange_light,
            android.R.color.holo_purple, android.R.color.holo_blue_light
    };
    private final Context context;
    private final RelativeLayout parent;
    private final Random random = new Random();
    /**
     * Heart side in pixels, 32 dp (96 px at density 3). It is also the margin from the corner and
     * the unit for the drift and the rise.
     */
    private final int size;

    public LikeAnimationView(Context context, RelativeLayout parent) {
        this.context = context;
        this.parent = parent;
        this.size = (int) (32 * context.getResources().getDisplayMetrics().density);
    }

    public void showLike(LikeMessage message) {
        final HeartView heart = new HeartView(context);
        heart.setSize(size);
        // One of the four framework color resource ids, picked at random.
        heart.setColor(COLORS[random.nextInt(COLORS.length)]);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = size;
        params.bottomMargin = size;
        parent.addView(heart, params);
        // The rise is 60% of the parent's height but at least four hearts. A 1000 px parent gives
        // 600 px; before layout the height is 0, so the rise is 4 * 96 = 384 px.
        float rise = Math.max(parent.getHeight() * 0.6f, size * 4);
        // The sideways drift is uniform within plus or minus 1.5 heart sizes, and the duration
        // falls between 2000 and 2999 ms.
        heart.animate()
                .translationY(-rise)
                .translationX((random.nextFloat() - 0.5f) * size * 3)
                .alpha(0f)
                .setDuration(2000 + random.nextInt(1000))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        parent.removeView(heart);
                    }
                });
    }

    /**
     * Removes every heart still on screen.
     */
    public void clear() {
        // Walks backwards because removeView shifts later children down; children of other types
        // are left alone.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child instanceof HeartView) {
                child.animate().cancel();
                parent.removeView(child);
            }
        }
    }
}
