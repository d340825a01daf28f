/*
 * Checks and requests the camera and microphone permissions as one group for an Activity.
 * requestPermissions starts the system prompt with a fixed request code. The Activity must forward
 * its onRequestPermissionsResult here, and a single granted flag then goes to the callback.
 */
package com.cmcm.onionlive.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {
    private static final int REQ_CODE = 12306;
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
    };

    private Activity activity;
    private PermissionCallback callback;

    /**
     * A null activity fails at construction; a null callback is allowed, and results are then
     * dropped.
     */
    public PermissionHelper(Activity activity, PermissionCallback callback) {
        if (activity == null) {
            throw new NullPointerException();
        } else {
            this.activity = activity;
            this.callback = callback;
        }
    }

    public boolean hasPermissions() {
        return this.hasAllPermissions(PERMISSIONS);
    }

    private boolean hasAllPermissions(String[] permissions) {
        boolean hasAllPermissions = true;
        int dangerPermissionsSize = permissions.length;

        // Stops at the first permission not granted.
        for (int i = 0; i < dangerPermissionsSize; ++i) {
            String permission = permissions[i];
            int checkPermission = ActivityCompat.checkSelfPermission(this.activity, permission);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                hasAllPermissions = false;
                break;
            }
        }

        return hasAllPermissions;
    }

    public void requestPermissions() {
        ActivityCompat.requestPermissions(this.activity, PERMISSIONS, REQ_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, so the Activity can forward every result
        // here.
        if (requestCode == REQ_CODE) {
            boolean hasAllPermissionsGranted = false;
            // Granted only when there is one result per requested permission and every one is
            // granted; an empty array, as when the request is interrupted, gives false.
            if (grantResults.length == PERMISSIONS.length) {
                hasAllPermissionsGranted = true;
                int length = grantResults.length;

                for (int i = 0; i < length; ++i) {
                    int grantResult = grantResults[i];
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasAllPermissionsGranted = false;
                        break;
                    }
                }
            }

            if (this.callback != null) {
                this.callback.onPermissionResult(requestCode, hasAllPermissionsGranted);
            }
        }

    }
}
