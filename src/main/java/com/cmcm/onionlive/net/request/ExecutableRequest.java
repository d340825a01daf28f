/*
 * Pairs one request with one runner and returns the runner's response directly from execute.
 */
package com.cmcm.onionlive.net.request;

import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.onionlive.net.runner.RequestRunner;

public class ExecutableRequest extends BaseRequest {

    public static ExecutableRequest create(RequestRunner client, HttpRequest request) {
        return new ExecutableRequest(client, request);
    }

    public ExecutableRequest(RequestRunner client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    public ByteResponse execute() {
        // A null request gives null without touching the runner; the runner must be non-null
        // whenever a request is set.
        return request == null ? null : client.run(request);
    }

}
