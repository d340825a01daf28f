/*
 * Performs account login with a Google ID token, a Facebook access token, or a user and password,
 * and also sends logout and recovery requests. Each login builds form parameters from device
 * details, a timestamp and a checksum, posts them through ServerAddress, and parses the JSON reply
 * with parseLoginResult. On success it pushes the result into the caller's UserInfo and
 * RawResponseHolder. All three logins return 0 on success and a negative code otherwise, shifting
 * HTTP and server codes into a separate range for password login.
 */
package com.cmcm.cloud.user.core.login;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.cloud.common.utils.ByteUtils;
import com.cmcm.cloud.common.utils.DeviceUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.user.core.UserConfig;
import com.cmcm.cloud.user.core.prefs.UserSdkPrefs;
import com.cmcm.cloud.user.core.server.ServerAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi {
    /**
     * These URLs are fixed when the class loads, from the base addresses that ServerAddress
     * resolved once during its own class initialisation.
     */
    private static final String accountLoginUrl = ServerAddress.baseUrlV2 + "/account/login";
	private static final String loginUrl = ServerAddress.baseUrl + "/login";
	private static final String facebookCallbackUrl = ServerAddress.baseUrl + "/auth/facebook_oauth_callback";
	private static final String googleCallbackUrl = ServerAddress.baseUrl + "/auth/google_oauth_callback";
	private Context context = null;
	private ServerAddress server = null;
	private AccountRequest accountRequest = null;
	private RecoverRequest recoverRequest = null;
	/**
	 * Each instance owns its own HTTP client and request helpers, all bound to the given context.
	 */
	public LoginApi(Context context) {
		this.context = context;
		server = new ServerAddress();
		accountRequest = new AccountRequest(this.context);
		recoverRequest = new RecoverRequest(this.context);
	}

	/**
	 * Turns the server's JSON reply into a LoginResult. The code is -1 when the text is not JSON,
	 * has no integer error field, or a field read below throws. For example,
	 * {"error":0,"token":"t","quota":100} gives code 0, token t and quota 100 with every other
	 * field at its default, while {"error":5,"token":"t"} gives code 5 and no token.
	 */
	public static LoginResult parseLoginResult(final String data) {
		LoginResult result = new LoginResult();

		try {
			JSONObject jo = new JSONObject(data);

			int errorCode = jo.getInt("error");
			result.setCode(errorCode);

			// 只有在返回成功的时候部分字段才有效
			if (errorCode == 0) {
				result.setToken(jo.optString("token"));
				// isNull is true both for an absent key and for an explicit JSON null, so either
				// case leaves the LoginResult default in place.
				if(!jo.isNull("account")){
	                result.setAccount(jo.optString("account", null));
	            }
				if (!jo.isNull("avatar_url")) {
					result.setAvatarUrl(jo.optString("avatar_url", null));
				}
				if (!jo.isNull("nickname")) {
					result.setNickname(jo.optString("nickname", null));
				}
	            if (!jo.isNull("email")) {
	                result.setEmail(jo.optString("email", null));
	            }
	            if (!jo.isNull("email_validated")) {
	                result.setEmailValidated(jo.optInt("email_validated", 0));
	            }
				if (!jo.isNull("quota")) {
					result.setQuota(jo.optLong("quota"));
				}
				if (!jo.isNull("left_size")) {
					result.setLeftSize(jo.optLong("left_size"));
				}
				if(!jo.isNull("secure_key")){
					result.setSecureKey(jo.optString("secure_key", null));
				}
				if(!jo.isNull("is_new_user")) {
				    // Unlike the opt reads, getBoolean throws when is_new_user is neither a
				    // boolean nor a true/false string; this sends the whole result to code -1 even
				    // though the earlier fields are already set.
				    result.setNewUser(jo.getBoolean("is_new_user"));
				}
				if(!jo.isNull("is_mobile")){
					result.setMobileStatus(jo.optString("is_mobile", null));
				}
				if(!jo.isNull("mobile")){
					result.setMobile(jo.optString("mobile", null));
				}
				if(!jo.isNull("has_pwd")){
					result.setHasPassword(jo.optString("has_pwd", null));
				}
				
			}

		} catch (JSONException e) {
			if (e != null) {
				CmLog.logInfo(CmLogFeature.login, "e =" + e.getMessage());
			}
			result.setCode(-1);
		}

		return result;
	}
	
	/**
	 * The server-side logout runs first, and the stored session keys are cleared only after that
	 * call returns.
	 */
	public void logout(String account, String token){
		accountRequest.logout(account, token);
		UserSdkPrefs.getInstance(context).clearCmaSession();
	}
	//return result code
	public int loginWithGoogle(final UserInfo user, RawResponseHolder rawResponse, final String user_uuid,final String id_token) throws IOException{
		int resultCode = -1;
		
		LoginResult loginResult = new LoginResult();
		loginResult.setCode(-1);

		// uuid here is the device identifier; it is separate from the caller's user_uuid, which is
		// only passed on to UserInfo.update.
		final String uuid = DeviceUtils.getUuid(context);
		String tstamp = Long.toString(System.currentTimeMillis());

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("token", id_token));
		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("cnl", UserConfig.appId));
		params.add(new BasicNameValuePair("tstamp", tstamp));
		// Concatenating with an empty string turns a null brand, model, mcc or mnc into the text
		// null instead of dropping the parameter.
		params.add(new BasicNameValuePair("brand", "" + Build.BRAND));
		params.add(new BasicNameValuePair("model", "" + Build.MODEL));
		params.add(new BasicNameValuePair("mcc",DeviceUtils.getMcc(context) + ""));
		params.add(new BasicNameValuePair("mnc", DeviceUtils.getMnc(context) + ""));
		
		
		// The checksum covers the token, device uuid, app id, app code and timestamp, in that
		// order; the app code is not sent as a parameter and enters the request only through vc.
		long vc = ByteUtils.checksum((id_token + uuid + UserConfig.appId + UserConfig.appCode + tstamp).getBytes());
		params.add(new BasicNameValuePair("vc", Long.toString(vc)));
		
		if (server != null) {
			ByteResponse response = new ByteResponse();
			
			// post returns 0 when the HTTP exchange succeeds; any other value is kept as the
			// failure code.
			resultCode = server.post(googleCallbackUrl, params, response);
			if (resultCode == 0) {
				CmLog.logInfo(CmLogFeature.login, "http resultCode = " + resultCode);
				// A missing or empty body counts as a failure and gives code -1.
				byte[] responseBogy = response.getBytes();
				if (responseBogy != null && responseBogy.length > 0) {
					
					String responseJson = ByteUtils.bytesToString(responseBogy, "UTF-8");
					loginResult = parseLoginResult(responseJson);
					resultCode = loginResult.getCode();

					if (resultCode == 0) {
						// The last argument differs by login path: 1 here, 2 for Facebook and 6
						// for password login.
						if (user != null) {
							user.update(loginResult, user_uuid, null, 1);
						}
						
						if(rawResponse != null){
							rawResponse.setRawResponse(responseJson);
						}
					} else {
						// A nonzero server error is moved into the -11000 range, so error 3
						// becomes -11003; this keeps it apart from -1 and from small negative
						// HTTP-layer codes.
						resultCode = -11000 - resultCode;
						CmLog.logInfo(CmLogFeature.login, "self resultCode = " + resultCode);
					}
				}else {
					resultCode = -1;
					CmLog.logInfo(CmLogFeature.login, "responseBogy == null"); }
			} else {
				CmLog.logInfo(CmLogFeature.login, "http resultCode = " + resultCode);
				// Positive HTTP failures are shifted the same way, so 404 becomes -11404; negative
				// codes from post pass through unchanged.
				if (resultCode > 0) {
					resultCode = -11000 - resultCode;
				}
			}
		}

		return resultCode;
		
	}
	
	/**
	 * Follows the same flow as loginWithGoogle but sends the Facebook access token; name becomes
	 * the avatar value given to UserInfo when the server returns no avatar_url.
	 */
	public int loginWithFacebook(final UserInfo user, RawResponseHolder rawResponse, final String user_uuid,final String access_token, final String name) throws IOException{
		int resultCode = -1;
		
		LoginResult loginResult = new LoginResult();
		loginResult.setCode(-1);

		final String uuid = DeviceUtils.getUuid(context);
		String tstamp = Long.toString(System.currentTimeMillis());

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("token", access_token));
		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("cnl", UserConfig.appId));
		params.add(new BasicNameValuePair("tstamp", tstamp));
		params.add(new BasicNameValuePair("brand", "" + Build.BRAND));
		params.add(new BasicNameValuePair("model", "" + Build.MODEL));
		params.add(new BasicNameValuePair("mcc",DeviceUtils.getMcc(context) + ""));
		params.add(new BasicNameValuePair("mnc", DeviceUtils.getMnc(context) + ""));
		
		
		long vc = ByteUtils.checksum((access_token + uuid + UserConfig.appId + UserConfig.appCode + tstamp).getBytes());
		params.add(new BasicNameValuePair("vc", Long.toString(vc)));
		
		if (server != null) {
			ByteResponse response = new ByteResponse();
			
			resultCode = server.post(facebookCallbackUrl, params, response);
			if (resultCode == 0) {
				CmLog.logInfo(CmLogFeature.login, "http resultCode = " + resultCode);
				byte[] responseBody = response.getBytes();
				if (responseBody != null && responseBody.length> 0) {
					
					String responseJson = ByteUtils.bytesToString(responseBody, "UTF-8");
					loginResult = parseLoginResult(responseJson);
					resultCode = loginResult.getCode();

					if (resultCode == 0) {
						CmLog.logInfo(CmLogFeature.login, "self resultCode = " + resultCode);
						if (user != null) {

							// For example, if name is x and avatar_url is empty or absent, x is
							// passed on; a non-empty avatar_url from the server replaces it.
							String avatarUrl = name;
							if(!TextUtils.isEmpty(loginResult.getAvatarUrl())){
								avatarUrl = loginResult.getAvatarUrl();
							}

							user.update(loginResult, user_uuid, avatarUrl, 2);
						}
						
						if(rawResponse != null){
							rawResponse.setRawResponse(responseJson);
						}
					} else {
						resultCode = -11000 - resultCode;
						CmLog.logInfo(CmLogFeature.login, "self resultCode = " + resultCode);
					}
				}else { 
					resultCode = -1;
					CmLog.logInfo(CmLogFeature.login, "responseBody==null"); 
					}
			} else {
				CmLog.logInfo(CmLogFeature.login, "http resultCode = " + resultCode);
				if (resultCode > 0) {
					resultCode = -11000 - resultCode;
				}
			}
		}

		return resultCode;
		
	}
	
	/**
	 * Password login posts to a different endpoint and uses a -10000 offset instead of -11000, so
	 * server error 3 becomes -10003 and HTTP 500 becomes -10500.
	 */
	public int loginWithPassword(final UserInfo user, RawResponseHolder rawResponse, final String user_uuid,final String password) throws IOException {
		int resultCode = -1;
		
		LoginResult loginResult = new LoginResult();
		loginResult.setCode(-1);

		final String uuid = DeviceUtils.getUuid(context);
		String tstamp = Long.toString(System.currentTimeMillis());
		// mcc and mnc are sent exactly as returned, so unlike in the social logins a null value is
		// not turned into the text null.
		String mcc = DeviceUtils.getMcc(context);
		String mnc = DeviceUtils.getMnc(context);

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();


		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("user", user_uuid));
		params.add(new BasicNameValuePair("pwd", password));
		params.add(new BasicNameValuePair("cnl", UserConfig.appId));
		params.add(new BasicNameValuePair("tstamp", tstamp));
		params.add(new BasicNameValuePair("brand", "" + Build.BRAND));
		params.add(new BasicNameValuePair("model", "" + Build.MODEL));
		params.add(new BasicNameValuePair("mcc", mcc));
		params.add(new BasicNameValuePair("mnc", mnc));

		// The checksum order differs from the social logins: device uuid, mcc, user, password, app
		// id, app code, timestamp, with mnc left out.
		long vc = ByteUtils.checksum((uuid + mcc + user_uuid + password + UserConfig.appId + UserConfig.appCode + tstamp).getBytes());
		params.add(new BasicNameValuePair("vc", Long.toString(vc)));


		if (server != null) {
			
			ByteResponse response = new ByteResponse();
			resultCode = server.post(loginUrl, params, response);
			if (resultCode == 0) {
				byte[] responseBody = response.getBytes();
				if (responseBody != null && responseBody.length > 0) {
					
					String responseJson = ByteUtils.bytesToString(responseBody, "UTF-8");
					loginResult = parseLoginResult(responseJson);
					resultCode = loginResult.getCode();

					if (resultCode == 0) {
						if (user != null) {
							user.update(loginResult, user_uuid, null, 6);
						}
						
						if(rawResponse != null){
							rawResponse.setRawResponse(responseJson);
						}
					} else {
						resultCode = -10000 - resultCode;
						CmLog.logInfo(CmLogFeature.login, "self resultCode = " + resultCode);
					}
				}else { 
					resultCode = -1;
					CmLog.logInfo(CmLogFeature.login, "self responseBody==null ");
					}
			} else {
				CmLog.logInfo(CmLogFeature.login, "http resultCode = " + resultCode);
				if (resultCode > 0) {
					resultCode = -10000 - resultCode;
				}
			}
		}

		return resultCode;

	}
	/**
	 * Any exception from the recovery request is swallowed and reported as -1; otherwise the
	 * helper's own return value is passed back.
	 */
	public int applyRecover(String user) {
		int ret = -1;
		try {
			ret = recoverRequest.applyRecover(user);
		} catch (Exception e) {
		}
		return ret;
	}
}
