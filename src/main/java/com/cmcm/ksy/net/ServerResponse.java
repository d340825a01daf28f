/*
 * Gson fills url and status from the "url" and "status" keys of a reply, and an absent key leaves
 * null or 0.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
    @SerializedName("url")
    private String url;
    @SerializedName("status")
    private int status;

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }
}
