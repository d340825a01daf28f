/*
 * Strategy for executing one HttpRequest and returning its filled ByteResponse.
 */
package com.cmcm.onionlive.net.runner;

import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.onionlive.net.request.HttpRequest;

/**
 * 网络请求的具体实现
 */
public interface RequestRunner {
    ByteResponse run(HttpRequest request);
}
