/*
 * Room data shared by LiveRoom and OverRoom, whose constructors fill the fields. In a live room
 * viewers is the join count; in an ended room it is the historical join count.
 */
package com.cmcm.onionlive.ui.model;

public class Room {
    public String roomId;
    public User user;
    public int viewers;
    public String startTime;
    public String location;
    public String roomName;
    public MainPageModel.Status status;

    final MainPageModel model;

    public int getViewers() {
        return viewers;
    }

    public User getUser() {
        return user;
    }

    public MainPageModel.Status getStatus() {
        return status;
    }

    public Room(MainPageModel model) {
        this.model = model;
    }
}
