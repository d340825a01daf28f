package com.cmcm.onionlive.location.system;

/**
 * 定位超时监听事件
 */
public interface TimeoutListener {

    /**
     * 需要停止超时计时时收到该事件通知
     */
    void cancelTimeout();
}
