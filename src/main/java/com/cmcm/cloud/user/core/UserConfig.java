/*
 * Holds process-wide SDK settings in static fields, with placeholder defaults that loadMetaData
 * replaces from the app manifest's meta-data. loadSession then derives the token and secret from
 * cmaAppSalt, so it must run after loadMetaData; otherwise it uses the placeholder salt.
 */
package com.cmcm.cloud.user.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cmcm.cloud.user.core.sdk.sign.Signer;

public class UserConfig {
	public static Context appContext = null;
	public static String appId = "YOUR_APP_ID";
	public static String appCode = "YOUR_APP_CODE";
	public static String cmaAppId = "YOUR_CMA_APP_ID";
	public static String cmaAppSalt = "YOUR_CMA_APP_SALT";
	public static String token = "";
	public static String secret = "";
	public static String bizIdA = "104";
	public static String bizIdB = "105";
	public static String language = "zh";
	public static String country = "CN";
	
	public static void loadMetaData(Context context) {
		if (context != null) {
			try {
				ApplicationInfo mAppInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (mAppInfo.metaData != null) {
					// If any of these four keys is missing from the meta-data, its field becomes
					// null rather than going back to the placeholder; a failed package lookup is
					// swallowed and leaves all four unchanged.
					appId = mAppInfo.metaData.getString("com.cmcm.cloud.user.appid");
					appCode = mAppInfo.metaData.getString("com.cmcm.cloud.user.appcode");
					cmaAppId = mAppInfo.metaData.getString("com.cmcm.cloud.user.cmaappid");
					cmaAppSalt = mAppInfo.metaData.getString("com.cmcm.cloud.user.cmaappsalt");
				}
			} catch (Exception e) {
			}
		}
	}
	public static void loadSession(Context context) {
		// The token must be set first, because the secret is computed from getToken() together
		// with the same salt.
		setToken(Signer.md5Nonce(context, cmaAppSalt));
		setSecret(Signer.hmacSha1Base64Url(getToken(), cmaAppSalt));
	}
	public static void setToken(String value) {
		token = value;
	}

	public static void setSecret(String value) {
		secret = value;
	}
	
	public static String getToken() {
		return token;
	}
	
}
