/*
 * Holds the main page's live and ended room lists, which a LiveRoomLoader and a VodRoomLoader fill
 * and report to the PageDataListener. getRooms returns a new list with the live rooms first and
 * the ended rooms after them.
 */
package com.cmcm.onionlive.ui.model;

import android.content.Context;

import com.cmcm.ksy.net.RoomInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainPageModel {
    private int pageLimit = Integer.MAX_VALUE;

    List<RoomListItem> liveRooms = new ArrayList<>();
    List<RoomListItem> vodRooms = new ArrayList<>();

    Context context;

    LiveRoomLoader liveLoader;
    VodRoomLoader vodLoader;
    PageDataListener listener;

    boolean loaded = false;

    public List<RoomListItem> getRooms() {
        List<RoomListItem> ret = new ArrayList<>(liveRooms);
        ret.addAll(vodRooms);
        return ret;
    }

    public MainPageModel(Context context) {
        this.context = context;
    }

    public void setListener(PageDataListener listener) {
        this.listener = listener;
    }

    public void load() {
        loadLiveRooms();
        loadVodRooms();
    }

    public void notifyListener() {
        if(listener != null) {
            // Sends the current combined list as the old rooms, with an empty new list and code 0.
            listener.onRoomsMerged(0, Collections.<RoomListItem>emptyList(), getRooms());
        }
    }

    private void loadLiveRooms() {
        // While a loader is pending, this field is non-null and load() starts no second one. The
        // loader resets it to null when its result arrives.
        if(liveLoader == null) {
            liveLoader = new LiveRoomLoader(this);
            liveLoader.start();
        }
    }

    private void loadVodRooms() {
        if(vodLoader == null) {
            vodLoader = new VodRoomLoader(this);
            vodLoader.start();
        }
    }

    final RoomListItem createItem(RoomInfo room, boolean isLive) {
        return isLive ? new RoomListItem(new LiveRoom(this, room)) : new RoomListItem(new OverRoom(this, room));
    }

    public enum Status {
        Live, Over
    }
}
