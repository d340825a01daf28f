/*
 * Receives Android location events for the system client and turns them into LocationCallback
 * calls with provider type 0. A fix cancels the client's timeout. It is then answered from
 * LocationCache when its geohash is already stored, or sent to ReverseGeocoder, whose onResult
 * forwards the resolved LocationInfo. A disabled provider is reported as error -1 and an
 * out-of-service one as -4; onError carries the client's own codes. Each failure also cancels the
 * timeout.
 */
package com.cmcm.onionlive.location.system;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.location.LocationCache;
import com.cmcm.onionlive.location.LocationCallback;
import com.cmcm.onionlive.location.geocode.LocationFixListener;
import com.cmcm.onionlive.location.geocode.ReverseGeocoder;
import com.cmcm.onionlive.location.geohash.GeoHashEncoder;
import com.cmcm.onionlive.location.model.LocationInfo;

public class SystemLocationListener implements LocationListener, LocationFixListener {

    private TimeoutListener timeoutListener;
    private LocationCallback callback;

    public SystemLocationListener(TimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Called through SystemLocationClient.postError, including from its timeout task.
     */
    public void onError(int error) {
        cancelTimeout();

        if (callback != null) {
            callback.onLocationError(0, error);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        CmLog.logInfo(CmLogFeature.alone, "onLocationChanged" + location);
        // A null fix is ignored and leaves the timeout running.
        if (location == null) {
            return;
        }

        // Without a callback, the fix is dropped and the timeout keeps running.
        if (callback != null) {
            // A fix ends the wait, so the 120 s task does not report a failure after it.
            cancelTimeout();
            handleLocation(location);
        }
    }

    /**
     * A geohash already cached answers at once; otherwise ReverseGeocoder replies through
     * onResult.
     */
    private void handleLocation(Location location) {
        String geohash = GeoHashEncoder.encode(location.getLatitude(),
                location.getLongitude());

        if (LocationCache.getInstance().contains(geohash)) {
            LocationInfo cachedLocation = LocationCache.getInstance().getLocation(geohash);

            // Saving the cached entry again writes it back to both the map and GeoAddressTable
            // through saveLocation.
            LocationCache.getInstance().saveLocation(cachedLocation);
            callback.onLocationUpdate(0, cachedLocation);

        } else {

            // The answer arrives later through onResult, because this listener is passed as the
            // receiver.
            ReverseGeocoder.getInstance(ContextHolder.getContext()).resolve(location.getLatitude(), location.getLongitude(), 0, this, 2);

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        CmLog.logInfo(CmLogFeature.alone, "location onStatusChanged:" + status);

        switch (status) {
            case LocationProvider.AVAILABLE:
                // AVAILABLE needs no action; the request keeps waiting for a fix.
                break;
            case LocationProvider.OUT_OF_SERVICE:
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                cancelTimeout();

                // Both out-of-service states end the attempt with -4, which LocationService
                // handles as a system-client failure.
                callback.onLocationError(0, -4);
                break;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        CmLog.logInfo(CmLogFeature.alone, "location onProviderEnabled:" + provider);

    }

    @Override
    public void onProviderDisabled(String provider) {
        CmLog.logInfo(CmLogFeature.alone, "location onProviderDisabled:" + provider);
        cancelTimeout();

        if (callback != null) {
            callback.onLocationError(0, -1);
        }
    }

    @Override
    public void onResult(LocationInfo locationInfo, int requestFrom) {
        // The result is reported as provider type 0, the system client, whatever requestFrom
        // holds.
        callback.onLocationUpdate(0, locationInfo);

    }

    private void cancelTimeout() {
        if (timeoutListener != null) {
            timeoutListener.cancelTimeout();
        }
    }

}
