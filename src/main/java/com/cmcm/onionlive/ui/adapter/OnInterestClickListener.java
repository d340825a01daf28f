/*
 * Receives the tapped room row and the RoomListItem bound to it.
 */
package com.cmcm.onionlive.ui.adapter;

import android.view.View;

import com.cmcm.onionlive.ui.model.RoomListItem;

public interface OnInterestClickListener {
    void onItemClick(View view, RoomListItem roomListItem);
}
