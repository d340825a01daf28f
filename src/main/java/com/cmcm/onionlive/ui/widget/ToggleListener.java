/*
 * Callback that receives the new boolean toggle state.
 */
package com.cmcm.onionlive.ui.widget;

public interface ToggleListener {

    void onToggle(boolean newToggleState);
}
