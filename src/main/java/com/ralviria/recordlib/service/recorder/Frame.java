/*
 * Holds one native frame through JNI, allocated fresh or copied from another Frame. It is filled
 * from YUV data or GL, carries timestamps and reports whether audio or video is present. nativeId
 * of -1 means nothing is allocated, and releaseNativeAllocation frees it at most once, whether
 * called directly or from finalize.
 */
package com.ralviria.recordlib.service.recorder;

import android.util.Log;

public class Frame {
    private static final String TAG = "Frame";
    private int nativeId;
    private native boolean nativeAllocate();

    private native boolean nativeCopyAllocate(Frame inFrame);

    private native boolean nativeDeallocate();

    public native void setTimeStamp(long timestamp);

    public native void setStartTimeStamp(long timestamp);

    public native long getTimeStamp();

    public native void setMusicAtteFactor(float f);

    public native void copyYUVData(byte[] data, int width, int height, int pixelFormat, int rotation) throws FFmpegException;

    public native boolean hasAudioFrame();

    public native boolean hasVideoFrame();

    public native void gatherFromGl(int inint, int inint2, int inint3) throws FFmpegException;

    static {
        loadLibrary();
    }

    /**
     * Loads ksyyuv before ksyrecorder in one try, so a failure of the first skips the second. The
     * error is only logged, and later native calls then fail with UnsatisfiedLinkError.
     */
    public static void loadLibrary() {
        try {
            System.loadLibrary("ksyyuv");
            System.loadLibrary("ksyrecorder");
        } catch (UnsatisfiedLinkError e) {
            Log.d(TAG, "load all library failed");
        }
    }

    public Frame() {
        this.nativeId = -1;
        nativeAllocate();
    }

    public Frame(Frame copyFrame) {
        this.nativeId = -1;
        nativeCopyAllocate(copyFrame);
    }

    public synchronized void releaseNativeAllocation() {
        if (hasNativeAllocation()) {
            nativeDeallocate();
            this.nativeId = -1;
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        releaseNativeAllocation();
    }

    public synchronized boolean hasNativeAllocation() {
        return this.nativeId != -1;
    }
}
