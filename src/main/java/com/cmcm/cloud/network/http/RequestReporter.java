/*
 * Sends network error reports. reportError always sends an error record carrying the absolute code
 * and the URL's IP, then calls reportConnection. reportConnection sends a second record only when
 * the URL's host contains the backup domain (op type 1) or is a literal IPv4 address (op type 2).
 */
package com.cmcm.cloud.network.http;

import android.text.TextUtils;

import com.cmcm.cloud.common.utils.CommonStringUtils;
import com.cmcm.cloud.common.utils.IpAddressValidator;
import com.cmcm.cloud.report.InfocCloudNetErrorInfo;
import com.cmcm.cloud.report.InfocCloudNetReserve;

public class RequestReporter {
    public static void reportError(int retryCount, String funName, int retCode, String retInfo, String url) {
        InfocCloudNetErrorInfo errorInfo = InfocCloudNetErrorInfo.newInstance();
        errorInfo.setRetryCount(retryCount);
        errorInfo.setFunName(funName);
        errorInfo.setRetCode(Math.abs(retCode));
        errorInfo.setRetInfo(retInfo);
        errorInfo.setUrl(url);
        errorInfo.setIp(CommonStringUtils.getIp(url));
        errorInfo.send();

        reportConnection(retryCount, retCode, retInfo, url);
    }

    public static void reportConnection(int retryCount, int retCode, String msg, String url) {
        String ip = CommonStringUtils.getHost(url);
        int opType;
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        // The backup domain is checked first and matched by substring, so a subdomain counts; an
        // empty host or any other host sends nothing.
        if (ip.contains(HttpConfig.backupDomain)) {
            opType = 1;
        } else if (IpAddressValidator.isValidIpv4(ip)) {
            opType = 2;
        } else {
            return;
        }

        InfocCloudNetReserve netReserve = InfocCloudNetReserve.newInstance();
        netReserve.setOpType(opType);
        netReserve.setCode(Math.abs(retCode));
        netReserve.setMsg(msg);
        netReserve.setUrl(url);
        netReserve.setRetryCount(retryCount);
        netReserve.send();
    }
}
