/*
 * Gson fills the four URL and id fields from the reply, and the getters only read them. Several
 * getters return the same field, so changing one field's key changes every getter that reads it.
 */
package com.cmcm.ksy.net;

import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Where the anchor pushes the stream to, read from the "data" object. getData, getPushUrl and
 * getUpLiveUrl all give the push URL; getMsgUrl and getSocketUrl the chat socket URL; getStreamId
 * and getVid the stream id that heartbeats send back as vdoid.
 */
public class KsyUpLiveResponse extends KBaseResponse{
    @SerializedName("rtmp_url")
    private String pushUrl;

    @SerializedName("share_url")
    private String shareUrl;

    @SerializedName("chaturl")
    private String msgUrl;

    /**
     * The stream id stays the string the server sends under vdoid; nothing here parses it into a
     * number.
     */
    @SerializedName("vdoid")
    private String streamId;

    public String getData() {
        return pushUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getUpLiveUrl() {
        return pushUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public String getSocketUrl() {
        return msgUrl;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getVid() {
        return streamId;
    }

    /**
     * The HTTP status of the reply.
     */
    public int getCode() {
        return getStatusCode();
    }

    /**
     * getCode and getMsg only forward to KBaseResponse, so their values are whatever that base
     * class parsed.
     */
    public String getMsg() {
        return getMessage();
    }
}
