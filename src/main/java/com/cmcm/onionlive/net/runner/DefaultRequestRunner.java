/*
 * Sends one HttpRequest through the shared ApacheHttpClient and fills the caller's ByteResponse. A
 * failed call is retried directly against a cached server IP. A successful call refreshes that IP
 * by resolving the URL's host, at most once per half hour. The cached IP and the last check time
 * live in NetworkConfig, shared by all runners.
 */
package com.cmcm.onionlive.net.runner;

import android.text.TextUtils;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.CommonStringUtils;
import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.network.config.NetworkConfig;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.network.request.Request;
import com.cmcm.cloud.network.request.PostRequestData;
import com.cmcm.cloud.network.http.ApacheHttpClient;
import com.cmcm.cloud.network.http.HttpConfig;
import com.cmcm.onionlive.net.builder.RequestFactory;
import com.cmcm.onionlive.net.request.HttpRequest;

/**
 * 默认提供的网络请求实现，这里应该可以放置网络请求的准备，以及网络请求完成后的逻辑处理
 */
public class DefaultRequestRunner implements RequestRunner {
    /**
     * Returns null for a null request; otherwise it returns the request's own ByteResponse, which
     * must be non-null because its result code is read at the end.
     */
    @Override
    public ByteResponse run(HttpRequest httpRequest) {
        ByteResponse byteResponse = null;
        if (httpRequest != null) {
            String url = httpRequest.getUrl();
            ApacheHttpClient client = ApacheHttpClient.getInstance();
            // The request data carries only the URL; the method, headers and body are applied to
            // the wrapper afterwards.
            Request request = RequestFactory.createRequest(new PostRequestData<>(url, null), httpRequest.getMethod());
            request.setUrl(url);
            if (httpRequest.getHeaders() != null) {
                request.setHeaders(httpRequest.getHeaders());
            }
            if (httpRequest.getContent() != null) {
                request.setStringContent(httpRequest.getContent());
            }
            byteResponse = httpRequest.getResponse();
            //自定义逻辑
            int resultCode = client.execute(request, byteResponse, null);
            boolean isIpCacheExpired = isIpCacheExpired(NetworkConfig.getInstance().getIpCacheLastCheckTime(), resultCode, url);
            if (isIpCacheExpired) {
                String ip = CommonStringUtils.resolveHostIp(url);
                if (!TextUtils.isEmpty(ip)) {
                    NetworkConfig.getInstance().setIpCache(ip);
                }
                // The check time advances even when resolution finds no IP, so a failed lookup
                // waits another half hour.
                NetworkConfig.getInstance().setIpCacheLastCheckTime(System.currentTimeMillis());
            }
            // Result codes 0 and -100108 skip the fallback; any other code tries the cached IP.
            if (resultCode != 0 && resultCode != -100108) {
                String ip = NetworkConfig.getInstance().getIpCache();
                if (canUseIpCache(ip)) {
                    String host = CommonStringUtils.getHost(url);
                    if (!TextUtils.isEmpty(host)) {
                        // String.replace swaps every occurrence of the host name for the IP. A
                        // Host header then carries the original name to the server, and hostname
                        // verification is turned off for this attempt.
                        url = url.replace(host, ip);
                        ApacheHttpClient.setVerifyHostname(false);
                        request.addHeader("Host", host);
                        request.setUrl(url);
                        resultCode = client.execute(request, byteResponse, null);
                        // Hostname verification is a static switch for the whole client, so it is
                        // turned back on straight after the retry.
                        ApacheHttpClient.setVerifyHostname(true);
                        CmLog.logInfo(CmLog.CmLogFeature.network, "IP Cache\u76f4\u63a5\u8fde\u63a5,resultCode=" + resultCode + ",host=" + host + ",ip=" + ip);
                    }
                }
            }
            byteResponse.getResultCode();
        }
        return byteResponse;
    }

    private boolean isIpCacheExpired(long lastCheckTime, int resultCode, String url) {
        // True only after a success, when more than 1800000 ms (30 minutes) have passed since the
        // last check, and when the URL is not already addressed by an IPv4 literal.
        return resultCode == 0 && System.currentTimeMillis() - lastCheckTime > 1800000L //超过半小时
                && !HttpConfig.hasIpv4Host(url);
    }

    /**
     * The cached IP is used only when it is non-empty and NetworkUtils.getNetworkType does not
     * report 0.
     */
    private boolean canUseIpCache(String ip) {
        boolean canUse = true;
        if (TextUtils.isEmpty(ip)) {
            CmLog.logDebug(CmLog.CmLogFeature.network, "\u4e0d\u4f7f\u7528IP\u7f13\u5b58\u65b9\u6848,\u539f\u56e0:IP is null");
            canUse = false;
        } else if (NetworkUtils.getNetworkType(ContextHolder.getContext()) == 0) {
            CmLog.logDebug(CmLog.CmLogFeature.network, "\u4e0d\u4f7f\u7528IP\u7f13\u5b58\u65b9\u6848,\u539f\u56e0:\u6ca1\u7f51\u7edc");
            canUse = false;
        }
        return canUse;
    }

    /**
     * Each call makes a new runner; the runner keeps no state of its own, only NetworkConfig's
     * shared state.
     */
    public static DefaultRequestRunner newInstance() {
        return new DefaultRequestRunner();
    }
}
