/*
 * Carries a profile update: avatar and nickname under keys of the same names, plus the seven
 * shared keys xaid, cmuid, token, cnl, mcc, cv and tstamp, all written by Gson from the fields.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

public class UserProfileRequest
{
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("nickname")
    private String nickname;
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
     * avatar and nickname lead, then the SessionRequest order follows; eight String parameters run
     * side by side, so a swap compiles and only shows up as values under the wrong keys.
     */
    public UserProfileRequest(String avatar, String nickname,String xaId, String userId, String token, String channel, String countryCode, String clientVersion, long timestamp)
    {
        this.avatar = avatar;
        this.nickname = nickname;
        this.xaId = xaId;
        this.userId = userId;
        this.token = token;
        this.channel = channel;
        this.countryCode = countryCode;
        this.clientVersion = clientVersion;
        this.timestamp = timestamp;
    }
}
