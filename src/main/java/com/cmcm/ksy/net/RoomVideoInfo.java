package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The stream of a live room: the URL a viewer pulls it from.
 */
public class RoomVideoInfo implements Serializable {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
