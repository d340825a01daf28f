/*
 * A broadcast receiver that, for any broadcast it receives, registers the app ID from
 * WeChatShareHelper with the WeChat SDK; the intent itself is only logged.
 */
package com.cmcm.onionlive.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AppRegister", "onReceive " + intent);
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(WeChatShareHelper.APP_ID);
	}
}
