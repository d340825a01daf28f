/*
 * Holds the fields for joining a room: the client and user fields shared with KsyCreateLiveRoom,
 * including the token and password, plus the room id, a type string and a timestamp. Gson writes
 * each field under its @SerializedName key. Renaming a Java field therefore leaves the JSON
 * unchanged, while changing a key changes what is sent.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KsyLiveRoomJoin implements Serializable {

    @SerializedName("xaid")
    private String appId;
    @SerializedName("cnl")
    private String channel;

    @SerializedName("mcc")
    private String mobileCountryCode;

    @SerializedName("cv")
    private String clientVersion;

    @SerializedName("cmuid")
    private String userId;

    @SerializedName("token")
    private String token;

    @SerializedName("pass")
    private String password;

    @SerializedName("tstamp")
    private long timestamp;

    @SerializedName("roomid")
    private String roomId;

    @SerializedName("type")
    private String type;

    public KsyLiveRoomJoin(String appId, String channel, String mobileCountryCode, String clientVersion, String userId, String token, String password, long timestamp, String roomId, String type) {
        this.appId = appId;
        this.channel = channel;
        this.mobileCountryCode = mobileCountryCode;
        this.clientVersion = clientVersion;
        this.userId = userId;
        this.token = token;
        this.password = password;
        this.timestamp = timestamp;
        this.roomId = roomId;
        this.type = type;
    }
}
