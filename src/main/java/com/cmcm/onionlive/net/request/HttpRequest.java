/*
 * Mutable description of one HTTP call: target URL, method, headers, string body, and slots for
 * the response bytes and a result callback, all set and read through plain accessors with no
 * validation.
 */
package com.cmcm.onionlive.net.request;

import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.network.http.HttpMethodName;
import com.cmcm.onionlive.net.ResultCallback;

import java.util.Map;

public class HttpRequest {
    protected String url;
    /**
     * getMethod returns POST until setMethod is called with something else.
     */
    protected HttpMethodName method = HttpMethodName.POST;
    /**
     * setHeaders keeps the caller's map by reference, so later changes to that map show through
     * getHeaders.
     */
    protected Map<String, String> headers;
    /**
     * Holds the response bytes.
     */
    protected ByteResponse response;
    protected String content;
    /**
     * Only a setter exists for this field; reading it goes through the protected field itself.
     */
    protected ResultCallback<ByteResponse> callback;


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public ByteResponse getResponse() {
        return response;
    }

    public void setResponse(ByteResponse response) {
        this.response = response;
    }

    public void setCallback(ResultCallback<ByteResponse> callback) {
        this.callback = callback;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HttpMethodName getMethod() {
        return method;
    }

    public void setMethod(HttpMethodName method) {
        this.method = method;
    }
}
