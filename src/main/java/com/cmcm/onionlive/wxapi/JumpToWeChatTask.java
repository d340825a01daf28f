/*
 * Builds a WeChat video share for one user and sends it. doInBackground picks that user's avatar,
 * from a local file for the signed-in user or through KsyLiveApi and ImageLoadManager for anyone
 * else, and falls back to the launcher icon. It then scales the image and turns it into thumbnail
 * bytes. onPostExecute registers this task with WeChatShareHelper and calls shareVideo. The first
 * onReq or onResp delivered through WXEntryActivity unregisters the task and reports the stored
 * share fields to the ShareCallback.
 */
package com.cmcm.onionlive.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyUserInfoResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.common.FilePaths;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.utils.CustomAsyncTask;
import com.cmcm.onionlive.utils.imageload.ImageLoadManager;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Builds the share payload in the background and opens WeChat in onPostExecute. It is a
 * registered handler from then until its first onReq or onResp, or until a newer share
 * replaces it.
 */
public class JumpToWeChatTask extends CustomAsyncTask<Void, Void, VideoShareData> implements IWXAPIEventHandler {
	
	private InteractionActivity activity;
	private String tag;
	private String videoUrl;
	private String shareFrom;
	private String shareUrl;
	private String description;
	private String title;
	private String shareSource;
	/**
	 * True shares to a chat and false to the timeline; the value is passed to shareVideo
	 * unchanged.
	 */
	private boolean toFriend = false;
	private ShareCallback listener;
	/**
	 * The user whose avatar becomes the thumbnail; it is compared with the signed-in cmuid to
	 * choose between the saved file and a network lookup.
	 */
	private String userId;
	/**
	 * The share last sent to WeChat, the only task registered as a handler.
	 */
	private static JumpToWeChatTask sentTask;

	public JumpToWeChatTask(InteractionActivity activity, String title, String tag, String videoUrl,
                            String shareFrom, String shareUrl, String description, String shareSource, boolean toFriend,
                            String userId, ShareCallback listener) {
		this.activity = activity;
		this.tag = tag;
		this.videoUrl = videoUrl;
		this.shareFrom = shareFrom;
		this.shareUrl = shareUrl;
		this.description = description;
		this.title = title;
		this.shareSource = shareSource;
		this.toFriend = toFriend;
		this.listener = listener;
		this.userId = userId;
	}
	
	@Override
	protected VideoShareData doInBackground(Void... params) {
		VideoShareData data = new VideoShareData();
		data.videoUrl = videoUrl;
		data.title = title;
		data.description = description;
		Bitmap bitmap = null;
		// 是自己，使用自己保存的头像文件
		if(TextUtils.equals(userId, UserInfoStore.getInstance(activity).getCmuid())) {
			final String path = FilePaths.faceImagePath;
			bitmap = BitmapFactory.decodeFile(path);
			bitmap = scaleBitmap(bitmap, getLauncherIconWidth());
		} else {// 是别人，获取别人的头像
			String faceUrl = null;
			UserInfoStore store = UserInfoStore.getInstance(activity);
			// A network request made on this background thread. A null reply or an empty face URL
			// leaves bitmap null.
			KsyUserInfoResponse ret = KsyLiveApi.getUserInfo(store.getCmuid(), store.getToken(), userId);
			if(ret != null) {
				faceUrl = ret.getFaceUrl();
				if(!TextUtils.isEmpty(faceUrl)) {
					bitmap = ImageLoadManager.getInstance(activity).loadBitmap(faceUrl);
					bitmap = scaleBitmap(bitmap, getLauncherIconWidth());
				}
			}
		}
		if(bitmap == null) {
			// Reached when the file, the request or the image load yields nothing. This fallback
			// is not scaled, and compressThumbnail then crops it to a square.
			bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
		}
		
		// Passing true makes compressThumbnail recycle bitmap, so bitmap must not be used after
		// this line.
		data.thumbData = WeChatShareHelper.compressThumbnail(bitmap, true);
		return data;
	}

	private int getLauncherIconWidth() {
		// Decodes the launcher icon on every call just to read its width, which becomes the edge
		// of the square thumbnail.
		Bitmap tmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
		return tmp.getWidth();
	}

	private Bitmap scaleBitmap(Bitmap bitmap, int dstWidthAndHeight) {
		if(bitmap == null) {
			return null;
		}
		
		final int oldWidth = bitmap.getWidth();
		final int oldHeight = bitmap.getHeight();
		
		// 创建操作图片用的matrix对象 
		Matrix matrix = new Matrix();
		
		// 计算缩放比例 
		float scaleWidth = (dstWidthAndHeight / (float)oldWidth);
		// Width and height get separate factors, so the result is a dstWidthAndHeight square. For
		// example, a 300x200 avatar scaled to 144 uses factors 0.48 and 0.72, which stretches it
		// vertically to 144x144.
		float scaleHeight = (dstWidthAndHeight / (float) oldHeight); 
		
		// 设置缩放比例 
		matrix.postScale(scaleWidth, scaleHeight); 
		
		// 建立新的bitmap，其内容是对原bitmap的缩放后的图 
		return Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true); 
	}

	@Override
	protected void onPostExecute(VideoShareData result) {
		super.onPostExecute(result);
		CmLog.logInfo(CmLog.CmLogFeature.share, "JumpToWeChatTask onPostExecute");
		Intent intent = activity.getIntent();
		// Registered only once the share is sent. A share that got no answer (WeChat missing, or
		// the user never came back) is dropped, so its listener and activity are not kept.
		WeChatShareHelper.removeHandler(sentTask);
		// When no earlier share exists, sentTask is null and removing it changes nothing.
		sentTask = this;
		WeChatShareHelper.addHandler(this);
		WeChatShareHelper.shareVideo(activity, intent , toFriend, result, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Clearing sentTask means the finished task is no longer referenced statically.
		WeChatShareHelper.removeHandler(this);
		sentTask = null;
		if(listener != null) {
			listener.onShareFinished(tag, videoUrl, shareUrl, description, shareSource, shareFrom);
		}
		Log.e("devuser","onReq(BaseReq baseReq)");
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Any response dispatched while this task is registered ends the share, whether or not it
		// is a share result and whether or not it reports success.
		WeChatShareHelper.removeHandler(this);
		sentTask = null;
		if(listener != null) {
			listener.onShareFinished(tag, videoUrl, shareUrl, description, shareSource, shareFrom);
		}
		Log.e("devuser","onResp(BaseReq baseReq)");
	}


}
