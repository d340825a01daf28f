// Plain stand-in for the KSY media player (a player SDK that no package registry serves). A player
// is not rebuilt: it opens, decodes and shows nothing. It runs the player's states so the app's
// player code runs: prepareAsync reports prepared on the main looper, the first start reports
// rendering start, the position advances with the clock while playing, seekTo moves it, and the end
// of the media reports completion. Start, pause and seekTo do nothing outside the states that allow
// them. An rtmp source is live: no duration and no end. Any other source is taken as one minute of
// recorded media. A source whose protocol the player does not know fails to prepare with an error,
// which, when the listener does not handle it, is followed by completion.
package com.ksyun.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class KSYMediaPlayer implements IMediaPlayer {
    private static final long RECORDED_DURATION_MS = 60000;
    private static final int MEDIA_ERROR_IO = -1004;
    private static final List<String> PROTOCOLS = Arrays.asList("rtmp", "rtsp", "http", "https", "file");

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, ERROR, END }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private String source;
    private boolean live;
    private long duration;
    private long position;
    private long startedAt;
    private boolean rendered;

    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private OnSeekCompleteListener seekCompleteListener;

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setAccessKey(String accessKey) {
            return this;
        }

        public Builder setSecretKeySign(String secretKeySign) {
            return this;
        }

        public Builder setTimeSec(String timeSec) {
            return this;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer();
        }
    }

    /**
     * Nothing is buffered, so the listener is never called.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    /**
     * Nothing is decoded, so the video has no size and the listener is never called.
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * The holder is ignored in this stub, unlike the real player, which renders the video onto the
     * holder's surface.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    /**
     * The surface is ignored in this stub, unlike the real player, which renders the video into
     * it.
     */
    public void setSurface(Surface surface) {
    }

    public void setDataSource(String path) throws IOException {
        check(state == State.IDLE, "setDataSource");
        source = path;
        state = State.INITIALIZED;
    }

    public void prepareAsync() {
        check(state == State.INITIALIZED, "prepareAsync");
        state = State.PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                String scheme = source == null ? null : Uri.parse(source).getScheme();
                if (scheme == null || !PROTOCOLS.contains(scheme.toLowerCase())) {
                    fail(MEDIA_ERROR_IO);
                    return;
                }
                live = "rtmp".equalsIgnoreCase(scheme);
                duration = live ? 0 : RECORDED_DURATION_MS;
                position = 0;
                rendered = false;
                state = State.PREPARED;
                if (preparedListener != null) {
                    preparedListener.onPrepared(KSYMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (state != State.PREPARED && state != State.PAUSED && state != State.COMPLETED) {
            return;
        }
        if (state == State.COMPLETED) {
            position = 0;
        }
        state = State.STARTED;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
        if (!rendered) {
            rendered = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (infoListener != null) {
                        infoListener.onInfo(KSYMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void pause() {
        if (state == State.STARTED) {
            position = getCurrentPosition();
            state = State.PAUSED;
            handler.removeCallbacks(end);
        }
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    public void seekTo(long msec) {
        if (live || (state != State.PREPARED && state != State.STARTED && state != State.PAUSED
                && state != State.COMPLETED)) {
            return;
        }
        position = Math.max(0, Math.min(msec, duration));
        startedAt = SystemClock.uptimeMillis();
        if (state == State.STARTED) {
            scheduleEnd();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(KSYMediaPlayer.this);
                }
            }
        });
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (state != State.STARTED) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return live ? now : Math.min(now, duration);
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        state = State.IDLE;
        source = null;
        live = false;
        duration = 0;
        position = 0;
    }

    public void release() {
        reset();
        state = State.END;
        completionListener = null;
        preparedListener = null;
        infoListener = null;
        errorListener = null;
        seekCompleteListener = null;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (!live) {
            handler.postDelayed(end, duration - position);
        }
    }

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = duration;
            state = State.COMPLETED;
            if (completionListener != null) {
                completionListener.onCompletion(KSYMediaPlayer.this);
            }
        }
    };

    private void fail(int what) {
        state = State.ERROR;
        boolean handled = errorListener != null && errorListener.onError(this, what, 0);
        if (!handled && completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    private void check(boolean allowed, String call) {
        if (!allowed) {
            throw new IllegalStateException(call + " in state " + state);
        }
    }
}
