/*
 * Contract for one location provider: init with a context and callback, then requestLocation.
 * cancel and stop end the request.
 */
package com.cmcm.onionlive.location;

import android.content.Context;

public interface LocationClient {
    /**
     * 初始化
     */
    public boolean init(Context context, LocationCallback callback);

    /**
     * Request Location Information
     */
    public void requestLocation();

    /**
     * 取消定位
     */
    public void cancel();

    /**
     * 停止定位并释放使用的资源
     */
    public void stop();

}
