/*
 * Notifies when a popup is shown and when it is dismissed.
 */
package com.cmcm.onionlive.ui.widget;

public interface PopupStateListener {

    void onShow();

    void onDismiss();
}
