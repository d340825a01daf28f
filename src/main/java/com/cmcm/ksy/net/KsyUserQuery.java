/*
 * Holds the fields for looking up one user: the caller's id and token under "cmuid" and "token",
 * the user being looked up under "tcmuid", and the client fields and a timestamp. Like
 * KsyRoomQuery, it is not Serializable.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

public class KsyUserQuery {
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

    @SerializedName("tcmuid")
    private String targetUserId;

    public KsyUserQuery(String appId, String channel, String mobileCountryCode, String clientVersion, String userId, String token, long timestamp, String targetUserId) {
        this.appId = appId;
        this.channel = channel;
        this.mobileCountryCode = mobileCountryCode;
        this.clientVersion = clientVersion;
        this.userId = userId;
        this.token = token;
        this.timestamp = timestamp;
        this.targetUserId = targetUserId;
    }
}
