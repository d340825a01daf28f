package com.cmcm.onionlive.net.builder;

import com.cmcm.cloud.network.request.HttpResponse2;
import com.cmcm.cloud.network.request.RequestData;
import com.cmcm.cloud.network.request.RequestWrapper;
import com.cmcm.cloud.network.http.HttpMethodName;

public class RequestFactory {
    public static <X extends RequestData<?>>HttpResponse2<X> createRequest(X request,HttpMethodName httpMethodName){
        HttpResponse2<X> requestWrapper=new RequestWrapper<>(request);
        requestWrapper.setHttpMethod(httpMethodName);
        return requestWrapper;
    }

}
