/*
 * Reads the JSON "data" array into a list of RoomInfo. toString prints that list through each
 * RoomInfo's own toString, or prints rooms=null when the key was absent.
 */
package com.cmcm.ksy.net;

import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KsyRoomListResponse extends KBaseResponse {
    @SerializedName("data")
    private List<RoomInfo> rooms;

    public List<RoomInfo> getRooms() {
        return rooms;
    }

    @Override
    public String toString() {
        return "KsGetJoinRoomListResponse{" +
                "rooms=" + rooms +
                '}';
    }
}
