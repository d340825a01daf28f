/*
 * Carries a login request as a Gson model: each @SerializedName writes the field under the short
 * key above it, so userId goes out as "cmuid" and timestamp as "tstamp".
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

public class LoginRequest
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

    /**
     * Six String parameters sit side by side, so swapped arguments still compile and only show up
     * as wrong values under the keys.
     */
    public LoginRequest(String xaId, String channel, String countryCode, String clientVersion, String userId, String token, long timestamp)
    {
        this.xaId = xaId;
        this.channel = channel;
        this.countryCode = countryCode;
        this.clientVersion = clientVersion;
        this.userId = userId;
        this.token = token;
        this.timestamp = timestamp;
    }
}
