/*
 * Reads "url" as the upload URL and "avatar_code" as the avatar code. Each stays null when its key
 * is absent from the JSON.
 */
package com.cmcm.ksy.net;

import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.google.gson.annotations.SerializedName;

public class KsyUserInfoUploadResponse extends KBaseResponse {
    @SerializedName("url")
    private String uploadUrl;

    @SerializedName("avatar_code")
    private String avatarCode;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getAvatarCode() {
        return avatarCode;
    }
}
