/*
 * Gson request body for a user search. It carries the same seven common keys as PublishRequest,
 * followed by the nickname and the account id to look for, all fixed at construction with no
 * setters.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

public class UserSearchRequest
{
    /**
     * With Gson's default settings, a null argument is left out of the JSON rather than sent as
     * null.
     */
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
    /**
     * Declared as long, so the timestamp is written as a JSON number without quotes.
     */
    @SerializedName("tstamp")
    private long timestamp;
    /**
     * Sent as "knickname" and "kaccountid". The constructor parameter knickName is stored in this
     * field.
     */
    @SerializedName("knickname")
    private String kNickname;
    @SerializedName("kaccountid")
    private String kAccountId;

    /**
     * The two extra values follow timestamp. All nine arguments are positional, so call sites must
     * keep this order.
     */
    public UserSearchRequest(String xaId, String channel, String countryCode, String clientVersion, String userId, String token, long timestamp, String knickName, String kAccountId)
    {
        this.xaId = xaId;
        this.channel = channel;
        this.countryCode = countryCode;
        this.clientVersion = clientVersion;
        this.userId = userId;
        this.token = token;
        this.timestamp = timestamp;
        this.kNickname = knickName;
        this.kAccountId = kAccountId;
    }
}
