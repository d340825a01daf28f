/*
 * Holds one url and a few writable audio and size values; every other getter returns a fixed
 * constant, so changing those settings means changing this class. KSYStreamer keeps one instance
 * and rewrites its url in updateUrl.
 */
package com.ralviria.recordlib.service.core;

import com.ralviria.recordlib.service.recorder.RecorderConstants;
import com.ralviria.recordlib.service.recorder.RecorderInnerConstants;

/**
 * Stream settings: the push url, the camera to start with, and the encoder settings, which keep
 * the RecorderConstants defaults. Bitrates are in kbit/s. The recorder writes the detected audio
 * format and the size that follows from the preview back into it.
 */
public class KSYStreamerConfig {
    /**
     * Null until setUrl is called; there is no default.
     */
    private String url;
    private int sampleAudioRateInHz = RecorderConstants.DEFAULT_SAMPLE_RATE;
    private int audioChannels = RecorderConstants.DEFAULT_AUDIO_CHANNELS;
    private int targetWidth = RecorderConstants.TARGET_VIDEO_WIDTH;
    private int targetHeight = RecorderConstants.TARGET_VIDEO_HEIGHT;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The live screen starts on the front camera.
     */
    public boolean getDefaultFront() {
        // Read once by the KSYStreamer constructor to pick the first camera; each switch flips
        // from there.
        return true;
    }

    public boolean getDefaultLandscape() {
        return false;
    }

    /**
     * Used as an index into the streamer's table of preview heights, so it must stay within 0 to
     * 3.
     */
    public int getVideoResolution() {
        return RecorderConstants.VIDEO_RESOLUTION_480P;
    }

    public int getFrameRate() {
        return RecorderConstants.DEFAULT_FRAME_RATE;
    }

    public int getInitVideoBitrate() {
        return RecorderConstants.DEFAULT_VIDEO_BITRATE;
    }

    public int getMaxVideoBitrate() {
        return RecorderConstants.DEFAULT_MAX_VIDEO_BITRATE;
    }

    public int getMinVideoBitrate() {
        return RecorderConstants.DEFAULT_MIN_VIDEO_BITRATE;
    }

    public int getAudioBitrate() {
        return RecorderConstants.DEFAULT_AUDIO_BITRATE;
    }

    public boolean isAutoAdjustBitrate() {
        return true;
    }

    public boolean isEncodeWith265() {
        return false;
    }

    public int getAudioCodec() {
        return RecorderInnerConstants.AV_CODEC_ID_AAC;
    }

    public boolean isEnableCameraMirror() {
        return false;
    }

    public int getSampleAudioRateInHz() {
        return sampleAudioRateInHz;
    }

    /**
     * No check is made: any value is stored, including zero or a negative one.
     */
    public void setSampleAudioRateInHz(int sampleAudioRateInHz) {
        this.sampleAudioRateInHz = sampleAudioRateInHz;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    /**
     * Stored as given, with no check against the preview size.
     */
    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }
}
