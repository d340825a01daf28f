package com.cmcm.onionlive.location;

import com.cmcm.onionlive.location.model.LocationInfo;

/**
 * On system location failure, LocationService passes provider 0 and a LocationInfo marked invalid.
 */
public interface LocationUpdateHandler {

    /**
     * 收到新位置时回调
     *
     * @param provider 定位提供者类型
     * @param location 该次定位的结果
     */
    void onLocation(int provider, LocationInfo location);
}
