/*
 * Runs a profile page for either the signed-in user or another user: it fills in the header and
 * loads that user's rooms into a list. Views arrive through bindViews; onShow shows cached like
 * count and rooms, then refreshView updates the header and starts a LoadRoomsTask, which
 * pull-to-refresh and the error view's retry button also start. userType 1 marks the page as the
 * signed-in user's own, with header data from UserInfoStore and the avatar dialog enabled;
 * otherwise the header comes from the User passed in. The class also handles avatar picks and
 * camera shots returned to onActivityResult, nickname edits sent through UpdateNicknameTask, and
 * sharing a room by copying its link or to WeChat.
 */
package com.cmcm.onionlive.ui.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.cloud.common.utils.CachedListChecker;
import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.login.sdk.kbackup.util.KeyboardUtils;
import com.cmcm.onionlive.login.sdk.kbackup.util.MediaUtils;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.dialog.DialogFactory;
import com.cmcm.onionlive.ui.interaction.UserAvatarInteraction;
import com.cmcm.onionlive.ui.model.RoomCache;
import com.cmcm.onionlive.ui.model.User;
import com.cmcm.onionlive.ui.share.ShareAppListModel;
import com.cmcm.onionlive.ui.widget.BaseDialog;
import com.cmcm.onionlive.ui.widget.MyCircleImageView;
import com.cmcm.onionlive.ui.widget.OnAppSelectedListener;
import com.cmcm.onionlive.ui.widget.OnDialogButtonClickListener;
import com.cmcm.onionlive.ui.widget.OnDialogKeyListener;
import com.cmcm.onionlive.ui.widget.ShareAppsPopupWindow;
import com.cmcm.onionlive.utils.CustomAsyncTask;
import com.cmcm.onionlive.utils.IntentUtils;
import com.cmcm.onionlive.utils.TaskExecutor;
import com.cmcm.onionlive.utils.UiUtils;
import com.cmcm.onionlive.utils.imageload.ImageLoadManager;
import com.cmcm.onionlive.wxapi.JumpToWeChatTask;
import com.cmcm.onionlive.wxapi.WeChatShareHelper;

import java.text.SimpleDateFormat;
import java.util.List;

public class MeController extends BaseController implements View.OnClickListener {
	/**
	 * Static, so it is shared by all instances and built only by the first one; a later change of
	 * the system 12/24 setting is not picked up.
	 */
	private static SimpleDateFormat dateFormat;
	private MyCircleImageView avatarView;
	private TextView nicknameView;
	private TextView idView;
	private TextView likeCountView;
	private ImageView settingsView;

	ListView videoListView;
	HistoryVideoAdapter videoAdapter;
	private View footerView;
	ViewStub emptyStub;
	private ViewStub errorStub;
	View headerView;
	SwipeRefreshLayout refreshLayout;
	LoadingView loadingView;

	private TaskExecutor<Bitmap> imageCache = TaskExecutor.getInstance();
	private ShareAppsPopupWindow sharePopup;
	/**
	 * The most recent load; startLoadTask cancels it if still running before starting another.
	 */
	private LoadRoomsTask loadTask;
	private int userType;
	private User user = null;

	/**
	 * A pull on the list runs the same header update and reload as onShow.
	 */
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refreshView();
		}
	};

	public MeController(InteractionActivity activity, int userType, User user) {
		super(activity);
		setUserData(userType, user);
	}

	private void setUserData(int userType, User user) {
		this.userType = userType;
		this.user = user;
		initDateFormat();
	}

	private void initDateFormat() {
		if (dateFormat == null) {
			boolean is24HourFormat = is24HourFormat(getActivity());
			// HH gives 24-hour hours (14:05), hh gives 12-hour hours (02:05) with no AM/PM marker.
			String strFormat = is24HourFormat ? "HH:mm M-d-y" : "hh:mm M-d-y";
			dateFormat = new SimpleDateFormat(strFormat);
		}
	}

	/**
	 * Must be called before onShow or any method that touches these views; it also creates the
	 * adapter and the loading view.
	 */
	public void bindViews(MyCircleImageView avatarView, TextView nicknameView,
			TextView idView, TextView likeCountView, ListView videoListView,
			ViewStub emptyStub, ViewStub errorStub, View headerView,
			SwipeRefreshLayout refreshLayout, ImageView settingsView) {
		this.avatarView = avatarView;
		this.avatarView.setOnClickListener(this);
		this.nicknameView = nicknameView;
		this.idView = idView;
		this.likeCountView = likeCountView;
		this.videoListView = videoListView;
		videoAdapter = new HistoryVideoAdapter(this, getActivity());
		this.videoListView.setAdapter(videoAdapter);
		this.emptyStub = emptyStub;
		this.errorStub = errorStub;
		// The retry button exists only once the stub is inflated, so its click listener is
		// attached in the inflate callback.
		this.errorStub.setOnInflateListener(new ViewStub.OnInflateListener() {
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				inflated.findViewById(R.id.btn_retry).setOnClickListener(
						MeController.this);
			}
		});
		this.headerView = headerView;
		this.refreshLayout = refreshLayout;
		this.refreshLayout.setOnRefreshListener(refreshListener);
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.me_listview_bottom_layout, null);
		// The footer is added as not selectable, so taps on it are not treated as item clicks.
		this.videoListView.addFooterView(footerView, null, false);
		this.settingsView = settingsView;
		this.settingsView.setOnClickListener(this);

		loadingView = new LoadingView(getActivity());
	}

	/**
	 * The count is reset to 0 first so a value from an earlier showing does not linger if the
	 * cache has none, then cached data appears before the network load.
	 */
	public void onShow() {
		showLikeCount(0);
		loadCachedData();
		refreshView();
	}

	final void refreshView() {
		if (!isLoggedIn()) {
			// Settings is hidden for other users' pages; nothing here shows it again.
			settingsView.setVisibility(View.GONE);
		}
		updateView();
		loadData();
	}

	public void loadCachedData() {
		String userId = getUserId();
		if (userId != null) {
			Integer cachedCount = RoomCache.getInstance().getCount(
					userId);
			// A cached count is shown only when it is above 0, while cached rooms are shown even
			// if the list is empty. Both are kept under the id of the user the page shows.
			if (cachedCount != null && cachedCount > 0) {
				showLikeCount(cachedCount);
			}
			List rooms = RoomCache.getInstance().getRooms(userId);
			if (rooms != null && videoAdapter != null) {
				// Cached rooms replace the list contents and show the list until the network load
				// updates it.
				videoAdapter.setData(rooms);
				videoListView.setVisibility(View.VISIBLE);
				emptyStub.setVisibility(View.GONE);
			}
		}
	}

	final void updateView() {
		if (isLoggedIn()) {
			showLoggedInView();
		} else {
			showGuestView();
		}
	}

	private void showLoggedInView() {
		UserInfoStore loginInfo = UserInfoStore.getInstance(getActivity());
		String nickname = loginInfo.getDisplayName();
		nicknameView.setText(nickname);

		Bitmap avatar = loginInfo.getUserFaceBitmap();
		if (avatar == null) {
			avatarView
					.setImageResource(R.drawable.onionlive_public_default_ico);
		} else {
			avatarView.setImageBitmap(avatar);
		}
		String displayId = loginInfo.getDisplayId();
		if (!TextUtils.isEmpty(displayId)) {
			idView.setVisibility(View.VISIBLE);
			idView.setText("ID:" + displayId);
		} else {
			idView.setVisibility(View.GONE);
		}
		// the stored gender value is mapped onto the value showGender expects
		int gender = loginInfo.getGender();
		// Stored 1 becomes 2 and shows the female icon, stored 2 becomes 1 and shows the male
		// icon, and anything else becomes 0 and shows none.
		if (gender == 1) {
			gender = 2;
		} else if (gender == 2) {
			gender = 1;
		} else {
			gender = 0;
		}
		showGender(gender);
	}

	final void showLikeCount(int count) {
		// The count is passed as a string into the formatted resource.
		likeCountView.setText(getActivity().getString(
				R.string.me_like_cnt_content, "" + count));
	}

	private void showGuestView() {
		// With no User the header keeps whatever it showed before.
		if (null != user) {
			nicknameView.setText(user.name);
			// The avatar is requested at 200 by 200 pixels, with the default icon as placeholder.
			String avatar = ImageLoadManager.buildUrl(user.avatar, 200,
					200);
			ImageLoadManager.getInstance(getActivity())
					.placeholder(R.drawable.onionlive_public_default_ico)
					.load(avatar, avatarView);

			String id = user.accountId;
			if (!TextUtils.isEmpty(id)) {
				idView.setVisibility(View.VISIBLE);
				idView.setText("ID:" + id);
			} else {
				idView.setVisibility(View.GONE);
			}
			// user.gender goes to showGender unmapped: 2 gives the female icon, 1 the male icon,
			// and anything else none.
			int gender = user.gender;
			showGender(gender);
		}
	}

	/**
	 * A null drawable clears the icon on the nickname's right side.
	 */
	private void showGender(int gender) {
		Drawable male = null;
		Drawable female = null;
		Drawable drawable = null;
		if (gender == 2) {
			female = UiUtils.getDrawableCompat(getActivity(),
					R.drawable.onionlive_my_female_ico);
			drawable = female;
		} else if (gender == 1) {
			male = UiUtils.getDrawableCompat(getActivity(),
					R.drawable.onionlive_my_male_ico);
			drawable = male;
		}
		nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable, null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_retry:
			loadData();
			break;
		case R.id.iv_user_face:
			// Avatar changes are offered only on the signed-in user's own page.
			if (isLoggedIn()) {
				onAvatarClick();
			}
			break;
		case R.id.tv_edit: {
			showEditNickname();
		}
			break;
		default:
			break;
		}
	}

	private void onAvatarClick() {
		showAvatarDialog();
	}

	public void cancelLoadIfRunning() {
		if (loadTask != null && loadTask.isRunning()) {
			// The task's own cancel method is used, which also hides the header.
			loadTask.cancelAndHideHeader();
		}
	}

	/**
	 * Request codes 1 and 2 match the picker and camera launched from showAvatarDialog. A pick is
	 * handled whenever data is returned; a camera shot only on RESULT_OK with avatarUri and a file
	 * path, and on RESULT_CANCELED the MediaStore row created for the camera is deleted.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: {
			if (data != null) {
				Uri uri = data.getData();
				String filePath = MediaUtils.getFilePathLegacy(uri,
						getActivity());
				UserAvatarInteraction.start(getActivity(), uri, filePath);
			}
		}
			break;
		case 2: {
			if (resultCode == Activity.RESULT_OK) {
				String filePath = MediaUtils.getFilePathFromUri(getActivity(),
						avatarUri, data);
				if (avatarUri != null && !TextUtils.isEmpty(filePath)) {
					UserAvatarInteraction.start(getActivity(), avatarUri,
							filePath);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				ContentResolver cr = getActivity().getContentResolver();
				if (cr != null && avatarUri != null) {
					cr.delete(avatarUri, null, null);
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Signed-in pages use the stored cmuid, other pages the User's id; returns null when neither
	 * applies, which makes loadCachedData skip the cache.
	 */
	final String getUserId() {
		String userId = null;
		if (isLoggedIn()) {
			UserInfoStore loginInfo = UserInfoStore.getInstance(getActivity());
			userId = loginInfo.getCmuid();
		} else if (user != null) {
			userId = user.id;
		}
		return userId;
	}

	/**
	 * The empty view, error view and list are kept mutually exclusive by this method and
	 * showErrorView.
	 */
	final void showEmptyView() {
		emptyStub.setVisibility(View.VISIBLE);
		videoListView.setVisibility(View.GONE);
		errorStub.setVisibility(View.GONE);
	}

	final void hideEmptyView() {
		if (isEmptyViewShown()) {
			emptyStub.setVisibility(View.GONE);
		}
	}

	private boolean isEmptyViewShown() {
		return emptyStub.getVisibility() == View.VISIBLE;
	}

	final void showErrorView() {
		emptyStub.setVisibility(View.GONE);
		videoListView.setVisibility(View.GONE);
		errorStub.setVisibility(View.VISIBLE);
	}

	final void hideErrorView() {
		if (isErrorViewShown()) {
			errorStub.setVisibility(View.GONE);
		}
	}

	private boolean isErrorViewShown() {
		return errorStub.getVisibility() == View.VISIBLE;
	}

	static boolean is24HourFormat(Context context) {
		String value = Settings.System.getString(context.getContentResolver(),
				Settings.System.TIME_12_24);

		// A missing setting or any value other than "24" counts as 12-hour.
		return (value != null && value.equalsIgnoreCase("24"));
	}

	private void loadData() {
		startLoadTask();
	}

	/**
	 * A running task is cancelled before a new one starts. When offline no task starts: the
	 * refresh spinner stops, a toast appears, and the shown data stays.
	 */
	private void startLoadTask() {
		if (loadTask != null
				&& loadTask.getStatus() == CustomAsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			loadTask = new LoadRoomsTask(this);
			loadTask.executeOnExecutor(CustomAsyncTask.EXECUTOR);
		} else {
			refreshLayout.setRefreshing(false);
			ToastUtils.showShortToast(getActivity(),
					R.string.network_not_available);
		}
	}

	final boolean isLoggedIn() {
		return userType == 1;
	}

	/**
	 * Set when the camera is chosen, cleared each time the avatar dialog opens, and read in
	 * onActivityResult for request 2.
	 */
	Uri avatarUri = null;

	private void showAvatarDialog() {
		avatarUri = null;

		String[] listItems = getActivity().getResources().getStringArray(
				R.array.set_usr_img_items);
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setItems(listItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (CachedListChecker.hasCachedItems()) {
								// Item 0 opens the image picker; any other item inserts an empty
								// row into external images and gives its uri to the camera to
								// write into.
								if (which == 0) {
									IntentUtils.openImagePicker(getActivity(),
											1);
								} else {
									ContentValues values = new ContentValues();
									avatarUri = getActivity()
											.getContentResolver()
											.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													values);

									IntentUtils.openCamera(getActivity(), 2,
											avatarUri);
								}
							} else {
								// A false check or any exception while launching shows the storage
								// error toast instead.
								showSdcardError();
							}
						} catch (Exception e) {
							showSdcardError();
						}
					}
				}).create();
		dialog.show();
	}

	final void showSdcardError() {
		ToastUtils.showCenteredToast(getActivity(),
				R.string.user_avatar_str_sdcard_not_found);
	}

	private void showEditNickname() {
		// The dialog is prefilled with the current display name.
		String nickname = UserInfoStore.getInstance(getActivity())
				.getDisplayName();

		DialogFactory.createNicknameDialog(getActivity(), nickname, new OnDialogButtonClickListener() {
			@Override
			public void onLeftClick(BaseDialog dialog, View v) {
				// do nothing
			}

			@Override
			public void onRightClick(BaseDialog dialog, View v) {
				uploadNickname(dialog.getInputText().toString());
			}
		}, new OnDialogKeyListener() {
			@Override
			public boolean onKey(BaseDialog dialog, int keyCode, KeyEvent event) {
				boolean consumed = false;
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				// Enter while the keyboard is active dismisses the dialog, hides the keyboard and
				// uploads, the same upload the right button does.
				if (imm.isActive() && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					dialog.dismiss();
					KeyboardUtils.hideKeyboard(getActivity());
					uploadNickname(dialog.getInputText().toString());
					consumed = true;
				}
				return consumed;
			}
		}).show();
	}

	private void uploadNickname(String nickname) {
		// An empty nickname only shows the failure toast; no task is started.
		if (TextUtils.isEmpty(nickname)) {
			ToastUtils.showShortToast(getActivity(),
					R.string.me_upload_nickname_fail);
		} else {
			UpdateNicknameTask asyncTask = new UpdateNicknameTask(this,
					nickname);
			asyncTask.executeOnExecutor(CustomAsyncTask.EXECUTOR);
		}
	}

	final void showSharePopup(final String roomId, final String roomName,
			final String shareUrl) {
		// The room details are captured by the listener so the chosen app receives them.
		sharePopup = new ShareAppsPopupWindow(getActivity(), true,
				new OnAppSelectedListener() {
					@Override
					public void onAppSelected(ResolveInfo info, String action) {
						onShareAppSelected(info, action, roomId, roomName,
								shareUrl);
					}
				});
		sharePopup.loadAppsAndShow(getActivity().getWindow().getDecorView());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyToClipboard(Activity activity, String shareUrl) {
		// Before Honeycomb the older text ClipboardManager is used; later versions set a
		// plain-text ClipData with a null label.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(shareUrl);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText(null, shareUrl);
			clipboard.setPrimaryClip(clipData);
		}
	}

	final void onShareAppSelected(ResolveInfo info, String action,
			String roomId, String roomName, String shareUrl) {
		if (info instanceof ShareAppListModel.ResolveInfoExtra) {
			// Built-in entries (ResolveInfoExtra) handle only "copy", which copies the share url.
			// Other actions do nothing.
			if (TextUtils.equals(action, "copy")) {
				copyToClipboard(getActivity(), shareUrl);
				ToastUtils.showShortToast(
						getActivity(),
						getActivity().getString(
								R.string.me_menu_item_copy_success));
			}
		} else {
			// Nickname and id always come from the signed-in user, whichever profile the page
			// shows.
			UserInfoStore store = UserInfoStore.getInstance(getActivity());
			String nickname = store.getDisplayName();
			String userId = store.getCmuid();

			shareToApp(info, nickname, userId, roomId, roomName, shareUrl);
		}
	}

	/**
	 * Only WeChat packages are handled; other apps chosen here do nothing. The boolean argument is
	 * true unless the chosen activity is WeChat's timeline activity, and the title embeds the
	 * nickname.
	 */
	public void shareToApp(ResolveInfo info, String nickname, String userId,
			String roomId, String roomName, String shareUrl) {
		String packageName = info.activityInfo.packageName;
		boolean isWechat = WeChatShareHelper.isWeChatPackage(packageName);
		if (isWechat) {
			String title = getActivity().getString(R.string.wechat_share_title,
					nickname);
			JumpToWeChatTask worker = new JumpToWeChatTask(getActivity(),
					title, null, shareUrl, null, roomId, roomName, "",
					!WeChatShareHelper.isWeChatTimelineActivity(info.activityInfo.name),
					userId, null);
			worker.executeOnExecutor(CustomAsyncTask.EXECUTOR);
		}
	}
}
