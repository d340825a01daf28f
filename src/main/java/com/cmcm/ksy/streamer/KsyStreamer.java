/*
 * Wraps one KSYStreamer and turns its numeric status codes into calls on two optional listeners.
 * onStatus may arrive on any thread and is reposted to the main looper before dispatch, so the
 * listeners run on the main thread. The control methods forward to the library. stopStream and
 * release also notify the listeners themselves, and release clears them and drops queued posts.
 */
package com.cmcm.ksy.streamer;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralviria.recordlib.service.core.KSYStreamer;
import com.ralviria.recordlib.service.core.KSYStreamerConfig;
import com.ralviria.recordlib.service.core.OnStatusListener;
import com.ralviria.recordlib.service.recorder.RecorderConstants;

/**
 * The app's streamer, over the recorder library's KSYStreamer: the camera preview on the given
 * view and, when a push url is given, the live stream to it. It starts on construction. The
 * screens control it through StreamControls, and the events reach the listeners on the main
 * thread.
 */
public class KsyStreamer implements StreamControls, OnStatusListener {
    final KSYStreamer streamer;
    /**
     * Bound to the main looper whatever thread creates this object, so every dispatch runs on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StreamEventListener eventListener;
    private StreamerCallback streamerCallback;

    public KsyStreamer(Activity activity, GLSurfaceView surfaceView, String url) {
        KSYStreamerConfig config = new KSYStreamerConfig();
        config.setUrl(url);
        streamer = new KSYStreamer(activity, surfaceView, config);
        // Set before startCameraPreview, so status codes raised while the preview starts still
        // reach dispatch.
        streamer.mOnStatusListener = this;
        streamer.startCameraPreview();
        // An empty or null url leaves only the preview running; no stream is started here.
        if (!TextUtils.isEmpty(url)) {
            streamer.startStream();
        }
    }

    public void setEventListener(StreamEventListener listener) {
        eventListener = listener;
    }

    public void setStreamerCallback(StreamerCallback callback) {
        streamerCallback = callback;
    }

    /**
     * Comes from the camera start-up and from the recorder's native thread.
     */
    @Override
    public void onStatus(final int msgCode, int arg1, int arg2, String statusStr) {
        // Only msgCode is captured for the post; arg1, arg2 and statusStr are dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(msgCode);
            }
        });
    }

    private void dispatch(int msgCode) {
        // Codes outside these cases are ignored. Stream start and camera failure reach both
        // listeners, a frame write failure reaches only eventListener, and init done reaches only
        // streamerCallback.
        switch (msgCode) {
            case RecorderConstants.KSYVIDEO_OPEN_STREAM_SUCC:
                if (eventListener != null) {
                    eventListener.onStreamStarted();
                }
                if (streamerCallback != null) {
                    streamerCallback.onStarted();
                }
                break;
            case RecorderConstants.KSYVIDEO_WRITE_FRAME_FAILED:
                if (eventListener != null) {
                    eventListener.onFrameWriteFailed();
                }
                break;
            case RecorderConstants.KSYVIDEO_OPEN_CAMERA_FAIL:
            // Both camera codes share one branch, so the listeners cannot tell a failed open from
            // a disabled camera.
            case RecorderConstants.KSYVIDEO_CAMERA_DISABLED:
                if (eventListener != null) {
                    eventListener.onCameraOpenFailed();
                }
                if (streamerCallback != null) {
                    streamerCallback.onCameraOpenFailed();
                }
                break;
            case RecorderConstants.KSYVIDEO_INIT_DONE:
                if (streamerCallback != null) {
                    streamerCallback.onPrepared();
                }
                break;
        }
    }

    @Override
    public void restartWithUrl(String pushUrl) {
        streamer.updateUrl(pushUrl);
    }

    @Override
    public void reconnectWithUrl(String pushUrl) {
        streamer.updateUrl(pushUrl);
    }

    @Override
    public void setTorch(boolean on) {
        streamer.toggleTorch(on);
    }

    @Override
    public void resumeCamera() {
        streamer.onResume();
    }

    @Override
    public void stopStream() {
        streamer.stopStream();
        // These notifications run synchronously on the caller's thread, not through the handler.
        if (eventListener != null) {
            eventListener.onStreamStopped();
        }
        if (streamerCallback != null) {
            streamerCallback.onStopped();
        }
    }

    /**
     * Releases the streamer; later events are dropped.
     */
    @Override
    public void release() {
        streamer.release();
        // Removes dispatch posts that are still queued, so none of them runs after onCameraClosed
        // and onReleased.
        handler.removeCallbacksAndMessages(null);
        if (eventListener != null) {
            eventListener.onCameraClosed();
        }
        if (streamerCallback != null) {
            streamerCallback.onReleased();
        }
        // With both listeners null, any status posted later still reaches dispatch but calls
        // nothing.
        eventListener = null;
        streamerCallback = null;
    }

    @Override
    public void pauseCamera() {
        streamer.onPause();
    }

    @Override
    public void switchCamera() {
        streamer.switchCamera();
    }
}
