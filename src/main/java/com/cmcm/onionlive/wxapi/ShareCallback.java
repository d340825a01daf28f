/*
 * Notified by JumpToWeChatTask with the fields of the share it started.
 */
package com.cmcm.onionlive.wxapi;

public interface ShareCallback {

	/**
	 * 回调仅表示从微信返回，不代表分享成功
	 */
	public void onShareFinished(String tag, String videoUrl, String shareUrl, String description,
			String shareSource, String shareFrom);
}
