/*
 * Reads the HLS, RTMP, share and chat URLs of a joined room from JSON. It also carries two
 * transient values, a local URL and the owner, which Gson neither reads nor writes.
 */
package com.cmcm.ksy.net;

import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.google.gson.annotations.SerializedName;

public class KsyLiveRoomJoinResponse extends KBaseResponse{


    public String getHlsUrl() {
        return hlsUrl;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public KsyUser getOwner() {
        return owner;
    }

    public void setOwner(KsyUser owner) {
        this.owner = owner;
    }

    public String getChatUrl() {
        return chatUrl;
    }

    @SerializedName("hls_url")
    private String hlsUrl;

    @SerializedName("rtmp_url")
    private String rtmpUrl;

    @SerializedName("share_url")
    private String shareUrl;

    @SerializedName("chaturl")
    private String chatUrl;

    /**
     * Because this field is transient, Gson skips it, so it stays null until setLocalUrl is
     * called.
     */
    private transient String localUrl;

    /**
     * The room's owner, set through setOwner from the room's details, as localUrl is.
     */
    private transient KsyUser owner;
}
