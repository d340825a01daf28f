/*
 * Wraps one Room as an entry in the main page's room list.
 */
package com.cmcm.onionlive.ui.model;

public class RoomListItem {
    public Room room;

    public RoomListItem(Room room) {
        this.room = room;
    }

    public Room getRoom() {
        return room;
    }
}
