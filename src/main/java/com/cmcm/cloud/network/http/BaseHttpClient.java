/*
 * Builds HTTP requests from simple arguments and hands them to the subclass's execute, which does
 * the actual network work. Each helper gets a fresh request from newRequest, which sets the
 * method, then fills in the URL, body, headers and parameters. POST passes its progress listener
 * straight to execute, while GET attaches it to the request and goes through send.
 */
package com.cmcm.cloud.network.http;

import android.text.TextUtils;

import com.cmcm.cloud.network.progress.ProgressListener;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.network.request.GetRequestData;
import com.cmcm.cloud.network.request.Request;
import com.cmcm.cloud.network.request.PostRequestData;
import com.cmcm.cloud.network.request.RequestData;
import com.cmcm.cloud.network.request.RequestWrapper;

import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public abstract class BaseHttpClient implements HttpExecutor {
    public int post(String relativeUrl, List<BasicNameValuePair> params, ByteResponse response) {
        // Shorthand POST with no headers, no string body and no progress listener, so only the
        // form parameters are sent.
        return post(relativeUrl, null, null, params, response, null);
    }

    public int post(String relativeUrl, Map<String, String> headers, String requestTxt,
                    List<BasicNameValuePair> params, ByteResponse response, ProgressListener progressListener) {
        Request<PostRequestData> request = newRequest(new PostRequestData(), HttpMethodName.POST);

        request.setUrl(relativeUrl);
        request.setStringContent(requestTxt);

        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                // Null or empty header values are skipped, so that header is not added at all.
                if (!TextUtils.isEmpty(headers.get(key))) {
                    // Any value containing the text 51000 gets ":51000" appended, so "h:51000" is
                    // sent as "h:51000:51000".
                    if (headers.get(key).contains("51000")) {
                        request.addHeader(key, headers.get(key) + ":51000");
                    } else {
                        request.addHeader(key, headers.get(key));
                    }
                }
            }
        }

        if (params != null) {
            for (BasicNameValuePair param : params) {
                request.addParameter(param.getName(), param.getValue());
            }
        }

        return execute(request, response, progressListener);
    }

    /**
     * The listener is attached to the request, and send passes null to execute.
     */
    public int get(String url, ByteResponse response, ProgressListener progressListener) {
        Request<GetRequestData> request = newRequest(new GetRequestData(), HttpMethodName.GET);
        request.setUrl(url);
        request.setProgressListener(progressListener);

        return send(request, response);
    }


    protected int send(Request<?> request, ByteResponse response)
            throws RuntimeException {
        return execute(request, response, null);
    }

    /**
     * Wraps the given data in a RequestWrapper and sets its method; no URL or headers are set
     * here.
     */
    public <X extends RequestData<?>> Request<X> newRequest(X requestData, HttpMethodName method) {
        Request<X> request = new RequestWrapper<X>(requestData);
        request.setHttpMethod(method);

        return request;
    }
}
