/*
 * Deprecated synchronous path for API calls. execute builds an HttpRequest and signs the body with
 * HMAC-MD5 under DeviceInfo's key as the Authorization header. It then merges the caller's headers
 * and runs the request through DefaultRequestRunner. parseResponse turns the returned bytes into a
 * typed KBaseResponse. It picks the branch by the error code found in the JSON.
 */
package com.cmcm.onionlive.net.executor;

import android.util.Log;

import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.network.http.HttpMethodName;
import com.cmcm.onionlive.net.ResultCallback;
import com.cmcm.onionlive.net.builder.AuthHeaders;
import com.cmcm.onionlive.net.config.DeviceInfo;
import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.cmcm.onionlive.net.bean.response.KErrorResponse;
import com.cmcm.onionlive.net.runner.DefaultRequestRunner;
import com.cmcm.onionlive.net.request.ExecutableRequest;
import com.cmcm.onionlive.net.request.HttpRequest;
import com.cmcm.onionlive.net.util.HmacUtil;
import com.cmcm.onionlive.net.util.JsonUtil;
import com.cmcm.onionlive.utils.Logger;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class RequestExecutor {

    public static ByteResponse execute(String url, String body, Map<String, String> headers, ResultCallback callback, ByteResponse byteResponse, HttpMethodName method) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl(url);
        httpRequest.setContent(body);
        httpRequest.setMethod(method);
        // If signing throws, sign stays null and no Authorization header is added, but the request
        // is still sent.
        String sign = null;
        try {
            sign = HmacUtil.hmacMd5Hex(body, DeviceInfo.getSignKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.putAll(AuthHeaders.buildAuthHeaders(sign));
        // Caller headers are added after the signature, so a caller-supplied Authorization
        // replaces the computed one.
        if (headers != null) {
            httpHeaders.putAll(headers);
        }
        httpRequest.setHeaders(httpHeaders);
        httpRequest.setCallback(callback);
        httpRequest.setResponse(byteResponse);
        return ExecutableRequest.create(DefaultRequestRunner.newInstance(),httpRequest).execute();
    }

    public static ByteResponse post(String url, String body, ByteResponse resultHolder) {
        // Sends no extra headers and no callback; the caller supplies the ByteResponse that the
        // runner fills.
        return execute(url, body, null, null, resultHolder, HttpMethodName.POST);
    }

    public static <T extends KBaseResponse> T parseResponse(ByteResponse byteResponse, T response,Class responseClass) {
        String responseString = JsonUtil.responseToString(byteResponse);
        Logger.logDebug("%s", responseString);
        int errorCode =JsonUtil.parseErrorCode(responseString);
        // -1 means JsonUtil could not read an error code; the passed-in object comes back with
        // error -1 and the HTTP status.
        if (errorCode==-1){
            Log.d("KReqeustHelper","parse error");
            return withStatusCode(response, byteResponse.getStatusCode());
        }else if (errorCode>0){
            KErrorResponse errorResponse = JsonUtil.parseErrorResponse(responseString);
            if (errorResponse != null) {
                response.setError(errorResponse.getError());
                response.setMessage(errorResponse.getMessage());
                response.setStatusCode(byteResponse.getStatusCode());
            } else {
                response.setError(-1);
            }
        }else {
            // Any other code parses the whole body as responseClass and replaces the passed-in
            // object; a null parse result is returned as null.
            response = (T) JsonUtil.gson.fromJson(responseString,responseClass);
            if(response!=null) response.setStatusCode(byteResponse.getStatusCode());
        }
        return response;
    }

    private static <T extends KBaseResponse> T withStatusCode(T response, int statusCode) {
        return withStatusAndError(response, statusCode, -1);
    }

    private static <T extends KBaseResponse> T withStatusAndError(T response, int statusCode, int errorCode) {
        response.setError(errorCode);
        response.setStatusCode(statusCode);
        return response;
    }

}
