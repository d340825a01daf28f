/*
 * Runs on the encode thread's looper and moves queued input from the shared SoftRecorder into its
 * FFmpegRecorder, one queued item per message. A video message polls one VideoFrame, sets the
 * recorder's image size from it, and encodes it only if the index computed from its timestamp has
 * reached the recorder's frame count. An audio message polls one AudioFrame and passes its samples
 * on. STOP_ENCODE stops and releases the recorder, both queues, the microphone and this thread, at
 * most once.
 */
package com.ralviria.recordlib.service.recorder.camera.soft;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralviria.recordlib.service.recorder.FFmpegException;

import java.nio.ShortBuffer;

class EncodeHandler extends Handler {
    /**
     * The recorder whose queues, FFmpegRecorder, flags and encode thread this handler reads and
     * tears down.
     */
    final SoftRecorder recorder;
    /**
     * Scratch values for the current video message; they only mean something within one
     * VIDEO_PACKET_ARRIVED pass.
     */
    int frameIndex;
    int frameNumber;
    long timestamp;

    EncodeHandler(SoftRecorder recorder, Looper looper) {
        super(looper);
        this.recorder = recorder;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case SoftRecorder.VIDEO_PACKET_ARRIVED:
                try {

                    // Each message takes at most one frame; poll yields null when the queue is
                    // empty or released, and the message then does nothing.
                    VideoFrame data = recorder.mFrameQueue.poll();
                    if (data != null) {
                        if (recorder.mRecorder != null) {
                            recorder.mRecorder.setImageWidth(data.width);
                            recorder.mRecorder.setImageHeight(data.height);
                            frameNumber = recorder.mRecorder.getFrameNumber();
                            timestamp = data.timestamp;
                            // frameIndex is the frame this timestamp corresponds to. Example: 1000
                            // ms at 15 fps gives 15; if 16 frames are already encoded, this frame
                            // is dropped.
                            frameIndex = (int) Math.round(timestamp * recorder.mRecorder.getFrameRate()
                                    / 1000);
                            // skip frames that arrive ahead of the frame rate
                            if (frameIndex >= frameNumber) {
                                recorder.mRecorder.setTimestamp(data.timestamp);
                                recorder.mRecorder.recordFrameNoException(data.frame);
                            }
                        }
                        // Freed whether the frame was encoded or skipped, or the recorder is null,
                        // so a polled frame does not keep its native memory.
                        data.frame.releaseNativeAllocation();
                    }
                } catch (Exception e) {

                }
                break;

            case SoftRecorder.AUDIO_PACKET_ARRIVED:
                try {
                    AudioFrame data = recorder.mAudioQueue.poll();
                    if (data != null) {

                        if (recorder.mRecorder != null) {
                            ShortBuffer audioData = ShortBuffer.wrap(data.data, 0, data.count);
                            try {
                                // The buffer's limit equals count, so the third argument is count
                                // times two, the samples' size in bytes; 1024 samples give 2048.
                                recorder.mRecorder.recordNioBufferMonoSamples(audioData, 1, audioData.limit() * 2, data.timestamp);
                            } catch (FFmpegException e) {
                                e.printStackTrace();
                            } finally {
                                // clear only resets position and limit; the array itself stays
                                // with the AudioFrame.
                                audioData.clear();
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;

            case SoftRecorder.STOP_ENCODE:
                try {
                    if (recorder.mRecorder != null) {
                        // Keeps a second STOP_ENCODE from repeating the teardown.
                        if (!recorder.mRecorderStopped) {
                            try {
                                recorder.mRecorder.stop();
                            } catch (FFmpegException e) {
                                e.printStackTrace();
                            }
                            recorder.mRecorder.release();
                            // Nulled after release, so the getters and any later message see no
                            // recorder.
                            recorder.mRecorder = null;
                            recorder.mRecorderStopped = true;
                            recorder.mFrameQueue.release();
                            recorder.mAudioQueue.release();
                            recorder.releaseAudioRecord();
                            if (recorder.mEncodeHandlerThread != null) {
                                // Quitting its own looper from inside a message lets this message
                                // finish; messages still queued behind it are dropped.
                                recorder.mEncodeHandlerThread.quit();
                                recorder.mEncodeHandlerThread = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
