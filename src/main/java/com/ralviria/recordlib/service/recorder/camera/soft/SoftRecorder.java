/*
 * Camera preview callback that pushes camera frames and microphone audio through an FFmpegRecorder
 * to the configured URL. The constructor starts an audio handler thread and picks a working audio
 * format. start() posts microphone setup to that thread, works out the target size and image
 * rotation, creates a fresh encode thread with an EncodeHandler, and builds the recorder. While
 * RECORDING, each preview frame and each periodic audio read is queued with a timestamp in ms
 * since start and announced to the encode thread. stop() releases the microphone and posts
 * STOP_ENCODE, so the recorder is torn down on the encode thread after frames already announced.
 */
package com.ralviria.recordlib.service.recorder.camera.soft;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.ralviria.recordlib.service.core.KSYStreamerConfig;
import com.ralviria.recordlib.service.recorder.FFmpegException;
import com.ralviria.recordlib.service.recorder.FFmpegRecorder;
import com.ralviria.recordlib.service.recorder.RecorderConstants;
import com.ralviria.recordlib.service.recorder.RecorderInnerConstants;
import com.ralviria.recordlib.service.recorder.camera.CameraSharedData;
import com.ralviria.recordlib.service.util.LibQYVideoAuth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SoftRecorder implements Camera.PreviewCallback {

    static final String TAG = SoftRecorder.class.getSimpleName();

    public String mPushUrl;

    public FFmpegRecorder mRecorder;

    /**
     * Set false when setUpRecorder finishes and true by EncodeHandler's teardown; it keeps
     * STOP_ENCODE from stopping the recorder twice.
     */
    public volatile boolean mRecorderStopped;
    /**
     * Filled by PreProcessTask and the audio listener and drained one item per message by
     * EncodeHandler; both are released by release() and by STOP_ENCODE.
     */
    VideoFrameQueue mFrameQueue;
    AudioFrameQueue mAudioQueue;

    private int mScreenWidth, mScreenHeight;
    private int mAudioSampleBits;

    // video relate
    CameraSharedData mSharedData;
    /**
     * Rotation in degrees, used by each frame copy in PreProcessTask and given to the recorder as
     * its orientation.
     */
    int mImageRotateDegree = 0;
    private HandlerThread mAudioHandlerThread;
    private Handler mAudioHandler;

    HandlerThread mEncodeHandlerThread;
    Handler mEncodeHandler;
    /**
     * Message codes for EncodeHandler; messages on the single encode looper are handled in the
     * order they were sent.
     */
    static final int VIDEO_PACKET_ARRIVED = 0x0;
    static final int AUDIO_PACKET_ARRIVED = 0x1;
    static final int STOP_ENCODE = 0x2;
    /**
     * Written by onOrientationChanged and read by switchCamera; start overwrites it from the
     * landscape setting.
     */
    private int mCurrentOrientation = 0;


    // audio
    int mAudioBufferSize;
    AudioRecord mAudioRecorder;
    int mAudioFormat;
    int mAudioChannel;
    int mAudioRate;
    /**
     * True means no live AudioRecord. The audio thread builds one only while this is true;
     * releaseAudioRecord and onPause set it back.
     */
    volatile boolean mAudioRelease = true;

    private KSYStreamerConfig mRecorderConfig;
    private boolean mIsFrontCamera;

    private Object mWeakReference;

    private boolean mNativeLog = false;

    public SoftRecorder(CameraSharedData sharedData, KSYStreamerConfig recorderConfig) {
        mSharedData = sharedData;
        mRecorderConfig = recorderConfig;
        initialize();
        mIsFrontCamera = mRecorderConfig.getDefaultFront();

    }

    /**
     * Tries every sample format against every channel layout at the configured rate and keeps the
     * first pair that gives an initialized AudioRecord. It stores the format, channel, rate and
     * sample bits here and the rate and channel count in the config. It returns false when no pair
     * works, leaving the fields unset.
     */
    private boolean detectAudioParams() {
        int sampleRate = mRecorderConfig.getSampleAudioRateInHz();

        for (short sampleFormat : RecorderInnerConstants.SAMPLE_FORMAT_LIST) {

            for (short audioChannel : RecorderInnerConstants.SAMPLE_CHANNEL_LIST) {
                try {
                    int recordBufferSize = AudioRecord.getMinBufferSize(sampleRate, audioChannel,
                            sampleFormat);
                    if (recordBufferSize != AudioRecord.ERROR_BAD_VALUE
                            && recordBufferSize != AudioRecord.ERROR) {

                        // The record buffer is twice the minimum: a minimum of 3584 bytes gives
                        // 7168.
                        mAudioBufferSize = recordBufferSize * 2;

                        if (mAudioBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                            continue;
                        }
                        AudioRecord audioRecorder = null;
                        try {
                            audioRecorder = new AudioRecord(AudioSource.DEFAULT, sampleRate,
                                    audioChannel, sampleFormat, mAudioBufferSize);
                        } catch (IllegalArgumentException e) {
                            continue;
                        } catch (Exception e) {
                            continue;
                        }
                        // The constructor can return an uninitialized record instead of throwing,
                        // so the state is checked; a failed record is released and the next pair
                        // is tried.
                        if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                            // using local configurate
                            mRecorderConfig.setSampleAudioRateInHz(sampleRate);

                            switch (sampleFormat) {
                                case AudioFormat.ENCODING_PCM_8BIT:
                                    mAudioSampleBits = 8;
                                    break;
                                case AudioFormat.ENCODING_PCM_16BIT:
                                    mAudioSampleBits = 16;
                                    break;
                            }

                            switch (audioChannel) {
                                case AudioFormat.CHANNEL_IN_MONO:
                                    mRecorderConfig.setAudioChannels(1);
                                    break;
                                case AudioFormat.CHANNEL_IN_STEREO:
                                    mRecorderConfig.setAudioChannels(2);
                                    break;
                            }

                            mAudioFormat = sampleFormat;
                            mAudioChannel = audioChannel;
                            mAudioRate = sampleRate;
                            // The probe record is released; initAudioRecord later opens a new one
                            // on the MIC source with these values.
                            audioRecorder.release();

                            Log.i(TAG, "miniSize:" + recordBufferSize + "," + sampleRate + "," + audioChannel + ","
                                    + sampleFormat);
                            return true;
                        } else {
                            audioRecorder.release();

                            Log.w(TAG, "audioRecorder:" + audioRecorder.getState() + "," + sampleRate + ","
                                    + audioChannel + "," + sampleFormat);
                        }

                    }
                } catch (Exception e) {
                    Log.e(TAG, "init audio recorder fails", e);
                }
            }
        }
        return false;
    }

    public boolean initialize() {
        // init audio
        mAudioHandlerThread = new HandlerThread("audio_thread_soft");
        // The audio thread runs initAudioRecord's setup and receives the periodic read callbacks.
        mAudioHandlerThread.start();
        mAudioHandler = new Handler(mAudioHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning false leaves messages to Handler's default handling; this handler is
                // used for posted runnables and as the callback handler.
                return false;
            }
        });

        mFrameQueue = new VideoFrameQueue();
        mAudioQueue = new AudioFrameQueue();
        mStartTime = 0;

        // The result reports whether any audio format worked.
        return detectAudioParams();
    }

    /**
     * release audio thread
     */

    public void release() {
        // Releases both queues and ends the audio thread; the encode thread is ended by
        // STOP_ENCODE or by the next start.
        mFrameQueue.release();
        mAudioQueue.release();

        if (mAudioHandlerThread != null) {
            mAudioHandlerThread.quit();
            mAudioHandlerThread = null;
        }
    }

    private void initAudioRecord() {
        // Posted to the audio thread, so the record is created on the same looper that
        // mAudioHandler delivers its callbacks to.
        mAudioHandler.post(new Runnable() {


            public void run() {
                // A live record already exists, so a repeated start or onResume does not open a
                // second one.
                if (!mAudioRelease) {
                    return;
                }
                // if audio not inited
                // detect and init audio recorder
                try {
                    AudioRecord audioRecorder = new AudioRecord(AudioSource.MIC, mAudioRate, mAudioChannel, mAudioFormat,
                            mAudioBufferSize);
                    if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                        mAudioRecorder = audioRecorder;
                        // Half a buffer is read at each notification
                        mAudioRecorder.setRecordPositionUpdateListener(mAudioReader, mAudioHandler);
                        // The period is in frames: a 7168-byte buffer with one channel gives 7168
                        // / 4 / 1 = 1792 frames, which at 16-bit samples is 3584 bytes.
                        mAudioRecorder.setPositionNotificationPeriod(
                                mAudioBufferSize / 4 / mRecorderConfig.getAudioChannels());
                        mAudioRecorder.startRecording();
                        // Cleared only after recording has started; on any failure it stays true,
                        // so a later call tries again.
                        mAudioRelease = false;

                        Log.v(TAG, "audio recorder connected1");
                    } else {
                        mAudioRelease = true;
                        audioRecorder.release();

                        Log.e(TAG, "audio recorder error:" + audioRecorder.getState());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Runs on the audio thread: queues the samples read while recording, for the encode thread.
     */
    private final AudioRecord.OnRecordPositionUpdateListener mAudioReader = new AudioRecord.OnRecordPositionUpdateListener() {
        @Override
        public void onMarkerReached(AudioRecord recorder) {
        }

        @Override
        public void onPeriodicNotification(AudioRecord recorder) {
            // Reads one notification period across all channels: 1792 frames in stereo gives a
            // 3584-short array, and count may be smaller than that.
            short[] data = new short[recorder.getPositionNotificationPeriod() * recorder.getChannelCount()];
            int count = recorder.read(data, 0, data.length);
            // Samples are queued only while recording, with a timestamp in ms since start on the
            // same clock as video frames, and the encode thread is told only when the queue
            // accepted them.
            if (count > 0 && mRecorderState == RecorderState.RECORDING
                    && mAudioQueue.add(data, count, System.currentTimeMillis() - mStartTime)
                    && mEncodeHandlerThread != null) {
                mEncodeHandler.obtainMessage(AUDIO_PACKET_ARRIVED).sendToTarget();
            }
        }
    };

    /**
     * release audio recorder
     */
    public synchronized void releaseAudioRecord() {
        if (mAudioRecorder != null) {
            try {
                mAudioRecorder.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "audio record state illegal", e);
            }
            try {
                mAudioRecorder.release();
            } catch (IllegalStateException e) {
                Log.e(TAG, "audio record state illegal", e);
            }
            // Detaches mAudioReader so the released record no longer points at it.
            mAudioRecorder.setRecordPositionUpdateListener(null);
            mAudioRecorder = null;

            mAudioRelease = true;
            Log.v(TAG, "audio record released");
        } else {

            Log.v(TAG, "audio record has been released");
        }
    }


    /**
     * Wall-clock ms at start; video and audio timestamps are both measured from it, so they share
     * one time base.
     */
    long mStartTime;

    /**
     * Only RECORDING lets preview frames and audio samples be queued; stop leaves the state at
     * FINISHING.
     */
    RecorderState mRecorderState = RecorderState.STOPPED;

    public boolean isRecording() {
        return mRecorderState == RecorderState.RECORDING;
    }

    public void start() {
        // A second start while already recording does nothing.
        if (mRecorderState == RecorderState.RECORDING) {
            return;
        }
        // An earlier encode thread first runs the frames and the stop queued on it, and ends
        // before this start sets up the microphone and a new encode thread.
        HandlerThread stoppingThread = mEncodeHandlerThread;
        if (stoppingThread != null) {
            stoppingThread.quitSafely();
            try {
                stoppingThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "encode thread interrupted", e);
            }
        }
        // Only posts the microphone setup; the record starts later on the audio thread.
        initAudioRecord();
        // Landscape uses 270 and portrait uses 0, regardless of what onOrientationChanged stored.
        if (mRecorderConfig.getDefaultLandscape()) {
            mCurrentOrientation = 270;
        } else {
            mCurrentOrientation = 0;
        }
        int currentOrientation = mCurrentOrientation;

		/**
         * target size follows the preview size, swapped for portrait orientation
		 */
        if (mSharedData.previewWidth > 0) {
            // In portrait the preview's sides are swapped: a 1280x720 preview gives a 720x1280
            // target.
            if (currentOrientation % 180 == 0) {
                mRecorderConfig.setTargetWidth(mSharedData.previewHeight);
                mRecorderConfig.setTargetHeight(mSharedData.previewWidth);
            } else {
                mRecorderConfig.setTargetWidth(mSharedData.previewWidth);
                mRecorderConfig.setTargetHeight(mSharedData.previewHeight);
            }
        }


        // Front landscape adds 270 to the preview degrees, so a 270-degree preview gives (270 +
        // 270 + 270) % 360 = 90. Back landscape adds 360 in total, so a 90-degree preview stays
        // 90. Portrait uses the preview degrees unchanged.
        if (mIsFrontCamera) {
            if (currentOrientation != 0) {
                if (!mRecorderConfig.getDefaultLandscape()) {
                    mImageRotateDegree = (currentOrientation + mSharedData.previewDegrees + 180) % 360;
                } else {
                    mImageRotateDegree = (currentOrientation + mSharedData.previewDegrees + 270) % 360;
                }
            } else {
                mImageRotateDegree = mSharedData.previewDegrees;
            }
        } else {
            if (currentOrientation != 0) {
                if (!mRecorderConfig.getDefaultLandscape()) {
                    mImageRotateDegree = (currentOrientation + mSharedData.previewDegrees) % 360;
                } else {
                    mImageRotateDegree = (currentOrientation + mSharedData.previewDegrees + 90) % 360;
                }
            } else {
                mImageRotateDegree = mSharedData.previewDegrees;
            }
        }

        // Clears a thread left over from an earlier start; it was already joined above.
        if (mEncodeHandlerThread != null) {
            mEncodeHandlerThread.quit();
            mEncodeHandlerThread = null;
        }

        mEncodeHandlerThread = new HandlerThread("encode_thread");
        mEncodeHandlerThread.start();
        // Each start gets a fresh encode thread and handler; PreProcessTask and the audio listener
        // post to this handler.
        mEncodeHandler = new EncodeHandler(this, mEncodeHandlerThread.getLooper());


        // init recorder
        setUpRecorder();

        // The start time and RECORDING are set last, after the encode handler and recorder exist,
        // so no input is queued before then.
        mStartTime = System.currentTimeMillis();
        mRecorderState = RecorderState.RECORDING;

    }

    /**
     * Returns the MD5 of the string's platform-default bytes as 32 lowercase hex digits.
     */
    private String md5(String base) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        byte[] hash = digest.digest(base.getBytes());
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads bytes below 0x10 so each byte gives two digits: 0x0a becomes "0a", not "a".
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString((b & 0xFF)));
        }
        return hex.toString();
    }

    private void setUpRecorder() {
        mPushUrl = mRecorderConfig.getUrl();
        int targetWidth = mRecorderConfig.getTargetWidth();
        int targetHeight = mRecorderConfig.getTargetHeight();

        if (mRecorderConfig.getVideoResolution() == RecorderConstants.VIDEO_RESOLUTION_540P
                && mImageRotateDegree % 180 == 0) {
			/** resolution 2, not rotated: 960x540 */
            targetWidth = 960;
            targetHeight = 540;
        } else if (mRecorderConfig.getVideoResolution() == RecorderConstants.VIDEO_RESOLUTION_540P
                && mImageRotateDegree % 180 != 0) {
			/** resolution 2, rotated: 540x960 */
            targetWidth = 540;
            targetHeight = 960;
        }
        try {
            // The last argument is an MD5 of the URL plus the current ms, so each start passes a
            // different value.
            mRecorder = new FFmpegRecorder(mPushUrl, targetWidth, targetHeight, mRecorderConfig.getAudioChannels(),
                    mAudioFormat, mRecorderConfig.getSampleAudioRateInHz(),
                    md5(mPushUrl + String.valueOf(System.currentTimeMillis())));
        } catch (ExceptionInInitializerError e) {
            mRecorder = null;
            Log.e(TAG, "init recorder fails, load ffmpeg library exception", e);
        }

        if (mRecorder != null) {
            mRecorder.setNativeLog(false);
            if (mRecorderConfig.getVideoResolution() == RecorderConstants.VIDEO_RESOLUTION_720P
                    && mRecorderConfig.getFrameRate() > 12) {
            /** resolution 3 caps the frame rate at 12 */
                mRecorder.setFrameRate(12.0);
            } else {
                mRecorder.setFrameRate(mRecorderConfig.getFrameRate());
            }
            // Config bitrates are multiplied by 1000 for the recorder, so 800 becomes 800000;
            // getCurrentBitrate divides by 1000 again.
            mRecorder.setInitVideoBitrate(mRecorderConfig.getInitVideoBitrate() * 1000);
            mRecorder.setMaxVideoBitrate(mRecorderConfig.getMaxVideoBitrate() * 1000);
            mRecorder.setMinVideoBitrate(mRecorderConfig.getMinVideoBitrate() * 1000);
            mRecorder.setAudioBitrate(mRecorderConfig.getAudioBitrate() * 1000);

            // Called after mRecorder is set, since setAutoAdjustBitrate does nothing while the
            // recorder is null.
            setAutoAdjustBitrate(mRecorderConfig.isAutoAdjustBitrate());

            // codec ids: HEVC or H.264
            if (mRecorderConfig.isEncodeWith265()) {
                mRecorder.setVideoCodec(RecorderInnerConstants.AV_CODEC_ID_HEVC);
            } else {
                mRecorder.setVideoCodec(RecorderInnerConstants.AV_CODEC_ID_H264);
            }

            mRecorder.setAudioChannels(mRecorderConfig.getAudioChannels());
            mRecorder.setAudioCodec(mRecorderConfig.getAudioCodec());
            mRecorder.setSampleRate(mRecorderConfig.getSampleAudioRateInHz());
            mRecorder.setIsFrontCamera(mIsFrontCamera);
            mRecorder.setEnableCameraMirror(mRecorderConfig.isEnableCameraMirror());

            mRecorder.setWeakReference(mWeakReference);

            mRecorder.setAuthInfo(LibQYVideoAuth.getInstance().getAppId(),
                    LibQYVideoAuth.getInstance().getAccessKey(),
                    LibQYVideoAuth.getInstance().getSecretKeySign(),
                    LibQYVideoAuth.getInstance().getTime(),
                    LibQYVideoAuth.getInstance().getSam(),
                    LibQYVideoAuth.getInstance().getMobileCode());

            mRecorder.setOrientation(mImageRotateDegree);
            try {
                mRecorder.start();
            } catch (FFmpegException e) {
                // On a failed start the recorder is released and nulled, so EncodeHandler frees
                // polled frames without encoding them and STOP_ENCODE skips its teardown.
                mRecorder.release();
                mRecorder = null;
                Log.e(TAG, "push fails, ffmpeg recorder start exception", e);
            }
            mRecorderStopped = false;
        }
    }


    public void setWeakReference(Object obj) {
        mWeakReference = obj;
    }


    public void stop() {
        if (mRecorderState == RecorderState.RECORDING) {
            mRecorderState = RecorderState.STOPPED;
        }
        // The microphone is released first, so no new samples are queued.
        releaseAudioRecord();

        // FINISHING replaces any earlier state, so isRecording is false from here on.
        mRecorderState = RecorderState.FINISHING;
        if (mEncodeHandler != null && mEncodeHandlerThread != null) {
            // STOP_ENCODE queues behind frames already announced, so they are encoded before the
            // recorder stops, and the teardown runs on the encode thread.
            mEncodeHandler.obtainMessage(STOP_ENCODE).sendToTarget();
        }

    }

    /**
     * Sets the flag even when no recorder was live, so onResume will build a new one.
     */
    public void onPause() {
        releaseAudioRecord();
        mAudioRelease = true;
    }


    public void onResume() {
        // Reopens the microphone only when mAudioRelease is true, as it is after onPause.
        initAudioRecord();
    }


    public void setAutoAdjustBitrate(boolean enabled) {
        if (mRecorder != null) {
            mRecorder.setAutoAdjustBitrate(enabled);
        }
    }

    public void setNativeLog(boolean enable) {
        mNativeLog = enable;
    }

    public float getCurrentBitrate() {
        // Divides the recorder's value by 1000, so 800000 gives 800.0; returns 0 when there is no
        // recorder, as after STOP_ENCODE.
        return mRecorder != null ? mRecorder.getCurrentBitrate() / 1000.0f : 0.0f;
    }


    public int getUploadedKBytes() {
        return mRecorder != null ? mRecorder.getUploadedKBytes() : 0;
    }


    public int getRTMPDropedVideoFrames() {
        return mRecorder != null ? mRecorder.getRTMPDropedVideoFrames() : 0;
    }


    public long getEncodedFrames() {
        return mRecorder != null ? mRecorder.getEncodedFrames() : 0;
    }


    public String getRtmpHostIP() {
        return mRecorder != null ? mRecorder.getRtmpHostIP() : null;
    }

    /**
     * set screen size for recoding surface
     */
    public void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    public void onOrientationChanged(int i) {
        // Only stored here; start replaces it, and switchCamera reads it.
        mCurrentOrientation = i;
    }

    /**
     * Recomputes the rotation for the chosen camera and passes the facing to the recorder; the new
     * rotation applies to frames copied after this call. Front landscape uses preview degrees plus
     * 180, so 270 gives 90; front portrait with a nonzero orientation keeps the current rotation.
     */
    public void switchCamera(boolean frontCamera) {
        if (frontCamera) {
            if (!mRecorderConfig.getDefaultLandscape()) {
                if (mCurrentOrientation == 0) {
                    mImageRotateDegree = mSharedData.previewDegrees;
                }
            } else {
                mImageRotateDegree = (mSharedData.previewDegrees + 180) % 360;
            }

            mIsFrontCamera = true;

        } else {
            if (!mRecorderConfig.getDefaultLandscape()) {
                if (mCurrentOrientation != 0) {
                    mImageRotateDegree = (mCurrentOrientation + mSharedData.previewDegrees) % 360;
                } else {
                    mImageRotateDegree = mSharedData.previewDegrees;
                }
            } else {
                mImageRotateDegree = mSharedData.previewDegrees;
            }
            mIsFrontCamera = false;
        }

        if (mRecorder != null) {
            mRecorder.setIsFrontCamera(mIsFrontCamera);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mRecorderState == RecorderState.RECORDING) {
            // The timestamp is taken when the frame arrives, before the copy, in ms since start.
            long timestamp = System.currentTimeMillis() - mStartTime ;

            // Each frame gets its own AsyncTask, so the copy and queueing run off the camera
            // callback thread.
            new PreProcessTask(this, data, timestamp).execute();
        }
    }
}
