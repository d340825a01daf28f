/*
 * Bundles a context with a fresh HTTP client and a LoginApi built on the same context; the
 * constructor is its only behaviour, and it also creates LoginApi's request helpers.
 */
package com.cmcm.cloud.user.core.login;

import android.content.Context;

import com.cmcm.cloud.user.core.server.ServerAddress;

public class MissionManager {
	private static final String missionCompleteUrl = ServerAddress.baseUrl + "/mission/complete";
	private Context mContext = null;
	private ServerAddress mServerAddress = null;
	private LoginApi mLoginApi = null;

	public MissionManager(final Context context) {
		mContext = context;
		mServerAddress = new ServerAddress();
		mLoginApi = new LoginApi(mContext);
	}

}
