/*
 * Drives the viewer side of a live room: it plays the stream on a surface view, keeps the top
 * bar's member list and viewer count in step with room events, shows like animations and opens a
 * user info dialog when a member is tapped. Setup order matters: setVideoViews, setTopView and
 * setChatManager come first, and attachVideo must run before startPlayerWithUrl(s), because the
 * player is built with the surface holder that attachVideo obtains. Player callbacks start
 * playback once prepared and rescale the video, while onVideoLayoutChanged supplies the layout
 * size that the scaling needs. When playback completes or the anchor leaves, handleVideoCompletion
 * releases the player, disconnects chat and shows a live-over dialog. loadTask is shared with
 * UserInfoResultCallback, which clears it when a request ends.
 */
package com.cmcm.onionlive.ui.controller;

import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import com.cmcm.ksy.player.PlayerCallback;
import com.cmcm.ksy.player.PlayerController;
import com.cmcm.ksy.player.PlayerControl;
import com.cmcm.msg.model.BaseMessage;
import com.cmcm.msg.model.JoinMessage;
import com.cmcm.msg.model.LeftMessage;
import com.cmcm.msg.model.LikeMessage;
import com.cmcm.msg.model.StatusMessage;
import com.cmcm.msg.model.ChatUser;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.dialog.DialogFactory;
import com.cmcm.onionlive.ui.widget.BaseDialog;
import com.cmcm.onionlive.ui.widget.ForceSizeSurfaceView;
import com.cmcm.onionlive.ui.widget.LiveTopView;
import com.cmcm.onionlive.ui.widget.OnDialogButtonClickListener;
import com.cmcm.onionlive.ui.widget.UserInfoDialog;
import com.cmcm.onionlive.ui.widget.like.LikeAnimationView;
import com.cmcm.onionlive.utils.imageload.ImageLoadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 观众控制器
 */
public class JoinRoomController extends BaseController implements MsgListener {

    /**
     * Null until startPlayerWithUrls and again after releasePlayer; every use in this class checks
     * for null first.
     */
    PlayerControl player;

    /**
     * Non-null while a user info request is pending; both click handlers ignore taps until
     * UserInfoResultCallback, dismissUserInfo or release sets it back to null.
     */
    UserInfoTask loadTask;
    /**
     * Set only by the case 1 room event; until then tapping the avatar or info area shows a
     * loading toast instead of the dialog.
     */
    ChatUser hostMember;

    /**
     * Used both to pick hostMember out of the member list and to tell an anchor leaving from an
     * ordinary member leaving.
     */
    private String anchorId;
    private String nickname;

    LiveTopView topView;
    private LikeAnimationView likeView;
    private UserInfoDialog userInfoDialog;
    private MsgCenterHolder chatManager;
    Surface surface = null;
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    View videoLayout;
    private BaseDialog dialog;

    // video view
    private ForceSizeSurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Both stay -1 until onVideoLayoutChanged runs, and scaleVideoView does nothing while either
     * is not positive.
     */
    private int layoutWidth = -1;
    private int layoutHeight = -1;
    private boolean pendingRelease = false;

    /**
     * Registered in attachVideo; each size change rebinds the player's display to the holder.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

            if (player != null) {
                player.setDisplay(holder, surface);
            }

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("JoinRoomController", "surfaceDestroyed");
            if (player != null) {
                surface = null;
            }
        }
    };

    /**
     * A player error, the first rendered frame and completion all hide videoLayout; onPrepared
     * starts playback.
     */
    private final PlayerCallback playerListener = new PlayerCallback() {
        @Override
        public void onError(int whatError, int msg) {
            videoLayout.setVisibility(View.GONE);
        }

        @Override
        public void onBufferingUpdate(long value, long percent) {
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onRenderingStart() {
            videoLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPrepared() {
            // Video dimensions are known once prepared, so scaling is retried here in case the
            // layout size arrived earlier.
            resumePlayback();
            scaleVideoView();
        }

        @Override
        public void onCompletion() {
            // Completion runs the same teardown as the anchor leaving the room, which releases the
            // player before the layout is hidden.
            handleVideoCompletion();
            videoLayout.setVisibility(View.GONE);
        }
    };

    public JoinRoomController(InteractionActivity activity) {
        super(activity);
    }

    public void initLikeView(RelativeLayout parent) {
        likeView = new LikeAnimationView(getActivity(), parent);
    }

    /**
     * load videoing
     */
    public void startPlayerWithUrls(List<String> urls) {
        // surfaceHolder is only assigned in attachVideo, so calling this earlier hands the player
        // a null holder.
        player = new PlayerController(getActivity(), surfaceHolder, urls,
                playerListener);
        // Playback does not start here; it begins when playerListener.onPrepared calls
        // resumePlayback.
        player.prepare();
    }

    public void startPlayerWithUrl(String url) {
        List<String> urls = new ArrayList<String>();
        urls.add(url);
        startPlayerWithUrls(urls);
    }

    public void resumePlayback() {
        if (player != null) {
            player.play();
        }
    }

    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Nulling the field turns later play, pause and scale calls into no-ops and lets
            // release and handleVideoCompletion both call this without harm.
            player = null;
        }
    }

    /**
     * 设置主播名字和id
     */
    public void setAnchorInfo(String anchorName, String anchorId) {
        this.anchorId = anchorId;
        this.nickname = anchorName;
        // The default icon stays until the case 1 room event loads the host's avatar over it.
        topView.setAvatar(R.drawable.onionlive_public_default_ico);
    }

    public void setVideoViews(SurfaceView surfaceView, View videoLayout) {
        // The cast throws ClassCastException unless the view passed in is a ForceSizeSurfaceView,
        // which scaleVideoView needs for setForceSize.
        this.surfaceView = (ForceSizeSurfaceView) surfaceView;
        this.videoLayout = videoLayout;
    }

    public void setTopView(LiveTopView topView) {
        this.topView = topView;
    }

    /**
     * release() and handleVideoCompletion call chatManager, so this must be set before either
     * runs.
     */
    public void setChatManager(MsgCenterHolder holder) {
        chatManager = holder;
        holder.addListener(this);
    }

    public void attachVideo(String url) {
        // Needs setVideoViews and setTopView to have run, since surfaceView and topView are used
        // without null checks.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        surfaceView.setKeepScreenOn(true);
        // Makes the hardware volume keys adjust the media stream the video plays on.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setupViews(url);
    }

    // inject ui event listeners
    private void setupViews(String url) {
        topView.startLive(getActivity(), nickname, "直播中");
        // The animations are only loaded here, so slideTopViewOut and slideTopViewIn pass null to
        // startAnimation if called before attachVideo.
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.live_translate_top_out);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.live_translate_top_in);
        setTopViewClickListeners();
        setTopViewItemClickListener();
    }

    public void slideTopViewOut() {
        topView.startAnimation(slideOutAnimation);
    }

    public void slideTopViewIn() {
        topView.startAnimation(slideInAnimation);
    }

    private void setTopViewClickListeners() {
        // One listener serves both the avatar and the info area, so both open the host's info.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadTask == null) {
                    ChatUser user = hostMember;
                    if (user == null) {
                        String str = getActivity().getResources().getString(
                                R.string.avatar_data_is_loading);
                        Toast.makeText(ContextHolder.getContext(), str,
                                Toast.LENGTH_LONG).show();
                    } else {
                        showUserInfo(user);
                    }
                }
            }
        };
        topView.setAvatarClickListener(listener);
        topView.setInfoClickListener(listener);
    }

    /**
     * The dialog is shown at once. The like count is filled in later by
     * UserInfoResultCallback, which also clears loadTask.
     */
    private void showUserInfo(ChatUser user) {
        userInfoDialog = DialogFactory.createUserInfoDialog(getActivity(),
                user, 0);
        userInfoDialog.bindUser();
        userInfoDialog.show();
        // Keeping the task in loadTask blocks further taps until UserInfoResultCallback clears it.
        loadTask = new UserInfoTask(getActivity(), user.getCmuid(),
                new UserInfoResultCallback(this, userInfoDialog));
        loadTask.execute(new Void[0]);
    }

    private void setTopViewItemClickListener() {
        topView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (loadTask == null) {
                    // A position with no user yet gives the same loading toast as a missing host.
                    ChatUser user = topView.getUserAt(position);

                    if (user == null) {
                        String str = getActivity().getResources().getString(
                                R.string.avatar_data_is_loading);
                        Toast.makeText(ContextHolder.getContext(), str,
                                Toast.LENGTH_LONG).show();
                    } else {
                        showUserInfo(user);
                    }
                }
            }
        });
    }

    /**
     * Scales the video to cover the layout while keeping its aspect ratio, then centers it with
     * negative margins so the overflow is cropped equally on both sides. It runs only once the
     * player reports a height and both layout sizes are known, so whichever of onPrepared and
     * onVideoLayoutChanged comes second does the work. The height check also keeps the ratio
     * division from dividing by zero.
     */
    final void scaleVideoView() {
        if (player != null && player.getVideoHeight() > 0
                && surfaceView != null
                && layoutWidth > 0 && layoutHeight > 0) {

            int oriWidth = player.getVideoWidth();
            int oriHeight = player.getVideoHeight();
            float oriWidthHeightRatio = (float) oriWidth / oriHeight;
            float layoutWidthHeightRatio = (float) layoutWidth / layoutHeight;
            int fixedWidth = 0;
            int fixedHeight = 0;
            int surfaceViewScrollX = 0;
            int surfaceViewScrollY = 0;
            // A video wider than the layout fills the height and overflows sideways. Example: a
            // 1280x720 video in a 1080x1920 layout gives height 1920, width (int)(1920*1.778)=3413
            // and scrollX (3413-1080)/2=1166.
            boolean reverse = oriWidthHeightRatio > layoutWidthHeightRatio;
            if (reverse) {
                fixedHeight = layoutHeight;
                fixedWidth = (int) (fixedHeight * oriWidthHeightRatio);
                surfaceViewScrollX = (fixedWidth - layoutWidth) / 2;
            } else {
                // A video narrower than the layout fills the width and overflows vertically.
                // Example: 720x1280 in 1080x1200 gives width 1080, height 1920 and scrollY
                // (1920-1200)/2=360.
                fixedWidth = layoutWidth;
                fixedHeight = (int) (fixedWidth / oriWidthHeightRatio);
                surfaceViewScrollY = (fixedHeight - layoutHeight) / 2;
            }
            CmLog.logInfo(CmLogFeature.alone, "scaleVideoView video ori w="
                    + oriWidth + ", h=" + oriHeight);
            CmLog.logInfo(CmLogFeature.alone,
                    "scaleVideoView video fixed w = " + fixedWidth + ", h = "
                            + fixedHeight + ", " + "surfaceViewScrollX = "
                            + surfaceViewScrollX + ", surfaceViewScrollY = "
                            + surfaceViewScrollY);
            surfaceView.setForceSize(fixedWidth, fixedHeight);

            // The cast needs the parent layout to supply MarginLayoutParams.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) surfaceView
                    .getLayoutParams();
            // Negative margins shift the oversized view up or left by half its overflow, so the
            // middle of the video lines up with the middle of the layout.
            params.topMargin = -surfaceViewScrollY;
            params.leftMargin = -surfaceViewScrollX;
            surfaceView.setLayoutParams(params);

        }
    }

    public void onVideoLayoutChanged(int changedWidth, int changedHeight) {
        CmLog.logInfo(CmLogFeature.alone, "JoinRoomInteraction video layout w="
                + changedWidth + ", h=" + changedHeight);
        layoutWidth = changedWidth;
        layoutHeight = changedHeight;
        scaleVideoView();
    }

    /**
     * Case 1 replaces the whole member list, case 2 adds newUser and case 3 removes newUser,
     * except that the anchor's departure ends the show instead. newUsers is only read in case 1.
     */
    @Override
    public void onRoomChanged(int changeType, ChatUser newUser,
                              List<ChatUser> newUsers) {
        switch (changeType) {
            case 2:
                topView.addUser(newUser);
                break;
            case 3:
                if (newUser.getCmuid().equals(anchorId)) {
                    // The anchor leaving is handled exactly like playback completing: the player
                    // is released, chat is disconnected and the live-over dialog is shown.
                    handleVideoCompletion();
                } else {
                    topView.removeUser(newUser);
                }
                break;
            case 1:
                CmLog.logInfo(CmLogFeature.alone, "onUserChanged init");
                String selfId = UserInfoStore.getInstance(ContextHolder.getContext())
                        .getCmuid();
                // The host is looked up before the reorder; finding it does not depend on list
                // order.
                hostMember = findUserById(newUsers, anchorId);
                // This reorders the caller's list in place before setData, so the signed-in viewer
                // appears first in the top bar.
                moveUserToFront(newUsers, selfId);
                topView.setData(anchorId, newUsers);
                if (hostMember != null) {
                    // A 100x100 avatar URL is requested, with the default icon shown until it
                    // loads.
                    String url = ImageLoadManager.buildUrl(hostMember.getAvatar(), 100,
                            100);
                    ImageLoadManager.getInstance(getActivity())
                            .placeholder(R.drawable.onionlive_public_default_ico)
                            .load(url, topView.getAvatar());
                }

                break;
            default:
                break;
        }
    }

    /**
     * Returns the first user whose id matches, or null when the id is empty or nobody matches.
     */
    private ChatUser findUserById(List<ChatUser> users, String id) {
        if (!TextUtils.isEmpty(id)) {
            for (ChatUser usr : users) {
                if (id.equals(usr.getCmuid())) {
                    return usr;
                }
            }
        }
        return null;
    }

    /**
     * Swaps rather than shifts, so other users change places: [A, B, C] with id C becomes [C, B,
     * A]. The list is unchanged when the id is empty or not found, and a user already at index 0
     * swaps with itself.
     */
    private void moveUserToFront(List<ChatUser> users, String id) {
        if (!TextUtils.isEmpty(id)) {
            ChatUser toMove = null;
            for (ChatUser usr : users) {
                if (id.equals(usr.getCmuid())) {
                    toMove = usr;
                    break;
                }
            }
            if (toMove != null) {
                int fromIdx = users.indexOf(toMove);
                Collections.swap(users, 0, fromIdx);
            }
        }
    }

    @Override
    public void onMessage(BaseMessage msg) {
        // Types 1 (status), 2 (join) and 6 (leave) all carry the room's total user count. Type 7
        // animates a like, but only after initLikeView has been called.
        switch (msg.getMsgType()) {
            case 2: {
                // Each cast relies on the type code matching the message class; a mismatch throws
                // ClassCastException.
                JoinMessage joinMsg = (JoinMessage) msg;
                int users = joinMsg.getTotalUser();
                topView.setPeople(String.valueOf(users));
            }
            break;
            case 6: {
                LeftMessage leftMsg = (LeftMessage) msg;
                int users = leftMsg.getTotalUser();
                topView.setPeople(String.valueOf(users));
            }
            break;
            case 7:
                LikeMessage likeMsg = (LikeMessage) msg;
                if (likeView != null) {
                    likeView.showLike(likeMsg);
                }
                break;
            case 1: {
                StatusMessage statusMsg = (StatusMessage) msg;
                int users = statusMsg.getTotalUser();
                topView.setPeople(String.valueOf(users));
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns true only when a pending request was cancelled; the dialog itself is left open.
     */
    public boolean dismissUserInfo() {
        if (loadTask != null) {
            loadTask.cancelRequest();
            loadTask = null;
            return true;
        }
        return false;
    }

    /**
     * Unregisters from chatManager so no further room events reach this controller after the
     * player is gone.
     */
    public void release() {
        CmLog.logInfo(CmLogFeature.alone, "release");
        releasePlayer();
        // Unregistering after the player is released means a room event arriving in between still
        // finds player null and is handled by the null checks.
        chatManager.removeListener(this);
        if (loadTask != null) {
            loadTask.cancelRequest();
            loadTask = null;
        }
        if (userInfoDialog != null) {
            // Only the most recently created dialog is dismissed, since each tap replaces this
            // field.
            userInfoDialog.dismiss();
        }
    }

    /**
     * Does nothing before initLikeView has been called.
     */
    public void clearLikes() {
        if (likeView != null) {
            likeView.clear();
        }
    }

    /**
     * Called when playback completes or the anchor leaves the room.
     */
    final void handleVideoCompletion() {
        // This can run twice, from completion and from the anchor leaving. releasePlayer is
        // null-safe, the dialog is built once and reused, and the isShowing check keeps it from
        // being shown twice.
        CmLog.logInfo(CmLogFeature.alone, "JoinRoomControllerhandleVideoCompletion");
        releasePlayer();
        chatManager.disconnect();
        if (dialog == null) {
            dialog = DialogFactory.createLiveOverDialog(
                    getActivity(), new OnDialogButtonClickListener() {
                        @Override
                        public void onLeftClick(BaseDialog dialog, View v) {
                            // The left button closes the room screen; the right button only
                            // dismisses, if the dialog does so itself.
                            getActivity().pop();
                        }

                        @Override
                        public void onRightClick(BaseDialog dialog, View v) {
                        }
                    });
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
