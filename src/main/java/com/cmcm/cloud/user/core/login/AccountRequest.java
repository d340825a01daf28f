/*
 * Builds checksummed form posts for the account service and reduces JSON replies to int status
 * codes. requestJson is the shared path. It posts through the ServerAddress singleton and reads
 * the "error" field. A nonzero value is folded into a negative range chosen by the caller, and
 * with the -20000 range a successful reply also caches its "token" in this instance. requestBytes
 * separately fetches raw bytes with netClient.send and returns them with the transport code.
 * logout is the shown caller of requestJson.
 */
package com.cmcm.cloud.user.core.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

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
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequest {
    private static final String quickLoginPath = ServerAddress.baseUrl + "/quick/login";
    private static final String logoutPath = ServerAddress.baseUrl + "/logout";
    private static final String googleOauthPath = ServerAddress.baseUrl + "/auth/google_oauth_callback";
    private static final String facebookOauthPath = ServerAddress.baseUrl + "/auth/facebook_oauth_callback";
    private static final String quotaPath = ServerAddress.baseUrl + "/quota";
    private static final String userInfoPath = ServerAddress.baseUrl + "/user_info";
    private static final String validateEmailPath = ServerAddress.baseUrl + "/validate/email";
    private static final String confirmEmailPath = ServerAddress.baseUrl + "/validate/confirm_email";
    private static final String checkEmailPath = ServerAddress.baseUrl + "/validate/check_email";
    private static final String resetPasswdPath = ServerAddress.baseUrl + "/reset/passwd";
    private static final String resetNicknamePath = ServerAddress.baseUrl + "/reset/nickname";

	private static final String accountLoginPath = ServerAddress.baseUrlV2 + "/account/login";
	private static final String accountInfoPath = ServerAddress.baseUrlV2 + "/account/info";
    private static final String usagePath = ServerAddress.baseUrlV2 + "/usage";

	private Context context = null;
	private ServerAddress netClient = null;
    /**
     * Written only by requestJson, on a zero "error" with errorPrefix -20000 and a non-empty
     * "token", so an empty token in a reply keeps the earlier one.
     */
    private String token = null;
    private RecoverRequest recoverRequest = null;

	public AccountRequest(Context context) {
		this.context = context;
        // Uses the shared singleton client, unlike AccountExistRequest and RegisterRequest, which
        // construct their own.
        this.netClient = ServerAddress.getInstance();

        // Created eagerly with the same context when the instance is built.
        recoverRequest = new RecoverRequest(this.context);
	}
	
	public Pair<Integer, byte[]> requestBytes(String url) throws IOException {
		// Stays (-1, null) when the transport code is 0 but getBytes returns null.
		Pair<Integer, byte[]> result = Pair.create(-1, null);

		ByteResponse byteResponse = new ByteResponse();
		int resultCode = netClient.send(url, byteResponse);
		if (resultCode == 0) {
			byte[] b = byteResponse.getBytes();
			// A non-null empty array still counts as success and comes back as (0, empty array).
			if (b != null) {
				result = Pair.create(resultCode, b);
			}
		} else {
			// 其他错误码
			result = Pair.create(resultCode, null);
		}

		return result;
	}

	/**
	 * Returns 0 on success and errorPrefix minus a nonzero server code, so -30000 with 4 gives
	 * -30004. It returns -1 when the post fails, the body is empty, or the JSON has no integer
	 * "error".
	 */
	private int requestJson(String url, List<BasicNameValuePair> params, int errorPrefix) {
		int errorCode = -1;
		String responseBody = null;

		ByteResponse byteResponse = new ByteResponse();
		int resultCode = netClient.post(url, params, byteResponse);
		if (resultCode == 0) {
			byte[] b = byteResponse.getBytes();
			if (b != null && b.length != 0) {
				responseBody = ByteUtils.bytesToString(b, "UTF-8");
				try {
					JSONObject jsonRoot = new JSONObject(responseBody);
					errorCode = jsonRoot.getInt("error");
					// The prefix doubles as a switch: only calls made with -20000 look for and
					// store a token.
					if (errorPrefix == -20000) {
						if (errorCode == 0) {
							String t = jsonRoot.getString("token");
							if (!TextUtils.isEmpty(t)) {
								token = t;
							}
						}
					}

					if (errorCode != 0) {
						// 其他错误码
						errorCode = errorPrefix - errorCode;
					}
				} catch (JSONException e) {
					// Parse failures are only logged, and errorCode keeps whatever value it had
					// when the exception was thrown.
					CmLog.logInfo(CmLogFeature.login, CmLog.describeThrowable(e));
				}
			}
		}

		return errorCode;
	}

	/**
	 * The token parameter shadows the field, so the caller's token is sent, not the one cached by
	 * requestJson.
	 */
	public void logout(String user, String token) {
		String uuid = DeviceUtils.getUuid(context);
		String tstamp = Long.toString(System.currentTimeMillis());

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// 设备id
		params.add(new BasicNameValuePair("uuid", uuid));
		// 用户名
		params.add(new BasicNameValuePair("user", user));
		// token
		params.add(new BasicNameValuePair("token", token));
		// 渠道号
		params.add(new BasicNameValuePair("cnl", UserConfig.appId));
		// 时间戳
		params.add(new BasicNameValuePair("tstamp", tstamp));
		
		// 校验和
		long vc = ByteUtils.checksum(String.format("%s%s%s%s%s%s",
				uuid, user, token, UserConfig.appId, UserConfig.appCode, tstamp).getBytes());
		// The hash order is uuid, user, token, appId, appCode, tstamp, which differs from the
		// order of the sent parameters; reordering it changes vc.
		params.add(new BasicNameValuePair("vc", Long.toString(vc)));

		// With -30000 no token is cached, and the returned code is dropped, so logout gives its
		// caller no sign of failure.
		requestJson(logoutPath, params, -30000);
	}

}
