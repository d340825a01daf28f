/*
 * Requests fixes from Android's LocationManager for one locating attempt. init fetches the manager
 * and builds a SystemLocationListener wired to the callback and to a weakly held timeout listener.
 * requestLocation arms a 120-second timeout and registers for updates on a provider chosen from
 * the enabled ones. Each failure, including the timeout, goes through postError to the listener,
 * which stops the timeout and reports provider type 0 to the callback. stop removes the pending
 * timeout and the update registration.
 */
package com.cmcm.onionlive.location.system;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.text.TextUtils;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.location.LocationCallback;
import com.cmcm.onionlive.location.LocationClient;
import com.cmcm.onionlive.location.LocationPermission;

import java.util.List;

/**
 * 手机的LocationClient, 系统的定位实现.
 */
public class SystemLocationClient implements LocationClient {
    private LocationManager locationManager;
    private SystemLocationListener locationListener;

    /**
     * One Handler is shared by all instances; removeCallbacks still clears only this instance's
     * post, because each instance has its own timeoutTask Runnable.
     */
    private final static Handler handler = new Handler();

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            postError(-5);
        }
    };

    @Override
    public boolean init(Context context, LocationCallback callback) {

        if (context == null || callback == null) {
            return false;
        }

        try {
            // Later init calls keep the first manager, listener and callback, so a different
            // callback passed then is ignored.
            if (locationManager == null) {
                locationManager = (LocationManager) ContextHolder.getContext().getSystemService(Context.LOCATION_SERVICE);

                // The listener reaches this client only through a weak reference, so it does not
                // keep the client alive.
                WeakTimeoutListener timeoutListener = new WeakTimeoutListener(this);

                locationListener = new SystemLocationListener(timeoutListener);
                locationListener.setCallback(callback);
            }
        } catch (Exception e) {
            return false;// 防止异常
        }

        return true;
    }

    @Override
    public void requestLocation() {

        // The timeout is armed before the provider checks; postError stops it again when a check
        // fails at once.
        startTimeout();

        requestFromProviders();
    }

    private void requestFromProviders() {

        LocationPermission.isGranted(ContextHolder.getContext());

        List<String> providers = ProviderUtils.getEnabledProviders(locationManager);
        if (providers == null) {
            postError(-2);
            return;
        }
        boolean network = providers.contains(LocationManager.NETWORK_PROVIDER);
        boolean gps = providers.contains(LocationManager.GPS_PROVIDER);
        boolean passive = providers.contains(LocationManager.PASSIVE_PROVIDER);

        if (ProviderUtils.isNoneAvailable(network, gps, passive)) {

            postError(-3);
            return;
        }

        String selectedProvider = "";

        // Selection order is only network, only GPS, both (register both and return), then only
        // passive. Example: enabled [gps, passive] picks GPS, [network, passive] picks network,
        // and [passive] alone picks passive.
        if (ProviderUtils.isOnlyNetworkAvailable(gps, network)) {
            // isOnlyNetAvailable
            selectedProvider = LocationManager.NETWORK_PROVIDER;
        } else if (ProviderUtils.isOnlyGpsAvailable(gps, network)) {
            // isOnlyGpsAvailable
            selectedProvider = LocationManager.GPS_PROVIDER;
        } else if (ProviderUtils.isGpsNetAvailable(gps, network)) {
            // isGpsNetAvailable
            requestNetworkAndGps();
            return;
        } else if (ProviderUtils.isOnlyPassiveAvailable(gps, network, passive)) {
            // isOnlyPassiveAvailable
            selectedProvider = LocationManager.PASSIVE_PROVIDER;
        } else {
            postError(-7);
            return;
        }

        if (TextUtils.isEmpty(selectedProvider)) {
            postError(-6);
        } else {

            // 只走SYSTEM的方式
            locationManager.requestLocationUpdates(selectedProvider, 1000, 1, locationListener);
        }
    }

    @Override
    public void cancel() {

    }

    /**
     * 释放资源
     */
    @Override
    public void stop() {
        cleanup();
    }

    private void cleanup() {
        stopTimeout();
        removeLocationUpdates();
    }

    private void requestNetworkAndGps() {
        LocationPermission.isGranted(ContextHolder.getContext());
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
    }

    /**
     * Errors reach the callback as provider type 0; nothing is reported if init never built the
     * listener.
     */
    final void postError(int error) {
        CmLog.logInfo(CmLogFeature.alone, "postError code:" + error);
        if (locationListener != null) {
            locationListener.onError(error);
        }
    }

    private void removeLocationUpdates() {
        if (locationManager != null) {
            LocationPermission.isGranted(ContextHolder.getContext());
            CmLog.logInfo(CmLogFeature.alone, "location removeUpdates");
            // Unregisters the listener from every provider it was registered on, including both in
            // the GPS plus network case.
            locationManager.removeUpdates(locationListener);
        }
    }

    private void startTimeout() {
        CmLog.logInfo(CmLogFeature.alone, "startCount");
        handler.postDelayed(timeoutTask, 120000L);
    }

    final void stopTimeout() {
        CmLog.logInfo(CmLogFeature.alone, "stopCount");
        handler.removeCallbacks(timeoutTask);
    }
}
