/*
 * Answers whether either location permission is granted, using the support library's permission
 * check.
 */
package com.cmcm.onionlive.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 定位权限检查
 */
public class LocationPermission {

    /**
     * True when the app holds fine or coarse location.
     */
    public static boolean isGranted(Context context) {
        // Either grant is enough. Fine location is checked first, and coarse only when fine is not
        // granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
