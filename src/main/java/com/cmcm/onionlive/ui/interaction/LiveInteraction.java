/*
 * Runs the broadcaster's live page: on create it makes the window fullscreen and keeps the screen
 * on, then calls setUp either at once, if PermissionHelper already reports its permissions, or
 * from the permission callback once they are granted. setUp reads the room fields from the intent,
 * builds one InteractionController, wires the views to it, starts streaming into the GL preview
 * and saves the room with LiveExceptionDetector, which onDestroy clears. Lifecycle calls are
 * passed on to the controller, and each pause arms a one-minute timeout that ends the live and
 * opens LiveOverInteraction. Flash and camera-switch state is tracked here, and the share popup
 * either copies the share url or starts a WeChat share task.
 */
package com.cmcm.onionlive.ui.interaction;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.controller.InteractionController;
import com.cmcm.onionlive.ui.controller.MeController;
import com.cmcm.onionlive.ui.controller.ToggleListener;
import com.cmcm.onionlive.ui.dialog.DialogFactory;
import com.cmcm.onionlive.ui.share.ShareAppListModel;
import com.cmcm.onionlive.ui.widget.BaseDialog;
import com.cmcm.onionlive.ui.widget.ForceSizeGLSurfaceView;
import com.cmcm.onionlive.ui.widget.LiveTopView;
import com.cmcm.onionlive.ui.widget.OnAppSelectedListener;
import com.cmcm.onionlive.ui.widget.OnDialogButtonClickListener;
import com.cmcm.onionlive.ui.widget.ShareAppsPopupWindow;
import com.cmcm.onionlive.utils.CustomAsyncTask;
import com.cmcm.onionlive.utils.DensityUtils;
import com.cmcm.onionlive.utils.PermissionCallback;
import com.cmcm.onionlive.utils.PermissionHelper;
import com.cmcm.onionlive.utils.UiUtils;
import com.cmcm.onionlive.utils.imageload.ImageLoadManager;
import com.cmcm.onionlive.wxapi.JumpToWeChatTask;
import com.cmcm.onionlive.wxapi.WeChatShareHelper;

public class LiveInteraction extends BaseInteraction implements
		View.OnClickListener {

	/**
	 * Null until setUp runs, so every lifecycle and timeout path checks it before use.
	 */
	InteractionController controller;
	GLSurfaceView cameraPreview;

	private String liveUrl;
	private String shareUrl;

	private String roomId;
	private String roomName;
	private String socketUrl;
	private String vdoId;

	private LiveTopView topView;
	private View rootView;
	View bottomButtons;
	private View messageButton;
	private View flashButton;
	private View switchCamButton;

	private ShareAppsPopupWindow sharePopup;
	private View shareButton;

	/**
	 * flashUnavailable starts true, so the flash is treated as unavailable on the starting camera.
	 * Each accepted camera switch flips it.
	 */
	private boolean flashOn = false;
	private boolean flashUnavailable = true;
	/**
	 * Guards setUp so it runs at most once, even if both onCreate and the permission callback
	 * reach it.
	 */
	private boolean started = false;

	/**
	 * Packs the seven strings under the keys that readIntentExtras reads back. Note that vdoId
	 * goes under "vdoid".
	 */
	public static void launch(InteractionActivity activity, String liveUrl,
			String shareUrl, String roomId, String roomName, String socketUrl,
			String vdoId) {
		Intent intent = new Intent();
		intent.putExtra("live_url", liveUrl);
		intent.putExtra("share_url", shareUrl);

		intent.putExtra("room_id", roomId);
		intent.putExtra("socket_url", socketUrl);
		intent.putExtra("room_name", roomName);
		intent.putExtra("vdoid", vdoId);

		activity.startInteraction(LiveInteraction.class, intent, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentLayout(R.layout.live_interaction_layout);
		// Kept only while a request is outstanding. It is nulled when permissions are already
		// held, so onRequestPermissionsResult forwards nothing.
		permissionRequester = new PermissionHelper(activity,
				permissionListener);

		if (!permissionRequester.hasPermissions()) {
			permissionRequester.requestPermissions();
		} else {
			permissionRequester = null;
			setUp();
		}
	}

	/**
	 * The order matters: initState must create the controller before initViews calls into it,
	 * startPreview needs both cameraPreview and liveUrl, and the share, switch and flash listeners
	 * are attached last so none can fire before the controller exists.
	 */
	final void setUp() {
		if (!started) {
			started = true;
			initState();
			initViews();
			startPreview();
			setClickListeners();
			LiveExceptionInfo info = new LiveExceptionInfo(roomId, roomName);
			LiveExceptionDetector.saveInfo(activity, info);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (controller != null) {
			controller.resume();
		}
		// Returning within the minute cancels the pending timeout, so the broadcast survives a
		// short pause.
		UiUtils.getMainHandler().removeCallbacks(timeoutTask);
		ImageLoadManager.getInstance(activity).resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (controller != null) {
			controller.pause();
		}
		// Each pause re-posts the 60000 ms task. onResume and onDestroy are the only places that
		// remove it.
		UiUtils.getMainHandler().postDelayed(timeoutTask, 60000L);
		ImageLoadManager.getInstance(activity).pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			controller.release();
		}
		UiUtils.getMainHandler().removeCallbacks(timeoutTask);
		ImageLoadManager.getInstance(activity).release();
		LiveExceptionDetector.clearInfo(activity);
	}

	private void initState() {
		readIntentExtras();
		createController();
	}

	private void initViews() {
		initPreviewLayout();
		initAboveLayout();
		attachRoot();
		bindCallbacks();
		attachTopView();
		// Resets the flash state to match the flash-unavailable drawable set just below.
		flashUnavailable = true;
		flashOn = false;

		flashButton.setBackgroundResource(R.drawable.onionlive_live_flashunable_btn);

	}

	private void readIntentExtras() {
		if (intent != null) {
			liveUrl = intent.getStringExtra("live_url");
			shareUrl = intent.getStringExtra("share_url");

			roomId = intent.getStringExtra("room_id");
			socketUrl = intent.getStringExtra("socket_url");
			roomName = intent.getStringExtra("room_name");
			vdoId = intent.getStringExtra("vdoid");

			// Falls back to a generated room name. It uses the display name, or the account name
			// if that is empty, formatted into live_default_room_name.
			if (TextUtils.isEmpty(roomName)) {
				String userId = UserInfoStore.getInstance(activity).getDisplayName();
				if (TextUtils.isEmpty(userId)) {
					userId = UserInfoStore.getInstance(activity).getAccountName();
				}
				roomName = activity.getString(R.string.live_default_room_name, userId);
			}
		}
	}

	private void initPreviewLayout() {
		ForceSizeGLSurfaceView preview = (ForceSizeGLSurfaceView) findView(R.id.camera_preview);
		preview.setForceWidth(DensityUtils.getScreenWidth(activity));
		// The height excludes the status bar. For example, a 1920 px screen with a 72 px status
		// bar forces the preview to 1872 px.
		preview.setForceHeight(DensityUtils.getScreenHeight(activity) - DensityUtils.getStatusBarHeight(activity));
		cameraPreview = preview;
		cameraPreview.setOnClickListener(previewClickListener);
	}

	private void initAboveLayout() {
		rootView = findView(R.id.root);
		bottomButtons = findView(R.id.layout_bottom_btns);

		shareButton = findView(R.id.btn_share);
		
		messageButton = findView(R.id.btn_message);
		messageButton.setOnClickListener(this);

		switchCamButton = findView(R.id.switch_cam);
		flashButton = findView(R.id.flash);

		topView = (LiveTopView) findView(R.id.live_top_view);
	}

	/**
	 * Blocks the calling thread for 80 ms first. An interrupt is only printed, and streaming still
	 * starts.
	 */
	private void startPreview() {
		try {
			Thread.sleep(80);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		controller.startStreaming(cameraPreview, liveUrl);
	}

	private void createController() {
		controller = new InteractionController(activity, roomId, roomName, socketUrl, vdoId);
	}

	private void attachRoot() {
		controller.setGiftLayout((RelativeLayout) rootView);
	}

	private void attachTopView() {
		controller.bindTopView(topView, roomName);
	}

	private void bindCallbacks() {
		// The chat listener is controlsListener, which hides or shows the bottom buttons as chat
		// input toggles.
		controller.addChatView(contentView);
		controller.setChatListener(controlsListener);
	}

	private void setClickListeners() {
		shareButton.setOnClickListener(this);
		controller.setExitListener(this);
		switchCamButton.setOnClickListener(controlClickListener);
		switchCamButton.setEnabled(true);
		flashButton.setOnClickListener(controlClickListener);
		flashButton.setEnabled(true);
	}

	private final View.OnClickListener controlClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.switch_cam:
				switchCamera();
				break;
			case R.id.flash:
				toggleFlash();
				break;
			}
		}
	};

	private final View.OnClickListener previewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (cameraPreview == view) {
				controller.hideChatInput();
			}

		}
	};

	private long lastSwitchTime = 0;

	final void switchCamera() {
		long currentTimeMillis = System.currentTimeMillis();
		// Ignore switches made within a second of the previous one
		if (currentTimeMillis - lastSwitchTime >= 1000) {
			// Only an accepted switch moves the timestamp. For example, clicks at t, t+500 and
			// t+1200 ms: the first is accepted, the second is dropped (500 < 1000), and the third
			// is accepted (1200 ≥ 1000).
			lastSwitchTime = currentTimeMillis;
			// Flips flash availability with each switch. Becoming available resets flashOn to
			// false and shows the flash-on drawable.
			if (flashUnavailable) {
				flashUnavailable = false;
				flashOn = false;
				flashButton.setBackgroundResource(R.drawable.onionlive_live_flashon_btn);
			} else {
				flashUnavailable = true;
				flashButton.setBackgroundResource(R.drawable.onionlive_live_flashunable_btn);
			}
			controller.switchCamera();
		}
	}

	final void toggleFlash() {
		// Does nothing while the flash is unavailable. The drawable shows the next action: with
		// the torch on it shows flashoff, and with the torch off it shows flashon.
		if (!flashUnavailable) {
			if (flashOn) {
				controller.setTorch(false);
				flashOn = false;
				flashButton.setBackgroundResource(R.drawable.onionlive_live_flashon_btn);
			} else {
				controller.setTorch(true);
				flashOn = true;
				flashButton.setBackgroundResource(R.drawable.onionlive_live_flashoff_btn);
			}
		}
	}

	/**
	 * A visible chat input hides the bottom buttons and animates the top view out. Hiding the
	 * input reverses both.
	 */
	private final ToggleListener controlsListener = new ToggleListener() {

		@Override
		public void onToggled(boolean visible) {
			if (visible) {
				bottomButtons.setVisibility(View.GONE);
				controller.startTopOutAnimation();
			} else {
				bottomButtons.setVisibility(View.VISIBLE);
				controller.startTopInAnimation();
			}
		}

	};

	PermissionHelper permissionRequester;

    private PermissionCallback permissionListener = new PermissionCallback() {

		@Override
		public void onPermissionResult(int requestCode, boolean granted) {
			// Cleared before the request code is checked, so no later result is forwarded,
			// whatever its code.
			permissionRequester = null;
			// Only the result for request code 12306 is acted on.
			if (requestCode == 12306) {
				if (!granted) {
					// On denial, the dialog's left button closes the page. The right button does
					// nothing, which leaves the page open without setUp having run.
					DialogFactory.createPermissionDialog(
							activity, new OnDialogButtonClickListener() {
						
								@Override
								public void onRightClick(BaseDialog dialog,
										View contentView) {
									
								}
								
								@Override
								public void onLeftClick(BaseDialog dialog,
										View contentView) {
									popSelf();
								}
							}).show();
				} else {
					setUp();
				}
			}
		}
	};
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Forwards only while a request is pending. permissionRequester becomes null once the
		// callback fires or when permissions were already held.
		if (permissionRequester != null) {
			permissionRequester.onRequestPermissionsResult(requestCode,
					permissions, grantResults);
		}
	}

	// Ends the broadcast when the page stays paused for a minute
	private Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			// The controller may still be null here if setUp never ran.
			if (controller != null) {
				controller.stopLive();
			}
			// Pops the page, then openOverPage starts LiveOverInteraction and dismisses this
			// interaction.
			activity.pop();
			openOverPage();
		}
	};

	private void showExitDialog() {
		// The left button does nothing here. The right button ends the live, if there is a
		// controller, and moves to the over page.
		DialogFactory.createExitDialog(activity,
				new OnDialogButtonClickListener() {

					@Override
					public void onLeftClick(BaseDialog dialog, View contentView) {
					}

					@Override
					public void onRightClick(BaseDialog dialog,
							View contentView) {
						if (controller != null) {
							controller.stopLive();
						}
						openOverPage();
					}
				}).show();
	}

	/**
	 * Hands the room id, room name and shareUrl to LiveOverInteraction. shareUrl goes under the
	 * "extra_video_url" key.
	 */
	final void openOverPage() {
		Intent intent = new Intent();
		intent.putExtra("extra_room_id", roomId);
		intent.putExtra("extra_room_name", roomName);
		intent.putExtra("extra_video_url", shareUrl);
		activity.startInteraction(LiveOverInteraction.class, intent, null);
		activity.dismissInteraction(this);
	}

	@Override
	public boolean onBackPressed() {
		// Back first lets the controller dismiss its user info. Only when nothing was dismissed,
		// or there is no controller, does it ask whether to exit. It always returns true, so the
		// back press is consumed.
		if (controller == null || !controller.dismissUserInfo()) {
			showExitDialog();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This listener is also handed to the controller through setExitListener.
		case R.id.btn_exit:
			showExitDialog();
			break;
		case R.id.btn_share:
			showSharePopup();
			break;
		case R.id.btn_message:
			controller.showChatInput();
			break;
		}
	}


	/**
	 * Builds a new popup on every tap and shows it against contentView once the app list has
	 * loaded.
	 */
	private void showSharePopup() {
		sharePopup = new ShareAppsPopupWindow(activity, false,
				new OnAppSelectedListener() {

					@Override
					public void onAppSelected(ResolveInfo app, String action) {
						shareToApp(app, action);
					}
				});
		sharePopup.loadAppsAndShow(contentView);
	}

	private void shareToApp(ResolveInfo appInfo, String action) {
		// ResolveInfoExtra entries are in-app actions rather than real apps. Only "copy" does
		// anything; any other action returns without sharing.
		if (appInfo instanceof ShareAppListModel.ResolveInfoExtra) {
			if (TextUtils.equals(action, "copy")) {
				MeController.copyToClipboard(activity, shareUrl);
				ToastUtils.showShortToast(activity,
						activity.getString(R.string.me_menu_item_copy_success));
			}
			return;
		}
		// Only packages that pass isWeChatPackage are shared to; any other app is ignored.
		// toFriend is true when the activity name fails isWeChatTimelineActivity.
		if (WeChatShareHelper.isWeChatPackage(appInfo.activityInfo.packageName)) {
			// The share title is formatted with the user's display name.
			String showname = UserInfoStore.getInstance(activity).getDisplayName();
			String weChatShareTitle = activity.getString(
					R.string.wechat_share_title, showname);
			boolean toFriend = true;
			if (!WeChatShareHelper
					.isWeChatTimelineActivity(appInfo.activityInfo.name)) {
				toFriend = true;
			} else {
				toFriend = false;
			}
			// Passes every room field plus the user's Cmuid, and runs the task on
			// CustomAsyncTask.DEFAULT_EXECUTOR.
			JumpToWeChatTask task = new JumpToWeChatTask(activity,
					weChatShareTitle, liveUrl, shareUrl, socketUrl, roomId,
					roomName, vdoId, toFriend, UserInfoStore.getInstance(activity)
							.getCmuid(), null);
			task.executeOnExecutor(CustomAsyncTask.DEFAULT_EXECUTOR, new Void[] {});
		}
	}
}
