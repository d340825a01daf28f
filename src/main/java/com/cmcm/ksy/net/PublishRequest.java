/*
 * Carries the fields of a publish call, set once in the constructor and read by Gson when the
 * object is serialized. It has no getters or setters, so the constructor is the only way to fill
 * it.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

/**
 * Gson request body. The JSON keys come from the annotations, so renaming a field leaves the wire
 * format unchanged.
 */
public class PublishRequest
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
    /**
     * tstamp is a long, so it goes out as a JSON number, while every other field is a string.
     */
    @SerializedName("tstamp")
    private long timestamp;
    /**
     * Only roomid and vdoid differ from UserSearchRequest, whose first seven keys match these.
     */
    @SerializedName("roomid")
    private String roomId;
    @SerializedName("vdoid")
    private String videoId;

    /**
     * All arguments are positional, and roomId and videoId come after timestamp. Swapping two of
     * the string arguments still compiles.
     */
    public PublishRequest(String xaId, String channel, String countryCode, String clientVersion, String userId, String token, long timestamp, String roomId, String videoId)
    {
        this.xaId = xaId;
        this.channel = channel;
        this.countryCode = countryCode;
        this.clientVersion = clientVersion;
        this.userId = userId;
        this.token = token;
        this.timestamp = timestamp;
        this.roomId = roomId;
        this.videoId = videoId;
    }
}
