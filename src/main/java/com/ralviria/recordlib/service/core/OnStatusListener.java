package com.ralviria.recordlib.service.core;

/**
 * Receives status codes; the shown callers pass zeros and null for the rest.
 */
public interface OnStatusListener {
    public void onStatus(int msgCode, int arg1, int arg2, String statusStr);
}
