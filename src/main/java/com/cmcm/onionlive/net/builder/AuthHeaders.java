/*
 * Builds a fresh map holding Authorization set to the given signature, or an empty map when the
 * signature is null or empty.
 */
package com.cmcm.onionlive.net.builder;

import android.text.TextUtils;

import java.util.HashMap;

public class AuthHeaders {
    public static HashMap<String, String> buildAuthHeaders(String sign) {
        HashMap<String,String> authMaps=new HashMap<>();
        if (!TextUtils.isEmpty(sign)){
            authMaps.put("Authorization",sign);
        }
        return authMaps;
    }

}
