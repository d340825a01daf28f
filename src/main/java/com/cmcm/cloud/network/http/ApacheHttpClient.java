/*
 * Sends a Request through one lazily built, process-wide DefaultHttpClient. HttpRequestBuilder
 * turns the request into an Apache request, the shared client sends it, HttpEntityUtils reads the
 * whole body while reporting progress, and the status becomes the result code. Host name checking
 * is a static flag applied to the shared SSL socket factory, so it affects every caller and can be
 * set before or after the client exists. A transport IOException aborts the request and is wrapped
 * in KClientException before HttpConfig maps it; other unchecked failures are mapped directly.
 */
package com.cmcm.cloud.network.http;

import com.cmcm.cloud.network.exception.KClientException;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.network.progress.ProgressListener;
import com.cmcm.cloud.network.request.Request;
import com.cmcm.cloud.network.utils.HttpEntityUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sends requests through Apache HttpClient over one shared, idle-aware connection pool. The result
 * is 0 for a 2xx reply, HttpConfig.toErrorCode(status) for any other status, and a negative
 * HttpConfig code when the request fails; the same code goes into the response holder.
 */
public class ApacheHttpClient extends BaseHttpClient {
    /**
     * Milliseconds: 15 s to open a connection and 30 s of silence allowed while reading.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int SOCKET_TIMEOUT = 30000;

    private static ApacheHttpClient instance = null;
    private static DefaultHttpClient httpClient = null;
    private static SSLSocketFactory sslSocketFactory = null;
    /**
     * Kept so that a setting made before the client exists is applied when getHttpClient creates
     * the factory.
     */
    private static boolean verifyHostname = true;

    private final HttpRequestBuilder requestBuilder = new HttpRequestBuilder();

    /**
     * A synchronized lazy singleton; the shared HTTP client itself is built separately, on the
     * first execute.
     */
    public static synchronized ApacheHttpClient getInstance() {
        if (instance == null) {
            instance = new ApacheHttpClient();
        }
        return instance;
    }

    /**
     * Turns the host name check of https connections on or off, for every client.
     */
    public static synchronized void setVerifyHostname(boolean verify) {
        verifyHostname = verify;
        // Before the client is built only the flag changes, and getHttpClient applies it later.
        if (sslSocketFactory != null) {
            sslSocketFactory.setHostnameVerifier(verify ? SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
                    : SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
        }
    }

    private static synchronized DefaultHttpClient getHttpClient() {
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
            // Assigned before setVerifyHostname so the stored flag reaches the new factory; both
            // methods hold the class lock, and the nested call simply re-enters it.
            sslSocketFactory = SSLSocketFactory.getSocketFactory();
            setVerifyHostname(verifyHostname);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            // IdleAwareConnManager pools connections for every request, and the same params carry
            // the timeouts to both the manager and the client.
            httpClient = new DefaultHttpClient(new IdleAwareConnManager(params, schemeRegistry), params);
        }
        return httpClient;
    }

    @Override
    public int execute(Request<?> request, ByteResponse response, ProgressListener progressListener) {
        // A listener passed to execute takes precedence over the one on the request; either may be
        // null.
        ProgressListener listener = progressListener != null ? progressListener : request.getProgressListener();
        int resultCode;
        HttpRequestBase httpRequest = null;
        try {
            httpRequest = requestBuilder.build(request, listener);
            // Runs on the calling thread and blocks until the reply arrives or a timeout fires.
            HttpResponse httpResponse = getHttpClient().execute(httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // The body is read even for a non-2xx status, so callers can inspect an error reply.
            byte[] body = HttpEntityUtils.toByteArray(httpResponse.getEntity(), listener);
            if (response != null) {
                response.setStatusCode(statusCode);
                response.setBytes(body);
            }
            // Example: status 204 gives 0, while status 404 gives HttpConfig.toErrorCode(404).
            resultCode = HttpConfig.isSuccessCode(statusCode) ? 0 : HttpConfig.toErrorCode(statusCode);
        } catch (IOException e) {
            if (httpRequest != null) {
                // httpRequest is null when build itself threw, and there is nothing to abort then;
                // otherwise abort drops the connection instead of leaving it half read.
                httpRequest.abort();
            }
            // String.valueOf turns a null message into the text "null".
            resultCode = HttpConfig.mapExceptionToCode(new KClientException(String.valueOf(e.getMessage()), e));
        } catch (RuntimeException e) {
            resultCode = HttpConfig.mapExceptionToCode(e);
        }
        if (response != null) {
            // The result code is always written, even when the status and bytes never were.
            response.setResultCode(resultCode);
        }
        return resultCode;
    }
}
