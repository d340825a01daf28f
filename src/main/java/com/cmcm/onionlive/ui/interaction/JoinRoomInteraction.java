/*
 * Viewer screen for a joined live room. start packs the join response, room id and play URL into
 * an Intent, and onCreate reads them back. onCreate then wires the JoinRoomController to the top
 * bar, the video surface and the like layer, builds the chat holder and chat list, and calls
 * startRoom to begin playback and open chat. Taps on the surface, the message button and the exit
 * button all arrive in onClick. Lifecycle calls pause and resume playback, and onDestroy tears
 * down the player, the chat list and the socket in that order.
 */
package com.cmcm.onionlive.ui.interaction;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cmcm.ksy.net.KsyLiveRoomJoinResponse;
import com.cmcm.ksy.net.KsyUser;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.controller.ChatListViewController;
import com.cmcm.onionlive.ui.controller.JoinRoomController;
import com.cmcm.onionlive.ui.controller.MsgCenterHolder;
import com.cmcm.onionlive.ui.controller.ToggleListener;
import com.cmcm.onionlive.ui.widget.LiveTopView;
import com.cmcm.onionlive.utils.DensityUtils;

/**
 * 观众页面：播放直播，连接房间聊天，点赞
 */
public class JoinRoomInteraction extends BaseInteraction implements View.OnClickListener {

    private JoinRoomController controller;
    private MsgCenterHolder chatManager;
    private ChatListViewController chatView;

    private KsyLiveRoomJoinResponse joinInfo;
    private String roomId;
    private String playUrl;

    private View bottomButtons;

    /**
     * 加入房间成功后打开观众页面
     */
    public static void start(InteractionActivity activity, KsyLiveRoomJoinResponse info, String roomId, String playUrl) {
        Intent intent = new Intent();
        // The three extra keys must match the ones onCreate reads.
        intent.putExtra("join_info", info);
        intent.putExtra("room_id", roomId);
        intent.putExtra("play_url", playUrl);
        activity.startInteraction(JoinRoomInteraction.class, intent, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.join_room_interaction_layout);
        // The join response must be present, because its chat URL and owner are read without a
        // null check.
        joinInfo = (KsyLiveRoomJoinResponse) intent.getSerializableExtra("join_info");
        roomId = intent.getStringExtra("room_id");
        playUrl = intent.getStringExtra("play_url");

        controller = new JoinRoomController(activity);
        LiveTopView topView = (LiveTopView) findView(R.id.live_top_view);
        controller.setTopView(topView);
        topView.setExitBtnOnClickListener(this);
        SurfaceView surface = (SurfaceView) findView(R.id.surface);
        surface.setOnClickListener(this);
        controller.setVideoViews(surface, findView(R.id.layout_video_loading));
        controller.initLikeView((RelativeLayout) findView(R.id.root));

        // The chat holder is made before the controller and chat list take it, so both share this
        // one instance.
        chatManager = new MsgCenterHolder(activity, joinInfo.getChatUrl());
        controller.setChatManager(chatManager);
        chatView = new ChatListViewController(activity);
        chatView.setMessageManager(chatManager);
        chatView.setListener(inputListener);
        // Must come after chatView is created, because it inserts chatView's root view.
        addChatView();

        bottomButtons = findView(R.id.layout_bottom_btns);
        findView(R.id.btn_message).setOnClickListener(this);

        startRoom(joinInfo.getOwner());
    }

    private void addChatView() {
        // Full width and its own height, pinned at the left above the bottom buttons with a 5 dp
        // gap; contentView must be a RelativeLayout for the cast.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_btns);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp.bottomMargin = DensityUtils.dpToPx(activity, 5.0f);
        ((RelativeLayout) contentView).addView(chatView.getRootView(), lp);
    }

    /**
     * The anchor is the room's owner, read by JoinRoomTask with the room's details. Playback and
     * chat start with it known, so that the anchor's leaving ends the room.
     */
    final void startRoom(KsyUser owner) {
        if (owner != null) {
            controller.setAnchorInfo(owner.getNickname(), owner.getUserId());
            chatView.setCurrentUserId(owner.getUserId());
        }
        // playUrl goes to attachVideo, while the player starts with the URL chosen by pickUrl.
        controller.attachVideo(playUrl);
        controller.startPlayerWithUrl(pickUrl());
        chatManager.open(roomId, false);
    }

    /**
     * The join asks for rtmp; hls stands in when it is missing (JoinRoomTask opens this screen
     * only with one of the two).
     */
    private String pickUrl() {
        return TextUtils.isEmpty(joinInfo.getRtmpUrl()) ? joinInfo.getHlsUrl() : joinInfo.getRtmpUrl();
    }

    private final ToggleListener inputListener = new ToggleListener() {
        @Override
        public void onToggled(boolean visible) {
            // While the input bar is open, the bottom buttons are removed from the layout and the
            // top view slides away; closing the bar restores both.
            if (visible) {
                bottomButtons.setVisibility(View.GONE);
                controller.slideTopViewOut();
            } else {
                bottomButtons.setVisibility(View.VISIBLE);
                controller.slideTopViewIn();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.surface:
                // A tap on the video closes the input bar, or else sends a like.
                if (chatView.isInputShowing()) {
                    chatView.hideInput();
                } else {
                    chatManager.sendLikes(null);
                }
                break;
            case R.id.btn_message:
                chatView.showInput();
                break;
            case R.id.btn_exit:
                popSelf();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // The back press is passed to dismissUserInfo, and its answer is returned unchanged.
        return controller.dismissUserInfo();
    }

    @Override
    public void onLayoutChanged(int left, int top, int right, int bottom) {
        // Sizes come from the edges; for example, (0, 0, 1080, 1920) gives 1080 by 1920.
        controller.onVideoLayoutChanged(right - left, bottom - top);
    }

    @Override
    public boolean isFullscreen() {
        // The screen always asks to be shown full screen.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.resumePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.pausePlayback();
        // Both run on every pause, playback first.
        controller.clearLikes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player goes first, then the chat list, then the chat socket.
        controller.release();
        chatView.onDestroy();
        // LEAVE only on an open socket: a failed send would make the holder reconnect.
        if (chatManager.isConnected()) {
            chatManager.sendLeave();
        }
        // disconnect runs whether or not LEAVE was sent.
        chatManager.disconnect();
    }
}
