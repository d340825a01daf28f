/*
 * Callback that receives a single integer position.
 */
package com.cmcm.onionlive.ui.widget;

public interface PositionListener {

    void onPosition(int position);
}
