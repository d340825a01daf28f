/*
 * Holds one LocationClient at a time and tries them in a fixed order: primary, then secondary,
 * then the system client. start tries the primary while the static firstRun flag stays true. Once
 * the primary fails to init, the flag is cleared for every instance, and later starts go straight
 * to the secondary chain. Each fallback step releases the current client before trying the next.
 * LocationService's error callback calls startWithFallback or startWithTertiary to step further
 * down.
 */
package com.cmcm.onionlive.location;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.location.gms.PrimaryLocationClient;
import com.cmcm.onionlive.location.secondary.SecondaryLocationClient;
import com.cmcm.onionlive.location.system.SystemLocationClient;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理定位控制器.
 * 本类定位策略顺序:1.主客户端优先. 2.次客户端为次, 系统定位为备选.
 */
public class LocationRequester {
    private LocationClient client;

    /**
     * Static, so a failed primary init in any instance makes every later start skip the primary.
     */
    private static AtomicBoolean firstRun = new AtomicBoolean(true);

    private LocationCallback callback;

    public LocationRequester(LocationCallback callback) {
        this.callback = callback;
    }

    public void start(){
        if (!firstRun.get()) {
            startWithFallback();
            return;
        }
        startWithPrimary();
    }

    // 由当前客户端发起定位
    private void requestClient(int providerType) {
        LocationClient locationClient = client;
        if(locationClient != null){
            locationClient.requestLocation();
        }
    }


    /**
     * 尝试优先级较高的客户端
     *
     */
    public void startWithPrimary() {
        if (tryPrimaryClient()) {
            requestClient(1);
        } else {
            // 优先级较高的sdk不可用
            firstRun.set(false);
            startWithFallback();
        }
    }

    /**
     * 尝试优先级较低的客户端
     *
     */
    public void startWithFallback() {
        releaseClient();
        if (trySecondaryClient()) {
            requestClient(2);
        } else {
            startWithTertiary();
        }
    }

    /**
     * 系统的定位sdk.
     *
     */
    public void startWithTertiary(){
        releaseClient();

        if (tryTertiaryClient()) {
            requestClient(0);
        }
    }

    public boolean tryClient(LocationClient tryClient, LocationCallback callback) {
        // A client already held is kept and reported as usable, and the new candidate is dropped
        // without init; this is why each fallback calls releaseClient first. A client whose init
        // fails stays assigned until the next releaseClient.
        if (client == null) {
            client = tryClient;
            return client.init(ContextHolder.getContext(), callback);
        }

        return true;
    }

    public void releaseClient() {
        if (client != null) {
            CmLog.logInfo(CmLogFeature.alone, "release location client");
            client.cancel();
            client.stop();
            client = null;
        }
    }

    private boolean tryPrimaryClient() {
        return tryClient(new PrimaryLocationClient(), callback);
    }

    private boolean trySecondaryClient() {
        return tryClient(new SecondaryLocationClient(), callback);
    }

    private boolean tryTertiaryClient() {
        return tryClient(new SystemLocationClient(), callback);
    }
}
