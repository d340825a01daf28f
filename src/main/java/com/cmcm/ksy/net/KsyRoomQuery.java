/*
 * Holds the fields for querying several rooms at once: the client and user fields, a timestamp,
 * and the room ids, which Gson writes as a JSON array of strings under "roomids". Unlike most
 * request classes here, it is not Serializable. With Gson's default settings, a null roomIds is
 * left out of the JSON.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

public class KsyRoomQuery {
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

    @SerializedName("tstamp")
    private long timestamp;

    @SerializedName("roomids")
    private String[] roomIds;

    public KsyRoomQuery(String appId, String channel, String mobileCountryCode, String clientVersion, String userId, String token, long timestamp, String[] roomIds) {
        this.appId = appId;
        this.channel = channel;
        this.mobileCountryCode = mobileCountryCode;
        this.clientVersion = clientVersion;
        this.userId = userId;
        this.token = token;
        this.timestamp = timestamp;
        this.roomIds = roomIds;
    }
}
