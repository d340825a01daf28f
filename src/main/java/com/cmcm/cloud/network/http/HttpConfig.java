/*
 * Holds the client's endpoint URLs and maps failures to negative result codes. Endpoints are
 * chosen at class load. A default URL may have its host replaced by a host from RemoteConfig, or
 * be swapped for a fixed endpoint by the netaddr keys in XML files under the app's files dir. The
 * static helpers turn HTTP statuses and exception causes into codes, and sort codes into success,
 * redirect and retryable, for the request and retry code to use.
 */
package com.cmcm.cloud.network.http;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cloud.common.config.RemoteConfig;
import com.cmcm.cloud.common.config.XmlConfigCache;
import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.CommonStringUtils;
import com.cmcm.cloud.common.utils.IpAddressValidator;
import com.cmcm.cloud.network.request.Request;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpConfig {

    /**
     * These four are set by init and are not final, so calling init again refreshes them from the
     * current config.
     */
    public static String apiBaseUrl;
    public static String apiBaseUrlAlt;
    public static String primaryDomain;
    public static String backupDomain;

    public static boolean enabled = true;

    /**
     * Each domain is derived from its URL, and an empty result falls back to a fixed default, so
     * primaryDomain and backupDomain are never empty after init.
     */
    public static void init() {
        apiBaseUrl = resolveBaseUrl();
        apiBaseUrlAlt = resolveAltBaseUrl();
        String domain = CommonStringUtils.getDomain(apiBaseUrl);
        primaryDomain = TextUtils.isEmpty(domain)?"primary.example":domain;
        String altDomain = CommonStringUtils.getDomain(apiBaseUrlAlt);
        backupDomain = TextUtils.isEmpty(altDomain) ? "secondary.example" : altDomain;
    }

    static {
        // Runs at class load, so the four fields above are filled before any caller can read them;
        // the final fields below are computed after it, in textual order, and never change
        // afterwards.
        init();
    }

    /**
     * Unlike apiBaseUrl, these four ignore RemoteConfig and read the XML files only once, so a
     * later init call does not touch them.
     */
    public static final String baseUrl = resolveBaseUrlWithPort();

    public static final String tBaseUrl = resolveTbackupUrl();
    public static final String v2BaseUrl = resolveV2Url();
    public static final String v2BaseUrlAlt = resolveV2AltUrl();

    /**
     * Exception codes sit in the -200xxx range, apart from the file-not-found code; toErrorCode
     * puts HTTP statuses in a -400xxx range, so the two never collide.
     */
    public static final int CODE_REQUEST_EXCEPTION = -200112;
    public static final int CODE_FILE_NOT_FOUND = -100400;
    public static final int CODE_UNKNOWN_HOST = -200102;
    public static final int CODE_NO_HTTP_RESPONSE = -200116;
    public static final int CODE_CONNECT_TIMEOUT = -200105;
    public static final int CODE_SOCKET_TIMEOUT = -200106;
    public static final int CODE_SOCKET_EXCEPTION = -200107;
    public static final int CODE_INTERRUPTED_IO_EXCEPTION = -200113;
    public static final int CODE_EOF_EXCEPTION = -200114;
    public static final int CODE_SSL_PEER_UNVERIFIED_EXCEPTION = -200201;
    public static final int CODE_SSL_EXCEPTION = -200202;
    public static final int CODE_MALFORMED_URL_EXCEPTION = -200203;

    /**
     * Swaps the default URL's host for the remote reserve host when one is set; String.replace
     * changes every occurrence of the old host text.
     */
    private static String resolveAltBaseUrl() {
        String altUrl = "https://backup.secondary.example/v3";

        String hostReserve = RemoteConfig.getInstance().getControlServerHostReserve();
        if (!TextUtils.isEmpty(hostReserve)) {
            String ipReserve = CommonStringUtils.getHost(altUrl);
            if (!TextUtils.isEmpty(ipReserve)) {
                altUrl = altUrl.replace(ipReserve, hostReserve);
            }
        }

        return altUrl;
    }

    private static String resolveBaseUrl() {
        String baseUrl = "https://backup.primary.example/v3";

        String host = RemoteConfig.getInstance().getControlServerHost();
        // Substitution needs both a remote host and a parsable default host; otherwise the default
        // URL stays.
        String ip = CommonStringUtils.getHost(baseUrl);
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
            baseUrl = baseUrl.replace(ip, host);
        }

        // init.xml in the app's private files dir selects a fixed endpoint through "netaddr". A
        // value of 0 or an unlisted value keeps the URL built above. Any exception resets to the
        // default and drops the remote-host substitution.
        try {
            Context context = ContextHolder.getContext();
            String path = context.getFilesDir() + "/init.xml";
            XmlConfigCache config = new XmlConfigCache(path, context);
            int netaddr = config.getInt("netaddr", 0);
            if (netaddr == 1) {
                baseUrl = "https://backup.primary.example:51000/v3";
                // Any ":51000" is removed from the remote host before substitution, so the port
                // from the fixed URL is not added twice.
                String host2 = RemoteConfig.getInstance().getControlServerHost().replace(":51000", "");
                String ip2 = CommonStringUtils.getHost(baseUrl);
                if (!TextUtils.isEmpty(host2) && !TextUtils.isEmpty(ip2)) {
                    baseUrl = baseUrl.replace(ip2, host2);
                }
            } else if (netaddr == 2) {
                baseUrl = "http://10.20.220.117:80/v1";
            } else if (netaddr == 3) {//v1 http port 80
                baseUrl = "http://203.0.113.1/v1";
            } else if (netaddr == 4) {//v1 http 51000
                baseUrl = "http://203.0.113.1:51000/v1";
            } else if (netaddr == 5) {
                baseUrl = "http://203.0.113.2/v1";
            } else if (netaddr == 6) {
                baseUrl = "http://203.0.113.2:51000/v1";
            } else if (netaddr == 7) {
                baseUrl = "http://203.0.113.3:51000/v1";
            } else if (netaddr == 8) {
                baseUrl = "http://203.0.113.4:51000/v1";
            } else if (netaddr == 9) {
                baseUrl = "http://203.0.113.5:51000/v1";
            }
        } catch (Exception e) {
            baseUrl = "https://backup.primary.example/v3";
        }

        return baseUrl;
    }

    /**
     * Gives only scheme and host, with no path; netaddr 1 adds :51000, while any other value or a
     * failed read leaves the plain host.
     */
    private static String resolveBaseUrlWithPort() {
        StringBuffer sb = new StringBuffer();
        sb.append("https://backup.primary.example");

        try {
            Context context = ContextHolder.getContext();
            String path = context.getFilesDir() + "/init.xml";
            XmlConfigCache config = new XmlConfigCache(path, context);
            int netaddr = config.getInt("netaddr", 0);
            if (netaddr == 1) {//51000
                sb.append(":51000");
            }
        } catch (Exception e) {

        }

        return sb.toString();
    }

    /**
     * Same netaddr read as above, but value 1 adds port 9553 to a separate host.
     */
    private static String resolveTbackupUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append("https://tbackup.primary.example");

        try {
            Context context = ContextHolder.getContext();
            String path = context.getFilesDir() + "/init.xml";
            XmlConfigCache config = new XmlConfigCache(path, context);
            int netaddr = config.getInt("netaddr", 0);
            if (netaddr == 1) {//9553
                sb.append(":9553");
            }
        } catch (Exception e) {

        }

        return sb.toString();
    }

    /**
     * Reads its own file and key, init_addr_v2.xml and netaddrv2, so the v2 endpoints switch
     * separately from the v3 ones; value 1 adds :51000.
     */
    private static String resolveV2Url() {
        String v2BaseUrl = "https://backup.primary.example/v2";
        try {
            Context context = ContextHolder.getContext();
            String path = context.getFilesDir() + "/init_addr_v2.xml";
            XmlConfigCache config = new XmlConfigCache(path, context);
            int netaddr = config.getInt("netaddrv2", 0);
            if (netaddr == 1) {
                v2BaseUrl = "https://backup.primary.example:51000/v2";
            }
        } catch (Exception e) {

        }
        return v2BaseUrl;
    }

    /**
     * Same file and key as resolveV2Url, applied to the alternate v2 host.
     */
    private static String resolveV2AltUrl() {
        String v2BaseUrlAlt = "https://backup01001.primary.example/v2";
        try {
            Context context = ContextHolder.getContext();
            String path = context.getFilesDir() + "/init_addr_v2.xml";
            XmlConfigCache config = new XmlConfigCache(path, context);
            int netaddr = config.getInt("netaddrv2", 0);
            if (netaddr == 1) {
                v2BaseUrlAlt = "https://backup01001.primary.example:51000/v2";
            }
        } catch (Exception e) {
        }
        return v2BaseUrlAlt;
    }

    /**
     * Only 307, 302 and 301 count; 303 and 308 are not treated as redirects.
     */
    public static boolean isRedirect(int code) {
        return code == HttpStatus.SC_TEMPORARY_REDIRECT
                || code == HttpStatus.SC_MOVED_TEMPORARILY
                || code == HttpStatus.SC_MOVED_PERMANENTLY;
    }

    /**
     * Maps an HTTP status into a negative range: 404 gives -400404 and 500 gives -400500.
     */
    public static int toErrorCode(int code) {
        return -400000 - code;
    }

    /**
     * Classifies by the wrapped cause, not by the exception itself; a null or unlisted cause
     * yields CODE_REQUEST_EXCEPTION.
     */
    public static int mapExceptionToCode(RuntimeException exception) {
        int code = CODE_REQUEST_EXCEPTION;
        Throwable cause = exception.getCause();
        // Subclasses are tested before their parents: ConnectTimeoutException and
        // SocketTimeoutException before InterruptedIOException, and SSLPeerUnverifiedException
        // before SSLException. Reordering would fold them into the broader code.
        if (cause instanceof FileNotFoundException) {
            code = CODE_FILE_NOT_FOUND;
        } else if (cause instanceof UnknownHostException) {
            code = CODE_UNKNOWN_HOST;
        } else if (cause instanceof NoHttpResponseException) {
            code = CODE_NO_HTTP_RESPONSE;
        } else if (cause instanceof ConnectTimeoutException) {
            code = CODE_CONNECT_TIMEOUT;
        } else if (cause instanceof SocketTimeoutException) {
            code = CODE_SOCKET_TIMEOUT;
        } else if (cause instanceof SocketException) {
            code = CODE_SOCKET_EXCEPTION;
        } else if (cause instanceof InterruptedIOException) {
            code = CODE_INTERRUPTED_IO_EXCEPTION;
        } else if (cause instanceof EOFException) {
            code = CODE_EOF_EXCEPTION;
        } else if (cause instanceof SSLPeerUnverifiedException) {
            code = CODE_SSL_PEER_UNVERIFIED_EXCEPTION;
        } else if (cause instanceof SSLException) {
            code = CODE_SSL_EXCEPTION;
        } else if (cause instanceof MalformedURLException) {
            code = CODE_MALFORMED_URL_EXCEPTION;
        }

        return code;
    }

    public static boolean isRetryableError(int code) {
        // Compares absolute values, so a code counts whether it is passed as -200105 or 200105;
        // two of the listed codes are literals with no named constant.
        int resultCode = Math.abs(code);
        return resultCode == Math.abs(-200101)
                || resultCode == Math.abs(CODE_REQUEST_EXCEPTION)
                || resultCode == Math.abs(CODE_UNKNOWN_HOST)
                || resultCode == Math.abs(-200104)
                || resultCode == Math.abs(CODE_CONNECT_TIMEOUT)
                || resultCode == Math.abs(CODE_SOCKET_TIMEOUT)
                || resultCode == Math.abs(CODE_SOCKET_EXCEPTION)
                || resultCode == Math.abs(-200108)
                || resultCode == Math.abs(CODE_SSL_PEER_UNVERIFIED_EXCEPTION)
                || resultCode == Math.abs(CODE_SSL_EXCEPTION);
    }

    /**
     * An empty or null URL gives false; otherwise the result is true only when the parsed host is
     * a valid IPv4 address, as checked by IpAddressValidator.
     */
    public static boolean hasIpv4Host(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String ip = CommonStringUtils.getHost(url);

        if (IpAddressValidator.isValidIpv4(ip)) {
            return true;
        }

        return false;
    }
    /**
     * Integer division keeps 200 to 299: 204/100 is 2 and 302/100 is 3, and negative error codes
     * never match.
     */
    public static boolean isSuccessCode(int code){
        return (code/100)==2;//20x
    }
    /**
     * Needs a request with a retry handler; the count is compared inclusively, so with a maximum
     * of 3 a count of 3 still passes and 4 fails.
     */
    public static boolean hasRetriesLeft(Request<?> request,int retryCount){
        return  request!=null && request.getRetryHandler()!=null && retryCount <= request.getRetryPolicy().getMaxRetryCount();
    }
}
