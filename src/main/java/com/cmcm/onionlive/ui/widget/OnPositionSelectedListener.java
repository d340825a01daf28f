/*
 * Callback that passes back a single int position, with no range enforced here.
 */
package com.cmcm.onionlive.ui.widget;

public interface OnPositionSelectedListener {
    void onPositionSelected(int pos);
}
