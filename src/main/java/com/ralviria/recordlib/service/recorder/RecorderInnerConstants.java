/*
 * Integer identifiers for audio sample formats, pixel formats and codecs, with NONE entries of -1
 * for formats and 0 for codecs.
 */
package com.ralviria.recordlib.service.recorder;

public class RecorderInnerConstants {
    /**
     * Both lists are non-final arrays, so their contents can be changed at run time.
     */
    public static short[] SAMPLE_FORMAT_LIST = {2};
    public static short[] SAMPLE_CHANNEL_LIST = {16, 12};
    public static final int AV_SAMPLE_FMT_NONE = -1;
    public static final int AV_SAMPLE_FMT_FLTP = 8;
    public static final int AV_PIX_FMT_NONE = -1;
    public static final int AV_CODEC_ID_NONE = 0;
    public static final int AV_CODEC_ID_H264 = 28;
    public static final int AV_CODEC_ID_HEVC = 1211250229;
    public static final int AV_CODEC_ID_AAC = 86018;
    public static final int AV_PIX_FMT_YUV420P = 0;
    public static final int AV_PIX_FMT_NV21 = 26;
}
