/*
 * Adds the "roomid" string of the newly created room to the fields that KsyUpLiveResponse reads.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

public class KsyCreateLiveResponse extends KsyUpLiveResponse {
    @SerializedName("roomid")
    private String roomId;

    public String getRoomId() {
        return roomId;
    }
}
