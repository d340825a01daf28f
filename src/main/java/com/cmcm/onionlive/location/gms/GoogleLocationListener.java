/*
 * Drives fused location through a Google API client. setup must run first to store the client,
 * callback and request; onConnected then reads the last known fix and, if there is one, subscribes
 * to updates. Each fix is turned into a geohash key: a cached address for that cell is returned at
 * once, otherwise a reverse geocode is started and its answer comes back through onResult.
 * Connection failures and a missing last fix share one counter, so the callback hears only the
 * first such error.
 */
package com.cmcm.onionlive.location.gms;

import android.location.Location;
import android.os.Bundle;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.onionlive.location.LocationCache;
import com.cmcm.onionlive.location.LocationConfig;
import com.cmcm.onionlive.location.LocationCallback;
import com.cmcm.onionlive.location.geohash.GeoHashEncoder;
import com.cmcm.onionlive.location.geocode.LocationFixListener;
import com.cmcm.onionlive.location.model.LocationInfo;
import com.cmcm.onionlive.location.geocode.ReverseGeocoder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GoogleLocationListener implements LocationFixListener, ConnectionCallbacks,
        OnConnectionFailedListener, LocationListener {
    /**
     * 请求定位的优先级
     */
    private int priority;
    /**
     * 定位请求信息
     */
    private LocationRequest request;
    /**
     * google API客户端连接
     */
    private GoogleApiClient client;
    /**
     * 定位结果的回调接口
     */
    private LocationCallback callback;

    /**
     * 连接或获取失败的次数（只取第一次的错误）
     */
    private int failureCount = 0;
    
    /**
     * The priority is read only when a request is built, so a later change in LocationConfig
     * affects only a newly created request.
     */
    private void updatePriority(){
        if(LocationConfig.isEnabled()){
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        }else{
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
        
    }

    public void setup(GoogleApiClient client, LocationCallback callback) {
        updatePriority();
        this.client = client;
        // Asks for updates every 20 s and accepts them as often as every 2 s.
        this.request = LocationRequest.create()
                .setPriority(priority)
                        .setInterval(20 * 1000)
                        .setFastestInterval(2 * 1000);
        this.callback = callback;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        int errorCode = 0;
        if (result != null) {
            errorCode = result.getErrorCode();
        }

        if (callback != null) {
            // With post-increment only the call that sees 0 reports; later failures just raise the
            // count.
            if (failureCount++ == 0) {
                callback.onLocationError(1, errorCode);
            }
        }
    }

    /**
     * 定位客户端连接成功
     *
     * @param bundle
     */
    @Override
    public void onConnected(Bundle bundle) {
        Location location = null;
        if (client != null) {
            try {
                location = LocationServices.FusedLocationApi.getLastLocation(client);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Without a last known fix, updates are not requested here, and code -21 is reported
            // only if no failure was counted before.
            if (location == null) {
                if (callback != null) {
                    if (failureCount++ == 0) {
                        callback.onLocationError(1, -21);
                    }
                }

            } else {
                handleLocation(location);
                requestUpdates();
            }
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    private void handleLocation(Location location) {
        if (callback != null) {
            resolveLocation(location);
        }
    }

    /**
     * Fixes within one geohash cell share a key, so nearby positions reuse one cached address. On
     * a miss, this listener is handed to the reverse geocoder so the answer reaches onResult.
     */
    private void resolveLocation(Location location) {
        String geohash = GeoHashEncoder.encode(location.getLatitude(), location.getLongitude());
        // On a hit, the cached entry is saved again to refresh it before it goes to the callback,
        // and the reverse geocoder is skipped.
        if (LocationCache.getInstance().contains(geohash)) {
            final LocationInfo locationInfo = LocationCache.getInstance().getLocation(geohash);
            // 更新缓存中的数据
            LocationCache.getInstance().saveLocation(locationInfo);
            this.callback.onLocationUpdate(1, locationInfo);
        } else {
            // 查询地理反编码信息
            ReverseGeocoder.getInstance(ContextHolder.getContext()).resolve(
                    location.getLatitude(), location.getLongitude(), 0L, this,
                    2);
        }
    }

    public void requestUpdates() {
        if (client != null) {
            // request is null only when setup has not run; it is then built with the same
            // settings.
            if (request == null) {
                updatePriority();
                request = LocationRequest.create()
                        .setPriority(priority)
                                .setInterval(20 * 1000)
                                .setFastestInterval(2 * 1000);
            }
            // Failures from the fused API are printed and swallowed, which leaves the listener
            // without updates.
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(client, request, this);
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        handleLocation(location);
    }

    @Override
    public void onResult(LocationInfo location, int requestFrom) {
        // Geocoder results are reported with the same first argument, 1, as cache hits.
        callback.onLocationUpdate(1, location);
    }
}
