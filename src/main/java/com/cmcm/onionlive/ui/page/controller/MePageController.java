/*
 * Drives the Me page. Clicks on the user face open the interaction screen, and clicks on the retry
 * button start a new load task. The page switches between a loading view, a list and an error view
 * by setting visibility on two view stubs and the list view. Showing loading or showing the error
 * hides the other two. Each reload replaces the stored task.
 */
package com.cmcm.onionlive.ui.page.controller;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.ui.view.BackupPanel;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.interaction.InteractionScreen;
import com.cmcm.onionlive.utils.CustomAsyncTask;

public class MePageController implements View.OnClickListener {
	ViewStub loadingStub;
	ListView listView;
	MeListAdapter adapter;
	InteractionActivity activity;
	ViewStub errorStub;
	private MeLoadTask loadTask;
	BackupPanel backupPanel;

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.iv_user_face:
				openInteraction();
				break;
			case R.id.btn_retry:
				retry();
				break;
		}
	}

	private void openInteraction() {
		activity.openScreen(InteractionScreen.class, new Intent(), null);
	}

	final void showLoading() {
		loadingStub.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		errorStub.setVisibility(View.GONE);
	}

	final void hideLoading() {
		// Skipped unless the stub is visible; this method never makes the list visible again.
		if (isLoadingShowing()) {
			loadingStub.setVisibility(View.GONE);
		}
	}

	private boolean isLoadingShowing() {
		return loadingStub.getVisibility() == View.VISIBLE;
	}

	final void showError() {
		loadingStub.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		errorStub.setVisibility(View.VISIBLE);
	}

	final void hideError() {
		if (isErrorShowing()) {
			errorStub.setVisibility(View.GONE);
		}
	}

	private boolean isErrorShowing() {
		return errorStub.getVisibility() == View.VISIBLE;
	}

	private void retry() {
		reload();
	}

	// Cancels a load still in progress before starting a fresh one.
	private void reload() {
		// Only a task in RUNNING status is cancelled, with interruption allowed; the field is
		// overwritten either way.
		if (loadTask != null &&loadTask.getStatus() == CustomAsyncTask.Status.RUNNING){
			loadTask.cancel(true);
		}
		loadTask = new MeLoadTask(this);
		loadTask.executeOnExecutor(CustomAsyncTask.EXECUTOR, new Void[0]);
	}
}
