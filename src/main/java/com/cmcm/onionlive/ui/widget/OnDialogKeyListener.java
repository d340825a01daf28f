/*
 * Key-event callback for a BaseDialog, returning a boolean result to the caller.
 */
package com.cmcm.onionlive.ui.widget;

import android.view.KeyEvent;

public interface OnDialogKeyListener {

    boolean onKey(BaseDialog dialog, int keyCode, KeyEvent event);


}
