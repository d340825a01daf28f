/*
 * Reads and writes JSON for server responses: decodes response bytes as UTF-8 text, pulls the
 * integer error field out of a body, and maps objects to and from JSON through one shared Gson
 * instance.
 */
package com.cmcm.onionlive.net.util;

import android.text.TextUtils;

import com.cmcm.cloud.common.utils.ByteUtils;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.onionlive.net.bean.response.KErrorResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static Gson gson = new Gson();

    public static String responseToString(ByteResponse response) {
        return response == null ? null : ByteUtils.bytesToString(response.getBytes(), "UTF-8");
    }

    public static int parseErrorCode(String json) {
        // Stays -1 for null or empty input, unparsable JSON, or a missing or non-numeric error
        // field.
        int code = -1;
        if (!TextUtils.isEmpty(json)) {
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jObj != null) {
                code = jObj.optInt("error", -1);
            }
        }
        return code;
    }

    public static KErrorResponse parseErrorResponse(String content) {
        // Null or empty content gives null; otherwise Gson parses it, which throws on malformed
        // JSON instead of returning null.
        return TextUtils.isEmpty(content) ? null : gson.fromJson(content, KErrorResponse.class);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
