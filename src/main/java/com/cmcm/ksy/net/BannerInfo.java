/*
 * Gson data holder for one banner entry, mapping snake_case JSON keys onto fields that only
 * getters expose. Any key missing from the JSON leaves its field null.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

/**
 * One banner of the home page: its picture and the page it opens.
 */
public class BannerInfo {
    @SerializedName("id")
    private String id;

    @SerializedName("label")
    private String label;

    /**
     * Keys such as image_url and redirect_url are matched through the annotation, not through the
     * field name.
     */
    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("redirect_url")
    private String redirectUrl;

    @SerializedName("content")
    private String content;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getContent() {
        return content;
    }
}
