/*
 * Wraps the WeChat SDK calls the app makes: registering the app, checking whether WeChat is
 * installed, requesting login authorization and sending a video share. It also keeps a static list
 * of event handlers, and WXEntryActivity fans each incoming request or response out to them.
 * JumpToWeChatTask adds itself before sharing and removes itself on the first callback.
 * compressThumbnail turns a bitmap into the JPEG bytes used as a share thumbnail.
 */
package com.cmcm.onionlive.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.onionlive.app.OnionLiveApplication;
import com.cmcm.onionlive.ui.share.AbstractShareAppsListFilter.FrequentlyUsedShareApps;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXVideoObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WeChatShareHelper {

	final public static String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Static, so a handler stays referenced until removeHandler is called; addHandler keeps the
	 * entries unique.
	 */
	private static final List<IWXAPIEventHandler> handlers = new ArrayList<IWXAPIEventHandler>();
	
	public final static void registerApp(){
		// Creates a new IWXAPI bound to the application context on each call, as the other static
		// methods here also do.
		IWXAPI api = WXAPIFactory.createWXAPI(OnionLiveApplication.appContext, APP_ID, false);
		api.registerApp(APP_ID);
	}

	/**
	 * 判断是否安装微信
	 * @return ture 安装
	 */
	public static boolean isWeChatInstalled() {
		IWXAPI api = WXAPIFactory.createWXAPI(OnionLiveApplication.appContext, APP_ID);
		return api.isWXAppInstalled();
	}
	
	/**
	 * 发起用户授权请求。
	 */
	public static void sendAuthRequest() {
		IWXAPI api = WXAPIFactory.createWXAPI(OnionLiveApplication.appContext, APP_ID);
		final SendAuth.Req req = new SendAuth.Req();
		// The state value is echoed back in the authorization response, which WXEntryActivity logs
		// through logAuthResp.
		req.scope = "snsapi_userinfo";
		req.state = "com.cmcm.onionlive";
		
	    api.sendReq(req);
	}
	
	public static void addHandler(IWXAPIEventHandler handler) {
		if(handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public static void removeHandler(IWXAPIEventHandler listener) {
		// Removing a handler that is absent or null leaves the list unchanged.
		handlers.remove(listener);
	}
	
	// 接口来了，一个个分发
	static void dispatchResp(BaseResp resp) {
		// Iterating over a copy lets handlers remove themselves inside onResp, as JumpToWeChatTask
		// does, without a ConcurrentModificationException.
		List<IWXAPIEventHandler> tmp = new ArrayList<IWXAPIEventHandler>(handlers);
		for(IWXAPIEventHandler handler : tmp) {
			handler.onResp(resp);
		}
	}
	
	// 接口来了，一个个分发
	static void dispatchReq(BaseReq req) {
		List<IWXAPIEventHandler> tmp = new ArrayList<IWXAPIEventHandler>(handlers);
		for(IWXAPIEventHandler handler : tmp) {
			handler.onReq(req);
		}
	}
	
	static void logAuthResp(String TAG, SendAuth.Resp authResp) {
		Log.d(TAG, "onResp authResp " + authResp.userName);
		// The token is logged as *** when present and as null otherwise, so its value never
		// reaches the log.
		Log.d(TAG, "onResp authResp " + (authResp.token == null ? null : "***"));
		Log.d(TAG, "onResp authResp " + authResp.expireDate);
		Log.d(TAG, "onResp authResp " + authResp.state);
		Log.d(TAG, "onResp authResp " + authResp.resultUrl);
	}

	/**
	 * 分享视频
	 */
	public static void shareVideo(Context context, Intent intent, boolean toFriend, VideoShareData data,
			IWXAPIEventHandler handler) {
		if (context == null || data == null) {
			return;
		}
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		
		// 初始化一个WXVideoObject，填写url
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = data.videoUrl;
		
		// 用WXVideoObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = data.title;
        msg.description = data.description;
        msg.thumbData = data.thumbData;
        
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        // A toFriend value of true sends to a single chat; false posts to the timeline.
        req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        
        // 调用api接口发送数据到微信
        api.handleIntent(intent, handler);
        api.sendReq(req);
	}

	private static String buildTransaction(final String type) {
		// Appends the current millisecond time to the type, giving "video" followed by the digits;
		// a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	public static byte[] compressThumbnail(Bitmap inputBitmap, boolean recycle) {
		if (inputBitmap == null) {
			return null;
		}
        int width; 
        int height; 
		// Takes the shorter side as the square's edge, so a 200x300 input and a 300x200 input both
		// give 200x200.
		if (inputBitmap.getHeight() > inputBitmap.getWidth()) {
			width = inputBitmap.getWidth();
			height = inputBitmap.getWidth();
		} else {
			width = inputBitmap.getHeight();
			height = inputBitmap.getHeight();
		}
        Bitmap resBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565); 
        Canvas canvas = new Canvas(resBitmap);
        // Copies the top-left square without scaling, so the rest of a non-square input is cut
        // off; RGB_565 holds no alpha channel.
        canvas.drawBitmap(inputBitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
		if (recycle) {
			// With recycle set to true, the caller's bitmap must not be used afterwards.
			inputBitmap.recycle();
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		resBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		resBitmap.recycle();
		byte[] data = stream.toByteArray();
		try {
			stream.close();
		} catch (Exception e) {
			// 关闭内存流失败可忽略
		}

		return data;
	}
	/**
	 * Whether the activity is WeChat's share-to-timeline activity.
	 * @param activityName the activity's class name
	 */
	public static boolean isWeChatTimelineActivity(String activityName) {
		if (TextUtils.isEmpty(activityName)) {
			return false;
		}
		// Matches only the second entry in the WeChat share app's list of activity names; an empty
		// or null name returns false before that check.
		return TextUtils.equals(activityName, FrequentlyUsedShareApps.tencent_mm.getActivityNames()[1]);
	}
	/**
	 * 判断是否为微信
	 * @param packageName 比如com.tencent.mm包名
	 */
	public static boolean isWeChatPackage(String packageName) {
		return TextUtils.equals(packageName, FrequentlyUsedShareApps.tencent_mm.getPackageName());
	}
}
