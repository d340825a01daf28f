/*
 * Receives the request code and whether every requested permission was granted.
 */
package com.cmcm.onionlive.utils;

public interface PermissionCallback {
    void onPermissionResult(int requestCode, boolean granted);
}
