/*
 * The activity the WeChat SDK starts to deliver results. handleIntent parses the incoming intent
 * and calls back onReq or onResp. Each of these forwards to every handler registered in
 * WeChatShareHelper and then finishes the activity, so it never stays on screen.
 */
package com.cmcm.onionlive.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before any content is set, because window features cannot be changed after
		// that.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		api = WXAPIFactory.createWXAPI(this, WeChatShareHelper.APP_ID,
				false);
		
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery when the running instance is
		// reused instead of recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		Log.d("WXEntryActivity", "onReq type " + req.getType() + " " + req);
		WeChatShareHelper.dispatchReq(req);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 分享、登录结果的回调这里
		Log.d("WXEntryActivity", "onResp code " + resp.errCode + "+" + resp.errStr + " type " + resp.getType());
		// 类型 1 为授权登录的返回
		if (resp.getType() == 1) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			WeChatShareHelper.logAuthResp("WXEntryActivity", authResp);
		}
		WeChatShareHelper.dispatchResp(resp);
		finish();
	}
}
