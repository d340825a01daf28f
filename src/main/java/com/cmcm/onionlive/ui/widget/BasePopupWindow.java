/*
 * Wraps a PopupWindowHelper around a content view that a subclass builds, and shows it anchored
 * with bottom-left gravity. The constructor builds the view, then initPopup creates the helper,
 * applies the optional background and content, and installs a dismiss hook. show stores the anchor
 * and checks that content, helper and anchor are all present. It then calls showAt, which closes
 * an open popup, dims the host window if asked, notifies the listener and shows. Subclasses shape
 * behaviour through the createView, shouldDimBackground and getBackgroundColor hooks. The listener
 * field receives onShow and onDismiss.
 */
package com.cmcm.onionlive.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 在底部弹出，背景半透明的Popup
 */
public abstract class BasePopupWindow {
    private PopupWindowHelper popupHelper;
    private View contentView;
    private int gravity;
    private View anchorView;
    PopupStateListener listener;
    public Context context;



    public BasePopupWindow(Context context, int measureWidth, int measureHeight, boolean focusable) {
        // context is assigned before createView runs because subclass createView implementations
        // read it.
        this.context = context;
        // createView runs inside the superclass constructor, before any subclass constructor body
        // has assigned its own fields.
        contentView = createView();
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                }
                // Returning false leaves the back key unconsumed, so normal key handling still
                // runs after onBackPressed.
                return false;
            }
        });
        initPopup(measureWidth, measureHeight, focusable);
    }

    protected void initPopup(int measureWidth, int measureHeight, boolean focusable) {
        popupHelper = new PopupWindowHelper(getContext(), measureWidth, measureHeight, focusable);
        int bgColor = getBackgroundColor();
        // -1 is the "no background" sentinel. Because -1 as an ARGB int is 0xFFFFFFFF, opaque
        // white cannot be requested through this hook.
        if (bgColor != -1) {
            popupHelper.setBackgroundDrawable(new ColorDrawable(bgColor));
        }
        popupHelper.setContentView(contentView);
        popupHelper.applyContentView();
        popupHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shouldDimBackground()) {
                    // Restores the full window opacity that showAt lowered to 0.4 when dimming was
                    // on.
                    setWindowAlpha(1f);
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    protected abstract View createView();

    protected void updateSize(int width, int height) {
        if (popupHelper != null) {
            popupHelper.update(width, height);
        }
    }

    protected boolean shouldDimBackground() {
        return false;
    }

    protected int getBackgroundColor() {
        return -1;
    }

    protected Context getContext() {
        return context;
    }

    protected View getContentView() {
        return contentView;
    }

    public void onBackPressed() {

    }

    public void show(View anchorView) {
        this.anchorView = anchorView;
        // Returns without showing if the content view, the helper or the anchor is null.
        if (!canShow()) {
            return;
        }
        gravity = Gravity.BOTTOM | Gravity.LEFT;
        showAt(anchorView,gravity);
    }

    private boolean canShow() {
        return getContentView() != null && popupHelper != null && anchorView != null;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showAt(final View anchorView, final int gravity) {
        // An open popup is closed first, so calling show again re-shows it instead of stacking a
        // second window.
        if (isShowing()) {
            dismiss();
        }
        if (shouldDimBackground()) {
            // Lowers the whole Activity window's alpha to 0.4 behind the popup. The dismiss
            // listener sets it back to 1.
            setWindowAlpha(0.4f);
        }
        if (listener != null) {
            listener.onShow();
        }
        popupHelper.showAtLocation(anchorView, gravity, 0, 0);
    }
    public boolean isShowing() {
        return popupHelper.isShowing();
    }

    public void dismiss() {
        popupHelper.dismissIfActive();
    }

    protected void setWindowAlpha(float alpha) {
        // Only an Activity context has a window to dim, so any other context leaves the alpha
        // unchanged.
        if (context != null && context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = alpha;
                window.setAttributes(params);
            }
        }
    }
}
