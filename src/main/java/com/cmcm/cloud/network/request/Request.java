/*
 * The contract the HTTP client reads to build and send a call: target, method, headers,
 * parameters, body source, buffer size, progress listener and retry settings. The body can come
 * from a raw stream through getContent and getInputStream, or from text through getStringContent.
 */
package com.cmcm.cloud.network.request;

import com.cmcm.cloud.network.http.HttpMethodName;
import com.cmcm.cloud.network.progress.ProgressListener;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.client.HttpRequestRetryHandler;

/**
 * A request as the HTTP client sends it: URL, method, headers, parameters and body.
 */
public interface Request<X> {
    String getUrl();

    void setUrl(String url);

    HttpMethodName getHttpMethod();

    void setHttpMethod(HttpMethodName method);

    Map<String, String> getHeaders();

    void setHeaders(Map<String, String> headers);

    void addHeader(String name, String value);

    Map<String, String> getParameters();

    void addParameter(String name, String value);

    /**
     * True when the parameters go into the URL even for a POST.
     */
    boolean isParamsInUrl();

    String getStringContent();

    void setStringContent(String content);

    /**
     * The raw body stream, or null when the body is string content or form parameters.
     */
    InputStream getContent();

    /**
     * The stream that RequestHttpEntity sends as the body; it reads this twice, so both calls must
     * return the same stream.
     */
    InputStream getInputStream();

    /**
     * Passed to StreamHttpEntity together with the body stream when the body is sent.
     */
    int getBufferSize();

    ProgressListener getProgressListener();

    void setProgressListener(ProgressListener progressListener);

    HttpRequestRetryHandler getRetryHandler();

    RetryPolicy getRetryPolicy();

    interface RetryPolicy {
        int getMaxRetryCount();
    }
}
