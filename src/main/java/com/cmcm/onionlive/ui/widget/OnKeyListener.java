/*
 * Key callback that receives the key code and the full KeyEvent, and returns a boolean.
 */
package com.cmcm.onionlive.ui.widget;

import android.view.KeyEvent;

public interface OnKeyListener {
    boolean onKey(int keyCode, KeyEvent event);
}
