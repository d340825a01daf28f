/*
 * Plays a list of URLs one after another with a KSYMediaPlayer and forwards the player's events to
 * a PlayerCallback. The constructor only stores the context, surface holder, URL list and
 * callback. prepare then builds a signed player, registers the listeners and starts asynchronous
 * preparation of the URL at currentIndex. play, pause and the getters act only while a player
 * exists, that is, after prepare and before release. When a URL finishes, the completion listener
 * advances currentIndex and prepares the next URL on the same player, reporting onCompletion only
 * after the last one. Some info events and every error are also sent to PlayEventReport.
 */
package com.cmcm.ksy.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.cmcm.stats.report.PlayEventReport;
import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.SignUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.utils.UiUtils;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.IMediaPlayer.OnInfoListener;
import com.ksyun.media.player.KSYMediaPlayer;

import java.io.IOException;
import java.util.List;

/**
 * @note 播放控制类
 */

public class PlayerController implements PlayerControl {
    /**
     * This stays null until prepare runs and becomes null again after release. Every public method
     * here except prepare checks it before use.
     */
    KSYMediaPlayer player;
    private Context context;

    PlayerCallback callback;

    List<String> urls;
    /**
     * This is the index into urls of the entry being played. prepare reads it and the completion
     * listener increments it. It can end up one past the last entry, which play clamps with
     * Math.min.
     */
    int currentIndex = 0;

    /**
     * The holder is kept so the completion listener can reattach the display after resetting the
     * player for the next URL.
     */
    SurfaceHolder surfaceHolder;
    /**
     * The constructor creates no player, so prepare must be called before play or pause do
     * anything. The list is stored as passed and not copied, so later changes to it show up here.
     */
    public PlayerController(Context context, final SurfaceHolder surfaceHolder, List<String> urls, PlayerCallback callback) {
        CmLog.logInfo(CmLogFeature.alone, "url:" + urls);
        this.context = context;
        this.urls = urls;
        this.callback = callback;
        this.surfaceHolder = surfaceHolder;
    }


    @Override
    public void prepare() {
        CmLog.logInfo(CmLogFeature.alone, "JoinRoomInteractionController mediaplay url:" + urls);
        // The timestamp is in whole seconds; for example, 1234567890123 ms becomes "1234567890".
        // The same string goes into the signature and into setTimeSec.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = "YOUR_KSY_SECRET_KEY" + timestamp;
        // The key string followed by the timestamp is passed through SignUtils.sign, and the
        // result becomes the builder's secret-key signature.
        sign = SignUtils.sign(sign);

        // A new player is built on every call to prepare.
        player =  new KSYMediaPlayer.Builder(context)
                .setAppId("YOUR_KSY_APP_ID")
                .setAccessKey("YOUR_KSY_ACCESS_KEY")
                .setSecretKeySign(sign)
                .setTimeSec(timestamp)
                .build();

        // The listeners are set before the data source and prepareAsync so that no event from
        // preparation arrives before they exist.
        player.setOnBufferingUpdateListener(bufferingUpdateListener);
        player.setOnCompletionListener(completionListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnInfoListener(infoListener);
        player.setOnVideoSizeChangedListener(videoSizeChangedListener);
        player.setOnErrorListener(errorListener);
        player.setOnSeekCompleteListener(seekCompleteListener);

        player.setScreenOnWhilePlaying(true);

        // prepareAsync returns at once, and preparedListener later calls callback.onPrepared. An
        // IOException from setDataSource is only printed, so the callback hears nothing in that
        // case.
        try {
            player.setDataSource(urls.get(currentIndex));
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the player only if the current URL is non-empty, a player exists and it is not
     * already playing. It returns true only when start was called, so a second call while playing
     * returns false.
     */
    @Override
    public boolean play() {
        boolean ret = false;
        // A null url also counts as empty here. After the last url has completed, the player
        // still holds that url and starts it again.
        if (TextUtils.isEmpty(urls.get(Math.min(currentIndex, urls.size() - 1)))) {
            CmLog.logDebug(CmLogFeature.alone, "url not set");
        } else if (player != null ) {
            if (!player.isPlaying()) {
                player.start();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void pause() {
        // This does nothing before prepare or after release.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // Clearing the field turns later calls into no-ops and lets prepare build a fresh
            // player.
            player.release();
            player = null;
        }
    }

    /**
     * A return of -1 signals that no player exists, for example before prepare; getVideoHeight
     * does the same.
     */
    @Override
    public int getVideoWidth() {
        return player == null ? -1 : player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player == null ? -1 : player.getVideoHeight();
    }

    /**
     * The player always gets the holder's surface; the surface argument is only compared with it.
     * setSurface is called only when the two differ, for example when null is passed.
     * surfaceHolder must not be null while a player exists.
     */
    @Override
    public void setDisplay(SurfaceHolder surfaceHolder, Surface surface) {
        if (player != null) {
            Surface s = surfaceHolder.getSurface();
            player.setDisplay(surfaceHolder);
            player.setScreenOnWhilePlaying(true);
            if (surface != s) {
                player.setSurface(s);
            }
        }
    }

    /**
     * The value is passed to the player unchanged, and completion arrives through onSeekComplete.
     */
    public void seekTo(long sec) {
        if (player != null) {
            player.seekTo(sec);
        }
    }

    /**
     * This and getCurrentPosition return 0 when no player exists.
     */
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }



    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            // Converts the buffered percent into a position on the duration's scale: a duration of
            // 200000 with a percent of 25 gives 50000.
            long duration = player.getDuration();
            long progress = ((long)((float)duration * percent / 100));
            if (callback != null) {
                callback.onBufferingUpdate(progress, duration);
            }
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // This advances to the next URL. With urls [a, b], finishing a moves currentIndex to 1
            // and prepares b on the same player. Finishing b moves it to 2, past the end, and only
            // then is callback.onCompletion called.
            currentIndex ++;
            if (currentIndex >= urls.size()) {
                if (callback != null) {
                    callback.onCompletion();
                }
            } else {
                String url = urls.get(currentIndex);
                // reset clears the finished source so that setDataSource can be called again on
                // this player.
                player.reset();
                try {
                    player.setDataSource(url);
                    player.prepareAsync();
                    // After reset, the display is set again from the stored surfaceHolder.
                    // onPrepared then fires again for this URL through preparedListener.
                    player.setDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (callback != null) {
                callback.onPrepared();
            }
        }
    };

    public OnInfoListener infoListener = new OnInfoListener() {


        // Maps player info codes to callbacks and returns false in every case. Codes without a
        // case are ignored.
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (callback != null) {
                        callback.onRenderingStart();
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    // A lagging event is reported, and a long toast is posted to the main handler
                    // so the Toast is created on the main thread.
                    reportEvent(what, "play info");
                    UiUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ContextHolder.getContext(), "视频复杂，解码器效率不足", Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (callback != null) {
                        callback.onBufferingStart();
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (callback != null) {
                        callback.onBufferingEnd();
                    }
                    break;
                case 800:
                    // Code 800 is reported and toasted the same way, and it also counts as
                    // rendering start for the callback.
                    reportEvent(what, "play info");
                    UiUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ContextHolder.getContext(), "视频封装有误", Toast.LENGTH_LONG).show();
                        }
                    });
                    if (callback != null) {
                        callback.onRenderingStart();
                    }
                    break;
            }
            return false;
        }


    };

    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        }
    };

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // The absolute value of what is reported, so -5 is reported as 5, while the callback
            // still receives the signed code.
            reportEvent(Math.abs(what), "play error");
            switch (what) {
                default:
                    CmLog.logDebug(CmLogFeature.play, "OnErrorListener, Error " + what + ",extra:" + extra);
                    if (callback != null) {
                        callback.onError(what, extra);
                    }
                    break;
            }
            return false;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            if (callback != null) {
                callback.onSeekComplete();
            }
        }
    };

    /**
     * Sends one PlayEventReport per call, carrying the given code and message.
     */
    private void reportEvent(int code, String extra) {
        new PlayEventReport().setCode(code).setMessage(extra).report();
    }

}
