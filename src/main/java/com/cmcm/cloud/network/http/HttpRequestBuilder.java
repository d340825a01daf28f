package com.cmcm.cloud.network.http;

import android.text.TextUtils;

import com.cmcm.cloud.network.progress.ProgressListener;
import com.cmcm.cloud.network.exception.KClientException;
import com.cmcm.cloud.network.request.Request;
import com.cmcm.cloud.network.stream.ProgressUrlEncodedEntity;
import com.cmcm.cloud.network.stream.RequestHttpEntity;
import com.cmcm.cloud.network.utils.NetUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;

public class HttpRequestBuilder {
    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Turns the request into an Apache one. Encoded parameters go either into the URL query or,
     * for a plain POST, into a form body. Any method other than POST, PUT, GET, DELETE or HEAD
     * throws KClientException.
     */
    public HttpRequestBase build(final Request<?> request, final ProgressListener progressListener) throws UnsupportedEncodingException {
        String requestUrl = request.getUrl();
        String requestTxt = NetUtils.encodeParameters(request);

        boolean hasPayload = request.getContent() != null;
        boolean isPost = request.getHttpMethod() == HttpMethodName.POST;
        // True means the parameters go in the URL. That holds for every
        // non-POST, for POST with params-in-URL set, and for POST carrying content. Only a plain
        // POST without content keeps them for the form body.
        boolean paramsInUrl = request.isParamsInUrl() || !isPost || hasPayload;

        // Append the encoded parameters to the url
        if (requestTxt != null && paramsInUrl) {
            requestUrl += "?" + requestTxt;
        }

        HttpRequestBase httpRequest;
        if (request.getHttpMethod() == HttpMethodName.POST) {
            final HttpPost httpPost = new HttpPost(requestUrl);

            // Body precedence, first match wins: string content, then raw content or no
            // parameters, then a form body with progress, then a plain form body. Parameters
            // that went into the URL make no form body.
            if (!TextUtils.isEmpty(request.getStringContent())) {
                StringEntity stringEntity = new StringEntity(request.getStringContent(), DEFAULT_ENCODING);
                httpPost.setEntity(stringEntity);
            } else if (request.getContent() != null || requestTxt == null) {
                httpPost.setEntity(new RequestHttpEntity(request));
            } else if (!paramsInUrl && progressListener != null) {
                httpPost.setEntity(
                        new ProgressUrlEncodedEntity(
                                NetUtils.toNameValuePairs(request),
                                DEFAULT_ENCODING,
                                progressListener
                        )
                );
            } else if (!paramsInUrl) {
                httpPost.setEntity(
                        new UrlEncodedFormEntity(
                                NetUtils.toNameValuePairs(request),
                                DEFAULT_ENCODING
                        )
                );
            }

            httpRequest = httpPost;
        } else if (request.getHttpMethod() == HttpMethodName.PUT) {
            HttpPut httpPut = new HttpPut(requestUrl);

            // The client sends headers first and waits for "100 Continue" before uploading. This
            // lets the server refuse before the body is sent.
            httpPut.getParams().setParameter("http.protocol.expect-continue", true);
            if (request.getContent() != null) {
                HttpEntity entity = new RequestHttpEntity(request);
                // The lookup is case-sensitive on "Content-Length". Without that header, the whole
                // body is buffered in memory so a length is known up front.
                if (request.getHeaders().get("Content-Length") == null) {
                    entity = toBufferedEntity(entity);
                }
                httpPut.setEntity(entity);
            }

            httpRequest = httpPut;
        } else if (request.getHttpMethod() == HttpMethodName.GET) {
            httpRequest = new HttpGet(requestUrl);
        } else if (request.getHttpMethod() == HttpMethodName.DELETE) {
            httpRequest = new HttpDelete(requestUrl);
        } else if (request.getHttpMethod() == HttpMethodName.HEAD) {
            httpRequest = new HttpHead(requestUrl);
        } else {
            throw new KClientException("Unknown HTTP method name: " + request.getHttpMethod());
        }

        applyHeaders(httpRequest, request);

        return httpRequest;
    }

    /**
     * Content-Length is never copied. HttpClient sets it from the entity and rejects a request
     * that already carries one.
     */
    private void applyHeaders(HttpRequestBase httpRequest, Request<?> request) {
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            if (!entry.getKey().equalsIgnoreCase("Content-Length")) {
                httpRequest.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Only a caller-supplied Content-Type prevents this. The form-urlencoded default is added
        // to every method, including GET, PUT and string bodies.
        if (httpRequest.getHeaders("Content-Type") == null
                || httpRequest.getHeaders("Content-Type").length == 0) {
            httpRequest.addHeader("Content-Type",
                    "application/x-www-form-urlencoded" + "; charset=" + DEFAULT_ENCODING.toLowerCase());
        }
    }

    /**
     * BufferedHttpEntity reads the whole stream into memory. A read failure is rethrown as
     * unchecked KClientException.
     */
    private HttpEntity toBufferedEntity(HttpEntity entity) {
        try {
            return new BufferedHttpEntity(entity);
        } catch (IOException e) {
            throw new KClientException("Unable to create HTTP entity: " + e.getMessage(), e);
        }
    }
}
