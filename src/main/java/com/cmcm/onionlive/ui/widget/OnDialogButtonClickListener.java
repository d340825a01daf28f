/*
 * Callbacks for a dialog's left and right buttons, passing the dialog and button view.
 */
package com.cmcm.onionlive.ui.widget;

import android.view.View;

public interface OnDialogButtonClickListener {

    void onLeftClick(BaseDialog dialog, View btnView);

    void onRightClick(BaseDialog dialog, View btnView);

}
