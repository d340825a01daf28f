/*
 * Runs the screen where a broadcaster types a title over a camera preview, picks a WeChat friend
 * or moments share and turns location on or off, then starts the live flow through a
 * JumpToLiveTask. onCreate reads the saved location and binds the views, and initViews creates the
 * KsyStreamer preview and selects the friend share. Share choices are written straight into
 * UiPreferences and read back when the user submits. The submitted flag stays true from submit
 * until the task callback. While it is true, onResume dismisses this screen and launches
 * LiveInteraction from the last values kept in UiPreferences.
 */
package com.cmcm.onionlive.ui.interaction;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.ksy.streamer.KsyStreamer;
import com.cmcm.ksy.streamer.StreamControls;
import com.cmcm.ksy.streamer.StreamerCallback;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.preferences.UiPreferences;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.controller.JumpToLiveTask;
import com.cmcm.onionlive.ui.controller.CreateRoomCallback;
import com.cmcm.onionlive.ui.widget.KeyboardLayout;
import com.cmcm.onionlive.ui.widget.MyEditText;
import com.cmcm.onionlive.ui.widget.OnKeyListener;
import com.cmcm.onionlive.ui.widget.ToggleListener;
import com.cmcm.onionlive.utils.UiUtils;
import com.cmcm.onionlive.wxapi.WeChatShareHelper;

public class VideoTitleEditInteraction extends BaseInteraction implements View.OnClickListener {

    private KeyboardLayout keyboardLayout;

    MyEditText titleEditText;

    private View wechatFriendButton; // 分享到微信好友
    private View wechatTimelineButton; // 分享到朋友圈
    private View locationButton;
    private View exitButton;

    private TextView wechatHint;
    private TextView timelineHint;
    private TextView locationHint;

    private String titleTag;
    private TextView tagText;
    private View tagLine;

    private GLSurfaceView cameraPreview;
    private StreamControls streamer;
    private String location;

    private JumpToLiveTask shareTask;

    /**
     * Follows the soft keyboard through keyboardListener and starts true because onResume shows
     * the keyboard. The back key uses it to choose between hiding the keyboard and closing the
     * screen.
     */
    boolean keyboardShown = true;
    /**
     * Set only by the streamer callback when the camera fails to open, and reset in initCamera.
     * While it is true, the start button shows a toast instead of submitting.
     */
    boolean cameraFailed = false;

    private final ToggleListener keyboardListener = new ToggleListener() {
        @Override
        public void onToggle(boolean opened) {
            keyboardShown = opened;
        }
    };

    /**
     * Only a camera-open failure is acted on; the other streamer events do nothing here.
     */
    private StreamerCallback streamerListener = new StreamerCallback() {
        @Override
        public void onStopped() {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onCameraOpenFailed() {
            cameraFailed = true;
            ToastUtils.showShortToast(activity,
                    activity.getString(R.string.live_camera_open_faild_tip));
        }

        @Override
        public void onReleased() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.interaction_video_title_edit);
        loadLocation();
        initViews();
    }

    public static void start(InteractionActivity activity, String title) {
        Intent intent = new Intent();
        intent.putExtra("video_title_tag", title);
        activity.startInteraction(VideoTitleEditInteraction.class, intent, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and the keyboard request run 50 ms later on the main handler instead of directly
        // inside onResume.
        UiUtils.getMainHandler().postDelayed(new Runnable() {
            public void run() {
                titleEditText.requestFocus();
                showKeyboard();
            }
        }, 50);

        if (streamer != null) {
            streamer.resumeCamera();
        }

        relaunchLiveIfSubmitted();
    }

    /**
     * If the screen resumes between submit and the task callback, it removes itself and opens
     * LiveInteraction with the last up-live url, share url, room id, room name, socket url and
     * vdoid from UiPreferences.
     */
    private void relaunchLiveIfSubmitted() {
        if (submitted) {
            activity.dismissInteraction(this);
            UiPreferences c = UiPreferences.getInstance(activity);
            LiveInteraction.launch(activity, c.getLastUpLiveUrl(), c.getLastShareUrl(),
                    c.getLastRoomId(), c.getLastRoomName(), c.getLastSocketUrl(),
                    c.getLastVdoid());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is paused here and resumed in onResume. onDestroy releases the streamer and
        // nulls it, which is why every use checks for null.
        if (streamer != null) {
            streamer.pauseCamera();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeKeyboard();
        if (streamer != null) {
            streamer.release();
            streamer = null;
        }
        // Stops any share task still running so that it cannot call back into a destroyed screen.
        cancelShare();
    }

    /**
     * A null or empty stored location falls back to the default_location string.
     */
    private void loadLocation() {
        location = UiPreferences.getInstance(activity).getLocation();
        if (TextUtils.isEmpty(location)) {
            location = activity.getString(R.string.default_location);
        }
    }

    private void initViews() {
        keyboardLayout = (KeyboardLayout) this.findView(R.id.key_board);
        keyboardLayout.setKeyboardListener(activity, keyboardListener);
        titleEditText = (MyEditText) this.contentView.findViewById(R.id.edit_text);
        locationButton = this.contentView.findViewById(R.id.btn_location);
        wechatFriendButton = this.contentView.findViewById(R.id.btn_wechat_friend);
        wechatTimelineButton = this.contentView.findViewById(R.id.btn_wechat_timeline);
        locationHint = (TextView) this.contentView.findViewById(R.id.tv_hint_location);
        wechatHint = (TextView) this.contentView.findViewById(R.id.tv_hint_wechat);
        timelineHint = (TextView) this.contentView.findViewById(R.id.tv_hint_timeline);
        exitButton = this.contentView.findViewById(R.id.btn_exit);
        tagLine = this.findView(R.id.video_title_tag_line);
        tagText = (TextView) this.findView(R.id.video_title_tag);

        // Without WeChat, both share buttons are disabled and the hint text changes to the
        // not-installed message.
        if (!WeChatShareHelper.isWeChatInstalled()) {
            wechatTimelineButton.setEnabled(false);
            wechatFriendButton.setEnabled(false);
            wechatHint.setText(R.string.video_title_edit_tip_wechat_not_installed);

        } else {
            wechatHint.setText(R.string.video_title_edit_tip_wechat);
            wechatFriendButton.setSelected(true);
        }
        locationButton.setSelected(true);
        wechatTimelineButton.setSelected(false);
        locationHint.setText(location);
        exitButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        wechatFriendButton.setOnClickListener(this);
        wechatTimelineButton.setOnClickListener(this);
        this.contentView.findViewById(R.id.btn_start).setOnClickListener(this);

        // Caps the title length at the video_title_max_len integer resource.
        titleEditText.addTextChangedListener(new TitleLengthWatcher(this,
                activity.getResources().getInteger(R.integer.video_title_max_len)));
        // Catches back before the input method sees it. Only the key-up of back is consumed; every
        // other key passes through.
        titleEditText.setOnKeyPreImeListener(new OnKeyListener() {
            @Override
            public boolean onKey(int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    hideKeyboardOnBack();
                    result = true;
                }
                return result;
            }
        });

        // 初始化标题标签。
        initTitleTag();

        initCamera();
        selectWechatFriend();
    }

    private void initTitleTag() {
        if (intent != null) {
            titleTag = intent.getStringExtra("video_title_tag");
            if (titleTag != null && titleTag.length() > 0) {
                showTagText(titleTag);
            } else {
                hideTagText();
            }
        } else {
            hideTagText();
        }
    }

    /**
     * The first back hides a showing keyboard. Once the listener reports it closed, the next back
     * pops the screen. If no InputMethodManager is available, the screen pops at once.
     */
    final void hideKeyboardOnBack() {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            popSelf();
            return;
        }
        if (keyboardShown) {
            imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
        } else {
            popSelf();
        }
    }

    private void initCamera() {
        this.cameraPreview = (GLSurfaceView) this.contentView.findViewById(R.id.camera_preview);
        cameraFailed = false;
        // The callback is attached right after creation so that a camera-open failure can set
        // cameraFailed.
        streamer = new KsyStreamer(activity, cameraPreview, "");
        ((KsyStreamer) streamer).setStreamerCallback(streamerListener);
    }

    final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(titleEditText, 0);
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
    }

    /**
     * True when either WeChat flag is set in UiPreferences; with both cleared, submit builds the
     * task without sharing.
     */
    private boolean isWeChatShareChosen() {
        return (UiPreferences.getInstance(activity).isGoToWechat()
                || UiPreferences.getInstance(activity).isGoToWechatMoments());
    }

    private void showTagText(String titleTag) {
        if (this.tagText != null) {
            this.tagText.setVisibility(View.VISIBLE);
            tagLine.setVisibility(View.VISIBLE);
            this.tagText.setText(titleTag);
        }
    }

    private void hideTagText() {
        if (tagText != null) {
            tagText.setVisibility(View.GONE);
            tagLine.setVisibility(View.GONE);
        }
    }

    /**
     * Runs at submit time, so the latest stored location is used. When the user has turned
     * location off, the default string is sent instead.
     */
    private void updateLocation() {
        if (locationDisabled) {
            location = activity.getString(R.string.default_location);
        } else {
            location = UiPreferences.getInstance(activity).getLocation();
            if (TextUtils.isEmpty(location)) {
                location = activity.getString(R.string.default_location);
            }
        }
    }

    boolean submitted = false;

    /**
     * Without a network connection, this only shows a toast. Otherwise it closes the keyboard,
     * cancels any earlier task and refreshes the location. A non-empty tag is then joined to the
     * typed text with a space: tag "Travel" and text "Day one" give "Travel Day one", and an empty
     * text gives "Travel ".
     */
    private void submit(boolean shareToWx) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showShortToast(activity, R.string.video_title_edit_no_net);
        } else {
            closeKeyboard();
            cancelShare();
            updateLocation();
            String realTitle = titleEditText.getText().toString();
            if (titleTag != null && titleTag.length() > 0) {
                realTitle = titleTag + " " + realTitle;
            }

            if (shareToWx) {
                // The share form of the task also gets isGoToWechat, which is true for the friend
                // choice and false when only moments is chosen.
                shareTask = new JumpToLiveTask(activity, UiPreferences.getInstance(activity).isGoToWechat(), realTitle,
                        location);
            } else {
                shareTask = new JumpToLiveTask(activity, realTitle, location);
            }
            shareTask.setCallback(new CreateRoomCallback() {
                @Override
                public void onResult(boolean success) {
                    // A failure reopens the keyboard. Either way the create is over, so a later
                    // resume does not launch the live screen again.
                    if (success) {
                        activity.dismissInteraction(VideoTitleEditInteraction.this);
                    } else {
                        showKeyboard();
                    }
                    submitted = false;
                }
            });
            shareTask.execute(new Void[0]);
            // The flag is set after execute and cleared by the callback, which ends the window in
            // which onResume relaunches the live screen.
            submitted = true;
        }
    }

    private void cancelShare() {
        // Only a running task is cancelled, but the reference is dropped in every case.
        if (shareTask != null && shareTask.isRunning()) {
            shareTask.cancelTask();
        }
        shareTask = null;
    }

    /**
     * True after the user turns location off with the location button; updateLocation reads it.
     */
    boolean locationDisabled = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                popSelf();
                break;
            case R.id.btn_start:
                // 相机开启失败，提示用户.
                if (cameraFailed) {
                    ToastUtils.showShortToast(activity,
                            activity.getString(R.string.live_camera_open_faild_tip));
                    break;
                }
                submit(isWeChatShareChosen());
                break;
            case R.id.btn_wechat_friend:
                toggleWechatFriend();
                break;
            case R.id.btn_wechat_timeline:
                toggleWechatTimeline();
                break;
            case R.id.btn_location:
                // A selected button means location is on, so tapping it turns location off and
                // hides its hint. Turning location on shows the location hint and hides both
                // WeChat hints. The selection is then inverted to match.
                locationDisabled = v.isSelected();
                if (locationDisabled) {
                    locationHint.setVisibility(View.GONE);
                } else {
                    locationHint.setVisibility(View.VISIBLE);
                    wechatHint.setVisibility(View.INVISIBLE);
                    timelineHint.setVisibility(View.GONE);
                }
                v.setSelected(!locationDisabled);
                break;
        }
    }

    /**
     * Initial default: friend is selected and moments is cleared, in both the views and
     * UiPreferences.
     */
    private void selectWechatFriend() {
        wechatFriendButton.setSelected(true);
        UiPreferences.getInstance(activity).setGoToWechat(true);
        UiPreferences.getInstance(activity).setGoToWechatMoments(false);
        wechatTimelineButton.setSelected(false);
    }

    /**
     * Friend and moments exclude each other: selecting one clears the other in both the views and
     * the preferences. Deselecting the current one leaves both off.
     */
    private void toggleWechatFriend() {
        if (wechatFriendButton.isSelected()) {
            wechatFriendButton.setSelected(false);
            wechatHint.setVisibility(View.INVISIBLE);
            UiPreferences.getInstance(activity).setGoToWechat(false);
        } else {
            locationHint.setVisibility(View.GONE);

            wechatHint.setVisibility(View.VISIBLE);
            wechatHint.setText(R.string.video_title_edit_tip_wechat);
            timelineHint.setVisibility(View.GONE);
            wechatFriendButton.setSelected(true);
            UiPreferences.getInstance(activity).setGoToWechat(true);
            UiPreferences.getInstance(activity).setGoToWechatMoments(false);
            wechatTimelineButton.setSelected(false);
        }
    }

    /**
     * Mirror of toggleWechatFriend for moments: selecting moments clears friend, and deselecting
     * it leaves both off.
     */
    private void toggleWechatTimeline() {
        if (wechatTimelineButton.isSelected()) {
            wechatTimelineButton.setSelected(false);
            timelineHint.setVisibility(View.GONE);
            UiPreferences.getInstance(activity).setGoToWechatMoments(false);
        } else {
            locationHint.setVisibility(View.GONE);

            timelineHint.setVisibility(View.VISIBLE);
            timelineHint.setText(R.string.video_title_edit_tip_wechat_moment);
            wechatHint.setVisibility(View.INVISIBLE);
            wechatFriendButton.setSelected(false);
            UiPreferences.getInstance(activity).setGoToWechat(false);
            UiPreferences.getInstance(activity).setGoToWechatMoments(true);
            wechatTimelineButton.setSelected(true);
        }
    }

}
