/*
 * Carries a request aimed at another user: the LoginRequest keys plus targetUserId under "tcmuid",
 * all written by Gson under their @SerializedName keys.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

public class TargetUserRequest
{
    @SerializedName("xaid")
    private String xaId;
    @SerializedName("cnl")
    private String channel;
    @SerializedName("mcc")
    private String countryCode;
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

    /**
     * targetUserId comes last, after the long timestamp; it and userId are both Strings, so
     * passing them swapped compiles and sends each id under the other's key.
     */
    public TargetUserRequest(String xaId, String channel, String countryCode, String clientVersion, String userId, String token, long timestamp, String targetUserId)
    {
        this.xaId = xaId;
        this.channel = channel;
        this.countryCode = countryCode;
        this.clientVersion = clientVersion;
        this.userId = userId;
        this.token = token;
        this.timestamp = timestamp;
        this.targetUserId = targetUserId;
    }
}
