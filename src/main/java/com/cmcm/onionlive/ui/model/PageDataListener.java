/*
 * Gets MainPageModel's combined room list; errNo 0 means success.
 */
package com.cmcm.onionlive.ui.model;

import java.util.List;

public interface PageDataListener {
    void onRoomsLoaded(int errNo, List<RoomListItem> newRooms);

    void onRoomsMerged(int errNo, List<RoomListItem> newRooms, List<RoomListItem> oldRooms);
}
