/*
 * Keeps a vertical LinearLayout inside a focusable PopupWindow. setItems fills the column and
 * wires each row's click to the listener set with setOnItemClickListener, and toggle opens or
 * closes the window under an anchor.
 */
package com.cmcm.onionlive.ui.widget.newmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Drop-down menu shown under its anchor: the items stand in one column, and a tap reports the
 * item's itemId.
 */
public class PopupMenu {
    private final LinearLayout column;
    private final PopupWindow window;
    /**
     * Read at click time, so it may be set before or after setItems.
     */
    private OnItemClickListener listener;

    public PopupMenu(Context context) {
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        window = new PopupWindow(column, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, here a transparent one, lets touches outside the window close it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
    }

    public void setItems(List<MenuItem> items) {
        // A second call replaces every row. Each item's view must have no other parent when it is
        // added.
        column.removeAllViews();
        for (final MenuItem item : items) {
            View view = item.getView();
            // Replaces any click listener the item's view already had.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, item.itemId);
                    }
                }
            });
            // Rows fill the column's width, and the column wraps its widest row.
            column.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setBackgroundRes(int resId) {
        column.setBackgroundResource(resId);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the menu under anchor, or closes it when it is showing.
     */
    public void toggle(View anchor) {
        if (window.isShowing()) {
            window.dismiss();
        } else {
            window.showAsDropDown(anchor);
        }
    }
}
