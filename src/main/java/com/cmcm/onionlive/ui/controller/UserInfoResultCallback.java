package com.cmcm.onionlive.ui.controller;

import com.cmcm.ksy.net.KsyUserInfoResponse;
import com.cmcm.onionlive.ui.widget.UserInfoDialog;

/**
 * Clears loadTask whether the request failed or not, so taps open user info again. The like count
 * is applied only on success with a response.
 */
class UserInfoResultCallback implements UserInfoCallback {
	final JoinRoomController outer;
	private UserInfoDialog userInfoDialog = null;

	UserInfoResultCallback(JoinRoomController joinRoomController, UserInfoDialog userInfoDialog) {
		this.outer = joinRoomController;
		this.userInfoDialog = userInfoDialog;
	}

	@Override
	public void onUserInfoResult(boolean error, KsyUserInfoResponse res) {
		if (!error && res != null) {
			userInfoDialog.setLikeCount(res.getLikeCount());
		}
		this.outer.loadTask = null;
	}
}
