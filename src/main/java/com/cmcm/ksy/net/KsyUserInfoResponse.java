/*
 * Gson holder for a user profile reply: the avatar URL, the nickname and two counts. Each field is
 * bound by its JSON key and read through a getter.
 */
package com.cmcm.ksy.net;

import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * One user's profile and counts, read from the whole body. Missing counts read as 0.
 */
public class KsyUserInfoResponse extends KBaseResponse {
    /**
     * The avatar key is stored as faceUrl; the two names differ only on the Java side.
     */
    @SerializedName("avatar")
    private String faceUrl;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("room_cnt")
    private int roomCount;

    @SerializedName("like_cnt")
    private int likeCount;

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRoomCount() {
        return roomCount;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
