/*
 * Shared integer settings for recording: resolution choices, frame sizes, audio and video
 * defaults, and the status codes FFmpegRecorder compares events against.
 */
package com.ralviria.recordlib.service.recorder;

public class RecorderConstants {
    /**
     * Resolution choices numbered 0 to 3, from lowest to highest.
     */
    public static final int VIDEO_RESOLUTION_360P = 0;
    public static final int VIDEO_RESOLUTION_480P = 1;
    public static final int VIDEO_RESOLUTION_540P = 2;
    public static final int VIDEO_RESOLUTION_720P = 3;
    /**
     * Not final, so the default target can be reassigned at run time.
     */
    public static String DEFAULT_LIVE_URL = "rtmp://demo.example/demo/test";
    /**
     * Width and height pairs are 640x480 (low), 864x480 (medium) and 1280x720 (high); the target
     * size is square at 480x480.
     */
    public static final int RESOLUTION_LOW_WIDTH = 640;
    public static final int RESOLUTION_LOW_HEIGHT = 480;
    public static final int RESOLUTION_MEDIUM_WIDTH = 864;
    public static final int RESOLUTION_MEDIUM_HEIGHT = 480;
    public static final int RESOLUTION_HIGH_WIDTH = 1280;
    public static final int RESOLUTION_HIGH_HEIGHT = 720;
    public static final int TARGET_VIDEO_WIDTH = 480;
    public static final int TARGET_VIDEO_HEIGHT = 480;
    public static final int DEFAULT_FRAME_RATE = 15;
    public static final int DEFAULT_AUDIO_CHANNELS = 2;
    public static final int DEFAULT_AUDIO_BITRATE = 48;
    /**
     * The default of 300 lies between the minimum of 200 and the maximum of 500.
     */
    public static final int DEFAULT_VIDEO_BITRATE = 300;
    public static final int DEFAULT_MAX_VIDEO_BITRATE = 500;
    public static final int DEFAULT_MIN_VIDEO_BITRATE = 200;
    public static final int DEFAULT_SAMPLE_RATE = 22050;
    /**
     * Zero is success and negatives are failures or notices. postEventFromNative stops the stream
     * for every code except 0, -1001, -3001, -3002 and -3003.
     */
    public static final int KSYVIDEO_OPEN_STREAM_SUCC = 0;
    public static final int KSYVIDEO_AUTH_FAILED = -1001;
    public static final int KSYVIDEO_ENCODED_FRAMES_THRESHOLD = -1002;
    public static final int KSYVIDEO_ENCODED_FRAMES_FAILED = -1003;
    public static final int KSYVIDEO_CODEC_OPEN_FAILED = -1004;
    public static final int KSYVIDEO_CODEC_GUESS_FORMAT_FAILED = -1005;
    public static final int KSYVIDEO_OPEN_FILE_FAILED = -1006;
    public static final int KSYVIDEO_WRITE_FRAME_FAILED = -1007;
    public static final int KSYVIDEO_OPEN_CAMERA_FAIL = -2001;
    public static final int KSYVIDEO_CAMERA_DISABLED = -2002;
    /**
     * Even init done (-2004) counts as a stopping status in postEventFromNative.
     */
    public static final int KSYVIDEO_INIT_DONE = -2004;
    public static final int KSYVIDEO_NETWORK_NOT_GOOD = -3001;
    public static final int KSYVIDEO_EST_BW_RAISE = -3002;
    public static final int KSYVIDEO_EST_BW_DROP = -3003;
    public static final int SDK_VERSION = 13;
}
