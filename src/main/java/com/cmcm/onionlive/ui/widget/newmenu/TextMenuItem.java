/*
 * A TextView-backed menu row with set padding and an optional left icon.
 */
package com.cmcm.onionlive.ui.widget.newmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A menu row showing a text with an optional icon on its left.
 */
public class TextMenuItem extends MenuItem {
    private final TextView textView;

    public TextMenuItem(Context context, String text) {
        textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels, truncated. At density 2 this gives 24 px on top, left and bottom and
        // between icon and text, and 48 px on the right.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding * 2, padding);
        textView.setCompoundDrawablePadding(padding);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setLeftIcon(int resId) {
        // Passing 0 removes the icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    @Override
    protected View getView() {
        return textView;
    }
}
