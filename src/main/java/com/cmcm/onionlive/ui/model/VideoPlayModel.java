/*
 * Drives a PlayerController that draws on the given SurfaceHolder and tracks playback in status.
 * The player callback and the start and pause methods move status between idle, prepared, playing,
 * paused, completed and error, and each move is reported to the VideoPlayListener. prepare or
 * playWhenReady must run before any method that reads player. player is null before the first of
 * these calls and again after release.
 */
package com.cmcm.onionlive.ui.model;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import com.cmcm.ksy.player.PlayerCallback;
import com.cmcm.ksy.player.PlayerController;

import java.util.List;

public class VideoPlayModel {
    // Visible to inner classes
    VideoPlayListener listener;
    PlayerController player;
    VideoStatus status;
    private final PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void onPrepared() {

            // A duration of 0 or less counts as a failure. Status becomes error and onError(1, 0)
            // is sent, but onStatusChanged is not sent in this case.
            long duration = player.getDuration();
            if (duration <= 0) {
                status = VideoStatus.error;
                if (listener != null) {
                    listener.onError(1, 0);
                }
            } else {
                Log.i("VideoPlayModel", "onPrepare duration " + duration);
                status = VideoStatus.prepared;
                notifyStatusChanged();
                // With autoPlay set, the listener sees prepared and then playing. autoPlay is then
                // cleared, so a later plain prepare() stops at prepared.
                if (autoPlay) {
                    player.play();
                    status = VideoStatus.playing;
                    autoPlay = false;
                    notifyStatusChanged();
                }
            }
        }

        @Override
        public void onCompletion() {

            status = VideoStatus.completed;
            notifyStatusChanged();
        }

        @Override
        public void onBufferingUpdate(long current, long total) {
        }

        @Override
        public void onError(int what, int extra) {
            // Only the player's what is passed, as type 2, and extra is dropped. The listener gets
            // onError before status becomes error and before the status change is sent.
            if (listener != null) {
                listener.onError(2, what);
            }
            status = VideoStatus.error;
            notifyStatusChanged();
        }

        @Override
        public void onSeekComplete() {
            if (listener != null) {
                listener.onSeekComplete();
            }
        }

        @Override
        public void onBufferingStart() {

            if (listener != null) {
                listener.onBufferStart();
            }
        }

        @Override
        public void onBufferingEnd() {

            if (listener != null) {
                listener.onBufferEnd();
            }
        }

        @Override
        public void onRenderingStart() {
            if (listener != null) {
                listener.onRenderingStart();
            }
        }
    };

    public void setListener(VideoPlayListener listener) {
        this.listener = listener;
    }

    private Context context;
    private SurfaceHolder surfaceHolder;
    boolean autoPlay = false;

    public VideoPlayModel(Context context, SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        this.context = context;
    }

    public void prepare(List<String> urls) {
        player = new PlayerController(context, surfaceHolder, urls, playerCallback);
        player.prepare();
        player.setDisplay(surfaceHolder, null);
        // Resetting to idle makes isReady false, so start, pause and seekTo do nothing until
        // onPrepared runs.
        status = VideoStatus.idle;
    }

    public void release() {
        player.release();
        player = null;
    }

    public boolean isPlaying() {
        return status == VideoStatus.playing;
    }

    /**
     * The player's long values are cast to int, so values outside int range wrap.
     */
    public int getDuration() {
        return (int) player.getDuration();
    }

    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void playWhenReady(List<String> urls) {
        prepare(urls);
        // onPrepared reads autoPlay, so playback starts on its own only when that callback arrives
        // after this assignment.
        autoPlay = true;
    }

    public void start() {
        // Only a paused player resumes. From prepared or completed this does nothing, so the first
        // playback comes only from autoPlay in onPrepared.
        if (canResume()) {
            player.play();
            status = VideoStatus.playing;
            notifyStatusChanged();
        }
    }

    public void pause() {
        if (canPause()) {
            player.pause();
            status = VideoStatus.paused;
            notifyStatusChanged();
        }
    }

    /**
     * idle, stopped and error are not ready. Because of this, seekTo is ignored before onPrepared
     * and after an error.
     */
    public boolean isReady() {
        return status == VideoStatus.prepared || status == VideoStatus.playing || status == VideoStatus.paused
                || status == VideoStatus.completed;
    }

    public void seekTo(int position) {
        if (isReady()) {
            player.seekTo(position);
        }
    }

    private boolean canPause() {
        return status == VideoStatus.playing;
    }

    private boolean canResume() {
        return status == VideoStatus.paused;
    }

    final void notifyStatusChanged() {
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    public enum VideoStatus {
        idle, prepared, playing, paused, stopped, completed, error
    }
}
