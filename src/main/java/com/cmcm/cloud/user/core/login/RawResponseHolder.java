/*
 * Carries one reply body string back to a caller as an out-parameter; RegisterRequest fills it
 * only when registration succeeds.
 */
package com.cmcm.cloud.user.core.login;

public class RawResponseHolder {
    private String rawResponse;

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
