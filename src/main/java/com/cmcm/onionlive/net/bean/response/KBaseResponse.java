/*
 * Common base for server responses: Gson fills error and message from the JSON, while the HTTP
 * status is attached afterwards by the caller and kept out of serialization.
 */
package com.cmcm.onionlive.net.bean.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KBaseResponse implements Serializable {
    @SerializedName("error")
    protected int error = -1;

    @SerializedName("message")
    private String message;
    /**
     * Marked transient, so both Gson and Java serialization skip it; it is only set through
     * setStatusCode.
     */
    private transient int statusCode;

    /**
     * Only error 0 counts as success; the default -1 and any positive server code both count as
     * failure.
     */
    public boolean isSuccess() {
        return error == 0;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
            return "KBaseResponse{" +
                    "errorMsg='" + message + '\'' +
                    ", statusCode=" + statusCode +
                    ", error=" + error +
                    '}';
    }
}
