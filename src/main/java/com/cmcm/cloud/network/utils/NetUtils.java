/*
 * Turns a Request's parameter map into name-value pairs and, when there are any, into a UTF-8
 * form-encoded string. encodeParameters builds on toNameValuePairs, so both see the same pairs in
 * the same order.
 */
package com.cmcm.cloud.network.utils;

import com.cmcm.cloud.network.request.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NetUtils {
    /**
     * The request's parameters, form-encoded in UTF-8, or null when it has none.
     */
    public static String encodeParameters(Request<?> request) {
        List<NameValuePair> pairs = toNameValuePairs(request);
        return pairs.isEmpty() ? null : URLEncodedUtils.format(pairs, "UTF-8");
    }

    public static List<NameValuePair> toNameValuePairs(Request<?> request) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Pairs follow the iteration order of the map that getParameters returns, so the encoded
        // order depends on that map's implementation. A null value is carried into its pair
        // unchanged.
        for (Map.Entry<String, String> entry : request.getParameters().entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return pairs;
    }
}
