/*
 * Shows the page that follows a finished broadcast, using the room id, room name and share url
 * that LiveInteraction.openOverPage puts in the intent. When a room id is present, it binds the
 * buttons, hides the two content text views and starts a LiveOverTask given this interaction and
 * the activity. The two share buttons start a WeChat share task, differing only in the toFriend
 * flag. The link button copies the share url, and back pops to the root. onDestroy cancels any
 * running task.
 */
package com.cmcm.onionlive.ui.interaction;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.controller.JumpToLiveTask;
import com.cmcm.onionlive.utils.CustomAsyncTask;
import com.cmcm.onionlive.wxapi.JumpToWeChatTask;

public class LiveOverInteraction extends BaseInteraction implements View.OnClickListener {

	String roomId;
	private String roomName;
	private String shareUrl;

	private JumpToLiveTask jumpTask;
	private LiveOverTask loadTask;
	TextView contentPart1;
	TextView contentPart2;

	private void bindViews() {
		findView(R.id.btn_back).setOnClickListener(this);
		findView(R.id.live_over_share_wx).setOnClickListener(this);
		findView(R.id.live_over_share_friend).setOnClickListener(this);
		findView(R.id.live_over_share_link).setOnClickListener(this);

		// Both text views start invisible when the views are bound.
		contentPart1 = (TextView) findView(R.id.content_part_1);
		contentPart2 = (TextView) findView(R.id.content_part_2);
		contentPart1.setVisibility(View.INVISIBLE);
		contentPart2.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.live_over_interaction);

		if (intent != null) {
			roomId = intent.getStringExtra("extra_room_id");
			roomName = intent.getStringExtra("extra_room_name");
			shareUrl = intent.getStringExtra("extra_video_url");
		}

		// A missing or empty room id closes the page without starting LiveOverTask, which leaves
		// loadTask null.
		if (TextUtils.isEmpty(roomId)) {
			popSelf();
		} else {
			bindViews();
			loadTask = new LiveOverTask(this, activity);
			loadTask.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelLoadTask();
		cancelJumpTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This button passes toFriend true. The live_over_share_friend button below passes false.
		case R.id.live_over_share_wx: {
			UserInfoStore user = UserInfoStore.getInstance(activity);
			shareToWeChat(true, user.getDisplayName(), user.getCmuid(), roomId, roomName, shareUrl);
			break;
		}
		case R.id.live_over_share_friend: {
			UserInfoStore user = UserInfoStore.getInstance(activity);
			shareToWeChat(false, user.getDisplayName(), user.getCmuid(), roomId, roomName, shareUrl);
			break;
		}
		case R.id.live_over_share_link:
			// Copies the url even when it is null, and shows the success toast in every case.
			copyToClipboard(activity, shareUrl);
			ToastUtils.showShortToast(activity, activity.getString(R.string.me_menu_item_copy_success));
			break;
		case R.id.btn_back:
			// Returns to the root interaction instead of to the live page that opened this one.
			activity.popToRoot();
			break;
		}
	}

	public void shareToWeChat(boolean toFriend, String nickname, String uid, String roomId, String roomName,
			String shareUrl) {
		// This share passes no live url and no socket url, and an empty video id. The share url
		// is the one handed over by the live page.
		String weChatShareTitle = activity.getString(R.string.wechat_live_end_share_title, nickname);
		JumpToWeChatTask task = new JumpToWeChatTask(
				activity,
				weChatShareTitle,
				null,
				shareUrl,
				null,
				roomId,
				roomName,
				"",
				toFriend,
				uid,
				null);
		task.executeOnExecutor(CustomAsyncTask.DEFAULT_EXECUTOR, new Void[] {});
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyToClipboard(Activity activity, String text) {
		// Below API 11, it uses the deprecated android.text.ClipboardManager. From API 11 on, it
		// sets a ClipData plain-text clip with a null label.
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(null, text);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Cancels only a running task but clears the field either way, so a second call does nothing.
	 * loadTask is already null when the room id was empty.
	 */
	private void cancelLoadTask() {
		if (loadTask != null) {
			if (loadTask.isRunning()) {
				loadTask.cancel();
			}
		}
		loadTask = null;
	}

	/**
	 * Follows the same rule as cancelLoadTask: cancel only a running task, then always clear the
	 * field.
	 */
	private void cancelJumpTask() {
		if (jumpTask != null) {
			if (jumpTask.isRunning()) {
				jumpTask.cancelTask();
			}
		}
		jumpTask = null;
	}

}
