/*
 * Registers a new account by posting the user name, nickname, an already encrypted password and
 * device details with a checksum, through a ServerAddress instance of its own. The reply is
 * decoded as UTF-8 and LoginApi.parseLoginResult builds a LoginResult from it, whose code decides
 * the outcome. On success the result is copied into the caller's UserInfo and the raw body into
 * the RawResponseHolder. On any failure neither is touched and only the code reports what
 * happened.
 */
package com.cmcm.cloud.user.core.login;

import android.content.Context;
import android.os.Build;

import com.cmcm.cloud.common.utils.ByteUtils;
import com.cmcm.cloud.common.utils.DeviceUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.user.core.UserConfig;
import com.cmcm.cloud.user.core.server.ServerAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RegisterRequest {
    private static final String registerPath = ServerAddress.baseUrl + "/reg";

	private Context context = null;
    private ServerAddress netClient = null;

    public RegisterRequest(Context context) {
		this.context = context;
        // Constructs its own client rather than taking the ServerAddress singleton.
        this.netClient = new ServerAddress();
	}

	/**
	 * Returns 0 on success and -1 if netClient is null or the reply is empty. A nonzero server
	 * code or a positive transport code becomes -12000 minus that code. userInfo and
	 * rawResponseHolder may be null; they are filled only on success.
	 */
	public int register(UserInfo userInfo, RawResponseHolder rawResponseHolder, String user, String encryptedPasswd, String nickName)
        throws IOException {
        int resultCode = -1;

        LoginResult loginResult = new LoginResult();
        loginResult.setCode(-1);

        String uuid = DeviceUtils.getUuid(context);
        String tstamp = Long.toString(System.currentTimeMillis());
        // mcc is hashed into vc, but mnc, brand and model are sent without being hashed.
        String mcc = DeviceUtils.getMcc(context);
        String mnc = DeviceUtils.getMnc(context);

        List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        // 设备id
        nvps.add(new BasicNameValuePair("uuid", uuid));
        // 用户名
        nvps.add(new BasicNameValuePair("user", user));
        // 昵称
        nvps.add(new BasicNameValuePair("nickname", nickName));
        // 密码
        nvps.add(new BasicNameValuePair("pwd", encryptedPasswd));
        // 渠道号
        nvps.add(new BasicNameValuePair("cnl", UserConfig.appId));
        // 时间戳
        nvps.add(new BasicNameValuePair("tstamp", tstamp));
        // 品牌
        nvps.add(new BasicNameValuePair("brand", Build.BRAND + ""));
        // 型号
        nvps.add(new BasicNameValuePair("model", Build.MODEL + ""));
        // mcc
        nvps.add(new BasicNameValuePair("mcc", mcc));
        // mnc
        nvps.add(new BasicNameValuePair("mnc", mnc));

        // 校验和
        long vc = ByteUtils.checksum(String.format("%s%s%s%s%s%s%s%s",
                uuid, mcc, user, nickName, encryptedPasswd, UserConfig.appId, UserConfig.appCode, tstamp)
                .getBytes());
        // The hash order is uuid, mcc, user, nickName, encryptedPasswd, appId, appCode, tstamp;
        // reordering changes vc, and appCode is hashed but never sent.
        nvps.add(new BasicNameValuePair("vc", Long.toString(vc)));

        if (netClient != null) {
            String responseBody = null;
            ByteResponse byteResponse = new ByteResponse();
            resultCode = netClient.post(registerPath, nvps, byteResponse);
            if (resultCode == 0) {
                byte[] b = byteResponse.getBytes();
                if (b != null && b.length > 0) {
                    responseBody = ByteUtils.bytesToString(b, "UTF-8");

                    // The parsed LoginResult replaces the placeholder built above, and its code of
                    // 0 is the only success case.
                    loginResult = LoginApi.parseLoginResult(responseBody);
                    resultCode = loginResult.getCode();

                    if (resultCode == 0) {
                        // update user info
                        if (userInfo != null) {
                            // The account name typed by the user is stored on the result before it
                            // is copied, and account type 6 is recorded.
                            loginResult.setAccount(user);
                            // defaultFace is null, so a reply without an avatar URL leaves
                            // userFace null, and an empty nickname makes the display name the
                            // typed user name.
                            userInfo.update(loginResult,
                                    user, null,
                                    6);
                        }
                        if (rawResponseHolder != null) {
                            // The holder receives the unparsed body, so a caller can read reply
                            // fields that LoginResult does not expose.
                            rawResponseHolder.setRawResponse(responseBody);
                        }
                    } else {
                        // A server code of 2 becomes -12002.
                        resultCode = -12000 - resultCode;
                        CmLog.logInfo(CmLogFeature.register, "self resultCode = "
                                + resultCode);
                    }
                } else {
                    // A successful post with a null or empty body still fails with -1.
                    resultCode = -1;
                    CmLog.logInfo(CmLogFeature.register, "self responseBody==null ");
                }
            } else {
                CmLog.logInfo(CmLogFeature.register, "resultCode = " + resultCode);
                // Only positive transport codes are remapped. Negative codes from post are
                // returned unchanged.
                if (resultCode > 0) {
                    resultCode = -12000 - resultCode;
                }
            }
        } else {
            CmLog.logInfo(CmLogFeature.register, "mNetUtils == null");
        }

        return resultCode;
	}
}
