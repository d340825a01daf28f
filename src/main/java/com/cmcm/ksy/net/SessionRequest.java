/*
 * Carries a session request with the same seven keys as LoginRequest, each field written by Gson
 * under the key in its @SerializedName.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

public class SessionRequest
{
    @SerializedName("xaid")
    private String xaId;
    @SerializedName("cmuid")
    private String userId;
    @SerializedName("token")
    private String token;
    @SerializedName("cnl")
    private String channel;
    @SerializedName("mcc")
    private String countryCode;
    @SerializedName("cv")
    private String clientVersion;
    @SerializedName("tstamp")
    private long timestamp;

    /**
     * Unlike LoginRequest, userId and token come right after xaId here, so arguments copied from a
     * LoginRequest call land under the wrong keys.
     */
    public SessionRequest(String xaId, String userId, String token, String channel, String countryCode, String clientVersion, long timestamp)
    {
        this.xaId = xaId;
        this.userId = userId;
        this.token = token;
        this.channel = channel;
        this.countryCode = countryCode;
        this.clientVersion = clientVersion;
        this.timestamp = timestamp;
    }
}
