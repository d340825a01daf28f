/*
 * Wraps any request data in a RequestWrapper and sets the HTTP method, so callers get a Request
 * that only needs its URL, headers and body.
 */
package com.cmcm.onionlive.net.builder;

import com.cmcm.cloud.network.request.Request;
import com.cmcm.cloud.network.request.RequestData;
import com.cmcm.cloud.network.request.RequestWrapper;
import com.cmcm.cloud.network.http.HttpMethodName;

public class RequestFactory {
    public static <X extends RequestData<?>>Request<X> createRequest(X request,HttpMethodName httpMethodName){
        Request<X> requestWrapper=new RequestWrapper<>(request);
        requestWrapper.setHttpMethod(httpMethodName);
        return requestWrapper;
    }

}
