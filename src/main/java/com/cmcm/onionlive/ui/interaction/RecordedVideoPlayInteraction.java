/*
 * Plays a recorded video for a room. onCreate reads the room id and category from the intent. When
 * the id is empty it closes the page with a toast; otherwise it shows the loading view and starts
 * a LoadVideoUrlTask. initPlayer builds the VideoPlayModel only once both surfaceHolder and
 * urlList are set, and then hands it a single URL to play. The handler carries two delayed
 * messages: what 0, which updateProgress re-queues a second ahead each time it runs, and what 1,
 * the auto-hide that toggleControls queues three seconds after showing the controls.
 * scaleVideoView and layoutVideoView resize the SurfaceView from the video size, either by
 * cropping it to fill the frame or by fitting it inside the display.
 */
package com.cmcm.onionlive.ui.interaction;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.ksy.net.ServerResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.model.VideoPlayModel;

import java.util.ArrayList;
import java.util.List;

public class RecordedVideoPlayInteraction extends BaseInteraction implements View.OnClickListener {

    /**
     * Created by initPlayer and stays null until a surface holder and a URL list are both present;
     * the lifecycle, click and progress methods check it for null first.
     */
    VideoPlayModel playModel;
    /**
     * Taken from the play button's ImageView drawable in initViews.
     */
    LevelListDrawable playIcon;
    View loadingView;

    SeekBar progressBar;
    TextView playTimeView;
    TextView totalTimeView;
    /**
     * Must be non-null before initPlayer will create a player, since the model draws onto it.
     */
    SurfaceHolder surfaceHolder;
    /**
     * This flips the controls once per touch, on its first (down) event. Returning false lets the
     * view handle the event as well.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleControls(v, event);
            }
            return false;
        }
    };
    /**
     * Made in onCreate on both branches, so onDestroy can clear its pending messages even when the
     * page closed early.
     */
    private Handler handler;
    View playButton;
    private ImageView exitButton;
    private SurfaceView surfaceView;

    /**
     * Records what toggleControls last did, so each touch flips between showing and hiding.
     */
    boolean controlsVisible = false;
    View controlView;
    /**
     * Keeps the time label in step with the bar for both user and code changes, but only user
     * moves are recorded into seekPosition, so the seek at the end of a drag uses the user's
     * choice.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            playTimeView.setText(formatTime(progress));
            if (fromUser) {
                seekPosition = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d("RecordedVideoPlay", "onStartTrackingTouch, progress " + seekBar.getProgress());
            // A touch that does not move the thumb seeks to where the bar already is.
            seekPosition = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d("RecordedVideoPlay", "onStopTrackingTouch, progress " + seekBar.getProgress());
            playModel.seekTo(seekPosition);
            // A seek to 0 reaches updateProgress as 0, which there means the bar shows the
            // player's current position instead.
            updateProgress(seekPosition);
        }
    };
    /**
     * Seek target in the bar's units, which updateProgress sets from the player's duration and
     * position.
     */
    int seekPosition = 0;
    private LoadVideoUrlTask loadTask;
    /**
     * Server responses from which initPlayer chooses one URL; while null or empty, no player is
     * made.
     */
    List<ServerResponse> urlList;
    /**
     * Read from the intent, and 0 when absent.
     */
    int videoCategory = 0;
    String roomId;
    /**
     * 录播视频播放界面入口
     */
    public static void start(InteractionActivity activity, String roomId, int videoCategory) {
        Intent intent = new Intent();
        intent.putExtra("room_id", roomId);
        intent.putExtra("video_category", videoCategory);
        activity.startInteraction(RecordedVideoPlayInteraction.class, intent, null);
    }

    /**
     * Returns 1 only for an all-digit id from 1000000 to 9000000 inclusive, else 0: "1234567"
     * gives 1, while "999999", "12a" and null give 0.
     */
    public static int isValidRoomId(String roomId) {
        int result = 0;
        if (roomId != null && roomId.matches("^[0-9]+$")) {
            long rid = Long.valueOf(roomId);
            result = (rid >= 1000000 && rid <= 9000000) ? 1 : 0;
        }
        return result;
    }

    private String defaultUrl =
            "http://media.example/record/live/001566/hls/001566.m3u8";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.interaction_recorded_video_play);
        // When there is no intent, roomId stays null and the empty check below closes the page.
        if (intent != null) {
            roomId = intent.getStringExtra("room_id");
            videoCategory = intent.getIntExtra("video_category", 0);
        }
        if (TextUtils.isEmpty(roomId)) {
            ToastUtils.showShortToast(activity, R.string.load_video_failed);
            popSelf();
        } else {
            initViews();
            loadingView.setVisibility(View.VISIBLE);
            loadTask = new LoadVideoUrlTask(this);
            loadTask.start();
        }
        handler = new ProgressHandler(this, this);
        // Keeps the display on while this page lives; onDestroy clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The player stays paused on return, because onResume does not restart it; the play button
        // resumes it.
        super.onPause();
        if (playModel != null) {
            playModel.pause();
        }
    }

    @Override
    public void onDestroy() {
        // This stops the progress and hide messages, releases the player, stops any pending URL
        // load, and removes the keep-screen-on flag that onCreate added.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (playModel != null) {
            playModel.release();
        }
        if (loadTask != null) {
            loadTask.cancel();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initViews() throws IllegalStateException {
        progressBar = (SeekBar) contentView.findViewById(R.id.progress_bar);
        progressBar.setOnSeekBarChangeListener(seekListener);
        playTimeView = (TextView) contentView.findViewById(R.id.tv_play_time);
        totalTimeView = (TextView) contentView.findViewById(R.id.tv_total_time);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.btn_play);
        playIcon = (LevelListDrawable) imageView.getDrawable();
        loadingView = contentView.findViewById(R.id.layout_video_loading);
        controlView = findView(R.id.play_control);
        exitButton = (ImageView) findView(R.id.btn_exit);
        playButton = imageView;
        // Starts disabled, so the button ignores clicks until it is enabled.
        playButton.setEnabled(false);
        playButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        surfaceView = (SurfaceView) contentView.findViewById(R.id.surface);
        surfaceView.getHolder()
                .addCallback(new VideoSurfaceCallback(this));
        surfaceView.getHolder().setKeepScreenOn(true);
        // Touches on the video surface show or hide the controls.
        surfaceView.setOnTouchListener(touchListener);
    }

    private void toggleControls(View v, MotionEvent event) {
        // Showing queues message 1 for 3000 ms later; hiding removes any pending one, so a quick
        // show then hide leaves nothing queued.
        controlsVisible = !controlsVisible;
        if (controlsVisible) {
            controlView.setVisibility(View.VISIBLE);
            Message msg = new Message();
            msg.what = 1;  //消息 自动隐藏
            handler.sendMessageDelayed(msg, 3000);
        } else {
            controlView.setVisibility(View.GONE);
            handler.removeMessages(1);
        }
    }

    //点击

    @Override
    public void onClick(View view) {
        // Exit dismisses the page. Play toggles between pause and start, and does nothing before
        // the player exists.
        switch (view.getId()) {
            //退出
            case R.id.btn_exit:
                activity.dismissInteraction(this);
                break;
            //播放
            case R.id.btn_play:
                if (playModel != null) {
                    if (playModel.isPlaying()) {
                        playModel.pause();
                    } else {
                        playModel.start();
                    }
                }
                break;
        }
    }

    //格式化 时间
    String formatTime(long time) {
        // Each part comes from the full time by its own modulus, so hours wrap at a day and appear
        // only when non-zero. Example: 3725000 ms gives 1 h, 2 min, 5 s, shown as "01:02:05";
        // 65000 ms gives "01:05"; 90000000 ms wraps to "01:00:00".
        long remainTime = time % 86400000;
        long hours = remainTime / 3600000;
        long remainHour = time % 3600000;
        long minutes = remainHour / 60000;
        long remainMs = time % 60000;
        long seconds = remainMs / 1000;
        StringBuilder s = new StringBuilder();
        if (hours > 0) {
            s.append(padTime(hours)).append(":");
        }
        s.append(padTime(minutes)).append(":");
        s.append(padTime(seconds));
        return s.toString();
    }

    private String padTime(long value) {
        // Pads 0 to 9 to two digits, so 5 becomes "05" and 12 stays "12".
        return value <= 9 ? "0" + value : "" + value;
    }

    final void initPlayer() {
        // Returns with no player until both the surface holder and a non-empty URL list are
        // present, so it has to run again once the later of the two arrives.
        if (surfaceHolder == null || urlList == null || urlList.size() == 0) {
            return;
        }
        // The model and its listener are made before a URL is chosen, so they exist even on the
        // path that closes the page.
        playModel = new VideoPlayModel(activity, surfaceHolder);
        playModel.setListener(new VideoPlayerListener(this));
        List<String> list = new ArrayList<>();
        // Takes only the first response with status 6 and a non-empty URL, then stops looking.
        for (ServerResponse response : urlList) {
            String url = response.getUrl();
            if (response.getStatus() == 6
                    && !TextUtils.isEmpty(url)) {
                list.add(url);
                break;
            }
        }
        // Falls back to the first response's URL when no response qualified.
        if (list.size() == 0 && urlList.size() > 0 && !TextUtils.isEmpty(urlList.get(0)
                .getUrl())) {
            list.add(urlList.get(0)
                    .getUrl());
        }
        // With no usable URL at all, the page closes.
        if (list.size() == 0) {
            popSelf();
            return;
        }
        // 准备播放视频
        playModel.playWhenReady
                (list);
    }

    //更新 进度
    public int updateProgress(int position) {
        // Returns -1 before the player exists; otherwise it returns the position it showed.
        if (playModel == null) {
            return -1;
        }
        long currentPosition;
        // A value of 0 or less means the player's current position is used. Each call replaces
        // the queued message 0 with one a second later, so a seek starts no second loop.
        if (position > 0) {
            currentPosition = position;
        } else {
            currentPosition = playModel.getCurrentPosition();
        }
        long duration = playModel.getDuration();
        // Max and progress are reset from the player on every call, each cast from long to int
        // because the bar takes int.
        progressBar.setMax((int) duration);
        progressBar.setProgress((int) currentPosition);
        Message msg = new Message();
        msg.what = 0;   //消息 播放进度
        if (handler != null) {
            handler.removeMessages(0);
            handler.sendMessageDelayed(msg, 1000);
        }
        return (int) currentPosition;
    }

    final void scaleVideoView() {
        int frmW = surfaceView.getWidth();
        int frmH = surfaceView.getHeight();
        // Runs only once the player knows the video height and the view has been laid out with a
        // non-zero size.
        if (playModel != null && playModel.getVideoHeight() > 0 && frmW > 0 && frmH > 0) {
            int videoWidth = playModel.getVideoWidth();
            int videoHeight = playModel.getVideoHeight();
            float videoRatio = ((float) videoWidth) / videoHeight;
            float surfaceRatio = ((float) frmW) / frmH;
            // This crops around the centre: the view takes the video's ratio over the whole frame
            // and reaches out by half of the overflow on both sides, with negative margins.
            // Example: a 1080x1920 frame with 1280x720 video gives a ratio of about 1.78, so newH
            // is 3413, cutLength is 2333, the view is 3413x1920, and leftMargin is -1166.
            boolean cutTop = videoRatio > surfaceRatio;
            int cutLength = 0;
            if (cutTop) {
                int newH = (int) (frmH * videoRatio);
                cutLength = newH - frmW;
                frmW = newH;
            } else {
                // Here the video is narrower than the frame, so the height grows instead: a
                // 1920x1080 frame with 720x1280 video gives newW 3413, cutLength 2333 and a top
                // margin of -1166.
                int newW = (int) (frmW / videoRatio);
                cutLength = newW - frmH;
                frmH = newW;
            }
            int surfaceViewScrollX = cutTop ? cutLength / 2 : 0;
            int surfaceViewScrollY = cutTop ? 0 : cutLength / 2;
            CmLog.logInfo(CmLogFeature.alone, "RecordedVideo scaleVideoView video ori w=" +
                    videoWidth + ", h=" + videoHeight);
            CmLog.logInfo(CmLogFeature.alone, "RecordedVideo scaleVideoView video fixed w = " +
                    frmW + ", h = " + frmH + ", surfaceViewScrollX = " + surfaceViewScrollX +
                    ", surfaceViewScrollY = " + surfaceViewScrollY);
            // The cast needs the parent to give the view MarginLayoutParams; equal negative
            // margins on opposite sides keep the oversized view centred.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) surfaceView
                    .getLayoutParams();
            params.width = frmW;
            params.height = frmH;
            params.topMargin = -surfaceViewScrollY;
            params.bottomMargin = -surfaceViewScrollY;
            params.leftMargin = -surfaceViewScrollX;
            params.rightMargin = -surfaceViewScrollX;
            surfaceView.setLayoutParams(params);
        }
    }

    final void layoutVideoView() {
        // Sizes the view to fit inside the display instead of cropping, and does nothing until the
        // video height is known.
        if (playModel != null && playModel.getVideoHeight() > 0 && playModel != null) {
            WindowManager wm = activity.getWindowManager();
            int width = wm.getDefaultDisplay()
                    .getWidth();
            int height = wm.getDefaultDisplay()
                    .getHeight();
            int videoWidth = playModel.getVideoWidth();
            int videoHeight = playModel.getVideoHeight();
            int surfaceWidth = 0;
            int surfaceHeight = 0;
            if (activity.getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses the shorter display side as the width. The int product is divided
                // before Math.ceil sees it, so the height is truncated: a 1080-wide display with
                // 1280x720 video gives 1080*720/1280 = 607.
                int vw = Math.min(width, height);
                int vh = (int) Math.ceil(vw * videoHeight / videoWidth);
                surfaceWidth = vw;
                surfaceHeight = vh;
            } else if (activity.getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Compares the video and display aspect ratios by cross-multiplying. A relatively
                // taller video fills the height; otherwise the video fills the width. Example:
                // 640x480 video on a 1920x1080 display gives 921600 > 691200, so it becomes
                // 1440x1080, while 1280x720 ties and takes the width branch at 1920x1080.
                if (videoHeight * width > videoWidth * height) {
                    surfaceWidth = (int) Math.ceil(videoWidth * height / videoHeight);
                    surfaceHeight = height;
                } else {
                    surfaceWidth = width;
                    surfaceHeight = (int) Math.ceil(width * videoHeight / videoWidth);
                }
            }
            // Any other orientation leaves both sizes at 0.
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.width = surfaceWidth;
            lp.height = surfaceHeight;
            surfaceView.setLayoutParams(lp);
            surfaceView.invalidate();
        }
    }
}
