/*
 * Holds the fields for creating a live room: the client app id, channel, country code and version,
 * the user's id, token and password, a timestamp, and the new room's name and location. Gson
 * writes each field under the short key in its @SerializedName, so the server sees those keys and
 * not the Java field names. The constructor sets every field, and the class has no setters.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KsyCreateLiveRoom implements Serializable {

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

    /**
     * This is a long, so it goes out as a JSON number, while the other fields go out as strings.
     */
    @SerializedName("tstamp")
    private long timestamp;

    @SerializedName("name")
    private String roomName;

    @SerializedName("loc")
    private String location;

    public KsyCreateLiveRoom(String appId, String channel, String mobileCountryCode, String clientVersion, String userId, String token, String password, long timestamp, String roomName, String location) {
        this.appId = appId;
        this.channel = channel;
        this.mobileCountryCode = mobileCountryCode;
        this.clientVersion = clientVersion;
        this.userId = userId;
        this.token = token;
        this.password = password;
        this.timestamp = timestamp;
        this.roomName = roomName;
        this.location = location;
    }
}
