/*
 * Watches the layout's resizes to tell whether the soft keyboard covers the screen, and reports
 * each change of state once to a ToggleListener. setKeyboardListener registers the layout as its
 * own resize listener, so nothing is reported before that call.
 */
package com.cmcm.onionlive.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.onionlive.login.sdk.kbackup.ui.widget.ResizeLayout;
import com.cmcm.onionlive.login.sdk.kbackup.ui.widget.ResizeListener;

/**
 * Tells when the soft keyboard opens or closes: on each resize it compares the window's visible
 * frame with the screen, and a cover of more than a quarter of the screen counts as open. The
 * listener hears only changes.
 */
public class KeyboardLayout extends ResizeLayout implements ResizeListener {
    /**
     * Must be set before the first resize, because onResize reads its window without a null check.
     */
    private Activity activity;
    private ToggleListener listener;
    /**
     * The last state reported. It starts false, so a layout first seen with the keyboard already
     * up reports true once.
     */
    private boolean opened;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardListener(Activity activity, ToggleListener listener) {
        this.activity = activity;
        this.listener = listener;
        setOnResizeListener(this);
    }

    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getRootView().getHeight();
        // Example: a 1920 px root view whose visible frame ends at 1000 has 920 px covered, which
        // is over 1920 / 4 = 480, so it counts as open. A 120 px navigation bar alone stays
        // closed.
        boolean nowOpened = screenHeight - visible.bottom > screenHeight / 4;
        if (nowOpened != opened) {
            opened = nowOpened;
            if (listener != null) {
                listener.onToggle(opened);
            }
        }
    }
}
