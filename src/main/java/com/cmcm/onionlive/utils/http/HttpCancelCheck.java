/*
 * Polled by writeMultipart before each part it writes.
 */
package com.cmcm.onionlive.utils.http;

/**
 * Asked while a request body is written; true stops the request.
 */
public interface HttpCancelCheck {
    boolean isCancelled();
}
