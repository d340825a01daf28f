/*
 * Asks ConnectivityManager for the active network and reduces it to a connected flag or a small
 * type code. Both public methods go through getActiveNetwork, which returns null on any failure,
 * so a missing service or permission simply reads as no network.
 */
package com.cmcm.cloud.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * These codes belong to this class and are not the ConnectivityManager type constants.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;
    private static final int TYPE_OTHER = 3;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 0 without a connected network, 1 for Wi-Fi, 2 for mobile data, 3 for any other kind.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            default:
                // Any other ConnectivityManager type, such as Ethernet, maps to 3.
                return TYPE_OTHER;
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // e.g. a SecurityException without ACCESS_NETWORK_STATE
            return null;
        }
    }
}
