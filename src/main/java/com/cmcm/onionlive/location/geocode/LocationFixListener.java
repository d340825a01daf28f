package com.cmcm.onionlive.location.geocode;

import com.cmcm.onionlive.location.model.LocationInfo;

/**
 * 地址反查结果回调, called by ReverseGeocoder on the main thread.
 */
public interface LocationFixListener {

    /**
     * @param location    the fix with its address, or null when no address was found
     * @param requestFrom the value passed to ReverseGeocoder.resolve
     */
    void onResult(LocationInfo location, int requestFrom);
}
