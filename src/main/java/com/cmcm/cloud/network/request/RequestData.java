/*
 * The base holder of a request's URL and typed body stream. Both are fixed at construction, and
 * the no-argument form leaves them null.
 */
package com.cmcm.cloud.network.request;

import java.io.InputStream;

/**
 * What a request carries before it is wrapped: its URL and an optional raw body stream.
 */
public class RequestData<T extends InputStream> {
    private String url;
    private T content;

    public RequestData() {
    }

    public RequestData(String url, T content) {
        this.url = url;
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public T getContent() {
        return content;
    }
}
