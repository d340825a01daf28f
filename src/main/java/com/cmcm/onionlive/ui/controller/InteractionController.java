/*
 * Drives the live-publishing screen. When built, it opens the chat room for roomId on socketUrl,
 * and from then on keeps the top bar's member list, viewer count and like count in step with room
 * messages; it also wraps the streamer's camera controls. Streamer events arrive through
 * StreamerCallback and network type changes through CoreReceiverCallback, and both lead back here
 * to start the heartbeat, request a new push url or restart the stream. pause and resume exchange
 * anchor-leave and anchor-back messages around a 2 s grace period, while stopLive and release post
 * a chat close 3 s later. Room and message callbacks use topView unchecked, so they assume
 * bindTopView has already run.
 */
package com.cmcm.onionlive.ui.controller;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.ksy.net.KsyUpLiveResponse;
import com.cmcm.ksy.streamer.KsyStreamer;
import com.cmcm.ksy.streamer.StreamControls;
import com.cmcm.msg.model.BaseMessage;
import com.cmcm.msg.model.JoinMessage;
import com.cmcm.msg.model.LeftMessage;
import com.cmcm.msg.model.LikeMessage;
import com.cmcm.msg.model.StatusMessage;
import com.cmcm.msg.model.ChatUser;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.receiver.CoreReceiver;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.dialog.DialogFactory;
import com.cmcm.onionlive.ui.interaction.LiveExceptionInfo;
import com.cmcm.onionlive.ui.widget.BaseDialog;
import com.cmcm.onionlive.ui.widget.LiveTopView;
import com.cmcm.onionlive.ui.widget.OnDialogButtonClickListener;
import com.cmcm.onionlive.ui.widget.UserInfoDialog;
import com.cmcm.onionlive.ui.widget.like.LikeAnimationView;
import com.cmcm.onionlive.utils.CustomAsyncTask;
import com.cmcm.onionlive.utils.DensityUtils;
import com.cmcm.onionlive.utils.UiUtils;

import java.util.List;

/**
 * Registered as its own MsgListener in init and removed in release; onRoomChanged and onMessage
 * run for the messages chatManager delivers in between.
 */
public class InteractionController extends BaseController implements MsgListener {

    /**
     * 查询用户信息
     */
    UserInfoTask userInfoTask;

    /**
     * 重启直播信息
     */
    private RestartStreamTask restartTask;

    /*********************************************************************************************/

    private String socketUrl;

    /**
     * Package-visible so KeepAliveTask, StopLiveTask and StreamerCallback can read the room and
     * stream ids directly; all three are set once in init.
     */
    String streamId;
    String roomId;
    String roomName;

    /**
     * Null until startStreaming and again after release; every camera and stream call checks it
     * first, so those calls do nothing while it is null.
     */
    StreamControls streamer;
    /**
     * Created in init and never cleared, so closeChatRunnable can still use it when it fires 3 s
     * after release.
     */
    MsgCenterHolder chatManager;

    private CoreReceiverCallback coreReceiverCallback;

    private boolean started = false;

    /**
     * Shares chatManager with this controller; its root view is put on screen by addChatView.
     */
    private ChatListViewController chatView;

    /**
     * Non-null only between startHeartbeat and stopHeartbeat, which keeps at most one heartbeat
     * task alive.
     */
    private PublishHeartbeatTask heartbeatTask;


    /*********************************************************************************************/
    /*顶部视图用*/

    /** 发布直播-顶部布局 */
    LiveTopView topView;

    /**
     * Set by refreshAnchor to the room member whose id matches the signed-in user; while it is
     * null, avatar and info clicks only show a toast.
     */
    ChatUser anchorUser;

    /** 用户信息对话框 */
    private UserInfoDialog userInfoDialog;



    /**
     * Both are loaded in setupTopView, so startTopOutAnimation and startTopInAnimation rely on
     * bindTopView having run.
     */
    private Animation topOutAnimation;
    private Animation topInAnimation;

    /**
     * Stays null unless setGiftLayout is called; onMessage then skips the like animation but still
     * updates the like count.
     */
    private LikeAnimationView likeView;

    /**
     * 交互对话框
     */
    private BaseDialog interactionDialog;

    /**
     * Set by anchorLeaveRunnable; resume then sends the anchor-back message.
     */
    boolean anchorLeaveSent = false;

    /**
     * 初始化交互控制
     */
    public InteractionController(InteractionActivity activity, String roomId, String roomName, String socketUrl, String streamId) {
        super(activity);
        // init opens the chat room at once, so room and message callbacks may arrive before
        // bindTopView has set topView.
        init(roomId, roomName, socketUrl, streamId);
    }

    /**
     * 初始化
     */
    private void init(String roomId, String roomName, String socketUrl, String streamId) {

        this.socketUrl = socketUrl;
        this.roomId = roomId;
        this.streamId = streamId;
        this.roomName = roomName;

        /*监听网络变化*/
        coreReceiverCallback = new CoreReceiverCallback(this);
        // Paired with removeListener in release; the callback holds this controller only weakly.
        CoreReceiver.addListener(coreReceiverCallback);

        /*监听WS消息*/
        chatManager = new MsgCenterHolder(getActivity(), socketUrl);
        chatView = new ChatListViewController(getActivity());
        chatView.setMessageManager(chatManager);

        /*发弹幕需要用到*/
        String currentUserId = UserInfoStore.getInstance(getActivity()).getCmuid();
        chatView.setCurrentUserId(currentUserId);

        /*监听WS消息*/
        addMessageListener(this);
        // The listener is added before open, so it is already registered whenever the room starts
        // delivering messages.
        chatManager.open(roomId, true);
    }

    /**
     * 绑定顶部视图
     */
    public void bindTopView(LiveTopView topView, String title) {
        // setupTopView must run first, because the three calls after it read this.topView.
        setupTopView(topView, title);
        setupItemClick();
        setupAvatarClick();
        loadAnchorAvatar();
    }

    public void startTopOutAnimation() {
        topView.startAnimation(topOutAnimation);
    }

    public void startTopInAnimation() {
        topView.startAnimation(topInAnimation);
    }

    private void setupTopView(LiveTopView topView, String title) {
        this.topView = topView;
        this.topView.startLive(getActivity(), roomId, title);
        this.topView.resetFavNum();
        topOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.live_translate_top_out);
        topInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.live_translate_top_in);
    }

    private void setupItemClick() {
        this.topView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while userInfoTask is set; showUserInfo sets it and only
                // dismissUserInfo or release clears it, so no new dialog opens until one of those
                // runs.
                if (userInfoTask == null) {
                    ChatUser user = topView.getUserAt(position);
                    // A null entry at the clicked position gets a long toast instead of a dialog.
                    if (user == null) {
                        String prompt = getActivity().getResources().getString(R.string.avatar_data_is_loading);
                        Toast.makeText(ContextHolder.getContext(), prompt, Toast.LENGTH_LONG).show();
                    } else {
                        showUserInfo(user);
                    }

                }
            }
        });
    }

    private void setupAvatarClick() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfoTask == null) {
                    if (anchorUser == null) {
                        String prompt = getActivity().getResources().getString(R.string.avatar_data_is_loading);
                        Toast.makeText(ContextHolder.getContext(), prompt, Toast.LENGTH_LONG).show();
                    } else {
                        showUserInfo(anchorUser);
                    }
                }
            }
        };
        // The avatar and the info area share one listener, so both open the dialog for anchorUser.
        this.topView.setAvatarClickListener(listener);
        this.topView.setInfoClickListener(listener);
    }

    /**
     * 显示交互对话框
     */
    void showInteractionDialog(String msg) {
        // msg is used only when the dialog is first built; later calls show that same dialog again
        // with its first text.
        if (interactionDialog == null) {
            interactionDialog = DialogFactory.createMessageDialog(getActivity(), msg, new OnDialogButtonClickListener() {
                @Override
                public void onLeftClick(BaseDialog dialog, View v) {
                    // The left button calls pop on the activity; the right button does nothing.
                    getActivity().pop();
                }

                @Override
                public void onRightClick(BaseDialog dialog, View v) {
                }
            });
        }
        // The isShowing guard keeps repeated failures from calling show on a dialog that is
        // already visible.
        if (!interactionDialog.isShowing()) {
            interactionDialog.show();
        }
    }

    /**
     * 显示用户信息对话框
     */
    private void showUserInfo(ChatUser user) {
        // The dialog shows at once with the data already in user; UserInfoTask then queries by
        // cmuid and passes its result to UserInfoDialogCallback.
        userInfoDialog = DialogFactory.createUserInfoDialog(getActivity(), user, 0);
        userInfoDialog.bindUser();
        userInfoDialog.show();
        userInfoTask = new UserInfoTask(getActivity(), user.getCmuid(), new UserInfoDialogCallback(this, userInfoDialog));
        userInfoTask.execute();
    }

    public void setGiftLayout(RelativeLayout giftOverlay) {
        // Like animations are drawn on giftOverlay; without this call likeView stays null.
        likeView = new LikeAnimationView(getActivity(), giftOverlay);
    }

    public void setExitListener(View.OnClickListener listener) {
        topView.setExitBtnOnClickListener(listener);
    }

    public void setChatListener(ToggleListener listener) {
        chatView.setListener(listener);
    }

    private void addMessageListener(MsgListener listener) {
        chatManager.addListener(listener);
    }

    private void removeMessageListener(MsgListener listener) {
        chatManager.removeListener(listener);
    }

    public void addChatView(View rootView) {
        // rootView must be a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout parent = (RelativeLayout) rootView;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The chat list spans the full width and sits above the view with id layout_bottom_btns;
        // alignWithParent makes RelativeLayout align it to the parent instead when that anchor is
        // gone or missing.
        lp.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_btns);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp.alignWithParent = true;
        lp.bottomMargin = DensityUtils.dpToPx(getActivity(), 5.0f);
        parent.addView(chatView.getRootView(), lp);
    }

    public void showChatInput() {
        chatView.showInput();
    }

    public void hideChatInput() {
        chatView.hideInput();
    }

    public void startStreaming(GLSurfaceView surfaceView, String streamUrl) {
        // Builds the streamer for this surface and url; StreamerCallback turns its events into the
        // keep-alive report, stop report, error dialogs and restarts.
        KsyStreamer ksyStreamer = new KsyStreamer(getActivity(), surfaceView, streamUrl);
        ksyStreamer.setEventListener(new StreamerCallback(this));
        this.streamer = ksyStreamer;
    }

    private void loadAnchorAvatar() {
        // Uses the signed-in user's cached face bitmap and falls back to the default icon when
        // none is cached.
        Bitmap avatar = UserInfoStore.getInstance(getActivity()).getUserFaceBitmap();
        if (avatar == null) {
            topView.getAvatar().setImageResource(R.drawable.onionlive_public_default_ico);
        } else {
            topView.getAvatar().setImageBitmap(avatar);
        }
    }

    public void stopLive() {
        // With no streamer nothing happens, not even the chat close.
        if (streamer != null) {
            streamer.stopStream();
            // Removing first leaves a single pending closeChatRunnable, so calling stopLive twice
            // only restarts the 3 s delay.
            UiUtils.getMainHandler().removeCallbacks(closeChatRunnable);
            UiUtils.getMainHandler().postDelayed(closeChatRunnable, 3000);
        }
    }

    public void switchCamera() {
        if (streamer != null) {
            streamer.switchCamera();
        }
    }

    public void setTorch(boolean on) {
        if (streamer != null) {
            streamer.setTorch(on);
        }
    }

    /**
     * 取消用户信息查询
     */
    public boolean dismissUserInfo() {
        // Returns true only when a query was pending; clearing userInfoTask lets the next click
        // open a dialog again. The dialog itself is not dismissed here.
        boolean dismissed = false;
        if (userInfoTask != null) {
            userInfoTask.cancelRequest();
            userInfoTask = null;
            dismissed = true;
        }
        return dismissed;
    }

    public void release() {
        CmLog.logInfo(CmLogFeature.alone, "onDestroy");

        if (userInfoDialog != null) {
            userInfoDialog.dismiss();
        }

        /*释放推流器*/
        if (streamer != null) {
            streamer.release();
            // Clearing streamer turns later switchCamera, setTorch, pause and resume camera calls
            // into no-ops.
            streamer = null;
        }

        /*解绑网络监听*/
        if (coreReceiverCallback != null) {
            CoreReceiver.removeListener(coreReceiverCallback);
            // Cleared so that a second release skips the removal.
            coreReceiverCallback = null;
        }

        /*取消查询用户信息*/
        if (userInfoTask != null) {
            userInfoTask.cancelRequest();
            userInfoTask = null;
        }

        stopHeartbeat();
        removeMessageListener(this);

        // Unlike stopLive, release schedules the chat close even without a streamer. Any pending
        // anchor-leave is dropped, so it cannot be sent after teardown.
        UiUtils.getMainHandler().removeCallbacks(closeChatRunnable);
        UiUtils.getMainHandler().postDelayed(closeChatRunnable, 3000);
        UiUtils.getMainHandler().removeCallbacks(anchorLeaveRunnable);

        if (chatView != null) {
            chatView.hideKeyboard();
        }

    }

    public void resume() {
        if (streamer != null) {
            streamer.resumeCamera();
        }

        // Cancels an anchorLeaveRunnable still waiting out pause's 2 s delay.
        UiUtils.getMainHandler().removeCallbacks(anchorLeaveRunnable);
        // anchorLeaveSent is set only by anchorLeaveRunnable. It is cleared before sendAnchorBack
        // so the anchor-back message goes out once per run of that runnable.
        if (anchorLeaveSent) {
            anchorLeaveSent = false;
            chatManager.sendAnchorBack(null);
        }
    }

    /**
     * Posts anchorLeaveRunnable 2 s out. Example: a resume 1.5 s after pause removes it and
     * nothing is sent; a resume after 3 s finds anchorLeaveSent set, because the leave went out at
     * 2 s, so it sends the back message.
     */
    public void pause() {
        if (streamer != null) {
            streamer.pauseCamera();
        }

        chatView.hideInput();
        UiUtils.getMainHandler().postDelayed(anchorLeaveRunnable, 2000);
    }

    /**
     * The leave message is sent before disconnect, so it goes out while the connection is still
     * open; any running restart is then dropped.
     */
    private Runnable closeChatRunnable = new Runnable() {
        @Override
        public void run() {
            chatManager.sendLeave();
            chatManager.disconnect();
            cancelRestart();
        }
    };

    /**
     * The flag is set after sending, and only resume clears it.
     */
    private Runnable anchorLeaveRunnable = new Runnable() {
        @Override
        public void run() {
            chatManager.sendAnchorLeave(null);
            anchorLeaveSent = true;
        }
    };

    /**
     * 网络状态发生变化
     */
    void onNetworkTypeChanged(int preType, int curType) {

        /*处理弹幕的网络状态变化*/
        if (chatManager != null) {
            // The chat manager hears every change, including ones where the type stays the same.
            chatManager.onNetworkChanged(preType, curType);
        }

        /*推流器处理网络变化*/
        if (preType != curType && curType != 0 && curType != -1) {
            // A new push url is requested only when the type really changes and the new type is
            // neither 0 nor -1: 1 to 2 requests one, while 1 to 0 or 2 to 2 does not. The task
            // also runs before startStreaming, and handleStartResponse then ignores the url.
            new StreamStartTask(this, roomId).execute();
        }
    }

    /**
     * Empty hook called from StreamStartTask.onPreExecute; being final, subclasses cannot override
     * it.
     */
    final void onTaskStart() {
    }

    /**
     * Reconnects only when the response is non-null, has error 0, carries a non-empty url and a
     * streamer exists; any other outcome is dropped without notice.
     */
    void handleStartResponse(KsyUpLiveResponse response) {
        if (response != null && response.getError() == 0) {
            String url = response.getData();
            if (!TextUtils.isEmpty(url) && streamer != null) {
                streamer.reconnectWithUrl(url);
            }
        }
    }

    @Override
    public void onRoomChanged(int msgType, ChatUser changedUser, List<ChatUser> users) {
        // Code 1 carries the full member list and rebuilds anchorUser and the top bar, codes 2 and
        // 3 add or remove changedUser, and any other code is ignored.
        switch (msgType) {
            case 1:
                CmLog.logInfo(CmLogFeature.alone, "onUserChanged init");

                /*获取主播信息*/
                refreshAnchor(users);

                /*更新顶部用户视图*/
                String userId = UserInfoStore.getInstance(ContextHolder.getContext()).getCmuid();
                topView.setData(userId, users);

                break;
            case 2:
                /*添加用户头像*/
                String myId = UserInfoStore.getInstance(ContextHolder.getContext()).getCmuid();
                topView.addUser(changedUser);
                break;
            case 3:
                /*移除用户头像*/
                topView.removeUser(changedUser);
                break;
        }
    }

    /**
     * When the signed-in id is empty, or no member matches it, anchorUser keeps its previous
     * value; the first match wins.
     */
    private void refreshAnchor(List<ChatUser> users) {
        String myId = UserInfoStore.getInstance(ContextHolder.getContext()).getCmuid();
        if (!TextUtils.isEmpty(myId)) {
            for (ChatUser user : users) {
                String newId = user.getCmuid();
                if (myId.equals(newId)) {
                    anchorUser = user;
                    break;
                }
            }
        }
    }

    @Override
    public void onMessage(BaseMessage message) {
        // Each type code is cast to the message class BaseMessage builds for it. Other codes are
        // ignored.
        switch (message.getMsgType()) {
            case 7:
                LikeMessage likeMsg = (LikeMessage) message;
                if (likeView != null) {
                    likeView.showLike(likeMsg);
                }
                // The like count comes from the message's total, so it is set even when likeView
                // is null.
                topView.setFavNum(String.valueOf(likeMsg.getTotalLike()));
                break;
            case 2:
                JoinMessage joinMsg = (JoinMessage) message;
                // Join, left and status messages each carry a total user count that replaces the
                // viewer number shown.
                topView.setPeople(String.valueOf(joinMsg.getTotalUser()));
                break;
            case 6:
                LeftMessage leftMsg = (LeftMessage) message;
                topView.setPeople(String.valueOf(leftMsg.getTotalUser()));
                break;
            case 1:
                StatusMessage statusMsg = (StatusMessage) message;
                topView.setPeople(String.valueOf(statusMsg.getTotalUser()));
                break;
        }
    }

    /**
     * startDelayed is given 5000 ms. Calls made while a task exists do nothing, so repeated stream
     * starts do not stack heartbeats.
     */
    final void startHeartbeat() {
        if (heartbeatTask == null) {
            heartbeatTask = new PublishHeartbeatTask(this);
            heartbeatTask.startDelayed(5000L);
        }
    }

    /**
     * Called from release; a later startHeartbeat would create a fresh task.
     */
    private void stopHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    /**
     * Only a running task is cancelled, but the reference is always cleared, so the next
     * restartLive builds a new task.
     */
    final void cancelRestart() {
        if (restartTask != null && restartTask.getStatus() == CustomAsyncTask.Status.RUNNING) {
            restartTask.cancel(true);
        }
        restartTask = null;
    }

    void restartLive(String roomId, String roomName) {
        // A second restart is refused while one is running, so frame-write failures during a
        // restart are dropped.
        if (restartTask == null || restartTask.getStatus() != CustomAsyncTask.Status.RUNNING) {
            LiveExceptionInfo roomInfo = new LiveExceptionInfo(roomId, roomName);
            restartTask = new RestartStreamTask(this, getActivity(), roomInfo);
            restartTask.execute();
        }
    }
}
