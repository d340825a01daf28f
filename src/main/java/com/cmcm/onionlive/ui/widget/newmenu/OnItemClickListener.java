/*
 * Callback a PopupMenu invokes when one of its rows is tapped.
 */
package com.cmcm.onionlive.ui.widget.newmenu;

import android.view.View;

/**
 * Receives the tapped item's view and its itemId.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int itemId);
}
