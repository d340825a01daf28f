/*
 * Fetches a finished live room's figures on a background thread and fills the two summary lines of
 * LiveOverInteraction with them. doInBackground calls runTask, which asks KsyLiveApi for the room
 * named by interaction.roomId using the signed-in user's cmuid and token. onPostExecute hands the
 * response to showResult, which hides the loading view and either shows the counts or shows a
 * toast.
 */
package com.cmcm.onionlive.ui.interaction;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyGetLiveRoomResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.utils.BackgroundTask;

class LiveOverTask extends BackgroundTask {

	LoadingView loadingDialog;
	final LiveOverInteraction interaction; 
	
	@Override
	protected void onPostExecute(Object result){
		showResult((KsyGetLiveRoomResponse) result);
	}
	
	@Override
	protected Object doInBackground() {	
		return runTask();
	}
	
	
	public LiveOverTask(LiveOverInteraction interaction, Activity activity) {
		super();
		this.interaction = interaction;
		loadingDialog = new LoadingView(interaction.activity);
		loadingDialog.setStateWithRes(LoadingView.STATE_LOADING, R.string.str_loading);
	}

	protected KsyGetLiveRoomResponse runTask() {
		UserInfoStore ui = UserInfoStore.getInstance(interaction.activity);
		return KsyLiveApi.getLiveRoom(ui.getCmuid(), ui.getToken(), interaction.roomId);
	}

	protected void showResult(KsyGetLiveRoomResponse result) {
		loadingDialog.hide();
		// A null response and a non-zero error code both end in a toast and leave the summary
		// lines unchanged.
		if (result == null) {
			Toast.makeText(interaction.activity, "error", Toast.LENGTH_SHORT).show();
		} else if (result.getError() != 0) {
			Toast.makeText(interaction.activity, "error, code " + result.getError(), Toast.LENGTH_SHORT).show();
		} else {
			// One is taken off the like count and the result is floored at zero, so 5 shows as 4,
			// and 0 or 1 shows as 0.
			int likeCount = (result.getRoomInfo().getLikeCount() - 1);
			if (likeCount <= 0) {
				likeCount = 0;
			}

			String part1Text = interaction.activity.getString(R.string.live_over_content_part_1, likeCount);
			String part2Text = interaction.activity.getString(R.string.live_over_content_part_2, result.getRoomInfo().getWatchCount());
			interaction.contentPart1.setText(part1Text);
			interaction.contentPart2.setText(part2Text);

			interaction.contentPart1.setVisibility(View.VISIBLE);
			interaction.contentPart2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		dismissLoading();
	}

	private void dismissLoading() {
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.hide();
		}
	}

}
