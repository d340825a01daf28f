/*
 * Plain record of roomId, cmuid, roomName and happenedTime, with getters for the id and the name.
 */
package com.cmcm.onionlive.ui.interaction;

/**
 * The broadcast that was running when the app last went away: saved by LiveInteraction through
 * LiveExceptionDetector and offered again from the home page.
 */
public class LiveExceptionInfo {
    public String roomId;
    public String cmuid;
    public String roomName;
    public long happenedTime;

    public LiveExceptionInfo() {
    }

    /**
     * Sets only the id and the name; cmuid and happenedTime keep their defaults, null and 0.
     */
    public LiveExceptionInfo(String roomId, String roomName) {
        this.roomId = roomId;
        this.roomName = roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTitle() {
        return roomName;
    }
}
