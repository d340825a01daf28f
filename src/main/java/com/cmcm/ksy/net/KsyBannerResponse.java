/*
 * Reads a response whose JSON "data" array Gson turns into a list of BannerInfo, which is null
 * when the key is absent.
 */
package com.cmcm.ksy.net;

import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KsyBannerResponse extends KBaseResponse {
    @SerializedName("data")
    private List<BannerInfo> banners;

    public List<BannerInfo> getBanners() {
        return banners;
    }
}
