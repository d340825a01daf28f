/*
 * Reads the JSON "data" array into a list of KsyUser, which is null when the key is absent.
 */
package com.cmcm.ksy.net;

import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KsyUserSearchResponse extends KBaseResponse {
    @SerializedName("data")
    private List<KsyUser> users;

    public List<KsyUser> getUsers() {
        return users;
    }
}
