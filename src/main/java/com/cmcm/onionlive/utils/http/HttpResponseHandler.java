/*
 * Callback contract for UrlConnectionClient.request, carrying a cancel check that body writers can
 * use.
 */
package com.cmcm.onionlive.utils.http;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * What UrlConnectionClient.request does with one request: prepareConnection before it is sent (e.g. to
 * write a body), then onSuccess for a 2xx answer or onFailure for any other.
 */
public abstract class HttpResponseHandler {
    /**
     * May be null, in which case writeMultipart skips the check.
     */
    protected final HttpCancelCheck cancelCheck;

    public HttpResponseHandler(HttpCancelCheck cancelCheck) {
        this.cancelCheck = cancelCheck;
    }

    public abstract void prepareConnection(HttpURLConnection connection) throws Exception;

    public abstract void onSuccess(int httpCode, String contentEncoding, String contentType,
            long contentLength, InputStream inputStream) throws Exception;

    /**
     * inputStream is HttpURLConnection's error stream, which is null when the server sent no body.
     * An exception thrown here leaves request only after the connection is closed.
     */
    public abstract void onFailure(int httpCode, String message, InputStream inputStream) throws Exception;
}
