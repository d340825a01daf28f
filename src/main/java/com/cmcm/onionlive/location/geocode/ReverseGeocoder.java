/*
 * Holds one Geocoder built on the application context. resolve hands the work to the app-wide
 * executor, which may sleep, runs lookup, and then posts the result to the main handler, where the
 * listener is called. lookup turns the first Address into a LocationInfo, or gives null.
 */
package com.cmcm.onionlive.location.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.app.OnionLiveApplication;
import com.cmcm.onionlive.location.model.LocationInfo;
import com.cmcm.onionlive.utils.UiUtils;

import java.util.List;

/**
 * 地理反编码: looks up the address of a fix with the system Geocoder on a worker thread and
 * answers on the main thread.
 */
public class ReverseGeocoder {

    /**
     * Created once by getInstance; later calls ignore their context argument.
     */
    private static ReverseGeocoder instance;

    private final Geocoder geocoder;

    private ReverseGeocoder(Context context) {
        geocoder = new Geocoder(context);
    }

    public static synchronized ReverseGeocoder getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds no reference to an activity
            // passed in.
            instance = new ReverseGeocoder(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The listener gets a LocationInfo with the given coordinates and the first address found, or
     * null when the lookup fails or finds none.
     *
     * @param delayMillis how long the worker waits before the lookup
     * @param requestFrom handed back to the listener unchanged
     */
    public void resolve(final double latitude, final double longitude, final long delayMillis,
                        final LocationFixListener listener, final int requestFrom) {
        OnionLiveApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (delayMillis > 0) {
                    // The sleep blocks an executor thread for delayMillis; zero or a negative
                    // value skips it.
                    SystemClock.sleep(delayMillis);
                }
                final LocationInfo info = lookup(latitude, longitude);
                // The listener is called even when info is null, so each resolve gives exactly one
                // onResult.
                UiUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(info, requestFrom);
                    }
                });
            }
        });
    }

    private LocationInfo lookup(double latitude, double longitude) {
        List<Address> addresses;
        try {
            // Asks for at most one result. IOException from the geocoding service, or any other
            // exception, is caught here.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (Exception e) {
            CmLog.logInfo(CmLogFeature.alone, "geocode fail " + CmLog.describeThrowable(e));
            return null;
        }
        if (addresses == null || addresses.isEmpty()) {
            CmLog.logInfo(CmLogFeature.alone, "geocode found no address");
            return null;
        }
        // Only the first address is used. Any of its parts may be null, which leaves that field
        // null; geohash is not set here.
        Address address = addresses.get(0);
        LocationInfo info = new LocationInfo();
        info.setLatitude(latitude);
        info.setLongitude(longitude);
        info.setCountry(address.getCountryName());
        info.setProvince(address.getAdminArea());
        info.setCity(address.getLocality());
        info.setDistrict(address.getSubLocality());
        info.setStreet(address.getThoroughfare());
        return info;
    }
}
