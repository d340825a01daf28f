/*
 * Gson-serialized body for a WeChat login call: a fixed type tag plus the token, device and client
 * fields, all set once by the constructor.
 */
package com.cmcm.onionlive.net.bean.request;

import com.google.gson.annotations.SerializedName;

public class WechatAuthRequest {
    /**
     * Final and initialised inline, so every instance serializes type as wechat and the
     * constructor cannot change it.
     */
    @SerializedName("type")
    private final String type = "wechat";
    @SerializedName("third_token")
    private String thirdToken;
    @SerializedName("xaid")
    private String xaid;
    @SerializedName("cnl")
    private String channel;
    @SerializedName("cv")
    private String clientVersion;
    @SerializedName("mcc")
    private String mcc;
    /**
     * Stored as the raw long the caller passes; no unit or range is checked here.
     */
    @SerializedName("tstamp")
    private long timestamp;

    public WechatAuthRequest(String thirdToken, String xaid, String channel, String clientVersion, String mcc, long timestamp) {
        this.thirdToken = thirdToken;
        this.xaid = xaid;
        this.channel = channel;
        this.clientVersion = clientVersion;
        this.mcc = mcc;
        this.timestamp = timestamp;
    }
}
