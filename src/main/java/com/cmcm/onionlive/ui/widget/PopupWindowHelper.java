/*
 * Wraps a PopupWindow tied to an Activity. The constructor builds the window with wrap-content
 * size, touchable, not outside-touchable, and a touch interceptor that dismisses on
 * ACTION_OUTSIDE. setContentView and setBackgroundDrawable only store values; applyContentView
 * pushes them into the window, so it has to run before showAtLocation for the content to appear.
 * Showing, dismissing and isShowing first check that the activity exists and is not finishing, so
 * a closing activity gets no window calls.
 */
package com.cmcm.onionlive.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class PopupWindowHelper {

    PopupWindow popupWindow;
    private Drawable background = null;
    private Activity activity;
    private View contentView;

    public PopupWindowHelper(Activity activity) {
        this.activity = activity;
        initialize();
    }

    /**
     * context must be an Activity.
     */
    public PopupWindowHelper(Context context, int width, int height, boolean focusable) {
        // The delegated constructor has already built the window, so these calls replace the
        // wrap-content size and default focusability set in createPopupWindow.
        this((Activity) context);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setFocusable(focusable);
    }

    private void initialize() {
        createPopupWindow();
    }

    private void createPopupWindow() {
        popupWindow = new PopupWindow(activity);
        popupWindow.setTouchInterceptor(createTouchListener());
        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
    }

    private OnTouchListener createTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener reads the field at touch time, so it always dismisses the window
                // this helper currently holds.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                }
                // Returning false leaves every touch, the outside one included, to the window's
                // normal handling after the dismiss.
                return false;
            }
        };
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * A window not on screen yet only takes the size, for its next show.
     */
    public void update(int width, int height) {
        if (popupWindow.isShowing()) {
            popupWindow.update(width, height);
        } else {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
        }
    }

    public void applyContentView() {
        // With no stored content view nothing is applied, and the background is left unchanged as
        // well.
        if (contentView != null) {
            if (background == null) {
                // When no background was given, an empty BitmapDrawable is set, so the window
                // never receives a null background from this method.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
            } else {
                popupWindow.setBackgroundDrawable(background);
            }
            popupWindow.setContentView(contentView);
        }
    }


    /**
     * Returns false without dismissing when the activity is missing or finishing; true only means
     * dismiss was called, even if the window was not showing.
     */
    public boolean dismissIfActive() {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        popupWindow.dismiss();
        return true;
    }

    public boolean isShowing() {
        // Reports false for a missing or finishing activity whatever the window's own state is.
        return !(activity == null || activity.isFinishing()) && popupWindow != null
                && popupWindow.isShowing();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (activity == null || activity.isFinishing()) return;
        // Exceptions from showing are caught and ignored, so the only sign of a failed show is
        // isShowing staying false.
        try {
            popupWindow.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
        }
    }

}
