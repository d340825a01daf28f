package com.cmcm.onionlive.location;

import com.cmcm.onionlive.location.model.LocationInfo;

/**
 * 供客户端实现的回调处理接口
 */
public interface LocationCallback {

    /**
     * 位置信息更新
     *
     * @param providerType 定位提供者类型, 0 为系统定位
     */
    public void onLocationUpdate(int providerType, LocationInfo location);

    /**
     * 处理各个组件的错误信息
     *
     * @param providerType 定位提供者类型, 0 为系统定位
     */
    public void onLocationError(int providerType, int code);
}
