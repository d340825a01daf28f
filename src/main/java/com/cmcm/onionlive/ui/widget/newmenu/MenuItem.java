/*
 * Base of a menu row: a subclass supplies the view, and itemId defaults to 0.
 */
package com.cmcm.onionlive.ui.widget.newmenu;

import android.view.View;

/**
 * One row of a PopupMenu. itemId is what the menu's OnItemClickListener receives.
 */
public abstract class MenuItem {
    public int itemId;

    protected abstract View getView();
}
