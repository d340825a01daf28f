/*
 * Drives one locating run. start begins the secondary timer and, when permission is granted, the
 * primary timer and the LocationRequester chain. internalCallback receives every client result. A
 * fix is geohashed and saved to LocationCache if new; it then stops both timers and goes to the
 * listener. An error restarts the primary timer and moves the requester down to the secondary or
 * system client. A system-client error gives the listener a LocationInfo marked invalid. After
 * detach drops the listener, all callbacks are ignored.
 */
package com.cmcm.onionlive.location;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.location.geohash.GeoHashEncoder;
import com.cmcm.onionlive.location.model.LocationInfo;
import com.cmcm.onionlive.location.timer.LocationTimer;

/**
 * 定位服务入口, 管理定位流程、计时与结果通知
 */

public class LocationService {
    LocationRequester locator;
    LocationUpdateHandler listener;             // 定位更新通知对象
    private LocationTimer primaryTimer;         // 主定位流程超时计数器
    private LocationTimer secondaryTimer;       // 辅定位流程超时计数器

    private final LocationCallback internalCallback = new LocationCallback() {
        @Override
        public void onLocationUpdate(int type, LocationInfo updateNewLocation) {
            if (listener != null) {
                // A null result still ends both timers but does not notify the listener.
                if (updateNewLocation == null) {
                    CmLog.logInfo(CmLogFeature.alone, "updateNewLocation is null");
                    onLocationStatus(-22, (byte)type);
                } else {
                    cacheLocation(updateNewLocation, type);

                    // 定位成功了结束计时
                    onLocationStatus(0, (byte)type);
                    listener.onLocation(type, updateNewLocation);
                    logLocation(updateNewLocation, type);
                }
            }
        }

        @Override
        public void onLocationError(int type, int code) {
            if (listener != null) {

                // Stopping and then restarting the primary timer times the next client in the
                // chain from its own start; type 3 skips both.
                onTimerResult(type, code);
                onProviderResult(type);

                CmLog.logInfo(CmLogFeature.alone, "location fail type :" + type + " result:" + code);
                // Types match the requester: 1 primary, 2 secondary, 0 system. Only a
                // system-client error reaches the listener, as an invalid location; other types
                // are only logged.
                switch (type) {
                    case 0:
                        notifyNoLocation();
                        break;
                    case 1:
                        locator.startWithFallback(); // 主定位失败, 换其他方式
                        break;
                    case 2:
                        // 主备都调用失败后, 使用系统定位
                        locator.startWithTertiary();
                        break;
                }
            }

        }

        private void notifyNoLocation() {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setInvalid(true);
            listener.onLocation(0, locationInfo);
        }

        /**
         * cache the location result
         */
        private void cacheLocation(LocationInfo location, int type){
            // Type 3 results are passed on without a geohash and are not cached.
            if (type != 3) {
                location.setGeohash(GeoHashEncoder.encodeLocation(location));

                // save to local cache
                if (!LocationCache.getInstance().contains(location.getGeohash())) {
                    LocationCache.getInstance().saveLocation(location);
                }

            }
        }
    };


    public LocationService(LocationUpdateHandler listener) {
        this.listener = listener;
        this.locator = new LocationRequester(internalCallback);

        primaryTimer = new LocationTimer();
        secondaryTimer = new LocationTimer();
    }

    public void detach() {
        this.listener = null;
    }

    public void start() {
        if (!LocationPermission.isGranted(ContextHolder.getContext())) {
            CmLog.logInfo(CmLogFeature.alone, "location permition deny");

            // Without permission, only the secondary timer runs and no client is started.
            secondaryTimer.start();
            return;
        }

        // 开始定位计时
        secondaryTimer.start();
        startLocating();
    }

    private void startLocating() {
        // 开始定位计时
        primaryTimer.start();

        // 发起定位
        locator.start();
    }

    public void stop() {
        locator.releaseClient();
    }

    final void onProviderResult(int type) {
        if (type != 3) {
            primaryTimer.start();
        }
    }

    private void onTimerResult(int type, int locationStatus) {
        if (type != 3) {
            primaryTimer.stop();
        }


    }

    private void onLocationStatus(int status, byte result){
        // Both timers stop on every outcome, whether a fix or a null result.
        secondaryTimer.stop();

        // 强制结束主定位计时
        primaryTimer.stop();

    }

    private void logLocation(LocationInfo updateNewLocation, int type) {
        if (updateNewLocation != null) {

            // The geohash is recomputed from the raw coordinates for the log line only and is not
            // stored.
            String geoHash = GeoHashEncoder.encode(updateNewLocation.getLatitude(),
                    updateNewLocation.getLongitude());
            CmLog.logInfo(CmLogFeature.alone, "locType:" + type
                    + " | updateNewLocation geoHash: longtitude" + updateNewLocation.getLongitude() + " | latitude:"
                    + updateNewLocation.getLatitude() + "| geohash:" + geoHash);
        }

    }
}
