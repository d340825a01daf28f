package com.cmcm.onionlive.location;

/**
 * 定位配置
 *
 */
public class LocationConfig {

    /**
     * 1 means enabled; any other value reads as disabled.
     */
    private static int enabledState = 1;

    /**
     * 判断定位是否开启
     *
     * @return 定位开启状态，true 开启，false 关闭
     */
    public static boolean isEnabled() {
        return enabledState == 1;
    }
}
