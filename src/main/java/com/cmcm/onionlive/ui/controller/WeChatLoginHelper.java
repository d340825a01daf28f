/*
 * Handles two WeChat login paths. An instance registers itself as a WeChat SDK event handler and
 * sends an auth request; its onResp then either forwards the returned token to LoginManager or
 * posts an error message to the LoginHandler. The static loginWithWeChatCode instead posts a code
 * with device details to the server's auth URL, parses the reply and fills a UserInfo on success.
 * The context is held through a WeakReference, so once it has been collected a successful
 * authorization only gets logged.
 */
package com.cmcm.onionlive.ui.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.onionlive.login.LoginHandler;
import com.cmcm.onionlive.login.LoginManager;
import com.cmcm.onionlive.net.config.DeviceInfo;
import com.cmcm.onionlive.net.config.UrlConfig;
import com.cmcm.onionlive.net.bean.request.WechatAuthRequest;
import com.cmcm.onionlive.net.bean.response.KWeChatLoginResponse;
import com.cmcm.onionlive.net.executor.RequestExecutor;
import com.cmcm.onionlive.net.util.JsonUtil;
import com.cmcm.onionlive.wxapi.WeChatShareHelper;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth.Resp;

import java.lang.ref.WeakReference;

/**
 * 处理微信登录
 */
public class WeChatLoginHelper implements IWXAPIEventHandler {
    /**
     * Any SDK response of any type sets this flag, and registerWxHandler clears it, so callers can
     * poll getResponded to see whether WeChat has answered.
     */
    private boolean responded = false;
    /**
     * Makes sure only the first auth response after registerWxHandler is handled; later ones are
     * ignored until the next registration.
     */
    private boolean awaitingAuth;
    private LoginHandler loginHandler;
    private WeakReference<Context> contextRef;

    public WeChatLoginHelper(Context context, LoginHandler loginHandler) {
        this.loginHandler = loginHandler;
        this.contextRef = new WeakReference<>(context);
        this.responded = false;
    }

    private boolean isContextLeaked() {
        if (null == contextRef || null == contextRef.get()) {
            CmLog.logInfo(CmLogFeature.alone, "context has leak");
            return true;
        }

        return false;
    }

    /**
     * Call this before expecting onResp: it adds this handler, sends the request and sets
     * awaitingAuth.
     */
    public void registerWxHandler() {
        WeChatShareHelper.addHandler(this);
        WeChatShareHelper.sendAuthRequest();

        responded = false;
        awaitingAuth = true;
    }

    public boolean getResponded() {
        return responded;
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        responded = true;
        // 类型1为授权登录的回调
        if (baseResp.getType() == 1 && awaitingAuth) {
            awaitingAuth = false;

            Resp resp = (Resp) baseResp;
            if (resp.errCode == 0) {
                // If the context has been collected, no login starts and nothing is sent to
                // loginHandler on this path.
                if (!isContextLeaked()) {
                    LoginManager.getInstance(contextRef.get()).loginWithWeChat(resp.token, loginHandler);
                }
            } else {
                // Every nonzero errCode is reported the same way: message 7005 whose data bundle
                // carries errCode -11001 and accountType 8.
                Bundle bundle = new Bundle();

                Message msg = loginHandler.obtainMessage(7005);
                bundle.putInt("errCode", -11001);
                //設置賬戶類型
                bundle.putInt("accountType", 8);
                msg.setData(bundle);

                loginHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs the network request on the calling thread; it returns -1 when parsing yields no
     * response and otherwise the server's result code, and fills userInfo only when the response
     * reports success.
     */
    public static int loginWithWeChatCode(UserInfo userInfo, String wechatCode) {
        KWeChatLoginResponse response = requestWeChatLogin(wechatCode);
        if (null == response) {
            return -1;
        }
        if (response.isSuccess()) {
            fillUserInfo(userInfo, response);
        }
        return response.getResultCode();
    }

    /**
     * Copies the server's account fields into userInfo and sets account type 8 on every successful
     * login.
     */
    private static void fillUserInfo(UserInfo userInfo, KWeChatLoginResponse authResponse) {
        userInfo.setDisplayName(authResponse.getDisplayName());
        userInfo.setDisplayId(authResponse.getDisplayId());
        userInfo.setToken(authResponse.getToken());
        userInfo.setUserFace(authResponse.getUserFace());
        userInfo.setCmuid(authResponse.getCmuid());
        userInfo.setGender(mapLoginType(authResponse.getGender()));
        userInfo.setAccountType(8);
    }

    private static KWeChatLoginResponse requestWeChatLogin(String wechatCode) {

        // The request carries the code, the device identifiers and the current time in
        // milliseconds, and is serialized to JSON as the POST body.
        WechatAuthRequest authRequest = new WechatAuthRequest(wechatCode,
                DeviceInfo.getAndroidId(), DeviceInfo.getPlatform(),
                DeviceInfo.getDeviceCode(), DeviceInfo.getMcc(),
                System.currentTimeMillis());

        String requestString = JsonUtil.toJson(authRequest);

        ByteResponse rawHttpResponse = new ByteResponse(0);
        // UrlConfig.wechatAuthUrl is read on every call rather than kept here.
        rawHttpResponse = RequestExecutor.post(UrlConfig.wechatAuthUrl,
                requestString, rawHttpResponse);
        CmLog.logDebug(CmLogFeature.task, "url=" + UrlConfig.wechatAuthUrl);

        KWeChatLoginResponse wxResponse = new KWeChatLoginResponse();
        // A null from parseResponse makes loginWithWeChatCode return -1.
        return RequestExecutor.parseResponse(rawHttpResponse, wxResponse,
                KWeChatLoginResponse.class);
    }

    /**
     * 将服务端登录类型转换为本地类型：1->2，2->1，其余->0
     */
    private static int mapLoginType(int loginType) {
        int type = 0;
        if (loginType == 1) {
            type = 2;
        } else if (loginType == 2) {
            type = 1;
        }
        return type;
    }
}
