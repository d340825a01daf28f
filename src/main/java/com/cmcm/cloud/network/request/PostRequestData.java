/*
 * A RequestData subtype for POST bodies; it adds nothing beyond constructors that pass the URL and
 * the optional body stream through.
 */
package com.cmcm.cloud.network.request;

import java.io.InputStream;

/**
 * Data of a POST request; the body may also come from string content or form parameters set on
 * the wrapper.
 */
public class PostRequestData<T extends InputStream> extends RequestData<T> {
    public PostRequestData() {
    }

    public PostRequestData(String url, T content) {
        super(url, content);
    }
}
