/*
 * Holds the HTTP request and the runner that subclasses use to execute it.
 */
package com.cmcm.onionlive.net.request;

import com.cmcm.onionlive.net.runner.RequestRunner;

public class BaseRequest {
    protected HttpRequest request;
    protected RequestRunner client;

}
