/*
 * Declares a single callback with no arguments for reporting an action.
 */
package com.cmcm.onionlive.ui.widget;

public interface ActionListener {

    void onAction();
}
