/*
 * A mutable holder that the HTTP client fills in: the status and body once a reply arrives, then
 * the result code in every case. A call that failed before any reply leaves status 0 and null
 * bytes.
 */
package com.cmcm.cloud.network.http.response;

import com.cmcm.cloud.common.utils.ByteUtils;

/**
 * Holds the outcome of one HTTP call: the body bytes, the HTTP status and the client's result code
 * (0 on success, negative for a transport or HTTP failure).
 */
public class ByteResponse {
    private int resultCode;
    private int statusCode;
    private byte[] bytes;

    public ByteResponse() {
    }

    /**
     * Presets only the result code, leaving the status at 0 and the bytes null.
     */
    public ByteResponse(int resultCode) {
        this.resultCode = resultCode;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The body decoded as UTF-8, or null when no body was read.
     */
    public String getContent() {
        return ByteUtils.bytesToString(bytes, "UTF-8");
    }
}
