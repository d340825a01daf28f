/*
 * Carries a request about one room: the same keys as LoginRequest plus roomId under "roomid", each
 * field written by Gson under its @SerializedName key.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

public class RoomRequest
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
     * This is the only field beyond the LoginRequest set, and it sits between token and tstamp
     * both in the field list and in the constructor.
     */
    @SerializedName("roomid")
    private String roomId;
    @SerializedName("tstamp")
    private long timestamp;

    /**
     * roomId comes before timestamp here, while PublishRequest takes roomId after timestamp.
     * JSON key order does not matter, but constructor order does.
     */
    public RoomRequest(String xaId, String channel, String countryCode, String clientVersion, String userId, String token, String roomId, long timestamp)
    {
        this.xaId = xaId;
        this.channel = channel;
        this.countryCode = countryCode;
        this.clientVersion = clientVersion;
        this.userId = userId;
        this.token = token;
        this.roomId = roomId;
        this.timestamp = timestamp;
    }
}
