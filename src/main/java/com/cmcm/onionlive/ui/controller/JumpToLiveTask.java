/*
 * Creates a live room on the server in the background and, on success, either opens the live
 * screen at once or first runs a WeChat share step that opens it when finished. onPreExecute wipes
 * the stored last-room values and shows a loading view, doInBackground calls createLiveRoom with
 * the signed-in user's id and token, and onPostExecute hides the loading view and picks a branch.
 * The constructor used fixes isWithSharing: the three-argument one skips sharing, and the
 * four-argument one shares and forwards isSharing. The optional callback hears false on every
 * failure and true just before the live screen launches.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyCreateLiveResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.app.OnionLiveApplication;
import com.cmcm.onionlive.login.sdk.kbackup.preferences.UiPreferences;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.interaction.LiveInteraction;
import com.cmcm.onionlive.utils.CustomAsyncTask;
import com.cmcm.onionlive.wxapi.JumpToWeChatTask;
import com.cmcm.onionlive.wxapi.ShareCallback;

public class JumpToLiveTask extends CustomAsyncTask<Void, Void, KsyCreateLiveResponse> {
	private String roomDescription;
	/**
	 * Forwarded to JumpToWeChatTask; only read when isWithSharing is true.
	 */
	private boolean isSharing;
	private String roomTitle;
	private LoadingView loadingDialog;
	private InteractionActivity activity;
	private CreateRoomCallback callback;
	/**
	 * The initial value never survives, because both constructors overwrite it.
	 */
	private boolean isWithSharing = true;

	public JumpToLiveTask(InteractionActivity activity, String roomTitle, String roomDescription) {
		this.activity = activity;
		this.isWithSharing = false;
		this.roomTitle = roomTitle;
		this.roomDescription = roomDescription;
		this.loadingDialog = new LoadingView(activity);
	}

	public JumpToLiveTask(InteractionActivity activity, boolean isSharing, String roomTitle, String roomDescription) {
		this.activity = activity;
		this.isWithSharing = true;
		this.isSharing = isSharing;
		this.roomTitle = roomTitle;
		this.roomDescription = roomDescription;
		this.loadingDialog = new LoadingView(activity);
	}

	/**
	 * Optional; notifyCallback skips the call when it is null.
	 */
	public void setCallback(CreateRoomCallback callback) {
		this.callback = callback;
	}

	@Override
    protected void onPreExecute() {
		super.onPreExecute();
		// Clearing the stored values before the request means a failed attempt leaves no room from
		// an earlier run behind.
		clearRoomInfo();
		loadingDialog.setStateWithRes(LoadingView.STATE_LOADING, R.string.str_loading);
    }

	@Override
    protected KsyCreateLiveResponse doInBackground(Void... params) {
		final UserInfoStore userInfoStore = UserInfoStore.getInstance(ContextHolder.getContext());
		// Runs off the main thread; the response may be null, and onPostExecute checks for that
		// before reading it.
		final KsyCreateLiveResponse response = KsyLiveApi.createLiveRoom(
				userInfoStore.getCmuid(),
				userInfoStore.getToken(),
				"123",
				roomTitle,
				roomDescription
		);

		CmLog.logInfo(CmLogFeature.alone, "JumpToWeChatTask doInBackground response = " + response);
		return response;
	}

	@Override
	protected void onPostExecute(KsyCreateLiveResponse response) {
		super.onPostExecute(response);
		CmLog.logInfo(CmLogFeature.alone, "JumpToWeChatTask onPostExecute");
		// Hidden before branching, so every outcome removes the loading view.
		loadingDialog.hide();

		// When creation is blocked, the login dialog is shown. Every failure reports false.
		if (!isResponseSuccessful(response)) {
			if (isCreateBlocked(response)) {
				LiveDialogHelper.showLoginDialog(activity);
				notifyCallback(false);
			} else {
				ToastUtils.showShortToast(activity, R.string.live_create_room_failed);
				notifyCallback(false);
				logCreateError(response);
			}
		} else {
			// Saved before launching, so the stored values describe the room that is about to
			// open.
			saveRoomInfo(response);
			if (!isWithSharing) {
				jumpToLive(response.getUpLiveUrl(), response.getShareUrl(), response.getRoomId(), roomTitle, response.getSocketUrl(), response.getVid());
			} else {
				// On this path the true result is reported later, once the share task calls
				// onShareFinished.
				launchWeChatShare(response, isSharing);
			}
		}
	}

	private boolean isResponseSuccessful(KsyCreateLiveResponse response) {
		return response != null && response.isSuccess();
	}

	private boolean isCreateBlocked(KsyCreateLiveResponse response) {
		// Counts as blocked only when a response exists and LiveDialogHelper treats its error as
		// an invalid token.
		return response != null && LiveDialogHelper.isTokenInvalidCode(response.getError());
	}

	private void logCreateError(KsyCreateLiveResponse response) {
		// A null response gets its own message, so logging never dereferences it.
		String error = response == null
				? "response is null"
				: "code " + response.getCode() + " error " + response.getError() + " msg " + response.getMsg();
		CmLog.logWarn(CmLogFeature.alone, "JumpToLiveTask " + error);
	}

	private void saveRoomInfo(KsyCreateLiveResponse response) {
		final UiPreferences preferences = UiPreferences.getInstance(activity);
		preferences.setLastUpLiveUrl(response.getUpLiveUrl());
		preferences.setLastShareUrl(response.getShareUrl());
		preferences.setLastRoomId(response.getRoomId());
		preferences.setLastRoomName(roomTitle);
		preferences.setLastSocketUrl(response.getSocketUrl());
		preferences.setLastVdoid(response.getVid());
	}

	private void clearRoomInfo() {
		final UiPreferences preferences = UiPreferences.getInstance(activity);
		preferences.setLastUpLiveUrl("");
		preferences.setLastShareUrl("");
		preferences.setLastRoomId("");
		preferences.setLastRoomName("");
		preferences.setLastSocketUrl("");
		preferences.setLastVdoid("");
	}

	public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

	public void cancelTask() {
		// The loading view is also hidden here; the isShowing check leaves an already hidden view
		// alone.
		super.cancel(true);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hide();
		}
	}

	private void notifyCallback(boolean isSuccess) {
		if (this.callback != null) callback.onResult(isSuccess);
	}

	private void launchWeChatShare(KsyCreateLiveResponse response, boolean isSharing) {
		showShareToast();
		shareToWeChat(response, isSharing);
	}

	private void showShareToast() {
		// Shown only once: the flag defaults to true and is set false after the first toast.
		if (UiPreferences.getInstance(OnionLiveApplication.appContext).getBoolean("JumpToLiveTask.Wechat.ShowToast", true)) {
			ToastUtils.showLongToast(OnionLiveApplication.appContext, R.string.live_in_wechat_share_toast);
			UiPreferences.getInstance(OnionLiveApplication.appContext).setBoolean("JumpToLiveTask.Wechat.ShowToast", false);
		}
	}

	private void shareToWeChat(KsyCreateLiveResponse response, final boolean isSharing) {
		// The share title includes the signed-in user's display name.
		final String title = activity.getString(R.string.wechat_share_title, UserInfoStore.getInstance(activity).getDisplayName());
		final JumpToWeChatTask task = new JumpToWeChatTask(activity, title, response.getUpLiveUrl(), response.getShareUrl(), response.getSocketUrl(),
                response.getRoomId(), roomTitle, response.getVid(), isSharing, UserInfoStore.getInstance(activity).getCmuid(),
                new ShareCallback() {
            @Override
            public void onShareFinished(String upLiveUrl, String shareUrl, String roomId,
                                            String roomTitle, String vid, String socketUrl) {
                // The callback's parameters put vid before socketUrl, and this call passes them in
                // jumpToLive's order.
                jumpToLive(upLiveUrl, shareUrl, roomId, roomTitle, socketUrl, vid);
            }
        });
        task.executeOnExecutor(CustomAsyncTask.EXECUTOR, new Void[0]);
	}

	private void jumpToLive(String upLiveUrl, String shareUrl, String roomId, String roomTitle, String socketUrl, String vid) {
		// The success result is reported before the live screen is launched.
		notifyCallback(true);
		LiveInteraction.launch(activity, upLiveUrl, shareUrl, roomId, roomTitle, socketUrl, vid);
	}
}
