/*
 * Holds the live API endpoint URLs as public static strings, built from one base URL when the
 * class first loads. initUrls picks a test or production base from NetworkConfig's test mode and
 * lets NetworkConfig.pointAtServer adjust it. It then appends fixed paths. Calling it again after
 * changing the mode or server rebuilds every URL.
 */
package com.cmcm.onionlive.net.config;

import com.cmcm.cloud.network.config.NetworkConfig;

public class UrlConfig {

    /**
     * Must end with a slash, because each endpoint is plain concatenation; for example, the base
     * plus liveroom/create.
     */
    public static String baseUrl;
    public static String createRoomUrl;
    public static String getUpLiveUrl;
    public static String joinRoomUrl;
    public static String getLiveRoomUrl;
    public static String userInfoUrl;
    public static String userSearchUrl;
    public static String deleteRoomUrl;
    public static String userUpLiveRoomListUrl;
    public static String getRLiveRoomListUrl;
    public static String getRVodListUrl;
    public static String getVodUrl;
    public static String startPublishUrl;
    public static String stopPublishUrl;
    public static String updateUserInfoUrl;
    public static String heartbeatUrl;
    public static String requestAvatarUploadUrl;
    public static String wechatAuthUrl;
    public static String bannerUrl;

    static {
        // Runs on the first use of UrlConfig, so NetworkConfig's mode at that moment decides the
        // URLs until initUrls is called again.
        initUrls();
    }

    public static void initUrls() {
        if (NetworkConfig.getInstance().isInTestMode()) {
            baseUrl = "http://203.0.113.10:80/";
        } else {
            baseUrl = "https://live-api.example/";
        }
        // Reassigned here, so every endpoint below is built from the adjusted base rather than the
        // literal chosen above.
        baseUrl = NetworkConfig.pointAtServer(baseUrl);
        createRoomUrl = baseUrl + "liveroom/create";
        getUpLiveUrl = baseUrl + "liveroom/getuplive";
        joinRoomUrl = baseUrl + "liveroom/join";
        getLiveRoomUrl = baseUrl + "liveroom/getliveroom";
        userUpLiveRoomListUrl = baseUrl + "liveroom/userupliveroomlist";
        userInfoUrl = baseUrl + "user/info";
        userSearchUrl = baseUrl + "user/search";
        deleteRoomUrl = baseUrl + "liveroom/delete";
        getRLiveRoomListUrl = baseUrl + "liveroom/getrliveroomlist";
        getRVodListUrl = baseUrl + "liveroom/getrvodlist";
        getVodUrl = baseUrl + "liveroom/getvodurl";
        startPublishUrl = baseUrl + "liveroom/startpublish";
        stopPublishUrl = baseUrl + "liveroom/stoppublish";
        heartbeatUrl = baseUrl + "liveroom/heartbeat";
        updateUserInfoUrl = baseUrl + "user/info/update";
        requestAvatarUploadUrl = baseUrl + "user/avatar/request_upload";
        wechatAuthUrl = baseUrl + "auth/wechat";
        bannerUrl = baseUrl + "activity/banner/get";
    }
}
