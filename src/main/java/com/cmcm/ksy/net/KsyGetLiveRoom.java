/*
 * Holds the fields for fetching one live room: the client app id, channel, country code and
 * version, the user's id and token, the room id and a timestamp. Gson writes each field under its
 * @SerializedName key. The constructor sets all of them, and the class has no setters.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KsyGetLiveRoom implements Serializable {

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

    @SerializedName("roomid")
    private String roomId;

    @SerializedName("tstamp")
    private long timestamp;

    public KsyGetLiveRoom(String appId, String channel, String mobileCountryCode, String clientVersion, String userId, String token, String roomId, long timestamp) {
        this.appId = appId;
        this.channel = channel;
        this.mobileCountryCode = mobileCountryCode;
        this.clientVersion = clientVersion;
        this.userId = userId;
        this.token = token;
        this.roomId = roomId;
        this.timestamp = timestamp;
    }
}
