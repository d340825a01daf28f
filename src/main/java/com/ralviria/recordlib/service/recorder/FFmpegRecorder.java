/*
 * Wraps a native recording session behind JNI methods. The constructor allocates a native recorder
 * from the output target, frame size and audio format, setters and getters adjust it, and start,
 * the record calls, flush and stop drive encoding. Java tracks only nativeId, where -1 means no
 * allocation, and release or finalize free it. Status events go through postEventFromNative, which
 * may stop the owning KSYStreamer before forwarding the event to its listener.
 */
package com.ralviria.recordlib.service.recorder;

import android.graphics.Bitmap;
import android.util.Log;

import com.ralviria.recordlib.service.core.KSYStreamer;

import java.lang.ref.WeakReference;
import java.nio.Buffer;

public class FFmpegRecorder {
    /**
     * Handle for the native allocation. The Java code here only ever writes -1, so any other value
     * is set outside these methods and marks a live allocation.
     */
    private int nativeId;

    private native boolean nativeAllocate(String outputUrl, int width, int height, int audioChannels, int sampleFormat, int sampleRate, String mInitPictureFile);

    private native boolean nativeDeallocate();

    public native void nativeRelease();

    public native void setVideoCodec(int codecId);

    public native void setAudioChannels(int channels);

    public native void setAudioBitrate(int bitrate);

    public native void setSampleRate(int sampleRate);

    public native void setSampleFormat(int sampleFormat);

    public native void setFrameRate(double frameRate);

    public native void setVideoQuality(double quality);

    public native void setTimestamp(long timestamp);

    public native void setFrameNumber(int frameNumber);

    public native void setSilence(boolean silence);

    public native void setImageWidth(int w);

    public native void setImageHeight(int h);

    public native int getVideoCodec();

    public native int getAudioChannels();

    public native int getAudioBitrate();

    public native int getSampleRate();

    public native int getSampleFormat();

    public native double getFrameRate();

    public native double getVideoQuality();

    public native long getTimestamp();

    public native int getFrameNumber();

    public native int getImageWidth();

    public native int getImageHeight();

    public native void flush() throws FFmpegException;

    public native void setAudioCodec(int codecId);

    public native int getAudioCodec();

    /**
     * Private; Java callers reach it through recordFrameNoException.
     */
    private native void recordFrame(Frame frame) throws FFmpegException;

    private native boolean recordSamples(Buffer[] bufferArr) throws FFmpegException;

    public native void start() throws FFmpegException;

    public native void stop() throws FFmpegException;

    public native long getTimestampVideo();

    public native long getTimestampAudio();

    public native long getEncodedFrames();

    public native void setOrientation(int degrees);

    public native void setWeakReference(Object obj);

    public native void setEnableCameraMirror(boolean v);

    public native void setIsFrontCamera(boolean v);

    private native boolean recordNioBufferSamples(Buffer[] bufferArr, int sampleCount, int channelCount) throws FFmpegException;

    public native boolean recordNioBufferMonoSamples(Buffer buffer, int sampleCount, int sampleFormatType, long expectedTime) throws FFmpegException;

    public native void setInitVideoBitrate(int initVideoBitrate);

    public native int getInitVideoBitrate();

    public native void setMaxVideoBitrate(int maxVideoBitrate);

    public native int getUploadedKBytes();

    public native String getRtmpHostIP();

    public native int getRTMPDropedVideoFrames();

    public native void setAutoAdjustBitrate(boolean IsAutoBitrate);

    public native float getCurrentBitrate();

    public native void setMinVideoBitrate(int minVideoBitrate);

    public native void setNativeLog(boolean isNeedNativeLog);

    public native boolean recordBitmap(Bitmap bitmap) throws FFmpegException;

    public native void setAuthInfo(String userId, String appId, String appKey, String userName, String auth, String sdkver);

    static {
        // Loads the native libraries before any native method here is linked. Touching Frame also
        // runs Frame's own static loader, and a repeated System.loadLibrary of an already loaded
        // library does nothing.
        Frame.loadLibrary();
    }

    public FFmpegRecorder(String outputUrl, int width, int height, int audioChannels, int sampleFormat, int sampleRate, String mInitPictureFile) {
        // Set before allocating, so hasNativeAllocation reads false unless the native call
        // replaces it. The boolean result of nativeAllocate is not checked.
        this.nativeId = -1;
        nativeAllocate(outputUrl, width, height, audioChannels, sampleFormat, sampleRate, mInitPictureFile);
    }

    private synchronized void releaseNativeAllocation() {
        nativeDeallocate();
        this.nativeId = -1;
    }

    /**
     * Releases only when an allocation remains, so an earlier release() that reset nativeId is not
     * repeated.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (hasNativeAllocation()) {
            release();
        }
    }

    public synchronized boolean hasNativeAllocation() {
        return this.nativeId != -1;
    }

    /**
     * weakThiz must be a WeakReference to a KSYStreamer, or the casts throw; a cleared reference
     * only logs and drops the event. For example, what = -1007 (write frame failed) calls
     * stopStream and then the listener, while what = -3001 (network not good) reaches the listener
     * alone.
     */
    private void postEventFromNative(Object weakThiz, int what, int arg1, int arg2, String obj) {
        KSYStreamer streamer = (KSYStreamer) ((WeakReference) weakThiz).get();
        if (streamer == null) {
            Log.e("QYRecordClient", "Weak Ref is null.");
            return;
        }
        // Statuses other than success, auth failure and network/bandwidth notices stop the stream
        if (what != RecorderConstants.KSYVIDEO_OPEN_STREAM_SUCC && what != RecorderConstants.KSYVIDEO_AUTH_FAILED
                && what != RecorderConstants.KSYVIDEO_NETWORK_NOT_GOOD && what != RecorderConstants.KSYVIDEO_EST_BW_RAISE
                && what != RecorderConstants.KSYVIDEO_EST_BW_DROP) {
            streamer.stopStream();
        }
        if (streamer.mOnStatusListener != null) {
            streamer.mOnStatusListener.onStatus(what, arg1, arg2, obj);
        }
    }

    /**
     * nativeRelease runs on every call, while nativeDeallocate and the reset of nativeId run only
     * while an allocation is held.
     */
    public void release() {
        nativeRelease();
        if (hasNativeAllocation()) {
            releaseNativeAllocation();
        }
    }

    /**
     * Failures are printed and swallowed, so the caller gets no sign that the frame was not
     * recorded.
     */
    public void recordFrameNoException(Frame image) {
        try {
            recordFrame(image);
        } catch (FFmpegException e) {
            e.printStackTrace();
        }
    }
}
