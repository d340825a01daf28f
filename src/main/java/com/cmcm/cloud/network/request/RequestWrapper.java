/*
 * Adapts a RequestData into the Request that the HTTP client consumes. The URL is copied from the
 * data at construction and can then change on its own, while the body stream is always read
 * through from the data. Headers and parameters live in insertion-ordered maps that callers may
 * change directly; the method, string body and listener are set afterwards. Parameters never go
 * into the URL, the buffer is 2048 bytes, and both retry accessors return null.
 */
package com.cmcm.cloud.network.request;

import com.cmcm.cloud.network.http.HttpMethodName;
import com.cmcm.cloud.network.progress.ProgressListener;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.HttpRequestRetryHandler;

/**
 * Wraps request data with everything else the client needs. Headers and parameters keep the
 * order they were added in. No retry handler is set, so the client does not retry.
 */
public class RequestWrapper<X extends RequestData<?>> implements Request<X> {
    private final X requestData;
    private String url;
    private HttpMethodName httpMethod;
    /**
     * Not final because setHeaders swaps in the caller's map, after which addHeader writes into
     * that map, so it must be mutable and non-null.
     */
    private Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Final and handed out by reference, so callers add through addParameter or straight into the
     * returned map.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();
    private String stringContent;
    private ProgressListener progressListener;

    public RequestWrapper(X requestData) {
        this.requestData = requestData;
        // The URL is copied once, so setUrl changes only this wrapper's copy.
        this.url = requestData.getUrl();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return httpMethod;
    }

    @Override
    public void setHttpMethod(HttpMethodName method) {
        this.httpMethod = method;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void addHeader(String name, String value) {
        // Putting an existing name replaces its value but keeps its original place in the order.
        headers.put(name, value);
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    @Override
    public boolean isParamsInUrl() {
        return false;
    }

    @Override
    public String getStringContent() {
        return stringContent;
    }

    @Override
    public void setStringContent(String content) {
        this.stringContent = content;
    }

    @Override
    public InputStream getContent() {
        return requestData.getContent();
    }

    @Override
    public InputStream getInputStream() {
        // The same stream as getContent, so readers of either share one read position.
        return getContent();
    }

    @Override
    public int getBufferSize() {
        // A fixed 2048, which RequestHttpEntity passes on to StreamHttpEntity.
        return 2048;
    }

    @Override
    public ProgressListener getProgressListener() {
        return progressListener;
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public HttpRequestRetryHandler getRetryHandler() {
        return null;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return null;
    }
}
