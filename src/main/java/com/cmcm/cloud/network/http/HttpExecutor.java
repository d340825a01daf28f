/*
 * Single-method contract that BaseHttpClient funnels every request into, returning an int result
 * code; failures may surface as RuntimeException.
 */
package com.cmcm.cloud.network.http;

import com.cmcm.cloud.network.progress.ProgressListener;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.network.request.Request;

public interface HttpExecutor {
    int execute(Request<?> request, ByteResponse response, ProgressListener progressListener) throws RuntimeException;
}
