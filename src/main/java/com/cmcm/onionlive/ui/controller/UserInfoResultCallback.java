package com.cmcm.onionlive.ui.controller;

import com.cmcm.ksy.net.KsyUserInfoResponse;
import com.cmcm.onionlive.ui.widget.UserInfoDialog;

/**
 * Clears loadTask whether the request was cancelled or not, so taps open user info again. The
 * like count is applied only when it was not cancelled and a response came.
 */
class UserInfoResultCallback implements UserInfoCallback {
	final JoinRoomController controller;
	private UserInfoDialog userInfoDialog = null;

	UserInfoResultCallback(JoinRoomController joinRoomController, UserInfoDialog userInfoDialog) {
		this.controller = joinRoomController;
		this.userInfoDialog = userInfoDialog;
	}

	@Override
	public void onUserInfoResult(boolean cancelled, KsyUserInfoResponse response) {
		if (!cancelled && response != null) {
			userInfoDialog.setLikeCount(response.getLikeCount());
		}
		this.controller.loadTask = null;
	}
}
