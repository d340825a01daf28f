/*
 * Reads one room's details from the JSON "data" object into a RoomInfo, which is null when the key
 * is absent.
 */
package com.cmcm.ksy.net;

import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.google.gson.annotations.SerializedName;

public class KsyGetLiveRoomResponse extends KBaseResponse{
    @SerializedName("data")
    private RoomInfo roomInfo;

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

}
