/*
 * Reads the JSON "data" array into a list of ServerResponse entries, which is null when the key is
 * absent.
 */
package com.cmcm.ksy.net;

import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KsyVodUrlResponse extends KBaseResponse{
    @SerializedName("data")
    private List<ServerResponse> vodUrls;

    public List<ServerResponse> getVodUrls() {
        return vodUrls;
    }
}
