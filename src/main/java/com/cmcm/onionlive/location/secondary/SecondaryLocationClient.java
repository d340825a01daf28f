/*
 * Reuses SystemLocationClient's work and only swaps the callback. init wraps the caller's callback
 * in one that replaces whatever provider type the base class reports with 2, then passes the fix
 * or error on.
 */
package com.cmcm.onionlive.location.secondary;

import android.content.Context;

import com.cmcm.onionlive.location.LocationCallback;
import com.cmcm.onionlive.location.model.LocationInfo;
import com.cmcm.onionlive.location.system.SystemLocationClient;

/**
 * 次客户端: the system LocationManager through SystemLocationClient, reporting its fixes and
 * errors as provider type 2, so that an error moves LocationService on to the tertiary client.
 */
public class SecondaryLocationClient extends SystemLocationClient {

    @Override
    public boolean init(Context context, final LocationCallback callback) {
        return super.init(context, new LocationCallback() {
            @Override
            public void onLocationUpdate(int providerType, LocationInfo location) {
                // The location object and the error code pass through untouched; only providerType
                // is overwritten.
                callback.onLocationUpdate(2, location);
            }

            @Override
            public void onLocationError(int providerType, int code) {
                callback.onLocationError(2, code);
            }
        });
    }
}
